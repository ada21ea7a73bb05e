/*
 * Foreground service that owns the overlay. onCreate enters the foreground, creates a
 * FloatViewManager, registers a receiver that pushes name and content updates into it, and shows
 * it with placeholder text. onStartCommand shows the overlay again if it is not attached to a
 * window. onDestroy removes the overlay, unregisters the receiver and leaves the foreground.
 */
package com.example.lingo.floating;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.example.lingo.R;

public class MainService extends Service {

    private static final String CHANNEL_ID = "float_channel";
    private static final int NOTIF_ID = 1001;
    private FloatViewManager floatViewManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters here: the channel must exist before startForegroundCompat posts a
        // notification built on CHANNEL_ID.
        createNotificationChannel();
        startForegroundCompat();

        floatViewManager = new FloatViewManager(this);
        // 注册广播，用于更新 FloatingView
        FloatMessageManager.registerTextUpdateReceiver(this, (floatName, floatContent, color) -> {
            if (floatViewManager != null) {
                floatViewManager.updateTextName(floatName, color);
                floatViewManager.updateTextContent(floatContent);
            }
        });
        // 显示悬浮窗
        floatViewManager.show();
        // A placeholder name and empty content stay in place until the first broadcast arrives.
        floatViewManager.updateTextName("...", 1);
        floatViewManager.updateTextContent("");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (floatViewManager == null) {
            floatViewManager = new FloatViewManager(this);
        }

        if (!floatViewManager.isShowing()) {
            floatViewManager.show();
        }

        // After the system restarts the service, onStartCommand may receive a null intent; that
        // causes no problem, because intent is not read here.
        return START_STICKY; // 确保服务被杀后能自动重启
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatViewManager != null)
            floatViewManager.remove();
        FloatMessageManager.unregister(this, FloatMessageManager.ACTION_UPDATE_FLOAT_TEXT);
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ================== 前台服务 ==================
    private void startForegroundCompat() {
        try {
            // From API 34 a foreground service type must be given, and special-use is passed here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NOTIF_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(NOTIF_ID, buildNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Notification buildNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Lingo 翻译服务运行中")
                .setSmallIcon(R.drawable.ic_record_pause)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26. On older versions the channel ID given to
        // the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "悬浮窗翻译服务",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("保持翻译服务在后台运行");
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null)
                manager.createNotificationChannel(channel);
        }
    }
}
