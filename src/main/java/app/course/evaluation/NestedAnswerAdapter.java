/*
 * Renders a question made of answer groups as one flat list. Each group that has answers becomes a
 * header followed by its choices, and a footer with a Done button is appended after them. Every
 * row carries its group's index in nestedAnswers. A click on a choice reports that index and the
 * choice text to the listener. The AnswerSelection passed in through setSelectionState drives the
 * selected styling and whether Done is enabled; the adapter never changes that selection itself.
 */
package app.course.evaluation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.domain.model.EvaluationContent;

import cn.seltador.ease.R;

import app.course.evaluation.AnswerSelectionViewModel.AnswerSelection;
import app.util.DensityUtils;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;

public class NestedAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CHOICE = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    public NestedAnswerListener listener;
    public List<EvaluationContent.NestedAnswer> nestedAnswers;
    /**
     * The flattened rows; HeaderItem extends AnswerItem, so headers and choices share this list,
     * while the footer has no entry.
     */
    public List<NestedAnswerAdapter.AnswerItem> items;
    public AnswerSelection selectionState;


    public NestedAnswerAdapter(NestedAnswerListener listener) {
        this.listener = listener;
    }

    public void setSelectionState(AnswerSelection selectionState) {
        this.selectionState = selectionState;
        notifyDataSetChanged();
    }

    public void setNestedAnswers(List<EvaluationContent.NestedAnswer> nestedAnswers) {
        this.nestedAnswers = nestedAnswers;
        List<NestedAnswerAdapter.AnswerItem> items = new ArrayList<>();
        if(nestedAnswers != null) {
            for(int i = 0; i < nestedAnswers.size(); i++) {
                EvaluationContent.NestedAnswer data = nestedAnswers.get(i);
                // Groups without answers get no rows, but later groups keep their original index;
                // for groups A (2 answers), B (empty) and C (1 answer), the rows are header A, A1,
                // A2 with index 0, then header C and C1 with index 2.
                if(data.answers == null || data.answers.isEmpty()) {
                    continue;
                }
                items.add(new HeaderItem(data.getTitle(), data.getTips(), i));
                for(int j = 0; j < data.answers.size(); j++) {
                    items.add(new AnswerItem(data.answers.get(j).description, i));
                }
            }
        }

        setItems(items);
    }

    public final void setItems(List<NestedAnswerAdapter.AnswerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = items != null ? items.size() : 0;
        // The footer is added only when there is at least one row, so an empty list shows no Done
        // button.
        return size > 0 ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; every other position maps straight onto items.
        if(position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }

        return items.get(position) instanceof HeaderItem
                ? TYPE_HEADER : TYPE_CHOICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if(viewType == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.evaluation_nested_footer_item, parent, false);
            return new FooterViewHolder(itemView);
        }

        if(viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.evaluation_nested_header_item, parent, false);
            return new HeaderViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(context).inflate(R.layout.evaluation_nested_choice_item, parent, false);
        return new ChoiceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderViewHolder) {
            // Header holders are created only for header positions, so this cast holds.
            HeaderItem item = (HeaderItem) items.get(position);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleView.setText(item.text);
            // The plain title was set above; when tips exist, they are appended in a smaller,
            // translucent span, so for text "Sleep" and tips "(pick one)" the span covers
            // characters 5 to 15.
            if(!TextUtils.isEmpty(item.tips) && !TextUtils.isEmpty(item.text)) {
                String text = item.text;
                String tips = item.tips;
                SpannableString spanText = new SpannableString(text);
                if(!TextUtils.isEmpty(tips)) {
                    int start = text.length();
                    int end = start + tips.length();
                    text = text + tips;
                    spanText = new SpannableString(text);
                    RelativeSizeSpan span = new RelativeSizeSpan(0.867f);
                    spanText.setSpan(span, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xCC000000);
                    spanText.setSpan(colorSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                headerViewHolder.titleView.setText(spanText);
            }
            // Only the first row shows the divider.
            headerViewHolder.divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }

        if(holder instanceof ChoiceViewHolder) {
            ChoiceViewHolder viewHolder = (ChoiceViewHolder) holder;
            boolean isSelected = selectionState != null &&
                    selectionState.isSelected(items.get(position).index, items.get(position).text);
            viewHolder.titleView.setSelected(isSelected);
            viewHolder.titleView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD
                    : Typeface.DEFAULT);
            viewHolder.titleView.setText(items.get(position).text);
            // The position is captured at bind time; every data change here rebinds all rows,
            // which keeps it current.
            holder.itemView.setOnClickListener(v -> onItemClick(position, v));
        }

        if(holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // Done is enabled only when the number of answered groups equals the number of groups
            // that have answers.
            // A null selection or null group list counts as 0.
            viewHolder.doneButton.setEnabled(
                    Optional.ofNullable(selectionState)
                            .map(AnswerSelection::getCount)
                            .orElse(0)
                            .equals(answerableGroupCount())
            );
            viewHolder.doneButton.setOnClickListener(v -> onDoneClick(v));
        }

    }

    /**
     * Headers exist only for groups that have answers, so this counts the groups that can be
     * answered.
     */
    private int answerableGroupCount() {
        int count = 0;
        if (items != null) {
            for (AnswerItem item : items) {
                if (item instanceof HeaderItem) {
                    count++;
                }
            }
        }
        return count;
    }

    private void onItemClick(int position, View v) {
        if (listener != null) {
            // Reports the group index, not the row position, so the selection is keyed by group.
            listener.onAnswerSelected(items.get(position).index, items.get(position).text);
        }
    }

    private void onDoneClick(View v) {
        if (listener != null) {
            listener.onDone();
        }
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public ChoiceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final TextView doneButton;
        public FooterViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            // Adds 28dp of space above the Done button.
            itemView.setPaddingRelative(0, DensityUtils.dpToPx(context, 28.0F), 0, 0);
            doneButton = itemView.findViewById(R.id.done);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final View divider;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public static class AnswerItem {
        public final String text;
        /**
         * The group's index in nestedAnswers, shared by its header and its choices.
         */
        public int index;

        public AnswerItem(String text, int index) {
            this.text = text;
            this.index = index;
        }
    }

    public static class HeaderItem extends AnswerItem {
        public final String tips;

        public HeaderItem(String text, String tips, int index) {
            super(text, index);
            this.tips = tips;
        }
    }

    public interface NestedAnswerListener {
        void onAnswerSelected(int position, String answer);
        void onDone();
    }
}
