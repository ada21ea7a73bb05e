package com.example.lingo.language;

/** A language list is ready. */
public interface LanguageCallback {
    void onResult();
}
