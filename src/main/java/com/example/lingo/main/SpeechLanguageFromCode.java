package com.example.lingo.main;

import java.util.HashMap;
import java.util.Map;

/** A translation service language code as the language tag of a speech Locale. */
public final class SpeechLanguageFromCode {
    private static final Map<String, String> TAGS = new HashMap<>();

    static {
        String[][] pairs = {{"zh", "zh"}, {"cht", "zh"}, {"yue", "zh"}, {"en", "en"}, {"jp", "ja"}, {"kor", "ko"},
                {"fra", "fr"}, {"de", "de"}, {"spa", "es"}, {"pt", "pt"}, {"it", "it"}, {"ru", "ru"},
                {"ara", "ar"}, {"th", "th"}, {"vie", "vi"}};
        for (String[] pair : pairs) {
            TAGS.put(pair[0], pair[1]);
        }
    }

    private SpeechLanguageFromCode() {
    }

    /** The tag for a code; an unknown code is taken as a tag already, null gives null. */
    public static String from(String code) {
        if (code == null) {
            return null;
        }
        String tag = TAGS.get(code);
        return tag != null ? tag : code;
    }
}
