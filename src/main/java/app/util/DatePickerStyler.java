/*
 * Removes the top and bottom margins from a DatePicker's day, month and year NumberPickers and
 * keeps their left and right margins. styleDatePicker finds the three spinners by the platform's
 * internal view ids and passes them to removeMargins. If any id or view is missing or is not a
 * NumberPicker, none of them is changed.
 */
package app.util;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class DatePickerStyler {
    public static void styleDatePicker(DatePicker datePicker) {

        ArrayList<NumberPicker> pickers = new ArrayList<>();

        View firstPicker = null;
        View secondPicker = null;
        View thirdPicker = null;
        // Below Lollipop the three views stay null and the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int firstNumberPickerId = Resources.getSystem().getIdentifier("day", "id", "android");
            int secondNumberPickerId = Resources.getSystem().getIdentifier("month", "id", "android");
            int thirdNumberPickerId = Resources.getSystem().getIdentifier("year", "id", "android");
            // getIdentifier returns 0 for an unknown name, so all three ids must resolve before
            // any view lookup.
            if (firstNumberPickerId != 0 && secondNumberPickerId != 0 && thirdNumberPickerId != 0) {
                firstPicker = datePicker.findViewById(firstNumberPickerId);
                secondPicker = datePicker.findViewById(secondNumberPickerId);
                thirdPicker = datePicker.findViewById(thirdNumberPickerId);
            }
        }
        if (firstPicker != null && secondPicker != null && thirdPicker != null) {
            if (firstPicker instanceof NumberPicker && secondPicker instanceof NumberPicker && thirdPicker instanceof NumberPicker) {
                pickers.add((NumberPicker) firstPicker);
                pickers.add((NumberPicker) secondPicker);
                pickers.add((NumberPicker) thirdPicker);
            }
        }

        for (NumberPicker picker : pickers) {
            removeMargins(picker);
        }
    }

    public static void removeMargins(NumberPicker numberPicker){
        // The cast assumes the picker sits in a LinearLayout; other layout params throw
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numberPicker.getLayoutParams();
        params.setMargins(params.leftMargin, 0, params.rightMargin, 0);
    }
}
