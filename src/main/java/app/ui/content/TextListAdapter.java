/*
 * Shows a list of strings, one title per row, and reports the tapped string to an
 * OnTextSelectedListener. setItems empties and refills the list given to the constructor, then
 * redraws all rows.
 */
package app.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextHolder> {
    public final List<String> items;
    public OnTextSelectedListener listener;

    public TextListAdapter(List<String> items,OnTextSelectedListener listener) {
        this.listener = listener;
        if (items == null)
            this.items = new ArrayList<>();
        else
            this.items = items;
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_views, parent, false);
        return new TextHolder(view);
    }

    @Override
    public void onBindViewHolder(final TextHolder holder, int position) {
        // Stored on the holder so a click reports the text bound to that row at click time.
        final String s = holder.selectedText = items.get(position);
        holder.textView.setText(s);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing; the field is public and may be set after
                // construction.
                if(listener!=null){
                    listener.onItemSelected(holder.selectedText);
                }
            }
        });
    }

    public void setItems(List<String> items) {
        // Clears first, so passing the list the adapter already holds empties it, and the caller's
        // list changes too.
        this.items.clear();
        if (items != null && !items.isEmpty())
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class TextHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView textView;
        public String selectedText;

        public TextHolder(final View view) {
            super(view);
            this.rootView = view;
            this.textView = view.findViewById(R.id.title);
        }
    }

    public interface OnTextSelectedListener{
        void onItemSelected(String item);
    }
}
