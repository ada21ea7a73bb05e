/*
 * Holds one row of the MineActivity list (its type, where 0 is text, 1 is switch and 2 is header,
 * plus its label, optional badge and switch state) and the StorageHelper keys used to read and
 * save the switches. Each constructor sets only its own fields, so badge stays null and
 * switchState false unless given.
 */
package com.example.lingo.mine;

public class MineListItem {
    public final static int TYPE_TEXT = 0;
    public final static int TYPE_SWITCH = 1;
    public final static int TYPE_BLANK = 2;

    public static final String CONVERSATION_MODE_KEY = "ConversationModeKey";
    public static final String FLOATING_ENABLED_KEY = "FloatingEnabledKey";
    public static final String TEXT_TRANSLATE_KEY = "TextTranslateKey";
    public static final String PHOTO_TRANSLATE_KEY = "PhotoTranslateKey";
    public static final String TEXT_TRANSLATE_COUNT_KEY = "TextTranslateCountKey";
    public static final String PHOTO_TRANSLATE_COUNT_KEY = "PhotoTranslateCountKey";

    public static final int FREE_USE_LIMIT = 5;

    public int type;
    public String text;
    public String badge;
    public boolean switchState;

    public MineListItem(int type, String text, boolean switchState) {
        this.type = type;
        this.text = text;
        this.switchState = switchState;
    }

    public MineListItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public MineListItem(int type, String text, String badge) {
        this.type = type;
        this.text = text;
        this.badge = badge;
    }
}
