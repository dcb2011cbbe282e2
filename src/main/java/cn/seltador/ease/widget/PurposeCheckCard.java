/*
 * A card that inflates a layout containing an icon and a title, either of which can be set through
 * custom XML attributes. The constructor reads the attributes and inflates the children;
 * onFinishInflate then binds the child views and applies the stored values. Because the values are
 * applied only in onFinishInflate, they show when the card itself is inflated from XML.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.seltador.ease.R;

public class PurposeCheckCard extends ConstraintLayout {

    public ImageView  iconView;
    public TextView  titleView;
    public Drawable  icon;
    public String  title;


    public PurposeCheckCard( Context context, AttributeSet attrs) {
        // The shorter constructors chain to the four-argument one and pass 0 for each missing
        // style argument.
        this(context, attrs, 0);
    }

    public PurposeCheckCard( Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PurposeCheckCard( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);


        // The last argument is fixed at 0, so the defStyleRes passed to this constructor is not
        // used for attribute lookup.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PurposeCheckCard, defStyleAttr, 0);
        icon = typedArray.getDrawable(R.styleable.PurposeCheckCard_select_icon);
        title = typedArray.getString(R.styleable.PurposeCheckCard_select_title);
        // The drawable and the string have already been read out, so the TypedArray can be
        // recycled before the views are bound.
        typedArray.recycle();

        // The layout is attached as children of this card, which makes iconView and titleView
        // findable from onFinishInflate.
        inflate(context, R.layout.layout_purpose_check_card, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        iconView = findViewById(R.id.iconView);
        titleView = findViewById(R.id.titleView);
        // When an attribute is absent, or the title is empty, the layout's own default is kept.
        if(icon != null){
            iconView.setImageDrawable(icon);
        }
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }

    }

}
