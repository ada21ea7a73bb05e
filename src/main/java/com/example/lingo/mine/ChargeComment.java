/*
 * Holds one comment's author name, avatar and text, set once in the constructor and read through
 * getters; nothing is checked, so any of them may be null.
 */
package com.example.lingo.mine;

/** A user's comment shown on the purchase screen. */
public class ChargeComment {
    private final String userName;
    private final String avatar;
    private final String content;

    public ChargeComment(String userName, String avatar, String content) {
        this.userName = userName;
        this.avatar = avatar;
        this.content = content;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }
}
