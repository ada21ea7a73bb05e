/*
 * Sends a photo to a remote picture-translation service and stores the translated picture it
 * returns as a local file, reporting the outcome through PhotoTranslateCallback. translate runs
 * all the work as a ThreadManager task. resizeBitmap scales the bitmap and saveBitmapToFile writes
 * it as a JPEG. The file then goes out in a blocking multipart POST, and the picture decoded from
 * the JSON reply is written by the same save method. Every outcome reaches the caller through
 * mainHandler, so callbacks run on the main thread while network and disk work stays on the
 * worker.
 */
package com.example.lingo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.example.lingo.utils.APP_KEY;
import com.example.lingo.utils.NetworkModule;
import com.example.lingo.utils.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PhotoTranslateHelper {

    private static final String TAG = "PhotoTranslateHelper";
    private final OkHttpClient client = NetworkModule.getClient();
    /**
     * Each callback is posted through this handler so the caller's UI code runs on the main
     * looper, never on the worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A run ends in exactly one of these three calls, except a run that gets error code 111, which
     * hands over to a fresh run and reports nothing itself.
     */
    public interface PhotoTranslateCallback {
        void onSuccess(String originalImagePath, String translatedImagePath);
        void onError(String errorMessage);
        void onNoPasteImage();
    }

    /**
     * Returns at once; the resize, save, upload, decode and second save all happen inside the
     * ThreadManager task.
     */
    public void translate(Context context, Bitmap originalBitmap, String fromLang, String toLang,
                          PhotoTranslateCallback callback) {
        ThreadManager.getInstance().execute(() -> {
            try {
                // The scaled bitmap, not the original, is the one saved and uploaded, so the
                // upload's pixel size is bounded by resizeBitmap.
                Bitmap bitmapToSend = resizeBitmap(originalBitmap);
                File originalFile = saveBitmapToFile(context, bitmapToSend,
                        "original_" + System.currentTimeMillis() + ".jpg");
                Log.i(TAG, "photo translate upload image=" + originalFile.getAbsolutePath()
                        + " size=" + originalFile.length()
                        + " wxh=" + bitmapToSend.getWidth() + "x" + bitmapToSend.getHeight()
                        + " from=" + fromLang + " to=" + toLang);

                // The image part streams the saved JPEG file; the language codes are passed
                // through unchanged, and the v and paste fields are fixed values on every request.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image", "photo.jpg",
                                RequestBody.create(MediaType.parse("image/jpeg"), originalFile))
                        .addFormDataPart("from", fromLang)
                        .addFormDataPart("to", toLang)
                        .addFormDataPart("v", "3")
                        .addFormDataPart("paste", "1")
                        .build();

                String url = "https://aip.baidubce.com/file/2.0/mt/pictrans/v1?access_token="
                        + APP_KEY.INSTANCE.BAIDU_ACCESS_TOKEN;
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();

                // A synchronous call, which is acceptable only because this code is already on a
                // worker thread.
                Response response = client.newCall(request).execute();
                // With no body the string is empty, JSONObject then throws, and the catch below
                // reports onError.
                String responseStr = response.body() != null ? response.body().string() : "";

                JSONObject json = new JSONObject(responseStr);
                // Defaults to -1 so that a reply without error_code is not treated as success and
                // falls to the error branch.
                int errorCode = json.optInt("error_code", -1);

                // On code 111 the token is force-refreshed, this worker sleeps 3 s, and translate
                // is called again with the original unscaled bitmap, queueing a fresh run; the
                // return stops this run from sending a callback and leaves its saved original file
                // in place. Every further 111 reply takes this same path again.
                if (errorCode == 111) {
                    APP_KEY.INSTANCE.forceRefreshToken();
                    Thread.sleep(3000);
                    translate(context, originalBitmap, fromLang, toLang, callback);
                    return;
                }

                if (errorCode == 0) {
                    // getJSONObject throws when data is missing, which ends up in onError through
                    // the catch.
                    JSONObject data = json.getJSONObject("data");
                    String pasteImg = data.optString("pasteImg", "");
                    if (!pasteImg.isEmpty()) {
                        // If the bytes do not decode to an image, decodeByteArray gives null and
                        // compressing it throws inside saveBitmapToFile, so the caller still gets
                        // onError.
                        byte[] imageBytes = Base64.decode(pasteImg, Base64.DEFAULT);
                        Bitmap translatedBitmap =
                                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        File translatedFile = saveBitmapToFile(context, translatedBitmap,
                                "translated_" + System.currentTimeMillis() + ".jpg");
                        Log.i(TAG, "photo translate saved original=" + originalFile.getAbsolutePath()
                                + " translated=" + translatedFile.getAbsolutePath()
                                + " originalSize=" + originalFile.length()
                                + " translatedSize=" + translatedFile.length());
                        mainHandler.post(() -> callback.onSuccess(
                                originalFile.getAbsolutePath(),
                                translatedFile.getAbsolutePath()));
                    } else {
                        // A success code with no pasteImg string gets its own callback instead of
                        // onError.
                        mainHandler.post(callback::onNoPasteImage);
                    }
                } else {
                    // The service's error_msg is passed on when present, otherwise a fixed
                    // fallback message.
                    String msg = json.optString("error_msg", "翻译失败");
                    mainHandler.post(() -> callback.onError(msg));
                }
            } catch (Exception e) {
                // Catches network, JSON, decoding, file and interrupted-sleep failures alike and
                // reports the exception message, which can be null.
                Log.e(TAG, "photo translate failed", e);
                mainHandler.post(() -> callback.onError(e.getMessage()));
            }
        });
    }

    /**
     * Scales a bitmap down so its long side is at most 4096 pixels, keeping the aspect ratio, and
     * never scales up.
     */
    private Bitmap resizeBitmap(Bitmap bitmap) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        float maxSize = 4096f;
        float longSide = Math.max(originalWidth, originalHeight);
        float shortSide = Math.min(originalWidth, originalHeight);
        // longSide/shortSide is at least 1, so after the cap below this equals min(1,
        // 4096/longSide). Example: 8000x2000 gives min(0.512, 4) = 0.512, so 4096x1024; 1000x800
        // gives min(4.096, 1.25), which is capped to 1, leaving the size unchanged.
        float scale = Math.min(maxSize / longSide, longSide / shortSide);
        if (scale > 1f) scale = 1f;

        int newWidth = Math.round(originalWidth * scale);
        int newHeight = Math.round(originalHeight * scale);
        // Floors of 30 wide and 10 high apply after rounding, so a very thin image can have its
        // aspect ratio changed.
        if (newWidth < 30) newWidth = 30;
        if (newHeight < 10) newHeight = 10;

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Writes the bitmap as a JPEG named filename in the app's external pictures directory and
     * returns that file; a file of the same name is overwritten.
     */
    private File saveBitmapToFile(Context context, Bitmap bitmap, String filename) throws Exception {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // mkdirs runs only when the directory is known and missing.
        if (dir != null && !dir.exists()) dir.mkdirs();
        File file = new File(dir, filename);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Quality 90 is used for both the upload copy and the translated copy.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } finally {
            // In the finally block so the stream is closed even when compress or flush throws.
            fos.close();
        }
        return file;
    }
}
