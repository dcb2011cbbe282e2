package cn.seltador.ease.ui.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

/**
 * Shows the wallpaper picker on its own screen, opened from the home page or from the settings.
 */
public class WallPaperPickActivity extends BaseActivity {

    public static void start(Context context) {
        startFromSetting(context, false);
    }

    /**
     * Both entries open the same picker; fromSetting only tells which page asked.
     */
    public static void startFromSetting(Context context, boolean fromSetting) {
        context.startActivity(new Intent(context, WallPaperPickActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wall_paper_pick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new WallPaperPickFragment())
                    .commit();
        }
    }
}
