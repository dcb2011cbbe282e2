/*
 * Shows up to twelve privilege entries, each with a title and an icon loaded through Glide. Rows
 * are not filled in list order: toPrivilegeIndex sends even positions to the first half of the
 * shown items and odd positions to the second half. When RestrictManager reports isNewVipCenter(),
 * the title is drawn in a dark colour and the alternate iconNew image is loaded instead of icon.
 */
package app.vip2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.domain.model.VipDetail;

import cn.seltador.ease.R;

import app.state.RestrictManager;

import com.bumptech.glide.Glide;

import java.util.List;

public class PrivilegeAdapter extends RecyclerView.Adapter<PrivilegeAdapter.PrivilegeHolder> {

    public List<VipDetail.Privilege> privileges;

    public PrivilegeAdapter(List<VipDetail.Privilege> items) {
        this.privileges = items;
    }

    @Override
    public int getItemCount() {
        // Caps the row count at 12, so extra privileges are never shown; a null list gives no
        // rows.
        return Math.min(12, privileges == null ? 0 : privileges.size());
    }

    @Override
    public void onBindViewHolder(@NonNull PrivilegeHolder holder, int position) {
        int index = toPrivilegeIndex(position);
        // A row whose mapped index falls past the list is made INVISIBLE, keeping its space so the
        // remaining rows stay in place.
        if (index < privileges.size()) {
            holder.root.setVisibility(View.VISIBLE);
            holder.privilege = privileges.get(index);
            holder.titleView.setText(holder.privilege.title);
            if (RestrictManager.getInstance().isNewVipCenter()) {
                holder.titleView.setTextColor(0xff111111);
            }
            Glide.with(holder.iconView)
                    .load(RestrictManager.getInstance().isNewVipCenter() ? holder.privilege.iconNew : holder.privilege.icon)
                    .into(holder.iconView);
        } else {
            holder.root.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public PrivilegeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.privilege_item, parent, false);
        return new PrivilegeHolder(view);
    }

    public static class PrivilegeHolder extends RecyclerView.ViewHolder {

        public final View root;

        public final TextView titleView;

        public final ImageView iconView;

        public VipDetail.Privilege privilege;

        public PrivilegeHolder(View root) {
            super(root);
            this.root = root;
            titleView = root.findViewById(R.id.name);
            iconView = root.findViewById(R.id.icon);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    public int toPrivilegeIndex(int position) {
        // With 5 rows, ceil(5/2) is 3, so positions 0 to 4 map to indices 0, 3, 1, 4, 2. Even
        // positions take the first half and odd ones the second half, offset by the size of that
        // first half.
        if (position % 2 == 0) {
            return position / 2;
        }
        return position / 2 + (int) Math.ceil(getItemCount() / 2.f);
    }

    /**
     * Replaces the list and redraws all rows, since both the count and the index mapping depend on
     * its size.
     */
    public void setPrivileges(List<VipDetail.Privilege> privileges) {
        this.privileges = privileges;
        notifyDataSetChanged();
    }
}
