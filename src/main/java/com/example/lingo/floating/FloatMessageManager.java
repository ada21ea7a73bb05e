/*
 * Carries text updates and click notices between the main screen and the floating window as
 * broadcasts scoped to this package. Each register call wraps a callback in a BroadcastReceiver,
 * keeps it in a static map keyed by action and registers it as not exported. The send methods
 * build intents with setPackage, so only this app's receivers get them. One receiver per action is
 * held, so registering an action again replaces the earlier receiver.
 */
package com.example.lingo.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages between the main screen and the floating window, inside the app's own process:
 * broadcasts limited to this package, not exported.
 */
public class FloatMessageManager {
    public static final String ACTION_UPDATE_FLOAT_TEXT = "ACTION_UPDATE_FLOAT_TEXT";
    public static final String ACTION_FLOAT_CLICK = "ACTION_FLOAT_CLICK";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_COLOR = "color";
    private static final String EXTRA_CLICK = "click";
    /**
     * Keyed by action string; unregister uses it to find the receiver to remove, whichever caller
     * registered it.
     */
    private static final Map<String, BroadcastReceiver> receivers = new ConcurrentHashMap<>();

    public interface TextUpdateCallback {
        void onTextUpdate(String name, String content, Integer color);
    }

    public interface ClickCallback {
        void onClick(String what);
    }

    public static void registerTextUpdateReceiver(Context context, TextUpdateCallback callback) {
        // A missing colour extra reads as 1, the value the main screen gives the left side.
        register(context, ACTION_UPDATE_FLOAT_TEXT, intent -> callback.onTextUpdate(intent.getStringExtra(EXTRA_NAME),
                intent.getStringExtra(EXTRA_CONTENT), intent.getIntExtra(EXTRA_COLOR, 1)));
    }

    public static void registerClickReceiver(Context context, ClickCallback callback) {
        register(context, ACTION_FLOAT_CLICK, intent -> callback.onClick(intent.getStringExtra(EXTRA_CLICK)));
    }

    private interface OnIntent {
        void on(Intent intent);
    }

    private static void register(Context context, String action, OnIntent handler) {
        // Any receiver already held for this action is removed first, so registering twice never
        // leaves two receivers handling the same broadcast.
        unregister(context, action);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                handler.on(intent);
            }
        };
        receivers.put(action, receiver);
        // RECEIVER_NOT_EXPORTED keeps broadcasts of the same action sent by other apps from
        // reaching this receiver.
        context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
    }

    public static void unregister(Context context, String action) {
        // Removing from the map before unregistering makes a second unregister for the same action
        // do nothing.
        BroadcastReceiver receiver = receivers.remove(action);
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // registered on another context that is gone
            }
        }
    }

    /** A sentence for the window: the speaker's text, its translation and the side's colour. */
    public static void sendTextUpdate(Context context, String name, String content, int color) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_FLOAT_TEXT).setPackage(context.getPackageName())
                .putExtra(EXTRA_NAME, name).putExtra(EXTRA_CONTENT, content).putExtra(EXTRA_COLOR, color));
    }

    public static void sendClickToActivity(Context context, String what) {
        context.sendBroadcast(new Intent(ACTION_FLOAT_CLICK).setPackage(context.getPackageName()).putExtra(EXTRA_CLICK, what));
    }
}
