package cn.seltador.ease.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The vertical line between two day rows of a flow's progress list, with a dot at its lower end
 * whose alpha marks whether the next day is reached.
 */
public class DividerView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0x66FFFFFF);
        linePaint.setStrokeWidth(density);
        pointPaint.setColor(0xFFFFFFFF);
        pointPaint.setAlpha(0);
    }

    public void setEndPointAlpha(int alpha) {
        pointPaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        canvas.drawLine(x, 0, x, getHeight() - radius * 2, linePaint);
        canvas.drawCircle(x, getHeight() - radius, radius, pointPaint);
    }
}
