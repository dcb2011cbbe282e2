/*
 * Lists payment channels given as integer codes, showing an icon and label for each and reporting
 * the tapped code to a listener. Only codes 0 and 1 have an icon and label; any other code gets
 * resource 0 and an empty label. An extra indicator view appears on the code 1 row only while
 * RestrictManager reports isAlipay().
 */
package app.vip2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;

import app.state.RestrictManager;

public class PayChannelAdapter extends RecyclerView.Adapter<PayChannelAdapter.ChannelHolder> {

    /**
     * The array is used as given and never copied or changed here; a null array simply produces an
     * empty list.
     */
    public final int[] options;
    public OnChannelListener listener;

    public PayChannelAdapter(int[] options, OnChannelListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.length;
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        // The code is stored on the holder, and the click handler reads holder.value when tapped,
        // so a recycled row reports the code of its latest binding.
        holder.value = options[position];
        holder.labelView.setText(labelFor(holder.value));
        holder.iconView.setImageResource(iconFor(holder.value));
        holder.indicator.setVisibility(shouldShowIndicator(holder.value) ? View.VISIBLE : View.GONE);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing.
                if (listener != null) {
                    listener.onSelected(holder.value);
                }
            }
        });
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_channel_item, parent, false);
        return new ChannelHolder(view);
    }

    /**
     * For example a code of 2 reaches the fallback and returns 0 as the resource id.
     */
    public final int iconFor(int value) {
        switch (value) {
            case 0:
                return R.mipmap.ic_pay_wechat;
            case 1:
                return R.mipmap.ic_pay_alipay;
        }
        return 0;
    }

    public final String labelFor(int value) {
        switch (value) {
            case 0:
                return "微信";
            case 1:
                return "支付宝";
        }
        return "";
    }

    public final boolean shouldShowIndicator(int value) {
        // Both conditions must hold: with isAlipay() false, no row shows the indicator, even the
        // code 1 row.
        return RestrictManager.getInstance().isAlipay() && value == 1;
    }

    public static class ChannelHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;

        public final TextView labelView;

        public final View indicator;

        public final View root;

        public int value;

        public ChannelHolder(View root) {
            super(root);
            this.root = root;
            iconView = root.findViewById(R.id.icon);
            labelView = root.findViewById(R.id.title);
            indicator = root.findViewById(R.id.indicator);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + labelView.getText() + "'";
        }
    }

    public interface OnChannelListener {

        void onSelected(int id);
    }
}
