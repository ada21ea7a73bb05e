/*
 * Holds the fixed table of target languages and a stored common-use list built from it. The enum's
 * single instance loads that list as JSON through StorageHelper when first used, and starts it
 * empty if nothing is stored. normalLanguageUsed puts a copy of a table entry at the front and
 * writes the whole list back.
 */
package com.example.lingo.language;

import com.example.lingo.GettingStartedApp;
import com.example.lingo.R;
import com.example.lingo.utils.APP_KEY;
import com.example.lingo.utils.StorageHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The target languages: the codes that the translation service takes, shipped with the app, and
 * the common-use list, kept like LanguageFromMgr keeps its own.
 */
public enum LanguageToMgr {
    INSTANCE;

    private static final String KEY_NORMAL_LANGUAGE = "key_normal_to_language";

    /**
     * Each entry gives a display name, an English name, the service code returned by getCode, and
     * a fourth value; copies made for the common-use list carry the in_common_use string there
     * instead.
     */
    public final Language[] allLanguages = {
            new Language("中文", "Chinese", "zh", "Z"),
            new Language("繁体中文", "Traditional Chinese", "cht", "F"),
            new Language("粤语", "Cantonese", "yue", "Y"),
            new Language("英语", "English", "en", "Y"),
            new Language("日语", "Japanese", "jp", "R"),
            new Language("韩语", "Korean", "kor", "H"),
            new Language("法语", "French", "fra", "F"),
            new Language("德语", "German", "de", "D"),
            new Language("西班牙语", "Spanish", "spa", "X"),
            new Language("葡萄牙语", "Portuguese", "pt", "P"),
            new Language("意大利语", "Italian", "it", "Y"),
            new Language("俄语", "Russian", "ru", "E"),
            new Language("阿拉伯语", "Arabic", "ara", "A"),
            new Language("泰语", "Thai", "th", "T"),
            new Language("越南语", "Vietnamese", "vie", "Y"),
    };
    public ArrayList<Language> normalLanguages;

    LanguageToMgr() {
        String json = StorageHelper.getStorageTrendsTypeString(KEY_NORMAL_LANGUAGE);
        normalLanguages = json.isEmpty() ? new ArrayList<>()
                : APP_KEY.getGson().fromJson(json, new TypeToken<ArrayList<Language>>() {}.getType());
    }

    /** Puts the named language at the front of the common-use list, which keeps at most 6. */
    public void normalLanguageUsed(String name) {
        // A name already in the list, matched by either name, leaves the list and its order as
        // they are, and nothing is saved.
        for (Language lang : normalLanguages) {
            if (lang.name.equals(name) || lang.englishName.equals(name)) {
                return;
            }
        }
        // A name matching neither name field of any table entry adds nothing.
        for (Language language : allLanguages) {
            if (language.name.equals(name) || language.englishName.equals(name)) {
                normalLanguages.add(0, new Language(language.name, language.englishName, language.getCode(),
                        GettingStartedApp.getAppContext().getString(R.string.in_common_use)));
                // The list is capped at 6 by dropping its last entry: with 6 stored, a seventh
                // language goes in at index 0, and the one that had moved to index 6 is removed.
                if (normalLanguages.size() > 6) {
                    normalLanguages.remove(normalLanguages.size() - 1);
                }
                StorageHelper.saveStorageTrendsTypeString(KEY_NORMAL_LANGUAGE, APP_KEY.getGson().toJson(normalLanguages));
                return;
            }
        }
    }
}
