/*
 * Observer that routes each change into the fragment's refreshSymptomState together with the image
 * view and eight check boxes captured at construction. The fragment and views stay referenced for
 * as long as the observer itself is reachable.
 */
package app.ui.symptom;

import android.widget.CheckBox;
import android.widget.ImageView;

import cn.seltador.ease.ui.question.SymptomFragment;

import androidx.lifecycle.Observer;

public final class SymptomFragmentBinder implements Observer {
    public final SymptomFragment fragment;
    public final ImageView imageView;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final CheckBox checkBox5;
    public final CheckBox checkBox6;
    public final CheckBox checkBox7;
    public final CheckBox checkBox8;

    public SymptomFragmentBinder(SymptomFragment fragment, ImageView imageView, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, CheckBox checkBox6, CheckBox checkBox7, CheckBox checkBox8) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.checkBox6 = checkBox6;
        this.checkBox7 = checkBox7;
        this.checkBox8 = checkBox8;
    }

    @Override
    public final void onChanged(Object value) {
        // The raw Observer type makes the value an Object; it must be an Answers or null,
        // otherwise the cast throws ClassCastException before the fragment is called.
        this.fragment.refreshSymptomState(this.imageView, this.checkBox1, this.checkBox2, this.checkBox3, this.checkBox4, this.checkBox5, this.checkBox6, this.checkBox7, this.checkBox8, (QuestionnaireViewModel.Answers) value);
    }
}
