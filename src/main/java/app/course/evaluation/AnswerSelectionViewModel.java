/*
 * Holds the answers a user picks in an evaluation and republishes them through LiveData after each
 * pick. select reads the current AnswerSelection, writes the answer under its position key and
 * sets the same object back so observers hear about it. Adapters then query it with isSelected and
 * getCount, and toString joins the stored answers into one string.
 */
package app.course.evaluation;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AnswerSelectionViewModel extends BaseEvaluationViewModel {
    public MutableLiveData<AnswerSelection> selectionLiveData; // 存储答案映射关系
    public AnswerSelectionViewModel() {
        // Seeds a non-null selection so the Optional in select finds a value, unless a caller
        // later sets null.
        selectionLiveData = new MutableLiveData<>();
        selectionLiveData.setValue(new AnswerSelection());
    }

    // 获取答案列表
    public LiveData<AnswerSelection> getSelection() {
        return selectionLiveData;
    }

    // 更新答案映射
    public void select(int position, String answer) {
        // If the LiveData holds null, the pick is dropped without any notice.
        Optional.ofNullable(selectionLiveData.getValue())
                .ifPresent(selection -> updateSelection(position, answer, selection));
    }

    private void updateSelection(int position, String answer, AnswerSelection selection) {
        selection.setAnswer(position, answer);
        // The same mutable instance is set again; setValue still dispatches to observers even
        // though the reference is unchanged, and it must run on the main thread.
        selectionLiveData.setValue(selection);
    }

    public static class AnswerSelection {
        public SparseArray<String> answers = new SparseArray<>();

        public boolean isSelected(int position, String text) {
            // An unanswered position gives null from the SparseArray, so it never matches a
            // non-null text.
            return Objects.equals(answers.get(position), text);
        }

        public void setAnswer(int position, String answer) {
            // put replaces an earlier answer for the same position, so each position keeps one
            // answer and getCount counts answered positions, not clicks.
            answers.put(position, answer);
        }

        public int getCount() {
            return answers.size();
        }

        @Override
        public String toString() {
            List<String> result = new ArrayList<>();
            // SparseArray iterates by ascending key, so answers picked for positions 2, 0, 1 in
            // that order still join as the answers for 0, 1, 2, for example "a|b|c".
            for(int i = 0; i < answers.size(); i++) {
                String answer = answers.valueAt(i);
                result.add(answer);
            }

            if(!result.isEmpty()) {
                return TextUtils.join("|", result);
            }

            // With no answers the result is null, not an empty string.
            return null;
        }
    }
}
