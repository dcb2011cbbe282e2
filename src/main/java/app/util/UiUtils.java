/*
 * Small view helpers for toggling orientation, showing the soft keyboard, and scaling an
 * ImageView's matrix to cover or fit its bounds. Both image methods post their work so that it
 * runs after layout, when getWidth and getHeight return real sizes.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

public class UiUtils {
    public static void toggleOrientation(Activity activity) {
        // Any requested orientation other than landscape, including unspecified, switches to
        // landscape. Only landscape switches back to portrait.
        if(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static boolean showKeyboard(Context context, View view) {
        if(context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {

                view.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Returns false whether or not the keyboard was requested.
        return false;
    }

    public static void coverImage(ImageView imageView) {
        if(imageView == null) {
            return;
        }
        imageView.post(() -> {
            float scale;
            Matrix matrix = imageView.getImageMatrix();

            float imageWidth = imageView.getDrawable().getIntrinsicWidth();
            float imageHeight = imageView.getDrawable().getIntrinsicHeight();

            float viewWidth  = imageView.getWidth();
            float viewHeight = imageView.getHeight();

            float scaleX = viewWidth/imageWidth;
            float scaleY = viewHeight/imageHeight;

            // The larger factor makes the image fill both dimensions and overflow one of them. For
            // example, a 1000x1000 image in a 1080x1920 view gets scale 1.92 and width 1920, then
            // shifts by -420 to centre horizontally. Vertical overflow is not centred.
            scale = Math.max(scaleX, scaleY);

            matrix.postScale(scale, scale);

            // Center the image horizontally
            float redundantXSpace = viewWidth - (scale * imageWidth);

            matrix.postTranslate(redundantXSpace * .5f, 0);

            imageView.setImageMatrix(matrix);
        });

    }
    public static void fitImage(ImageView imageView) {
        if(imageView == null) {
            return;
        }
        imageView.post(() -> {
            float scale;
            Matrix matrix = imageView.getImageMatrix();

            float imageWidth = imageView.getDrawable().getIntrinsicWidth();
            float imageHeight = imageView.getDrawable().getIntrinsicHeight();

            float viewWidth  = imageView.getWidth();
            float viewHeight = imageView.getHeight();

            float scaleX = viewWidth/imageWidth;
            float scaleY = viewHeight/imageHeight;

            // Scale always follows the width, so the X shift below is zero. The image is centred
            // vertically only when it ends up shorter than the view: 1000x500 in 1080x1920 scales
            // to 1080x540 and moves down 690.
            scale = scaleX;

            matrix.postScale(scaleX, scaleX);

            // Center the image
            float redundantXSpace = viewWidth - (scale * imageWidth);
            float redundantYSpace = viewHeight - (scale * imageHeight);

            matrix.postTranslate(redundantXSpace * .5f, 0);

            if (scale < scaleY) {
                matrix.postTranslate(0, redundantYSpace * .5f);
            }

            imageView.setImageMatrix(matrix);
        });

    }
}
