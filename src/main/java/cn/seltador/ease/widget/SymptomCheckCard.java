/*
 * A card that pairs a checkbox with a content view shown only while the box is checked. The
 * constructor reads icons, a label, checkbox text and an optional layout resource from XML, then
 * inflates that layout into the card. onFinishInflate then binds the child views, wires the
 * checkbox and the left icon, and applies the stored attributes. On a check change, the content
 * visibility is updated first and then the single CheckedChangeListener is notified; that listener
 * may be set or replaced at any time.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.seltador.ease.R;

public class SymptomCheckCard extends ConstraintLayout {

  public CheckBox checkBox;

  public interface CheckedChangeListener {

    void onChecked(SymptomCheckCard view, boolean checked);
  }

  public ImageView leftIcon;
  public ImageView rightIcon;
  public TextView labelView;
  public Drawable leftIconDrawable;
  public Drawable rightIconDrawable;
  public String label;
  public String checkBoxText;
  public View contentView;
  public CheckedChangeListener checkedChangeListener;
  /**
   * A replacement layout given by attribute index 3 must contain the ids checkbox, content,
   * leftIcon, rightIcon and label, since onFinishInflate uses each of them without a null check.
   */
  public int layoutRes = 0;

  public SymptomCheckCard(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SymptomCheckCard(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public SymptomCheckCard(Context context, AttributeSet attrs, int defStyleAttr,
    int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    TypedArray typed =
      context.obtainStyledAttributes(attrs, cn.seltador.ease.R.styleable.SymptomCheckCard,
        defStyleAttr,
        0);
    // Styleable positions: 1 is the left icon, 0 the right icon, 2 the label, 4 the checkbox text
    // and 3 the layout.
    leftIconDrawable = typed.getDrawable(1);
    rightIconDrawable = typed.getDrawable(0);
    label = typed.getString(2);
    checkBoxText = typed.getString(4);
    layoutRes = typed.getResourceId(3,
      R.layout.layout_symptom_check_card);
    typed.recycle();
    // Inflating here means the children already exist when the framework calls onFinishInflate for
    // a card declared in XML.
    ViewGroup.inflate(context, layoutRes, this);
  }

  /**
   * Runs only when the card itself is inflated from XML; a card built in code never reaches this
   * method, and its view fields stay null.
   */
  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    checkBox = findViewById(R.id.checkbox);
    contentView = findViewById(R.id.content);
    leftIcon = findViewById(R.id.leftIcon);
    rightIcon = findViewById(R.id.rightIcon);
    labelView = findViewById(R.id.label);
    leftIcon.setOnClickListener(this::clickCheckBox);
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // INVISIBLE rather than GONE keeps the content's space, so the card does not change size
        // when toggled.
        contentView.setVisibility(isChecked ? VISIBLE : INVISIBLE);
        if (checkedChangeListener != null) {
          checkedChangeListener.onChecked(SymptomCheckCard.this, isChecked);
        }
      }
    });
    // The change listener fires only on later changes, so the content is synced here with the
    // checkbox's starting state.
    contentView.setVisibility(checkBox.isChecked() ? VISIBLE : INVISIBLE);
    if (leftIconDrawable != null) leftIcon.setImageDrawable(leftIconDrawable);
    if (rightIconDrawable != null) rightIcon.setImageDrawable(rightIconDrawable);
    // An empty or missing label or checkbox text leaves whatever text the layout already defines.
    if (!TextUtils.isEmpty(label)) labelView.setText(label);
    if (!TextUtils.isEmpty(checkBoxText)) checkBox.setText(checkBoxText);
  }

  private void clickCheckBox(View unused) {
    // performClick toggles the checkbox and fires its change listener, so tapping the left icon
    // acts like tapping the box.
    checkBox.performClick();
  }

  public void setOnCheckedChangeListener(CheckedChangeListener listener) {
    checkedChangeListener = listener;
  }
}
