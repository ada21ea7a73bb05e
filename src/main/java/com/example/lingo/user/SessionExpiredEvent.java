package com.example.lingo.user;

/** Posted once when the session can't be refreshed and the user must log in again. */
public class SessionExpiredEvent {
}
