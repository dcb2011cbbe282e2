/*
 * Renders a row of share targets from an array of resource ids, maps each id to an icon and a
 * Chinese label, and reports the tapped id to a listener. The icon and label lookups both ask
 * RestrictManager about the link entry. When isMoreShare() holds, that entry appears as a generic
 * "more" action instead of copy-link. Unknown ids bind to an empty label and icon resource 0.
 */
package app.share2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;

import app.state.RestrictManager;

public class ShareMenuAdapter extends RecyclerView.Adapter<ShareMenuAdapter.ShareViewHolder> {
    /**
     * The array order is the display order; a null array yields no rows.
     */
    public final int[] shareIds;

    public OnShareClickListener listener;


    public ShareMenuAdapter(int[] shareIds, OnShareClickListener listener) {
        this.shareIds = shareIds;
        this.listener = listener;
    }

    /**
     * Returns 0 for any id not in the switch, so such a row gets no icon resource.
     */
    public final int getShareIconRes(int shareId) {
        switch (shareId) {
            case R.id.share_save:
                return  R.drawable.ic_share_download;
            case R.id.share_wx:
                return  R.drawable.ic_share_wx;
            case R.id.share_weibo:
                return  R.drawable.ic_share_weibo;
            case R.id.share_link:
                // This method and getShareLabel both check isMoreShare() on each bind, so the link
                // entry's icon and label switch together. A change in that setting shows only
                // after the rows are rebound.
                if (RestrictManager.getInstance().isMoreShare()) {
                    return R.drawable.ic_extension;
                }
                return  R.drawable.ic_share_link;
            case R.id.share_friends:
                return  R.drawable.ic_share_wx_moments;
            case R.id.share_qzone:
                return  R.drawable.ic_share_qzone;
            case R.id.share_qq:
                return  R.drawable.ic_share_qq;
            default:
                return 0;
        }
    }
    /**
     * Unknown ids give an empty label, which matches the 0 icon from getShareIconRes.
     */
    public final String getShareLabel(int shareId) {
        switch (shareId) {
            case R.id.share_save:
                return "下载";
            case R.id.share_wx:
                return "微信";
            case R.id.share_weibo:
                return "微博";
            case R.id.share_link:
                if (RestrictManager.getInstance().isMoreShare()) {
                    return "更多";
                }
                return "复制链接";
            case R.id.share_friends:
                return "朋友圈";
            case R.id.share_qzone:
                return "QQ空间";
            case R.id.share_qq:
                return "QQ";
            default:
                return "";
        }
    }

    @Override
    public void onBindViewHolder(final ShareViewHolder holder, final int position) {
        // The id is stored on the holder so the click handler can report the id of this row's
        // current binding.
        holder.shareId = this.shareIds[position];
        holder.labelView.setText(getShareLabel(holder.shareId));
        holder.iconView.setImageResource(getShareIconRes(holder.shareId));

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads holder.shareId at click time rather than a captured position, so a
                    // recycled holder reports the id it was last bound to.
                    listener.onShareClick(holder.shareId);
                }
            }
        });
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share_menu, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return shareIds == null ? 0 : shareIds.length;
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public int shareId;
        public final TextView labelView;
        public final ImageView iconView;

        public ShareViewHolder(View view) {
            super(view);
            root = view;
            iconView = view.findViewById(R.id.icon);
            labelView = view.findViewById(R.id.title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + labelView.getText() + "'";
        }
    }
    /**
     * Receives a resource id taken from the shareIds array, not a row position.
     */
    public interface OnShareClickListener {
        void onShareClick(int shareId);
    }

}
