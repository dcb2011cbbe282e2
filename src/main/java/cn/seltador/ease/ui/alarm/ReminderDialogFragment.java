/*
 * Shows a non-cancelable reminder dialog whose background and button images come from the reminder
 * published by ReminderViewModel. A null reminder dismisses it. The dialog also dismisses itself
 * whenever the StepCounter goal-reached value is observed as false. Tapping the image button opens
 * one of three alarm screens, chosen by the stored sleep type and wake-up time. Both the image
 * button and the close button call resetGoalReached rather than dismiss, so closing depends on the
 * goal-reached observer set up in onViewCreated.
 */
package cn.seltador.ease.ui.alarm;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ReminderDialogBean;

import app.sleep.ReminderViewModel;
import app.state.AmbianceSettingsStore;
import app.state.StepCounter;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.socks.library.KLog;

/**
 * Dialog tied to the step counter's goal state. Its images are loaded in onViewCreated, and each
 * new reminder value triggers a fresh pair of Glide loads.
 */
public class ReminderDialogFragment extends DialogFragment {

    /**
     * Scoped to this fragment by the ViewModelProvider in onViewCreated. It is null until the view
     * has been created.
     */
    public ReminderViewModel reminderViewModel;

    /**
     * A fragment already registered under this tag means a dialog is showing or pending, so a
     * second call returns without stacking another copy.
     */
    public static void show(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag("activity_main_reminder_dialog") instanceof DialogFragment) {
            KLog.debug("reuse pre dialog");
            return;
        }

        ReminderDialogFragment dialogFragment = new ReminderDialogFragment();
        dialogFragment.show(fragmentManager, "activity_main_reminder_dialog");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the popup theme before the dialog is built, which is why it sits in onCreate
        // rather than onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.Ease_Dialog_Popup);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reminderViewModel = new ViewModelProvider(this).get(ReminderViewModel.class);

        view.findViewById(R.id.progress_bar);
        ImageView imageView = view.findViewById(cn.seltador.ease.R.id.image);
        ImageView buttonImage = view.findViewById(R.id.background);
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed even
        // if the fragment instance lives on.
        reminderViewModel.getReminder().observe(getViewLifecycleOwner(), new Observer<ReminderDialogBean>() {
            @Override
            public void onChanged(ReminderDialogBean reminderDialogBean) {
                if (reminderDialogBean == null) {
                    KLog.debug("dismiss when no data");
                    dismiss();
                    return;
                }

                // Returning false from both callbacks lets Glide still place the image into
                // imageView. The button image stays in whatever visibility the layout gives it
                // until this background load succeeds.
                Glide.with(ReminderDialogFragment.this).load(reminderDialogBean.backgroundImg).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        KLog.i("glide: load fail: " + e.getMessage());
                        e.printStackTrace();
                        Thread.dumpStack();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        KLog.i("glide: load success");
                        buttonImage.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(imageView);

                // On success the button is resized to the drawable's own aspect ratio. For
                // example, a 600 by 200 drawable gives the ratio string "600:200". Locale.ROOT
                // keeps the digits ASCII so ConstraintLayout can parse them.
                Glide.with(ReminderDialogFragment.this).load(reminderDialogBean.buttonImg).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        KLog.d("onResourceReady", resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) buttonImage.getLayoutParams();
                        layout.dimensionRatio = String.format(java.util.Locale.ROOT, "%d:%d", resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        buttonImage.setLayoutParams(layout);
                        return false;
                    }
                }).into(buttonImage);



            }
        });


        // The finally block runs resetGoalReached after every route, including the two early
        // returns, so any tap clears the goal state.
        buttonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int sleepType = AmbianceSettingsStore.getInstance().getSleepType();
                    // A negative sleep type opens the guide. With no wake-up time, the time picker
                    // opens. Only when both are set does the settings screen open.
                    if (sleepType < 0) {
                        BaseActivity.launchNewTask(getContext(), AlarmGuideActivity.class);
                        return;
                    }

                    if (AmbianceSettingsStore.getInstance().currentWakeUpTime() == null) {
                        BaseActivity.launchNewTask(getContext(), AlarmTimePickerActivity.class);
                        return;
                    }
                    BaseActivity.launchNewTask(getContext(), AlarmSettingActivity.class);
                } finally {
                    StepCounter.getInstance().resetGoalReached();
                }
            }
        });

        // Clears the goal state instead of calling dismiss; the dialog closes through the
        // goal-reached observer below.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepCounter.getInstance().resetGoalReached();
            }
        });

        // A null value is ignored and true leaves the dialog up. Only an explicit false dismisses
        // it.
        StepCounter.getInstance().getGoalReached().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (show != null && !show) {
                    dismiss();
                }
            }
        });
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Disabling cancel and outside touch, together with the key listener, means only the
        // observers can close the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // swallow the back key so the dialog can only be closed from its own buttons
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_BACK)
                return true;
            return false;
        });
        return dialog;
    }
}
