/*
 * Drives a row of page-indicator cards for the alarm guide. The activity reports the page count
 * and the current page through the PageControl methods. Each call stores the number and redraws
 * every card, and onBindViewHolder colors the cards before the current page differently from the
 * rest.
 */
package app.sleep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.ui.alarm.AlarmGuideActivity;

public class AlarmGuideAdapter extends RecyclerView.Adapter<AlarmGuideAdapter.CardHolder> implements AlarmGuideActivity.PageControl {
    /**
     * Despite its name, this holds the page count set by setPageCount and returned as the item
     * count.
     */
    public int selectedPosition = 0;
    public int progressPosition = 0;

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        // Cards whose position is below the current page get 0xFF6B7EEA and the rest get
        // 0x33FFFFFF; with 4 pages and current page 2, cards 0 and 1 take the first color and
        // cards 2 and 3 the second.
        holder.card.setCardBackgroundColor(position < progressPosition ? 0xFF6B7EEA : 0x33FFFFFF);
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_pager_indicator_card, parent, false);
        return new CardHolder(view);
    }

    @Override
    public void setPageCount(int value) {
        selectedPosition = value;
        notifyDataSetChanged();
    }

    @Override
    public void setCurrentPage(int position) {
        progressPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return selectedPosition;
    }

    public class CardHolder extends RecyclerView.ViewHolder {
        public CardView card;

        public CardHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.fragment_pager_indicator_card);
        }
    }
}
