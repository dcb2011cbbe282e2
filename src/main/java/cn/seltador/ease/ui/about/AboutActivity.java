/*
 * Shows an about screen in full-screen immersive mode whose title reads the about_version string
 * followed by the installed package's versionName.
 */
package cn.seltador.ease.ui.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seltador.ease.BaseActivity;

import cn.seltador.ease.R;

public class AboutActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // Sticky immersive hides the status and navigation bars and lets a swipe bring them back
        // briefly, while the layout flags keep content laid out behind the bars so it does not
        // jump.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView icon = findViewById(R.id.icon);
        TextView title = findViewById(R.id.title);
        PackageManager pm = getPackageManager();
        try {
            // Looks up this app's own package. If the lookup fails, the stack trace is printed and
            // the title keeps its layout text.
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            // Joined with no separator, so an about_version of "v" and versionName "1.0" give
            // "v1.0".
            String version = getString(R.string.about_version) + info.versionName;
            title.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
