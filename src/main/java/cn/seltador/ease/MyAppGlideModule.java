package cn.seltador.ease;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module, and the one transition its image loads share: each image fades in.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

    public static GenericTransitionOptions<Object> transition() {
        return GenericTransitionOptions.with(android.R.anim.fade_in);
    }
}
