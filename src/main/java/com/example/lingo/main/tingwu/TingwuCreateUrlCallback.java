package com.example.lingo.main.tingwu;

/** The end of fetching a meeting's join url. */
public interface TingwuCreateUrlCallback {
    void onSuccess(String meetingJoinUrl);

    void onFailure(Exception e);
}
