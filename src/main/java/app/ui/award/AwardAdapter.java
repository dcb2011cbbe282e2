/*
 * Binds a list of awards to RecyclerView rows, each showing a title and an image loaded with
 * Glide, and forwards row clicks to an optional listener. Awarded items are drawn at full opacity
 * with the normal image. Other items use half opacity and the grey image. Replacing the list
 * through setAwards redraws every row.
 */
package app.ui.award;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.domain.model.Award;

import cn.seltador.ease.R;

import com.bumptech.glide.Glide;

import java.util.List;

// 奖励列表适配器
public class AwardAdapter extends RecyclerView.Adapter<AwardAdapter.AwardViewHolder> {
    public static class AwardViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView titleView;
        public final ImageView imageView;
        /**
         * Set on each bind, so the click handler reports the award this recycled row currently
         * shows.
         */
        public Award award;

        public AwardViewHolder(View view) {
            super(view);
            root = view;
            titleView = view.findViewById(R.id.title);
            imageView = view.findViewById(R.id.icon);
        }
    }

    public List<Award> awards;
    public OnAwardClickListener listener;

    // 参数为奖励列表
    public AwardAdapter(List<Award> awards, OnAwardClickListener listener) {
        this.awards = awards;
        this.listener = listener;
    }

    // 绑定列表项
    @Override
    public void onBindViewHolder(AwardViewHolder holder, int position) {
        // The award is also stored on the holder because the click listener reads holder.award at
        // click time, not at bind time.
        Award award = holder.award = awards.get(position);
        holder.titleView.setText(award.title);
        holder.titleView.setAlpha(holder.award.hadAwarded ? 1.0f : 0.5f);
        Glide.with(holder.imageView)
                .load(holder.award.hadAwarded ? award.img : award.greyImg)
                .into(holder.imageView);
        // A new click listener is attached on every bind. The null check runs at click time, so a
        // listener that is cleared later through the public field is respected.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, holder.award);
            }
        });

    }

    // 创建列表项
    @Override
    public AwardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.award_item, parent, false);
        return new AwardViewHolder(view);
    }

    // 设置奖励列表
    public void setAwards(List<Award> awards) {
        this.awards = awards;
        notifyDataSetChanged();
    }

    public interface OnAwardClickListener {
        void onItemClick(View view, Award award);
    }

    // 列表项数量
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return awards != null ? awards.size() : 0;
    }

}
