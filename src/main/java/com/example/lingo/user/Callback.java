package com.example.lingo.user;

/** The end of an account operation: e is null on success. */
public interface Callback {
    void onResult(Exception e);
}
