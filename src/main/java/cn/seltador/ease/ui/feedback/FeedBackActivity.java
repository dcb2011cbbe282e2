/*
 * Sets up the input fields, the submit button and the picture strip in onCreate, and wires the
 * add-picture and submit clicks. Picking pictures runs the gallery picker, whose callback appends
 * each file path to imagePaths and a thumbnail to the strip. Submitting checks the text, locks the
 * button and posts text, contact and imagePaths through ApiClient; the reply re-enables the button
 * and either closes the screen or shows the server's message.
 */
package cn.seltador.ease.ui.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.feature.picture.ImageEngine;

import app.network.ApiClient;
import app.recycler.ToastUtils;

/**
 * Sends the user's feedback text, contact and the pictures picked from the gallery to the server;
 * closes once it is accepted.
 */
public class FeedBackActivity extends BaseActivity {

    public EditText contentInput;
    public EditText contactInput;
    public View submitButton;
    public LinearLayout imagesView;
    /** The files of the pictures picked so far, sent with the feedback. */
    public final List<String> imagePaths = new ArrayList<>();

    /**
     * Receives the gallery picker's choice and adds both a path and a thumbnail for every picked
     * item, so imagePaths and the strip grow together. Nothing is ever removed from either.
     */
    public final OnResultCallbackListener<LocalMedia> imageCallback = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            for (LocalMedia media : result) {
                // A compressed pick sends its compressed file; any other pick sends its real path.
                String path = media.isCompressed() ? media.getCompressPath() : media.getRealPath();
                imagePaths.add(path);
                ImageView thumb = new ImageView(FeedBackActivity.this);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = getResources().getDimensionPixelSize(R.dimen.feedback_image_size);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // The gap after each thumbnail is an eighth of its side, for example 8 px for a 64
                // px thumbnail.
                params.setMarginEnd(size / 8);
                // Inserting at childCount minus one puts each new thumbnail before the strip's
                // last child, so that child always stays last.
                imagesView.addView(thumb, imagesView.getChildCount() - 1, params);
                Glide.with(FeedBackActivity.this).load(path).into(thumb);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentInput = findViewById(R.id.feedback_content);
        contactInput = findViewById(R.id.feedback_contact);
        submitButton = findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this::onClickSubmit);
        imagesView = findViewById(R.id.feedback_images);
        findViewById(R.id.feedback_add_image).setOnClickListener(this::onClickAddImage);
    }

    /**
     * Each opening of the picker allows up to three images and no camera. Pictures from a later
     * opening are added to those already held.
     */
    public void onClickAddImage(View view) {
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngine.create())
                .maxSelectNum(3)
                .isCamera(false)
                .forResult(imageCallback);
    }

    public void onClickSubmit(View view) {
        String content = contentInput.getText().toString().trim();
        // Content is trimmed first, so text made only of spaces counts as empty and nothing is
        // sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.makeToast(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled while the request runs, so repeated taps cannot send the
        // feedback twice. Both the result handler and the error handler enable it again.
        submitButton.setEnabled(false);
        // The contact text is trimmed but may be empty. The whole imagePaths list is sent, which
        // can be empty when no picture was picked.
        ApiClient.getInstance(1)
                .submitFeedback(content, contactInput.getText().toString().trim(), imagePaths)
                .subscribe(response -> {
                    submitButton.setEnabled(true);
                    if (response.isSuccess()) {
                        ToastUtils.makeToast(this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // A refused submission shows the server's message, and the screen stays
                        // open so the user can send again.
                        ToastUtils.makeToastWithText(this, response.msg, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    submitButton.setEnabled(true);
                    ToastUtils.makeToastWithText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }
}
