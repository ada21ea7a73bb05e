/*
 * Builds the source and target language lists shown to users and answers lookups by name or code
 * against them. Source data comes from LanguageFromMgr and target data from LanguageToMgr. Each
 * sorted list puts the recently used entries first, relabelled with the in_common_use string,
 * followed by the full list. reloadFromLanguages may wait on a network fetch and calls back once
 * sortedFromLanguageArr is rebuilt, while reloadToLanguages runs synchronously. The static lookups
 * read fromLanguageArr and toLanguageArr, so they reflect whatever the last reload stored.
 */
package com.example.lingo.language;

import com.example.lingo.GettingStartedApp;
import com.example.lingo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public enum LanguageHelper {

    INSTANCE;

    /**
     * Reference to LanguageFromMgr.allLanguages taken at each reload; lookups read this field
     * rather than the manager.
     */
    private ArrayList<Language> fromLanguageArr;
    private Language[] toLanguageArr;
    /**
     * Replaced by a new list on each rebuild, not modified in place.
     */
    public ArrayList<Language> sortedFromLanguageArr = new ArrayList<Language>();
    public ArrayList<Language> sortedToLanguageArr = new ArrayList<Language>();

    public void reloadFromLanguages() {
        reloadFromLanguages(null);
    }
    public void reloadFromLanguages(LanguageCallback callback) {
        LanguageFromMgr fromMgr = LanguageFromMgr.INSTANCE;
        // Takes the cached list now so lookups work during a fetch; it is read again once the
        // fetch finishes.
        fromLanguageArr = fromMgr.allLanguages;
        
        // With a valid cache, the rebuild and callback run before this method returns; otherwise
        // they run from the fetch callback, possibly after several retries.
        if (!fromMgr.isCacheValid()) {
            fromMgr.httpRequest(new LanguageCallback() {
                @Override
                public void onResult() {
                    fromLanguageArr = fromMgr.allLanguages;
                    rebuildSortedFromLanguages();
                    if (callback != null) {
                        callback.onResult();
                    }
                }
            });
        } else {
            rebuildSortedFromLanguages();
            if (callback != null) {
                callback.onResult();
            }
        }
    }

    private void rebuildSortedFromLanguages() {
        LanguageFromMgr fromMgr = LanguageFromMgr.INSTANCE;
        ArrayList<Language> languages = new ArrayList<>();
        if (fromMgr.normalLanguages != null) {
            for (Language lang : fromMgr.normalLanguages) {
                // Each recent entry gets a relabelled copy, so a recent language shows up twice:
                // once here and once in the full list.
                Language newLang = new Language(lang.name, lang.englishName, lang.getCode(), lang.getAppKey(), GettingStartedApp.getAppContext().getString(R.string.in_common_use));
                languages.add(newLang);
            }
        }
        if (fromLanguageArr != null) {
            languages.addAll(fromLanguageArr);
        }
        sortedFromLanguageArr = languages;
    }

    public void reloadToLanguages() {
        LanguageToMgr toMgr = LanguageToMgr.INSTANCE;
        // The target manager holds an array, so it is wrapped with Arrays.asList when appended.
        toLanguageArr = toMgr.allLanguages;
        ArrayList<Language> languages = new ArrayList<>();
        if (toMgr.normalLanguages != null) {
            for (Language lang : toMgr.normalLanguages) {
                Language newLang = new Language(lang.name, lang.englishName, lang.getCode(), lang.getAppKey(), GettingStartedApp.getAppContext().getString(R.string.in_common_use));
                languages.add(newLang);
            }
        }
        if (toLanguageArr != null) {
            languages.addAll(Arrays.asList(toLanguageArr));
        }
        sortedToLanguageArr = languages;
    }

    public static String fromAppKeyWithName(String name) {
        for(Language language:INSTANCE.fromLanguageArr)
            if(Objects.equals(language.getName(), name)) {
                return language.getAppKey();
            }
        // Falls back to a fixed string when no native name matches; only getName is compared,
        // unlike the code lookups, which also accept the English name.
        return "YOUR_APP_KEY";
    }

    // 通过目标语言名字获取源语言输入的appkey
    public static String fromAppKeyWithToName(String name) {
        for(Language language:INSTANCE.fromLanguageArr) {
            if(Objects.equals(language.getName(), name)) {
                return language.getAppKey();
            }
        }

        // Returns an empty string on no match, unlike fromAppKeyWithName.
        return "";
    }

    public static String fromCodeWithName(String name) {
        for(Language language:INSTANCE.fromLanguageArr)
            if(Objects.equals(language.name, name) || Objects.equals(language.englishName, name)) {
                return language.getCode();
            }
        // Defaults to "cn" when neither the native nor the English name matches.
        return "cn";
    }

    public static String toCodeWithName(String name) {
        for(Language language: INSTANCE.toLanguageArr)
            if(Objects.equals(language.name, name) || Objects.equals(language.englishName, name)) {
                return language.getCode();
            }
        // Defaults to "en" for an unknown target name.
        return "en";
    }

    public static boolean fromLanguagesContainToName(String toName) {
        // With no source list loaded, every name is reported as contained, so a name is never
        // rejected before data arrives.
        if(INSTANCE.fromLanguageArr == null || INSTANCE.fromLanguageArr.isEmpty()) {
            return true;
        }
        for(Language language: INSTANCE.fromLanguageArr)
            if(Objects.equals(language.name, toName) || Objects.equals(language.englishName, toName))
                return true;
        return false;
    }

    public static boolean toLanguagesContainFromName(String fromName) {
        for(Language language: INSTANCE.toLanguageArr)
            if(Objects.equals(language.name, fromName) || Objects.equals(language.englishName, fromName))
                return true;
        // There is no empty-list shortcut here, so an empty target array reports false.
        return false;
    }

    public static String getLanguageNameByCode(String code) {
        if (code == null || code.isEmpty()) {
            return "";
        }
        
        // Source languages are searched before target ones, so a code present in both returns the
        // source entry's name.
        if (INSTANCE.fromLanguageArr != null) {
            for (Language language : INSTANCE.fromLanguageArr) {
                if (Objects.equals(language.getCode(), code)) {
                    return language.getName();
                }
            }
        }
        
        if (INSTANCE.toLanguageArr != null) {
            for (Language language : INSTANCE.toLanguageArr) {
                if (Objects.equals(language.getCode(), code)) {
                    return language.getName();
                }
            }
        }
        
        return "";
    }
}
