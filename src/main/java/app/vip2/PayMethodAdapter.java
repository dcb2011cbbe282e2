/*
 * Single-choice list of payment methods given as integer codes, each row showing an icon, label
 * and checkbox. The row whose code equals selectedId is checked. A tap stores that row's code,
 * redraws all rows so the previous check clears, then informs the listener; setSelectedId changes
 * the choice from code without calling the listener.
 */
package app.vip2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;

public class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.PayMethodHolder> {

    public final int[] options;
    /**
     * Starts at code 1, so that row is checked before any tap; if no option has code 1, no box is
     * checked, and duplicate codes are all checked together.
     */
    public int selectedId = 1;
    public OnPayMethodListener listener;

    public PayMethodAdapter(int[] options, OnPayMethodListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.length;
    }

    @Override
    public void onBindViewHolder(@NonNull PayMethodHolder holder, int position) {
        holder.value = options[position];
        holder.labelView.setText(labelFor(holder.value));
        holder.iconView.setImageResource(iconFor(holder.value));
        // The checked state is recomputed on every bind, which is why each selection change
        // triggers a full redraw.
        holder.checkBox.setChecked(selectedId == holder.value);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is updated and the list redrawn before the listener runs, so the
                // listener already sees the new state.
                selectedId = holder.value;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelected(holder.value);
                }
            }
        });
    }

    @NonNull
    @Override
    public PayMethodHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_method_item, parent, false);
        return new PayMethodHolder(view);
    }

    public final int iconFor(int value) {
        switch (value) {
            case 0:
                return R.mipmap.ic_pay_method_wechat;
            case 1:
                return R.mipmap.ic_pay_method_alipay;
        }
        // An unknown code gets resource 0 here and an empty label below, matching the channel
        // list's fallbacks.
        return 0;
    }

    public final String labelFor(int value) {
        switch (value) {
            case 0:
                return "微信支付";
            case 1:
                return "支付宝支付";
        }
        return "";
    }

    /**
     * Unlike a tap, this does not notify the listener, so callers can set a default without it
     * looking like a user choice.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public static class PayMethodHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;

        public final TextView labelView;

        public final CheckBox checkBox;

        public final View root;

        public int value;

        public PayMethodHolder(View root) {
            super(root);
            this.root = root;
            iconView = root.findViewById(R.id.icon);
            labelView = root.findViewById(R.id.title);
            checkBox = root.findViewById(R.id.checkbox);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + labelView.getText() + "'";
        }
    }

    public interface OnPayMethodListener {

        void onSelected(int id);
    }
}
