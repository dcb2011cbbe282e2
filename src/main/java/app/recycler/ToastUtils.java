/*
 * Builds a toast, without showing it, from the app's toast_view layout. The text goes into the
 * layout's android.R.id.message view, and the toast is centered and shifted 124dp downward;
 * callers must call show().
 */
package app.recycler;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import cn.seltador.ease.R;
import app.util.DensityUtils;

public class ToastUtils {
    public static Toast makeToast(Context context, @StringRes int stringRes, int duration) {
        // The string resource is resolved as a CharSequence, so any styling it carries is kept.
        return makeToastWithText(context, context.getResources().getText(stringRes), duration);
    }

    public static Toast makeToastWithText(Context context, CharSequence str, int duration) {
        Toast toast = new Toast(context);
        // Inflated without a parent, because the toast owns the view.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast_view, null);
        TextView text = v.findViewById(android.R.id.message);
        text.setText(str);
        toast.setView(v);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, DensityUtils.dpToPx(context, 124));
        return toast;
    }
}
