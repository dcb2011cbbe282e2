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
import j.c.a.r.g_2;
import j.c.a.r.l.k_2;

/**
 * Discount ad dialog. Only the close and ad controls dismiss it.
 */
public class DiscountDialogFragment extends DialogFragment {

    public AdViewModel discountViewModel;

    public static void show(FragmentManager fm){
        // An existing DialogFragment under this tag is reused, so repeated calls never stack a
        // second dialog.
        Fragment discountFrag = fm.Y("activity_main_discount_dialog");
        if (discountFrag instanceof DialogFragment){
            com.socks.library.KLog.debug("reuse pre dialog");
        } else {
            DiscountDialogFragment fragment = new DiscountDialogFragment();
            fragment.h3(fm, "activity_main_discount_dialog");
        }
    }

    @Override
    public void D1(Bundle savedInstanceState) {
        super.D1(savedInstanceState);
        // Style 0 with Theme_Discount must be set here, before the dialog is created.
        this.f3(0, R.style.Theme_Discount);
    }

    @Override
    public View H1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discount, container, false);
    }

    @Override
    public void c2(View view, Bundle savedInstanceState) {
        super.c2(view, savedInstanceState);

        // Scoped to this dialog, so each new dialog gets its own AdViewModel.
        discountViewModel = new ViewModelProvider(this).a(AdViewModel.class);

        ImageView cover = view.findViewById(cn.seltador.ease.R.id.image);
        ImageView adView = view.findViewById(R.id.ad);

        discountViewModel.getImageUrl().f(this.h1(), new Observer<String>() {
            @Override
            public void a(String url) {
                // With no image URL there is nothing to show, so the dialog dismisses itself at
                // once.
                if (url == null || TextUtils.isEmpty(url)){
                    com.socks.library.KLog.debug("dismiss when no data");
                    Y2();
                    return;
                }

                c.v(DiscountDialogFragment.this).
                        o(url).
                        m0(new g_2<Drawable>() {
                            @Override
                            public boolean e(Drawable resource, Object model, k_2<Drawable> target, j.c.a.n.a dataSource, boolean isFirstResource) {
                                com.socks.library.KLog.i("glide: load success");
                                // The ad control appears only after the image loads, so it cannot
                                // be tapped over a blank or failed image.
                                adView.setVisibility(View.VISIBLE);
                                // Returning false lets the image still be set into the cover as
                                // normal.
                                return false;
                            }

                            @Override
                            public boolean c(j.c.a.n.p.q_2 e, Object model, k_2<Drawable> target, boolean isFirstResource) {
                                com.socks.library.KLog.i("glide: load fail: " + e.getMessage());
                                e.printStackTrace();
                                Thread.dumpStack();
                                return false;
                            }
                        }).x0(cover);
            }
        });

        // Evaluated once when the view is created. Inside VipCenterActivity, a click only logs and
        // closes.
        boolean fromVipCenter = this.n0() instanceof VipCenterActivity;
        SendLogWorker.sendLog("discountDialogStatus", "action=enter, fromVipCenter=" + fromVipCenter);

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendLogWorker.sendLog("discountDialogStatus", "action=click, fromVipCenter=" + fromVipCenter);
                // Already in the VIP center, so opening it again is skipped.
                if (!fromVipCenter) {
                    VipCenterActivity.startFrom(DiscountDialogFragment.this.E0(), false, "discount_dialog");
                }
                DiscountDialogFragment.this.Z2();
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Z2();
            }
        });
    }

    @Override
    public Dialog d3(Bundle savedInstanceState) {
        Dialog dialog = super.d3(savedInstanceState);
        // Neither outside touches nor cancel can close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Back is consumed by returning true. Other keys pass through.
        dialog.setOnKeyListener((dlg, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        return dialog;
    }
}
