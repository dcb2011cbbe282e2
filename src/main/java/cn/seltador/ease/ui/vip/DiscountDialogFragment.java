/*
 * Shows a discount ad as a dialog that the back key cannot close. show() adds at most one instance
 * per fragment manager by looking up a fixed tag. The image URL comes from an AdViewModel scoped
 * to the dialog; an empty URL dismisses it, and the ad button appears only after Glide has loaded
 * the image. Opening the dialog and tapping the ad are both logged with whether the host is
 * VipCenterActivity.
 */
package cn.seltador.ease.ui.vip;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.vip2.AdViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class DiscountDialogFragment extends DialogFragment {

    public AdViewModel discountViewModel;

    public static void show(FragmentManager fm){
        // showNow commits synchronously, so a second call right after the first already finds the
        // tagged dialog and shows nothing new.
        Fragment discountFrag = fm.findFragmentByTag("activity_main_discount_dialog");
        if (discountFrag instanceof DialogFragment){
            com.socks.library.KLog.debug("reuse pre dialog");
        } else {
            DiscountDialogFragment fragment = new DiscountDialogFragment();
            fragment.showNow(fm, "activity_main_discount_dialog");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is STYLE_NORMAL; only the theme changes.
        this.setStyle(0, R.style.Theme_Discount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discount, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this dialog, so each new dialog instance gets its own view model.
        discountViewModel = new ViewModelProvider(this).get(AdViewModel.class);

        ImageView cover = view.findViewById(cn.seltador.ease.R.id.image);
        ImageView adView = view.findViewById(R.id.ad);

        discountViewModel.getAdImage().observe(this.getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String url) {
                // With no image to show, the dialog closes itself rather than staying empty.
                if (url == null || TextUtils.isEmpty(url)){
                    com.socks.library.KLog.debug("dismiss when no data");
                    dismiss();
                    return;
                }

                Glide.with(DiscountDialogFragment.this).
                        load(url).
                        addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                com.socks.library.KLog.i("glide: load success");
                                adView.setVisibility(View.VISIBLE);
                                // Returning false lets Glide still put the image into the cover
                                // target.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                com.socks.library.KLog.i("glide: load fail: " + e.getMessage());
                                e.printStackTrace();
                                Thread.dumpStack();
                                // False keeps Glide's normal failure handling; the ad button is
                                // not made visible on failure.
                                return false;
                            }
                        }).into(cover);
            }
        });

        // Taken once when the view is created and reused for both log events and the click branch.
        boolean fromVipCenter = this.getActivity() instanceof VipCenterActivity;
        SendLogWorker.sendLog("discountDialogStatus", "action=enter, fromVipCenter=" + fromVipCenter);

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendLogWorker.sendLog("discountDialogStatus", "action=click, fromVipCenter=" + fromVipCenter);
                // From the VIP center itself no new center is started; the dialog just closes.
                if (!fromVipCenter) {
                    VipCenterActivity.startFrom(DiscountDialogFragment.this.getContext(), false, "discount_dialog");
                }
                // Allowing state loss means a click after the host has saved its state still
                // dismisses instead of throwing.
                DiscountDialogFragment.this.dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Back is consumed and every other key passes through, so the back key never cancels the
        // dialog.
        dialog.setOnKeyListener((dlg, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        return dialog;
    }
}
