/*
 * Shows the answer options of a single question as a list. It tracks one selected index locally
 * and shows that option bold. A click stores the new index, rebinds every row, then reports the
 * position and the option's description to the listener.
 */
package app.course.evaluation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.domain.model.EvaluationContent;

import cn.seltador.ease.R;

import java.util.Optional;

import java.util.List;

public class QuestionOptionAdapter extends RecyclerView.Adapter<QuestionOptionAdapter.QuestionOptionViewHolder> {
    public EvaluationContent.Question question;
    /**
     * -1 means no option is selected, so no row matches it.
     */
    public int selectedIndex = -1;
    public AnswerSelectListener listener;

    public QuestionOptionAdapter(AnswerSelectListener listener) {
        this.listener = listener;
    }

    public void setQuestion(EvaluationContent.Question question) {
        this.question = question;
        notifyDataSetChanged();
    }

    private List<EvaluationContent.Answer> answersOf(EvaluationContent.Question question) {
        // Reached only through getItemCount's Optional, after the question is known to be
        // non-null.
        return this.question.answers;
    }

    @Override
    public int getItemCount() {
        // A null question or a null answer list both give zero rows.
        return Optional.ofNullable(question)
                .map(this::answersOf)
                .map(List::size)
                .orElse(0);
    }

    @Override
    public QuestionOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.evaluation_option_item, parent, false);
        return new QuestionOptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionOptionViewHolder holder, int position) {
        // Only the row whose position equals selectedIndex is drawn as selected.
        holder.titleView.setSelected(position == selectedIndex);
        holder.titleView.setTypeface(position == selectedIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        holder.titleView.setText(question.answers.get(position).description);
        holder.itemView.setOnClickListener(v -> onOptionClick(position, v));
    }

    private void onOptionClick(int position, View v) {
        selectedIndex = position;
        // A full rebind clears the old highlight and bolds the new one.
        notifyDataSetChanged();
        if (listener != null) {
            // The position is also the index into question.answers, so the listener gets the
            // matching description.
            listener.onAnswerSelected(position, question.answers.get(position).description);
        }
    }

    public static class QuestionOptionViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public QuestionOptionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    public interface AnswerSelectListener {
        void onAnswerSelected(int position, String answer);
    }
}
