/*
 * Shows a non-cancelable prompt that invites the user to share one voice item. show() opens it
 * only when the user has a profile and no dialog for the same item is already present.
 * SharePopViewModel then loads a bean whose background image fills the dialog, and the share
 * button becomes visible once that image loads. The share button opens ShareLinkSheetFragment. The
 * dialog closes through its own buttons, a null bean, or the activity-scoped controls-visible flag
 * turning true.
 */
package cn.seltador.ease.ui.player;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.SharePopBean;
import cn.seltador.ease.domain.model.VoiceContent;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.UserSession;
import app.share2.VoicePlayViewModel;
import app.share2.SharePopViewModel;
import app.util.AnalyticsHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

public class SharePopDialogFragment extends DialogFragment {

    public VoiceContent voiceContent;
    public SharePopViewModel popBeanViewModel;
    public VoicePlayViewModel popViewModel;

    public static void show(FragmentManager fm, VoiceContent voiceContent) {
        // Without a profile, the call returns silently and nothing is shown.
        if (!UserSession.getInstance().hasProfile()) {
            return;
        }
        // The tag includes the item id, so at most one dialog per item is reused, while dialogs
        // for different items can each be shown.
        String tag = "activity_main_share_pop_dialog_" + voiceContent.id;
        if (fm.findFragmentByTag(tag) instanceof DialogFragment) {
            KLog.debug("reuse pre dialog");
            return;
        }
        SharePopDialogFragment dialogFragment = new SharePopDialogFragment();
        Bundle data = new Bundle();
        data.putSerializable("media", voiceContent);
        dialogFragment.setArguments(data);
        dialogFragment.show(fm, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PopNoFullScreenDialogTheme);
        if (getArguments() != null) {
            voiceContent = (VoiceContent) getArguments().getSerializable("media");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_pop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The play view model is scoped to getActivity(), so the controls-visible flag is shared outside
        // this dialog. The pop view model is scoped to this dialog only.
        popViewModel = new ViewModelProvider(getActivity()).get(VoicePlayViewModel.class);
        popBeanViewModel = new ViewModelProvider(this).get(SharePopViewModel.class);
        // The load is requested every time the view is created, including after recreation.
        popBeanViewModel.loadSharePop(voiceContent);
        view.findViewById(R.id.share_pop_root);
        ImageView image = view.findViewById(R.id.image);
        // Made visible only in onResourceReady; a failed image load leaves its visibility
        // unchanged.
        ImageView shareButton = view.findViewById(R.id.share_button);
        // A null bean means there is nothing to show, so dismiss() runs instead of leaving an empty
        // dialog.
        popBeanViewModel.getSharePop().observe(getViewLifecycleOwner(), new Observer<SharePopBean>() {
            @Override
            public void onChanged(SharePopBean bean) {
                if (bean == null) {
                    KLog.debug("dismiss when no data");
                    SharePopDialogFragment.this.dismiss();
                    return;
                }
                Glide.with(SharePopDialogFragment.this)
                        .load(bean.backgroundImg)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                KLog.i("glide: load success");
                                shareButton.setVisibility(View.VISIBLE);
                                // Returning false lets Glide still place the drawable into the
                                // ImageView.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                KLog.i("glide: load fail: " + e.getMessage());
                                e.printStackTrace();
                                Thread.dumpStack();
                                // Returning false lets Glide continue its normal failure handling
                                // on the target.
                                return false;
                            }
                        })
                        .into(image);
            }
        });

        // dismissAllowingStateLoss runs before the null check, so a tap with no item still reaches it.
        shareButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (voiceContent == null) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("media_id", "" + voiceContent.id);
            params.put("member_id", "" + UserSession.getInstance().getUid());
            params.put("is_vip", UserSession.getInstance().isVip()  + "");
            AnalyticsHelper.onEventWithParams(getContext(),"share_click", params);
            // The sheet goes onto the same manager that hosts this dialog.
            ShareLinkSheetFragment.show(getParentFragmentManager(), voiceContent);
        });

        view.findViewById(R.id.cancel_button)
                .setOnClickListener(v -> {
                    dismissAllowingStateLoss();
                });

        // Resetting to false before observing makes the first delivery false, so a true left over
        // from earlier cannot close the dialog as soon as it opens.
        popViewModel.getControlsVisible().setValue(false);
        popViewModel.getControlsVisible().observe(getViewLifecycleOwner(), this::onDismissSignal);
    }

    /**
     * Only an explicit true leads to dismissAllowingStateLoss; null and false are ignored.
     */
    private void onDismissSignal(Boolean pause) {
        if (pause == null || !pause) {
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With cancel and outside touch disabled, the cancel and share buttons and the signals are
        // the only ways to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // Both the down and up events of the back key are consumed, so back never reaches the
            // dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        return dialog;
    }
}
