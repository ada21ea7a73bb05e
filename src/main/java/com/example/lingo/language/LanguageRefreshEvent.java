package com.example.lingo.language;

/** A language was picked; only the side that changed is set. */
public class LanguageRefreshEvent {
    public String fromName;
    public String toName;
}
