/*
 * Applies each loaded AhaBean to the share screen. It refreshes the host's menu and share bar,
 * then sets the title text. Glide loads the plain image through ShareImageTarget and the logo
 * image straight into its view.
 */
package cn.seltador.ease.ui.aha;

import android.widget.ImageView;
import android.widget.TextView;

import cn.seltador.ease.domain.model.AhaBean;

import androidx.lifecycle.Observer;

import app.state.UserSession;

import com.bumptech.glide.Glide;

public class AhaBeanObserver implements Observer<AhaBean> {
    public final TextView titleView;
    public final ImageView imageView;
    public final ImageView logoView;
    public final AhaActivity activity;

    public AhaBeanObserver(AhaActivity activity, TextView titleView, ImageView imageView, ImageView logoView) {
        this.activity = activity;
        this.titleView = titleView;
        this.imageView = imageView;
        this.logoView = logoView;
    }

    @Override
    public void onChanged(AhaBean aha) {
        // These run before the null check, so the menu and share bar are refreshed for a null
        // value too.
        activity.invalidateOptionsMenu();
        activity.updateShareVisibility();
        if (aha == null) {
            return;
        }
        // Logged-out users get an empty title. Otherwise continueDays is inserted into the streak
        // text.
        String text = !UserSession.getInstance().isLoggedIn() ? "" : "太棒了！你已经坚持了" + aha.continueDays + "天";
        titleView.setText(text);
        // The plain image goes through a custom target so it can be fitted after it loads.
        Glide.with(activity)
                .load(aha.shareImg)
                .into(new ShareImageTarget(AhaBeanObserver.this));
        Glide.with(activity)
                .load(aha.shareImgWithLogo)
                .into(logoView);
    }
}
