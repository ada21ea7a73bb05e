/*
 * Shows an image file in a full-screen dialog and lets the user save a JPEG copy to Pictures/Lingo
 * in the shared gallery. show decodes the file once for display. The save button decodes it again
 * from the same path, writes it through MediaStore and reports the result in a toast. Tapping the
 * image or its container closes the dialog.
 */
package com.example.lingo.utils;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.lingo.databinding.DialogImagePreviewBinding;

import java.io.OutputStream;

/** A picture shown full screen, zoomable, with a button that saves it to the gallery. */
public class ImagePreviewDialog {
    public static Dialog show(Context context, String path) {
        // With no path it shows a toast and returns null instead of a dialog, so callers must
        // allow for null.
        if (path == null || path.isEmpty()) {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_SHORT).show();
            return null;
        }
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        DialogImagePreviewBinding binding = DialogImagePreviewBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // decodeFile returns null for a missing or unreadable file, which leaves the view empty
        // rather than throwing.
        binding.imagePreviewPhotoView.setImageBitmap(BitmapFactory.decodeFile(path));
        binding.imagePreviewPhotoView.setOnClickListener(v -> dialog.dismiss());
        binding.imagePreviewContainer.setOnClickListener(v -> dialog.dismiss());
        binding.imagePreviewSaveButton.setOnClickListener(v -> Toast.makeText(context,
                saveToGallery(context, path) ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show());
        dialog.show();
        return dialog;
    }

    /**
     * Returns true only when the file decodes, MediaStore creates an entry, an output stream opens
     * and the JPEG is written at quality 95. Each of those failing returns false.
     */
    private static boolean saveToGallery(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // The display name carries the current time in milliseconds, so separate saves get
        // different names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "lingo_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Lingo");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        // try-with-resources closes the stream on every path, and any exception while opening or
        // writing counts as a failed save.
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            return false;
        }
    }
}
