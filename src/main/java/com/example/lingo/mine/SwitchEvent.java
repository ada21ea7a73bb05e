package com.example.lingo.mine;

/** A switch of the mine panel changed. */
public class SwitchEvent {
    public enum Type { CONVERSATION_MODE, FLOATING_ENABLED, TEXT_TRANSLATE, PHOTO_TRANSLATE }

    public final boolean value;
    public final Type type;

    public SwitchEvent(boolean value, Type type) {
        this.value = value;
        this.type = type;
    }
}
