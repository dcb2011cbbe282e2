/*
 * Builds one settings row as a FrameLayout that inflates R.layout.setting_item into itself. It
 * reads a title and an optional icon from XML attributes and keeps the row's text and image views
 * in public fields for the setters to update. The views are looked up once in the four-argument
 * constructor, which both shorter constructors reach, so every setter works right after
 * construction.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seltador.ease.R;

public class SettingItemView extends FrameLayout {

  public TextView title;
  public ImageView moreView;
  public TextView subTitle;
  public ImageView icon;

  public SettingItemView(Context context,
    AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TextView getSubTitle() {
    return subTitle;
  }

  /**
   * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE for the trailing image.
   */
  public void setMoreVisible(int visibility) {
    moreView.setVisibility(visibility);
  }

  public void setSubTitle(String s) {
    subTitle.setText(s);
  }

  /**
   * Affects only the two text views; the row itself and its icon keep their own enabled state.
   */
  public void setTextEnable(boolean enabled) {
    title.setEnabled(enabled);
    subTitle.setEnabled(enabled);
  }

  public void setTitle(String s) {
    title.setText(s);
  }

  public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    TypedArray typedArray =
      context.obtainStyledAttributes(attrs, cn.seltador.ease.R.styleable.SettingItemView);
    // Positions follow the SettingItemView styleable: index 1 is read as the title and index 0 as
    // the icon. The array is recycled before inflation because nothing more is read from it.
    String title = typedArray.getString(1);
    Drawable iconDrawable = typedArray.getDrawable(0);
    typedArray.recycle();

    LayoutInflater layoutInflater = LayoutInflater.from(context);
    // With this as root, the layout is attached to the row and the returned view is the row
    // itself, so the lookups below search the inflated children.
    View view =
      layoutInflater.inflate(R.layout.setting_item, this);
    moreView = view.findViewById(R.id.more);
    this.title = view.findViewById(R.id.title);
    subTitle = view.findViewById(R.id.sub_title);

    icon = view.findViewById(R.id.icon);
    // Without an icon attribute the icon view is GONE, so it takes no space in the row.
    if (iconDrawable == null) {
      icon.setVisibility(GONE);
    } else {
      icon.setImageDrawable(iconDrawable);
    }

    this.title.setText(title);
  }
}
