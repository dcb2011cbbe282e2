/*
 * Bridges a LiveData observer to the fragment: it holds the fragment with one image view and six
 * check boxes, and each change calls onAnswersChanged with those views plus the new value cast to
 * Answers.
 */
package app.ui.symptom;

import android.widget.CheckBox;
import android.widget.ImageView;

import cn.seltador.ease.ui.question.SymptomFragment5;

import androidx.lifecycle.Observer;

/**
 * Same role as SymptomFragmentBinder, but with six check boxes, forwarding to onAnswersChanged.
 */
public final class SymptomFragment5Binder implements Observer {
    /**
     * These final fields keep the fragment and views reachable for as long as this observer is,
     * for example while it stays registered on a LiveData.
     */
    public final SymptomFragment5 fragment;
    public final ImageView imageView;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final CheckBox checkBox5;
    public final CheckBox checkBox6;

    public SymptomFragment5Binder(SymptomFragment5 fragment, ImageView imageView, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, CheckBox checkBox6) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.checkBox6 = checkBox6;
    }

    @Override
    public final void onChanged(Object value) {
        // A value that is not Answers throws ClassCastException; null is handed to onAnswersChanged
        // unchanged.
        this.fragment.onAnswersChanged(this.imageView, this.checkBox1, this.checkBox2, this.checkBox3, this.checkBox4, this.checkBox5, this.checkBox6, (QuestionnaireViewModel.Answers) value);
    }
}
