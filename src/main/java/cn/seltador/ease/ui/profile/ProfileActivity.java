/*
 * Profile screen that shows the user's avatar, name, sex and birthday and lets each one be
 * changed. The values shown come from the UserSession profile LiveData, and changes go out through
 * ProfileEditViewModel: updateProfile for sex and birthday, uploadAvatar for a new image. An
 * avatar change runs modifyAvatar, then PickerSheetFragment, then onTakePhoto or
 * onPickFromGallery, then openPictureSelector, and finally mediaCallback, which previews the image
 * and starts the upload. The progress bar appears when a request starts and is hidden by the
 * update or avatar result observer. Failed results that carry an error are shown as toasts.
 */
package cn.seltador.ease.ui.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.widget.SettingItemView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import app.recycler.ToastUtils;
import cn.seltador.ease.feature.picture.CropEngine;
import cn.seltador.ease.feature.picture.ImageEngine;
import app.profile.ProfileEditViewModel;
import app.state.UserSession;
import app.util.AnalyticsHelper;
import app.util.DatePickerStyler;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ProfileActivity extends BaseActivity implements PickerSheetFragment.PickerActionListener {

    public ImageView avatarView;
    public SettingItemView sexItem;
    public SettingItemView birthdayItem;
    /**
     * Latest profile received from UserSession. It stays null until the first non-null value
     * arrives, and showBirthdayPicker reads it.
     */
    public UserProfile profile;
    public ProfileEditViewModel viewModel;
    public ProgressBar progressBar;
    /**
     * Labels from R.array.sexes. A label's position in this array is also the sex id passed to
     * getSexById.
     */
    public String[] sexNames;

    /**
     * 选择图片回调
     */
    public final OnResultCallbackListener<LocalMedia> mediaCallback = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            // Each returned item is previewed and uploaded. Because openPictureSelector sets
            // maxSelectNum(1), at most one item is expected.
            for (LocalMedia media : result) {
                // Logs every path and flag the selector reports for the item, which helps trace
                // which file was used.
                com.socks.library.KLog.i("ProfileActivity", "是否压缩:" + media.isCompressed());
                com.socks.library.KLog.i("ProfileActivity", "压缩:" + media.getCompressPath());
                com.socks.library.KLog.i("ProfileActivity", "原图:" + media.getPath());
                com.socks.library.KLog.i("ProfileActivity", "绝对路径:" + media.getRealPath());
                com.socks.library.KLog.i("ProfileActivity", "是否裁剪:" + media.isCut());
                com.socks.library.KLog.i("ProfileActivity", "裁剪:" + media.getCutPath());
                com.socks.library.KLog.i("ProfileActivity", "是否开启原图:" + media.isOriginal());
                com.socks.library.KLog.i("ProfileActivity", "原图路径:" + media.getOriginalPath());
                com.socks.library.KLog.i("ProfileActivity", "Android Q 特有Path:" + media.getAndroidQToPath());
                com.socks.library.KLog.i("ProfileActivity", "宽高: " + media.getWidth() + "x" + media.getHeight());
                com.socks.library.KLog.i("ProfileActivity", "Size: " + media.getSize());

                String path;
                // Picks the final file. A cropped, uncompressed image uses the cut path, any
                // compressed image uses the compress path, and anything else uses the original
                // path. Example: an image that was cropped and then compressed fails this first
                // test because isCompressed is true, so it takes the compress path.
                if (media.isCut() && !media.isCompressed()) {
                    // 裁剪过
                    path = media.getCutPath();
                } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    path = media.getCompressPath();
                } else {
                    // 原图
                    path = media.getPath();
                }

                // The local file is shown at once, before the upload finishes. The avatar result
                // observer hides the progress bar when uploadAvatar reports back.
                Glide.with(ProfileActivity.this).load(path).into(avatarView);
                progressBar.setVisibility(View.VISIBLE);
                viewModel.uploadAvatar(path);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Position of the current sex in sexNames. The profile observer and the choice dialog both set
     * it, and the dialog opens with it preselected.
     */
    public int sexIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ProfileEditViewModel.class);
        sexNames = getResources().getStringArray(R.array.sexes);

        avatarView = findViewById(R.id.avatar);
        SettingItemView nameItem = findViewById(R.id.name_item);
        sexItem = findViewById(R.id.sex);
        birthdayItem = findViewById(R.id.birthday);
        progressBar = findViewById(R.id.progressBar);

        // Refreshes every row whenever the session profile changes. Null values are skipped, so
        // the rows keep their earlier content.
        UserSession.getInstance().getProfile().observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile profile) {
                if (profile != null) {
                    ProfileActivity.this.profile = profile;
                    nameItem.getSubTitle().setText(profile.name);
                    // getSexIndex() must fall within R.array.sexes, or this index throws.
                    sexItem.getSubTitle().setText(sexNames[profile.getSexIndex()]);
                    // Keeps the sex dialog's preselection in step with the profile value.
                    sexIndex = profile.getSexIndex();
                    birthdayItem.getSubTitle().setText(profile.getBirthDay());
                    Glide.with(ProfileActivity.this).load(profile.avatar).into(avatarView);
                }
            }
        });

        // Hides the progress bar on every update result. A toast appears only for a failed
        // Result.Error and shows its error message.
        viewModel.getUpdateResult().observe(this, new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                progressBar.setVisibility(View.GONE);
                if (!result.isSuccess() && result instanceof Result.Error) {
                    Result.Error e = (Result.Error) result;
                    ToastUtils.makeToastWithText(ProfileActivity.this, e.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Handles the avatar upload result the same way as the profile update result.
        viewModel.getAvatarResult().observe(this, new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                progressBar.setVisibility(View.GONE);
                if (!result.isSuccess() && result instanceof Result.Error) {
                    Result.Error e = (Result.Error) result;
                    ToastUtils.makeToastWithText(ProfileActivity.this, e.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 取得头像缓存目录路径
     *
     * @return String
     */
    public final String getAvatarCacheDir() {
        // Creates the avatar folder under external cache storage if it is missing. The mkdirs
        // result is not checked, and the absolute path is returned either way.
        File dir = new File(getExternalCacheDir(), "avatar");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The sheet's onAttach casts this activity to PickerActionListener, which it implements, so
     * the sheet's choices come back to onTakePhoto or onPickFromGallery.
     */
    public void modifyAvatar(View view) {
        AnalyticsHelper.onEvent(this, "me_change_avatar");

        PickerSheetFragment fragment = new PickerSheetFragment();
        fragment.show(getSupportFragmentManager(), "picker");
    }

    public void modifyBirthDay(View view) {
        showBirthdayPicker();
    }

    public void modifyName(View view) {
        // The new name is not read back here. The name row changes only when the UserSession
        // profile observer fires.
        BaseActivity.launchNewTask(this, NameEditActivity.class);
    }

    public void modifySex(View view) {
        showSexPicker();
    }

    @Override
    public void onTakePhoto() {
        AnalyticsHelper.onEvent(this, "me_takepic_click");

        openPictureSelector(true);
    }

    @Override
    public void onPickFromGallery() {
        AnalyticsHelper.onEvent(this, "me_photo_click");

        openPictureSelector(false);
    }

    /**
     * 拍照或从相册选择头像
     */
    public void openPictureSelector(boolean newTask) {

        PictureSelectionModel model;

        // onTakePhoto passes true and gets the openCamera branch; onPickFromGallery passes false and
        // gets the openGallery branch.
        if (newTask) {
            model = PictureSelector.create(this).openCamera(PictureMimeType.ofImage());
        } else {
            model = PictureSelector.create(this).openGallery(PictureMimeType.ofImage());
        }

        // Sets up a single-image pick: exactly one item, four grid columns, a free-style crop
        // frame at a 1:1 ratio, crop quality 90, and compression at quality 80. Camera shots are
        // written to the avatar cache folder.
        model.imageEngine(ImageEngine.create());
        model.setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle());
        model.isWeChatStyle(false);
        model.isUseCustomCamera(false);
        model.isPageStrategy(true);
        model.loadImageEngine(CropEngine.create());
        model.setOutputCameraPath(getAvatarCacheDir());
        model.maxSelectNum(1);
        model.minSelectNum(1);
        model.maxVideoSelectNum(1);
        model.imageSpanCount(4);
        model.isReturnEmpty(true);
        model.setRequestedOrientation(-1);
        model.isOriginalImageControl(false);
        model.selectionMode(1);
        model.isSingleDirectReturn(true);
        model.isPreviewImage(true);
        model.isCamera(newTask);
        model.isZoomAnim(true);
        model.isEnableCrop(true);
        model.isCompress(true);
        model.compressQuality(80);
        model.synOrAsy(false);
        model.hideBottomControls(true);
        model.isGif(false);
        model.freeStyleCropEnabled(true);
        model.circleDimmedLayer(false);
        model.showCropFrame(true);
        model.showCropGrid(false);
        model.isOpenClickSound(false);
        model.cutOutQuality(90);
        model.minimumCompressSize(100);
        model.withAspectRatio(1, 1);
        model.rotateEnabled(false);
        // Results are delivered to mediaCallback, whose onCancel does nothing, so a cancelled pick
        // leaves the avatar unchanged.
        model.forResult(mediaCallback);
    }

    public final void showBirthdayPicker() {
        View view = getLayoutInflater().inflate(R.layout.picker_dialog, null);
        DatePicker picker = view.findViewById(R.id.datepicker);

        // With no profile or no stored birthday, the picker starts at 1 January 1990 (month 0 is
        // January).
        if (profile == null || profile.birthday == null) {
            picker.init(1990, 0, 1, null);
        } else {
            // The stored Date is split into fields in GMT+8, so the dialog shows the calendar day
            // in that zone whatever the device's zone is.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            calendar.setTime(profile.birthday);
            picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        }

        DatePickerStyler.styleDatePicker(picker);
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this, R.style.DatePickerDialogStyle);
        builder.setView(view)
                .setTitle("选择生日")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // NOTE: 月份从0开始.
                        String date = String.format("%d-%d-%d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
                        // The row shows the new date before the server answers. The update
                        // observer hides the progress bar once a result arrives.
                        birthdayItem.getSubTitle().setText(date);
                        progressBar.setVisibility(View.VISIBLE);
                        viewModel.updateProfile(null, null, date);
                        // Logs the raw picker month, which is one less than the month in date.
                        com.socks.library.KLog.d("picker", String.format("set: %d, %d, %d", picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
                    }
                })
                .setNegativeButton("取消", null);
        builder.show();
    }

    public final void showSexPicker() {

        // The dialog opens with the current sexIndex checked.
        int which = this.sexIndex;
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this, R.style.ChoiceDialogStyle);
        builder.setSingleChoiceItems(sexNames, which, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                com.socks.library.KLog.d("picker", "which: " + which);
                // A tap applies the choice at once: the local index and label change, the enum
                // name for that id is sent, and then the dialog closes.
                sexIndex = which;
                sexItem.getSubTitle().setText(sexNames[which]);
                progressBar.setVisibility(View.VISIBLE);
                // The list position is passed as the sex id, so the order of R.array.sexes
                // must match the ids used by getSexById.
                viewModel.updateProfile(null, UserProfile.Sex.getSexById(which).name(), null);

                dialog.dismiss();
            }
        });
        builder.show();
    }
}
