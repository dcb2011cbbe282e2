/*
 * Shows a row of top-menu icons. Each icon is loaded by Glide with centre crop and small rounded
 * corners, over a gradient placeholder built from the menu's cover colours. Tapping an icon passes
 * the bound TopMenu and the current from label to ContentClickListener.onMenuClick. The item
 * layout follows RestrictManager's below-banner flag when each holder is created, and recycled
 * holders have their Glide load cleared.
 */
package app.ui.content;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.TopMenu;

import app.state.RestrictManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class TopMenuAdapter extends RecyclerView.Adapter<TopMenuAdapter.TopMenuHolder> {
    /**
     * Same reference as the caller's list when one is given, so replaceItems changes it in place.
     */
    public final List<TopMenu> items;
    public final int cornerRadius;
    public final ContentClickListener listener;
    /**
     * Read when an icon is tapped, so setFrom affects later clicks without rebinding.
     */
    public String from;
    public final BaseRequestOptions<?> options;
    public TopMenuAdapter(List<TopMenu> items, ContentClickListener listener) {
        if (items == null) this.items = new ArrayList<>();
        else this.items = items;
        this.listener = listener;
        int roundedCornerRadius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.small_corner_radius);
        // The placeholder radius is two pixels above the small radius that Glide rounds the icon
        // with.
        cornerRadius = roundedCornerRadius + 2;
        options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(roundedCornerRadius))
                ;
    }

    public static class TopMenuHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final View root;
        public TopMenu menu;
        public TopMenuHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            icon = itemView.findViewById(R.id.imageContentCover);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TopMenuHolder holder, int position) {
        // The menu is stored on the holder, so the click listener reads the item shown at tap time
        // rather than a stale position.
        holder.menu = items.get(position);
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, holder.menu.getCoverColors());
        shape.setCornerRadius(cornerRadius);
        Glide.with(holder.root)
                .load(holder.menu.getCover())
                .placeholder(shape)
                .transition(MyAppGlideModule.transition())
                .apply(options)
                .into(holder.icon);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClick(holder.menu, from);
                }
            }
        });
    }

    @NonNull
    @Override
    public TopMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId;
        // Chosen per holder at creation time, so holders created before the flag changes keep the
        // old layout.
        layoutId = RestrictManager.getInstance().isBelowBanner() ? R.layout.list_item_top_menu_below : R.layout.list_item_top_menu;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new TopMenuHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull TopMenuHolder holder) {
        // Cancels any pending icon load so it cannot land in a reused row.
        Glide.with(holder.root).clear(holder.icon);
        super.onViewRecycled(holder);
    }

    /**
     * Clearing before adding means that passing the adapter's own list leaves it empty; null or
     * empty data gives no items.
     */
    public void replaceItems(List<TopMenu> data) {
        items.clear();
        if (data != null && !data.isEmpty()) items.addAll(data);
        notifyDataSetChanged();
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
