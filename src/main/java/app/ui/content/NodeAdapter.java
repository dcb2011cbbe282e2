/*
 * Shows up to seven navigation nodes as a grid of tiles, each with a title and an icon. When the
 * shown count is odd, the first tile uses a larger layout and the large icon. Titles of certain
 * nodes, matched by tag code or name, are replaced with other label text depending on
 * RestrictManager flags. A click passes the tile's node to the listener.
 */
package app.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.domain.model.NodeBean;

import cn.seltador.ease.R;

import app.state.RestrictManager;
import app.util.DensityUtils;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Each tile's width is set when its holder is created, to a quarter of the screen width minus the
 * side padding.
 */
public class NodeAdapter extends RecyclerView.Adapter<NodeAdapter.NodeViewHolder> {

    public ContentClickListener listener;
    public List<NodeBean> nodes;
    
    public NodeAdapter(List<NodeBean> nodes, ContentClickListener listener) {
        this.nodes = nodes;
        this.listener=listener;
    }

    @Override
    public NodeViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view;
        if(type!=1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.node_item, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.node_item1, parent, false);
        }
        NodeViewHolder holder=new NodeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final NodeViewHolder holder, final int position) {
        // Positions past the end of the list are made invisible instead of bound.
        if(position<this.nodes.size()){
            holder.itemView.setVisibility(View.VISIBLE);
            holder.node = nodes.get(position);
            holder.title.setText(holder.node.getName());
            // Both relax tag codes get the same label, chosen by the isRelax flag.
            if("relax".equals(holder.node.tagCode)){
                boolean isRelax= RestrictManager.getInstance().isRelax();
                holder.title.setText(isRelax?"放松":"减压");
            }
            if("relaxGroup".equals(holder.node.tagCode)){
                boolean isRelax= RestrictManager.getInstance().isRelax();
                holder.title.setText(isRelax?"放松":"减压");
            }
            // The rename check runs after the tag-code checks, and the meditation and music checks
            // below run after it. Where more than one applies, the later assignment wins.
            if(RestrictManager.getInstance().isHypnosisRename() && "助眠故事".equals(holder.node.name)){
                boolean isDeepHypnosis=RestrictManager.getInstance().isDeepHypnosis();
                if(!isDeepHypnosis){
                    holder.title.setText("催眠故事");
                }else{
                    boolean sleepPut=RestrictManager.getInstance().isSleepPut();
                    holder.title.setText(sleepPut?"催眠哄睡":"催眠引导");
                }
            }
            // The sleep icon is set on every bind, so reused tiles lose it when the node or the
            // flag no longer matches.
            holder.sleepIcon.setVisibility(RestrictManager.getInstance().isHotNavEnabled() && "助眠故事".equals(holder.node.name)? View.VISIBLE: View.GONE);

            if (RestrictManager.getInstance().isMeditationLabel() && "助眠冥想".equals(holder.node.name)) {
                holder.title.setText("催眠引导");
            }
            if (RestrictManager.getInstance().isLightMusic() && "音乐".equals(holder.node.name)) {
                holder.title.setText("轻音乐");
            }

            if(RestrictManager.getInstance().isNewVipCenter()){
                // The color is applied only while the flag is on. It is never reset, so a tile
                // keeps it after being reused.
                holder.title.setTextColor(0xff111111);
            }
            // The large icon is used for the type 1 tile, and the small icon for all others.
            Glide.with(holder.icon).load(holder.getItemViewType()==1?holder.node.getLargeIcon():holder.node.getSmallIcon()).into(holder.icon);
            holder.itemView.setOnClickListener(v->onItemClick(holder,v));
        }else{
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    private void onItemClick(NodeViewHolder holder, View v) {
        if (listener != null) {
            listener.onNodeClick(holder.node);
        }
    }

    public void setNodes(List<NodeBean> nodes) {
        this.nodes = nodes;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = nodes == null ? 0 : nodes.size();
        // Capped at seven. For example, 9 nodes show 7, and since 7 is odd the first tile gets the
        // large layout.
        return Math.min(7,size);
    }

    // with an odd count the first item uses the large layout
    @Override
    public int getItemViewType(int position) {
        // Uses the capped count, not the list size. Six nodes are even, so all tiles stay regular.
        int size=getItemCount();
        if(size%2==1 &&position==0){
            return 1;
        }
        return 0;
    }

    public static class NodeViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView title;
        public final ImageView icon;
        public final ImageView sleepIcon;
        public NodeBean node;

        public NodeViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            title = itemView.findViewById(R.id.index);
            icon = itemView.findViewById(R.id.icon);
            sleepIcon=itemView.findViewById(R.id.sleep_icon);
            // For example, if dpToPx gives 36 for 12 dp and the screen is 1080 wide, the width
            // becomes (1080 − 72) / 4 = 252.
            int width=DensityUtils.getScreenSize(itemView.getContext()).x;
            ViewGroup.LayoutParams gridLayoutParams=itemView.getLayoutParams();
            gridLayoutParams.width= width-DensityUtils.dpToPx(itemView.getContext(),12.0F)*2;
            gridLayoutParams.width=(int)((float)(gridLayoutParams.width)/4);
            itemView.setLayoutParams(gridLayoutParams);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
