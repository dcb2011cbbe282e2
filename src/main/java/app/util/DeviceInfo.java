/*
 * Device helpers backed by static caches: the Android ID, gated by the app's privacy consent;
 * resource URIs for playback; and the screen size in pixels, recomputed only when the
 * configuration's dp size changes.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import cn.seltador.ease.app.App;

import com.google.android.exoplayer2.upstream.RawResourceDataSource;

public class DeviceInfo {
    public static String androidId = null;

    public static int screenWidthDp;
    public static int screenHeightDp;

    public static Point screenSize = new Point();

    /**
     * Returns a unique identifier for this device.
     *
     */
    public static String getAndroidId(Context context) {
        // Until consent is given, the placeholder is returned and nothing is read or cached.
        if (!App.getInstance().isPrivacyAgreed()) {
            return "0000000000000000";
        }

        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Once stored, the placeholder counts as non-empty, so Settings is not queried again.
            if (androidId == null) {
                androidId = "0000000000000000";
            }
        }
        return androidId;
    }

    public static final Uri resourceUri(Context ctx, int resId) throws Resources.NotFoundException {
        Resources res = ctx.getResources();
        // noinspection ConstantConditions
        Uri resUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + res.getResourcePackageName(resId)
                + '/' + res.getResourceTypeName(resId)
                + '/' + res.getResourceEntryName(resId));
        return resUri;
    }

    public static final Uri rawResourceUri(Context ctx, int resId) throws Resources.NotFoundException {
        // The context is ignored; the URI comes from ExoPlayer's RawResourceDataSource.
        return RawResourceDataSource.buildRawResourceUri(resId);
    }

    public static String platformTag(Object obj,Context context) {
        // Yields the runtime class's toString followed by "#Android#"; the context is unused.
        return obj.getClass() +"#"+ "Android" +'#';
    }

    public static boolean hasAndroidId(Context context) {
        // Compares with the same placeholder that getAndroidId returns, so this is false before
        // consent or when Settings has no ID.
        return !"0000000000000000".equals(getAndroidId(context));
    }

    public static boolean isEvenHash(String a, String b) {
        String combined = a + b;
        // A negative odd hashCode gives -1, so only even hashes, of either sign, return true.
        return FileNameUtil.toFileName(combined).hashCode() % 2 == 0;
    }

    public static Point getScreenSize(Context context) {
        int newWidthDp = context.getResources().getConfiguration().screenWidthDp;
        int newHeightDp = context.getResources().getConfiguration().screenHeightDp;

        // The cached Point is returned as a shared instance, so a caller that modifies it changes
        // what later callers see.
        if (newWidthDp != screenWidthDp || newHeightDp != screenHeightDp) {
            screenWidthDp = newWidthDp;
            screenHeightDp = newHeightDp;

            screenSize = new Point(DensityUtils.dpToPx(context, screenWidthDp), DensityUtils.dpToPx(context, screenHeightDp));
        }
        return screenSize;
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static Uri getMediaUri(Context context, int resId) {
        return rawResourceUri(context, resId);
    }

    /**
     * A device that can be told apart by its android id keeps a guest's history.
     */
    public static boolean isGuestMode(Context context) {
        return hasAndroidId(context);
    }
}
