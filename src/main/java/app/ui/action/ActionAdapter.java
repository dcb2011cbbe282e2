/*
 * RecyclerView adapter that shows a fixed array of action ids as rows, each with an icon and a
 * label. Both are looked up from the id through two switch methods when a row is bound. A tap
 * passes the row's id to the listener. A null array shows no rows.
 */
package app.ui.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;

public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ActionViewHolder> {

    /**
     * The array order is the display order. Ids with no case below show an empty label and icon
     * resource 0.
     */
    public final int[] itemIds;
    public ActionListener listener;

    public ActionAdapter(int[] actionIds, ActionListener listener) {
        this.itemIds = actionIds;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ActionViewHolder holder, int position) {
        // The id is stored on the holder because the holder is reused for other positions. The
        // click handler reads it at tap time.
        holder.actionId = itemIds[position];
        holder.title.setText(labelForAction(holder.actionId));
        holder.icon.setImageResource(iconForAction(holder.actionId));
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the tap happens, so it can be replaced or set to
                // null after binding.
                if (listener != null) {
                    listener.onActionClick(holder.actionId);
                }
            }
        });
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.action_list_item, parent, false);
        return new ActionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return itemIds == null ? 0 : itemIds.length;
    }

    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView icon;
        public final TextView title;
        public int actionId;

        public ActionViewHolder(View view) {
            super(view);
            root = view;
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }

    /**
     * Maps the four known action ids to their icons and returns 0 for any other id.
     */
    public final int iconForAction(int actionId) {
        switch (actionId) {
            case R.id.action_collect:
                return R.mipmap.ic_action_collect;
            case R.id.action_download:
                return R.mipmap.ic_action_download;
            case R.id.action_add:
                return R.mipmap.ic_action_add;
            case R.id.action_share:
                return R.mipmap.ic_action_share;
            default:
                return 0;
        }
    }

    /**
     * Maps the same four ids to their display labels and returns an empty string for any other id.
     */
    public final String labelForAction(int actionId) {
        switch (actionId) {
            case R.id.action_collect:
                return "收藏";
            case R.id.action_download:
                return "下载";
            case R.id.action_add:
                return "添加到正在播放";
            case R.id.action_share:
                return "分享";
            default:
                return "";
        }
    }

    public interface ActionListener {
        void onActionClick(int actionId);
    }
}
