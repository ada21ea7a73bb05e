/*
 * A selectable language entry that holds a native name, an English name, a code, a key and a sort
 * group label. getName and getSortLetters switch to English-based values when the app context
 * reports an English locale. compareTo orders entries by those group labels, so the result of
 * sorting depends on the current locale.
 */
package com.example.lingo.language;

import com.example.lingo.GettingStartedApp;
import com.example.lingo.R;
import com.example.lingo.utils.LocalUtil;

public class Language implements Comparable<Language> {
    public String name;
    public String englishName;
    private String code;
    private String appKey;
    private String sortLetters;

    public Language(String name, String englishName, String code, String appKey, String sortLetters) {
        this.name = name;
        this.englishName = englishName;
        this.code = code;
        this.appKey = appKey;
        this.sortLetters = sortLetters;
    }

    /**
     * Same as the five-argument form, with appKey set to an empty string.
     */
    public Language(String name, String englishName, String code, String sortLetters) {
        this.name = name;
        this.englishName = englishName;
        this.code = code;
        this.appKey = "";
        this.sortLetters = sortLetters;
    }

    /**
     * Leaves every field null, so sortLetters must be set before getSortLetters or compareTo is
     * called.
     */
    public Language() {
    }

    public String getName() {
        // Falls back to the native name when there is no English name or the locale is not
        // English.
        if (englishName != null && LocalUtil.languageIsEn(GettingStartedApp.getAppContext())) {
            return englishName;
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSortLetters() {
        // Entries in the in_common_use group keep that label in every locale. Otherwise, under
        // English, the group is the first character of englishName; for example, englishName
        // "French" sorts under "F".
        if (sortLetters.equals(GettingStartedApp.getAppContext().getString(R.string.in_common_use))) {
            return sortLetters;
        } else {
            if (englishName != null && LocalUtil.languageIsEn(GettingStartedApp.getAppContext())) {
                return englishName.substring(0, 1);
            } else {
                return sortLetters;
            }

        }
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    @Override
    public int compareTo(Language o) {
        // Compared against the literal "@" and "常用": "@" sorts after everything and "常用" before
        // everything. Two entries of the same group are equal.
        if (getSortLetters().equals(o.getSortLetters())) {
            return 0;
        } else if (getSortLetters().equals("@") || o.getSortLetters().equals("常用")) {
            return 1;
        } else if (getSortLetters().equals("常用") || o.getSortLetters().equals("@")) {
            return -1;
        } else {
            // Otherwise uses plain String order of the group labels, so "E" comes before "F".
            // Entries in the same group compare equal, so a stable sort such as List.sort keeps
            // their original order.
            return getSortLetters().compareTo(o.getSortLetters());
        }
    }
}
