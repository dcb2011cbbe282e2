/*
 * Reuses all of AmbianceAdapter's binding, selection and badge logic, inflating rows from
 * item_ambiance_preload instead of item_ambiance_choice.
 */
package app.ambiance.preload;

import cn.seltador.ease.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class PreloadAmbianceAdapter extends AmbianceAdapter {

    public PreloadAmbianceAdapter(OnAmbianceClickListener listener) {
        super(listener);
    }

    @NonNull
    @Override
    public AmbianceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ambiance_preload, parent, false);
        return new AmbianceViewHolder(itemView);
    }
}
