/*
 * Shows a family-membership list whose first row is a header (the signed-in user's name and end
 * date, how many members can still be added, and an add button), followed by one row per stored
 * relation. setVipInfo replaces the data and redraws every row. The header reads the session
 * profile each time it is bound, so it reflects the profile value at bind time. Taps on the header
 * button go through onAddClicked to the listener supplied at construction.
 */
package app.vip2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.FamilyVipInfo;

import cn.seltador.ease.R;

import app.state.UserSession;

import java.util.Optional;

public class FamilyVipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the whole list's data; null means nothing has been set yet, and getItemCount then
     * reports no rows.
     */
    public FamilyVipInfo vipInfo;
    public OnAddClickListener clickListener;

    public FamilyVipAdapter(OnAddClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setVipInfo(FamilyVipInfo vipInfo) {
        this.vipInfo = vipInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With no info even the header is hidden; a null relation list still yields the header
        // alone, and three relations give four rows.
        if (vipInfo == null) {
            return 0;
        }
        if (vipInfo.relationInfo == null) {
            return 1;
        }
        return vipInfo.relationInfo.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is always the header (type 1) and every later row is a member (type 0);
        // onCreateViewHolder and onBindViewHolder both branch on these same two values.
        if (position == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            FamilyMemberHolder memberHolder = (FamilyMemberHolder) holder;
            // The position is shifted down by one because the header occupies row 0, so position 2
            // shows relation index 1.
            memberHolder.relation = vipInfo.relationInfo.get(position - 1);
            memberHolder.phoneView.setText(memberHolder.relation.phone);
            memberHolder.endDateView.setText(String.format("会员有效期至：%s", memberHolder.relation.getVipEndDate()));
        } else if (getItemViewType(position) == 1) { // 添加按钮
            FamilyAddHolder addHolder = (FamilyAddHolder) holder;
            // The profile value from getValue() may be null. The title and date then fall back to empty
            // strings.
            addHolder.titleView.setText(Optional.ofNullable(UserSession.getInstance().getProfile().getValue())
                    .map(u -> u.name).orElse(""));
            addHolder.endDateView.setText(String.format("会员有效期至：%s",
                    Optional.ofNullable(UserSession.getInstance().getProfile().getValue())
                            .map(UserProfile::getVipEndDate).orElse("")));
            // The remaining count feeds the count text, the button label and the enabled state, so
            // a result of 0 or below disables the button while still showing the number.
            int remain = vipInfo.remain();
            addHolder.countView.setText(String.format("还可添加%d个亲友", remain));
            addHolder.addButton.setEnabled(remain > 0);
            addHolder.addButton.setText(String.format("继续添加亲友卡(%d)", remain));
            addHolder.addButton.setOnClickListener(v -> {
                onAddClicked(v);
            });
            // The tip layout appears only once used() exceeds 1; with 0 or 1 used it is removed
            // from layout entirely (GONE).
            addHolder.tipView.setVisibility(vipInfo.used() <= 1 ? View.GONE : View.VISIBLE);
        }
    }

    private void onAddClicked(View v) {
        // A null listener turns the tap into a no-op instead of a crash.
        if (clickListener != null) {
            clickListener.onClickAdd(v);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates the header layout; any other value falls through to the member layout,
        // matching getItemViewType.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.family_vip_add_item, parent, false);
            return new FamilyAddHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.family_vip_member_item, parent, false);
        return new FamilyMemberHolder(view);
    }

    /**
     * Views of the header row, looked up once when the row is created so binding does not search
     * the tree again.
     */
    public static class FamilyAddHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public final TextView endDateView;

        public final TextView countView;

        public final TextView addButton;

        public final View tipView;

        public FamilyAddHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            endDateView = itemView.findViewById(R.id.vip_date);
            countView = itemView.findViewById(R.id.remain_count);
            addButton = itemView.findViewById(R.id.button);
            tipView = itemView.findViewById(R.id.rebuy_layout);
        }
    }

    public static class FamilyMemberHolder extends RecyclerView.ViewHolder {

        public final TextView phoneView;

        public final TextView endDateView;

        /**
         * Set on every bind, so it always names the relation currently shown by this recycled row.
         */
        public FamilyVipInfo.FamilyVipRelationInfo relation;

        public FamilyMemberHolder(View itemView) {
            super(itemView);
            phoneView = itemView.findViewById(R.id.title);
            endDateView = itemView.findViewById(R.id.vip_date);
        }
    }

    public interface OnAddClickListener {

        void onClickAdd(View v);
    }
}
