package app.ease.core.ui.config;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

/**
 * The app-wide PictureSelector configuration that App hands to the picker. The picker gets its
 * image engine and result listener from each call (the profile screen passes its own), so the
 * app-wide defaults are empty.
 */
public class DefaultAppConfig implements PictureSelectorEngine {

    @Override
    public ImageEngine createEngine() {
        return null;
    }

    @Override
    public OnResultCallbackListener<LocalMedia> getResultCallbackListener() {
        return null;
    }
}
