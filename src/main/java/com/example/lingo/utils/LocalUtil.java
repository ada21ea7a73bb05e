package com.example.lingo.utils;

import android.content.Context;

public class LocalUtil {
    /** Whether the device's language is English. */
    public static boolean languageIsEn(Context context) {
        return "en".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
