/*
 * Uploads an original photo and its translated photo to cloud storage and passes both resulting
 * URLs to a Callback. upload builds one object-name prefix from the user id and the current time,
 * then calls uploadLocalFile for each path in turn inside a ThreadManager task. uploadLocalFile
 * reads the file with readFileBytes and blocks on a latch until CloudBaseClient's asynchronous
 * callback fires or the timeout passes. Each URL is null when its upload produced none, and the
 * Callback runs on the thread that runs the task, not on the main thread.
 */
package com.example.lingo.main;

import android.util.Log;

import com.example.lingo.user.User;
import com.example.lingo.utils.CloudBaseClient;
import com.example.lingo.utils.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class PhotoTranslateLogUploader {

    private static final String TAG = "PhotoTranslateLogUploader";
    /**
     * The timeout applies to each file separately, so one upload call can wait up to about 120 s
     * in total.
     */
    private static final long UPLOAD_TIMEOUT_SEC = 60;

    public interface Callback {
        void onComplete(String originalCloudUrl, String translatedCloudUrl);
    }

    private PhotoTranslateLogUploader() {
    }

    public static void upload(String originalPath, String translatedPath, Callback callback) {
        ThreadManager.getInstance().execute(() -> {
            long timestamp = System.currentTimeMillis();
            String userId = User.getInstance().userId;
            // A null or empty id becomes anonymous, giving names such as
            // photo_translate/anonymous/<millis>_original.jpg; both files share the same millis
            // value.
            String safeUserId = (userId == null || userId.isEmpty()) ? "anonymous" : userId;
            String objectPrefix = "photo_translate/" + safeUserId + "/" + timestamp;

            // The uploads run one after the other, so the translated file starts only after the
            // original's upload has finished or timed out.
            String originalCloudUrl = uploadLocalFile(originalPath, objectPrefix + "_original.jpg");
            String translatedCloudUrl = uploadLocalFile(translatedPath, objectPrefix + "_translated.jpg");
            // A null callback is allowed; the uploads still happen and their URLs are dropped.
            if (callback != null) {
                callback.onComplete(originalCloudUrl, translatedCloudUrl);
            }
        });
    }

    private static String uploadLocalFile(String localPath, String objectId) {
        // Returns null for a null or empty path, a missing file, a read error or an empty file,
        // without contacting storage.
        if (localPath == null || localPath.isEmpty()) {
            return null;
        }

        File file = new File(localPath);
        if (!file.exists()) {
            Log.w(TAG, "file not found: " + localPath);
            return null;
        }

        byte[] bytes;
        try {
            bytes = readFileBytes(file);
        } catch (IOException e) {
            Log.e(TAG, "read failed: " + localPath, e);
            return null;
        }
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        // The latch and AtomicReference turn the asynchronous storage callback into a blocking
        // call; onFailure counts down without setting a URL, so the result stays null.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>(null);

        CloudBaseClient.getInstance().uploadFileToStorage(objectId, bytes, "image/jpeg",
                new CloudBaseClient.StorageUploadCallback() {
                    @Override
                    public void onSuccess(String fileUrl) {
                        result.set(fileUrl);
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "upload failed: " + objectId, e);
                        latch.countDown();
                    }
                });

        try {
            // On timeout the method returns whatever result holds at that moment, usually null; a
            // success arriving later is ignored.
            if (!latch.await(UPLOAD_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                Log.w(TAG, "upload timeout: " + objectId);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and returns the URL only if one was
            // already set.
            Thread.currentThread().interrupt();
        }

        return result.get();
    }

    private static byte[] readFileBytes(File file) throws IOException {
        // Reads the whole file in a single read into a buffer of its reported size; a different
        // byte count becomes an IOException, which uploadLocalFile turns into null.
        int length = (int) file.length();
        byte[] bytes = new byte[length];
        try (FileInputStream fis = new FileInputStream(file)) {
            int read = fis.read(bytes);
            if (read != length) {
                throw new IOException("Unexpected file size while reading " + file.getAbsolutePath());
            }
        }
        return bytes;
    }
}
