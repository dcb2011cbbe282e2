/*
 * Shows a list of Master entries, each with a name, a detail line and an avatar loaded by Glide
 * over a gradient built from the master's cover colours. Tapping a row logs the click through
 * SendLogWorker and opens NewReaderActivity for that master with the "readerList" source.
 * Recycling clears the avatar load, and replaceMasters swaps the contents and redraws every row.
 */
package app.ui.content;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.reader.NewReaderActivity;

import app.state.RestrictManager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MasterListAdapter extends RecyclerView.Adapter<MasterListAdapter.MasterHolder> {
    /**
     * Same reference as the caller's list when one is given, so replaceMasters changes it in
     * place.
     */
    public final List<Master> masters;
    /**
     * Radius of the gradient shape: the normal corner radius plus two pixels.
     */
    public final int cornerRadius;
    public MasterListAdapter(List<Master> masters) {
        if (masters == null) this.masters = new ArrayList<>();
        else this.masters = masters;
        cornerRadius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.normal_corner_radius) + 2;
    }

    public void setSource(String source) {
    }

    public static class MasterHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView detailText, nameText;
        public final View root;
        public Master master;
        public MasterHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            avatar = itemView.findViewById(R.id.imageAvatar);
            detailText = itemView.findViewById(R.id.textItemDetail);
            nameText = itemView.findViewById(R.id.textItemName);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MasterHolder holder, int position) {
        holder.master = masters.get(position);
        holder.nameText.setText(holder.master.name);
        holder.detailText.setText(holder.master.voiceDetail);
        // Detail visibility is adjusted only once the version check has passed. Before that, the
        // view keeps its layout or previous visibility, even when the detail is empty.
        if (RestrictManager.getInstance().isVersionCheckPassed()) {
            holder.detailText.setVisibility(TextUtils.isEmpty(holder.master.voiceDetail) ? View.GONE : View.VISIBLE);
        }
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, holder.master.getCoverColors());
        shape.setCornerRadius(cornerRadius);
        // The same shape serves as the background and as Glide's placeholder, so the gradient also
        // sits behind the loaded avatar.
        holder.avatar.setBackground(shape);
        Glide.with(holder.root)
                .load(holder.master.avatar)
                .placeholder(shape)
                .into(holder.avatar);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holder.master is read when tapped, so a recycled row logs and opens the master
                // it shows now.
                SendLogWorker.sendLog("readerStatus", "action=click, from=readerList, master=" + holder.master.name);
                NewReaderActivity.startByMaster(holder.root.getContext(), holder.master, "readerList");
            }
        });
    }

    @NonNull
    @Override
    public MasterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_master, parent, false);
        return new MasterHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull MasterHolder holder) {
        // Cancels any pending avatar load so it cannot land in a reused row.
        Glide.with(holder.root).clear(holder.avatar);
        super.onViewRecycled(holder);
    }

    /**
     * Clearing before adding means that passing the adapter's own list leaves it empty; null or
     * empty data also gives an empty list.
     */
    public void replaceMasters(List<Master> data) {
        masters.clear();
        if (data != null && !data.isEmpty()) masters.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return masters == null ? 0 : masters.size();
    }
}
