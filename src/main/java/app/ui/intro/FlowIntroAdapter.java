/*
 * Lists the introductions held in a Flow's content in a RecyclerView, one row each with the name
 * above the description. Each bind and each count reads the flow's current list through
 * introductions(), so swapping the flow with setFlow, which refreshes everything, is how the rows
 * change.
 */
package app.ui.intro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Introduction;
import cn.seltador.ease.storage.dao.Flow;

import java.util.Collections;
import java.util.List;

/**
 * One row per introduction of the flow's content: its name over its description. A flow without
 * content shows nothing.
 */
public class FlowIntroAdapter extends RecyclerView.Adapter<FlowIntroAdapter.IntroHolder> {
    public Flow flow;

    public FlowIntroAdapter(Flow flow) {
        this.flow = flow;
    }

    /**
     * The whole flow is replaced and every row is rebound, because no per-item difference is
     * worked out.
     */
    public void setFlow(Flow flow) {
        this.flow = flow;
        notifyDataSetChanged();
    }

    private List<Introduction> introductions() {
        // A missing link anywhere in flow, content or list gives an empty list, so the count is 0
        // and onBindViewHolder is never called.
        if (flow == null || flow.flowContent == null || flow.flowContent.introductions == null) {
            return Collections.emptyList();
        }
        return flow.flowContent.introductions;
    }

    @NonNull
    @Override
    public IntroHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IntroHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_intro, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IntroHolder holder, int position) {
        // The position is below the size of the same list that getItemCount reported, so it stays
        // in range while the flow's list is only changed through setFlow.
        Introduction introduction = introductions().get(position);
        holder.name.setText(introduction.name);
        holder.description.setText(introduction.description);
    }

    @Override
    public int getItemCount() {
        return introductions().size();
    }

    public static class IntroHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView description;

        public IntroHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
        }
    }
}
