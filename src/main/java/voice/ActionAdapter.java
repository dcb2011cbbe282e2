/*
 * Shows a fixed array of action ids as a RecyclerView list, building each row from
 * item_context_action with a label and an icon looked up from the id. Tapping a row passes that
 * row's action id to the OnActionListener, if one is set. Ids other than the four handled actions
 * get an empty label and icon resource 0.
 */
package voice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;

public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ActionViewHolder> {

    public interface OnActionListener {
        void onActionSelected(int actionId);
    }

    /**
     * One row per element, in array order; a null array yields an empty list.
     */
    public final int[] actions;

    public OnActionListener listener;

    public ActionAdapter(int[] actions, OnActionListener listener) {
        this.actions = actions;
        this.listener = listener;
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_context_action, parent, false);
        return new ActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ActionViewHolder holder, int position) {
        // The id is stored on the holder, and the click listener captures the holder, so a click
        // reports whatever action was bound to the row most recently.
        holder.action = actions[position];
        holder.title.setText(getLabel(holder.action));
        holder.icon.setImageResource(getIconRes(holder.action));

        // Each bind replaces the row's previous listener with a new one.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionSelected(holder.action);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return actions == null ? 0 : actions.length;
    }

    /**
     * Maps each handled action id to a fixed label; any other id gives an empty string.
     */
    public final String getLabel(int action) {
        switch (action) {
            case R.id.action_add_2_queue:
                return "添加到正在播放";
            case R.id.action_favorite:
                return "收藏";
            case R.id.action_share:
                return "分享";
            case R.id.action_download:
                return "下载";
            default:
                return "";
        }
    }

    /**
     * Maps each handled action id to its mipmap icon; any other id returns 0, which is not a valid
     * resource, so no icon is shown.
     */
    public final int getIconRes(int action) {
        switch (action) {
            case R.id.action_add_2_queue:
                return R.mipmap.ic_play_next;
            case R.id.action_favorite:
                return R.mipmap.ic_star;
            case R.id.action_share:
                return R.mipmap.ic_share;
            case R.id.action_download:
                return R.mipmap.ic_download;
            default:
                return 0;
        }
    }

    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView icon;
        public final TextView title;

        /**
         * Written on every bind and read when the row is clicked.
         */
        public int action;

        public ActionViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
        }

        @Override
        public String toString() {
            // Appends the bound title to the default holder description.
            return super.toString() + " '" + title.getText() + "'";
        }
    }

}
