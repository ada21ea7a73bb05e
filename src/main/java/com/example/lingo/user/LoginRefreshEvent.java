package com.example.lingo.user;

/** Posted when the account's state (login, free time, VIP) may have changed. */
public class LoginRefreshEvent {
}
