/*
 * Shows a fixed list of option strings in a RecyclerView, marking one selected row with a check
 * icon and, when that row is not the first, a shared subtitle. The owner supplies the array and a
 * click listener up front. Taps report only the row index, and the selection moves only when the
 * owner calls setSelectedIndex, which rebinds every row.
 */
package app.share2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;

public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.OptionViewHolder> {
    /**
     * Read directly on every bind and count; a null array gives an empty list.
     */
    public final String[] items;

    public OnOptionClickListener listener;
    /**
     * Index of the row that gets the check icon and visible subtitle; it starts on row 0, which
     * never shows subtitle text.
     */
    public int selectedIndex = 0;
    public String subtitle = null;


    /**
     * Both setters rebind all rows through notifyDataSetChanged, so the change shows on rows
     * already on screen.
     */
    public synchronized void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        notifyDataSetChanged();
    }

    public synchronized void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public OptionListAdapter(String[] items, OnOptionClickListener listener) {
        this.items = items;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(final OptionViewHolder holder, final int position) {
        holder.value = this.items[position];
        holder.titleView.setText(holder.value);
        // Row 0 always gets an empty subtitle. With subtitle "x", selectedIndex 0 shows only the
        // check on the first row, while selectedIndex 2 shows the check and "x" on row 2.
        if (position> 0) {
            holder.subtitleView.setText(this.subtitle);
        } else {
            holder.subtitleView.setText("");
        }
        // Check icon and subtitle are only visible on the selected row
        holder.checkIcon.setVisibility(this.selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
        holder.subtitleView.setVisibility(this.selectedIndex == position ? View.VISIBLE : View.INVISIBLE );

        // The listener field is read at click time, so replacing it affects rows already bound;
        // the position reported is the one captured at this bind.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionClick(position);
                }
            }
        });
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option_list, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public String value;
        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView checkIcon;

        public OptionViewHolder(View view) {
            super(view);
            root = view;
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            checkIcon = view.findViewById(R.id.checkIcon);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
    public interface OnOptionClickListener {
        void onOptionClick(int index);
    }

}
