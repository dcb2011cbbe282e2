/*
 * Variant of AmbianceAdapter that builds each row from the item_simple_choice layout and passes
 * the click listener to the base class.
 */
package app.ambiance.preload;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.seltador.ease.R;

public class SimpleChoiceAdapter extends AmbianceAdapter {

    public SimpleChoiceAdapter(OnAmbianceClickListener listener) {
        super(listener);
    }

    @NonNull
    @Override
    public AmbianceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AmbianceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_choice, parent, false));
    }

}
