/*
 * Feedback form: the user types a message and an optional email, attaches up to three gallery
 * images and submits. On submit, each attached image is shrunk to a JPEG at most 800 px on its
 * longer side and uploaded to storage, and finished uploads are counted in shared fields. Once
 * every image has succeeded or failed, a single commit writes the feedback record with the
 * collected URLs, device info and user id. With no images the record is written at once. A contact
 * link opens a dialog that can copy a support ID to the clipboard.
 */
package com.example.lingo.mine;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lingo.BaseActivity;
import com.example.lingo.R;
import com.example.lingo.user.User;
import com.example.lingo.utils.CloudBaseClient;
import com.example.lingo.utils.CloudBaseObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ContactUsActivity extends BaseActivity {
    /**
     * Request code that ties the gallery result in onActivityResult back to pickImage.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1001;
    private static final int MAX_IMAGES = 3;
    /**
     * Longest allowed side in pixels after scaling; smaller images keep their size.
     */
    private static final int MAX_IMAGE_SIZE = 800;

    private EditText contentET;
    private EditText emailET;
    private Button okBtn;
    private LinearLayout imageContainer;
    private ProgressBar progressBar;
    /**
     * Resolved file paths of the attached images, in the order they were attached. Used for the
     * duplicate check, for thumbnail deletion and as the upload list.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Storage URLs of the uploads that succeeded; these become the record's images field, so
     * failed uploads are simply left out.
     */
    private List<String> uploadedImageUrls = new ArrayList<>();
    /**
     * uploadCount, totalImages and isCommitted coordinate one submission. Each image raises
     * uploadCount once, whether it succeeds, fails or can't be compressed, and the commit happens
     * when the count reaches totalImages.
     */
    private int uploadCount = 0;
    private int totalImages = 0;
    private boolean isCommitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        setupToolbarBackButton();

        contentET = findViewById(R.id.contactUs_content);
        emailET = findViewById(R.id.contactUs_email);
        okBtn = findViewById(R.id.contactUs_okButton);
        imageContainer = findViewById(R.id.contactUs_image_container);
        progressBar = findViewById(R.id.contactUs_progress);

        // The button stays disabled until the content field has text. The click handler checks the
        // trimmed text again, so whitespace-only content submits nothing.
        okBtn.setEnabled(false);
        contentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                okBtn.setEnabled(contentET.getText().length()>0);
            }
        });

        okBtn.setOnClickListener(v -> {
            String content = contentET.getText().toString().trim();
            if (!content.isEmpty()) {
                String email = emailET.getText().toString().trim();
                submitFeedback(content, email);
            }
        });

        TextView contactTV = findViewById(R.id.contactUs_contact);
        String underlineText = getString(R.string.contact_us);
        SpannableString spannableText = new SpannableString(underlineText);
        // The underline spans the whole contact text so it reads as a link.
        spannableText.setSpan(new UnderlineSpan(), 0, underlineText.length(), 0);
        contactTV.setText(spannableText);
        contactTV.setOnClickListener(v -> showWechatAlert());

        findViewById(R.id.contactUs_add_image).setOnClickListener(v -> pickImage());
    }

    private void pickImage() {
        // The limit is checked before the picker opens, so a fourth image can't be chosen;
        // deleting a thumbnail frees a slot.
        if (imagePaths.size() >= MAX_IMAGES) {
            Toast.makeText(this, "最多上传3张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = getRealPathFromURI(uri);
                // Duplicates are detected by resolved path, so picking the same file twice
                // attaches it once.
                if (path != null && !imagePaths.contains(path)) {
                    imagePaths.add(path);
                    addImageView(uri);
                }
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the media store's DATA column, so
     * compressImage can decode the file from disk. If the query gives no cursor or throws, the
     * URI's own path part is returned instead.
     */
    private String getRealPathFromURI(Uri uri) {
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // The URI names a single image, so only the first row is read; the cursor is
                    // closed in finally even if reading throws.
                    cursor.moveToFirst();
                    return cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getPath();
    }

    private void addImageView(Uri uri) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_feedback_image, imageContainer, false);
        ImageView imgView = itemView.findViewById(R.id.feedback_item_image);
        ImageView deleteView = itemView.findViewById(R.id.feedback_item_delete);

        // The thumbnail loads from the URI, while the tracked entry is the resolved path. This
        // method has to run right after the path is appended, because it takes the last list
        // entry.
        imgView.setImageURI(uri);
        // Remove by path, since indices shift after earlier deletions
        String path = imagePaths.get(imagePaths.size() - 1);
        deleteView.setOnClickListener(v -> {
            imagePaths.remove(path);
            imageContainer.removeView(itemView);
        });

        imageContainer.addView(itemView);
    }

    /**
     * Returns JPEG bytes at quality 80, or null when the file can't be decoded or anything throws.
     * An oversized image is scaled by the smaller of the two ratios to keep its aspect, e.g.
     * 1600×1200 gives min(0.5, 0.667) = 0.5 and becomes 800×600; a 600×400 image is left as is.
     */
    private byte[] compressImage(String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) return null;

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w > MAX_IMAGE_SIZE || h > MAX_IMAGE_SIZE) {
                float scale = Math.min((float)MAX_IMAGE_SIZE / w, (float)MAX_IMAGE_SIZE / h);
                int newW = (int)(w * scale);
                int newH = (int)(h * scale);
                bitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void submitFeedback(String content, String email) {
        // Disabling the button blocks a second submit while uploads or the write are running. The
        // failure branches in onUploadComplete and commitToCloudBase turn it back on.
        okBtn.setEnabled(false);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (imagePaths.isEmpty()) {
            commitToCloudBase(content, email);
            return;
        }

        // The counters are reset for each submission, so a retry after a failed attempt starts
        // from zero.
        totalImages = imagePaths.size();
        uploadCount = 0;
        uploadedImageUrls.clear();
        isCommitted = false;

        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            byte[] bytes = compressImage(path);
            // An image that can't be compressed counts as finished at once, so the total can still
            // be reached. If no image compresses, the count reaches the total inside this loop and
            // onUploadComplete reports the failure.
            if (bytes == null) {
                uploadCount++;
                onUploadComplete(content, email);
                continue;
            }

            // A random UUID name under feedback/ keeps uploads from overwriting each other.
            String objectName = "feedback/" + UUID.randomUUID().toString() + ".jpg";
            CloudBaseClient.getInstance().uploadFileToStorage(objectName, bytes, "image/jpeg", new CloudBaseClient.StorageUploadCallback() {
                @Override
                public void onSuccess(String fileUrl) {
                    // A result that arrives after the screen is finishing or destroyed is dropped,
                    // without counting or committing.
                    if (!isFinishing() && !isDestroyed()) {
                        uploadedImageUrls.add(fileUrl);
                        uploadCount++;
                        runOnUiThread(() -> {
                            if (!isFinishing() && !isDestroyed()) {
                                // The toast shows the count when it runs, e.g. 2/3 after the
                                // second success.
                                Toast.makeText(ContactUsActivity.this, "图片上传中 (" + uploadCount + "/" + totalImages + ")", Toast.LENGTH_SHORT).show();
                            }
                            onUploadComplete(content, email);
                        });
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if (!isFinishing() && !isDestroyed()) {
                        e.printStackTrace();
                        uploadCount++;
                        runOnUiThread(() -> {
                            if (!isFinishing() && !isDestroyed()) {
                                Toast.makeText(ContactUsActivity.this, "图片上传失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            onUploadComplete(content, email);
                        });
                    }
                }
            });
        }
    }

    /**
     * Synchronized so the count check and the isCommitted flag are read and set together;
     * isCommitted lets the commit run at most once per submission. Example: with 3 images where
     * one fails to compress, the count is 1 after the loop, and the callback that brings it to 3
     * commits.
     */
    private synchronized void onUploadComplete(String content, String email) {
        if (uploadCount >= totalImages && !isCommitted) {
            isCommitted = true;
            runOnUiThread(() -> {
                // If images were attached but none uploaded, the attempt stops and the user can
                // retry. With at least one URL, the record is written with whatever succeeded.
                if (!imagePaths.isEmpty() && uploadedImageUrls.isEmpty()) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    okBtn.setEnabled(true);
                    Toast.makeText(this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    commitToCloudBase(content, email);
                }
            });
        }
    }

    private void commitToCloudBase(String content, String email) {
        // Device details from the user's extra info go in only when present, and email only when
        // non-empty.
        CloudBaseObject deviceInfo = User.getInstance().userExtraInfo;
        Map<String, Object> feedbackData = new HashMap<>();
        if (deviceInfo != null) {
            feedbackData.put("device", deviceInfo.getData());
        }
        feedbackData.put("content", content);
        if (email != null && !email.isEmpty()) {
            feedbackData.put("email", email);
        }
        // The URLs collected by this screen's uploads become the images field.
        feedbackData.put("images", uploadedImageUrls);
        feedbackData.put("userId", User.getInstance().userId);
        // The timestamp is taken on the device at commit time; the history screen sorts by this
        // field.
        feedbackData.put("createdAt", System.currentTimeMillis());

        CloudBaseClient.getInstance().createObject("ContactUs", feedbackData, new CloudBaseClient.CloudBaseObjectCallback() {
            @Override
            public void onSuccess(CloudBaseObject object) {
                runOnUiThread(() -> {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    Toast.makeText(ContactUsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    // On success the screen closes and returns to whatever opened it.
                    finish();
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    okBtn.setEnabled(true);
                    Toast.makeText(ContactUsActivity.this, "提交失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void showWechatAlert() {
        // The dialog can't be cancelled, so only its two buttons close it. Copy places the ID
        // shown in the message on the clipboard and confirms with a toast; nothing is copied if
        // the clipboard service is unavailable.
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("建议/反馈")
                .setMessage("请添加微信号：support_example")
                .setCancelable(false)
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("复制", (dialog, which) -> {
                    dialog.dismiss();
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("weChatStr", "support_example");
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(this, "文本已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    }
                }).create();
        alert.show();
    }
}
