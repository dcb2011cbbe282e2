/*
 * Shows a row of selection indicators for ambiances. The row length comes from restriction flags
 * rather than from the list size. One indicator is shown, at the position equal to selectedId
 * modulo that length. Both setters replace their state and rebind every row, so callers push the
 * list and the selected id separately.
 */
package ambiance.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;

import app.state.RestrictManager;

import java.util.ArrayList;
import java.util.List;

public class AmbianceAdapter extends RecyclerView.Adapter<AmbianceAdapter.AmbianceHolder> {
    public long selectedId;
    public List<Ambiance> ambiances = new ArrayList<>();

    @Override
    public void onBindViewHolder(AmbianceHolder holder, int position) {
        // Worked example: with 3 rows and selectedId 7, 7 % 3 is 1, so only row 1 shows its
        // indicator. A negative id such as -10000 gives -1, so no row shows it.
        holder.indicator.setVisibility(position == (selectedId % getItemCount()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public AmbianceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ambiance, parent, false);
        return new AmbianceHolder(view);
    }

    public void setAmbiances(List<Ambiance> ambiances) {
        this.ambiances = ambiances;
        notifyDataSetChanged();
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Any non-empty list yields 3, 4 or 5 rows whatever its length, and the hide flag takes
        // precedence over both preload flags.
        return ambiances == null || ambiances.size() <= 0
                ? 0
                : (RestrictManager.getInstance().isHideSceneIndicator()
                ? 0
                : (RestrictManager.getInstance().isPreloadMoreScene() ? 5 : (RestrictManager.getInstance().isPreloadScene() ? 4 : 3)));
    }

    public static class AmbianceHolder extends RecyclerView.ViewHolder {
        public final View indicator;

        public AmbianceHolder(View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.indicator_item_ambiance);
        }
    }
}
