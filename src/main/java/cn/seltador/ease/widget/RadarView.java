/*
 * Draws a radar chart with a concentric polygon grid, a title beside each vertex, and a filled
 * data polygon with a dot at each point. Vertex i sits at angle angleStep*i + π, measured from the
 * centre; with screen y pointing down, this starts at the left and goes clockwise. The centre and
 * radius come from onSizeChanged. angleStep is computed in drawGrid and then reused by drawTitles
 * and drawValues, so onDraw must keep that order. By default there are three axes, three titles
 * and three zero values.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RadarView extends View {

    /**
     * Number of axes. drawTitles needs titles.size() to equal it, and drawValues reads this many
     * entries from data.
     */
    public int  count = 3;

    public float  angleStep;


    public Paint  mainPaint;
  
    
    public int  centerX;
    public int  centerY;

    public float  radius;

    /**
     * Each value is divided by this, so a value equal to maxValue reaches the full radius.
     */
    public float  maxValue = 1;
    public Paint  textPaint;
    public Paint  valuePaint;
    public List<Double>  data;
    public List<String>  titles;

    public RadarView( Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView( Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RadarView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    public final void drawGrid( Canvas canvas) {
        Path path = new Path();
        // Example: count 3 gives 2π/3, or 120 degrees between axes.
        angleStep =(float)( 2 * Math.PI/count );
        int counter = 2;
        // There are count*2 ring indices, and the last one lands exactly on radius. Example: count
        // 3 gives rStep = radius/5, and the odd indices 1, 3 and 5 draw rings at 0.2, 0.6 and 1.0
        // of radius.
        float rStep=radius/(count*counter-1);
        float r;
        for(int i=0;i<count*counter;i++)
        {
            r=i*rStep;
            // only every second ring is drawn
            if(i%2!=0){
                path.reset();
                for (int j = 0; j < count; j++) {
                    if (j == 0) {
                        // This is the same angle formula used for the titles and the values, so
                        // the grid, labels and data line up.
                        path.moveTo((float)(centerX+r*Math.cos(angleStep*j+Math.PI)),(float)( centerY+r*Math.sin(angleStep*j+Math.PI)));
                    } else {
                        path.lineTo((float)(centerX+r*Math.cos(angleStep*j+Math.PI)),(float)( centerY+r*Math.sin(angleStep*j+Math.PI)));
                    }
                }
                path.close();
                canvas.drawPath(path, mainPaint);
            }
        }



    }

    public final void drawTitles( Canvas canvas) {
        // When the counts differ, no title is drawn at all.
        if (count != titles.size()) return;

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        float r = radius;
        for (int i = 0; i < count; i++) {
            double x =(float)( centerX + r * Math.cos(angleStep * i + Math.PI));
            double y =(float)( centerY + r * Math.sin(angleStep * i + Math.PI));
            float angle =(float)( angleStep * i + Math.PI);
            // Bring the angle into the range 0 to 2π before the quadrant tests. Since angleStep*i
            // is below 2π, one subtraction is enough. Example: count 3 and i 2 give 7π/3, which
            // becomes π/3.
            if (angle >= 2 * Math.PI) {
                angle =(float)( angle - 2 * Math.PI);
            }

            // The text is centre-aligned, so moving its centre by half its width plus 23 dp leaves
            // a 23 dp gap between the vertex and the near edge of the text.
            float textHalfLen = textPaint.measureText(titles.get(i))/2f +  DensityUtils.dpToPx(getContext(),23f) ;
            // Which side and how much vertical nudge depend on the quadrant. Example with count 3:
            // i 0 at π falls in the third branch and goes left; i 1 at 5π/3 falls in the fourth
            // and goes right; i 2 at π/3 falls in the first and goes right and lower.
            if(angle<Math.PI/2&&angle>=0){
                canvas.drawText(titles.get(i), (float) x+textHalfLen, (float) y+DensityUtils.dpToPx(getContext(),3.7f)+fontHeight/4, textPaint);
            }else if(angle>=Math.PI/2&&angle<Math.PI){
                canvas.drawText(titles.get(i),(float) x-textHalfLen, (float) y, textPaint);
            }else if(angle>=Math.PI&&angle<3*Math.PI/2){
                canvas.drawText(titles.get(i),(float) x-textHalfLen, (float) y+fontHeight/4, textPaint);
            }else if(angle>=3*Math.PI/2&&angle<=2*Math.PI){
                canvas.drawText(titles.get(i), (float) x+textHalfLen , (float) y+fontHeight/2, textPaint);
            }


        }
    }

    public final void drawValues( Canvas canvas) {
        Path path = new Path();

        for (int i = 0; i < count; i++) {
            // Example: 0.5 with maxValue 1 gives half the radius. Values above maxValue reach past
            // the outer ring, and a maxValue of 0 makes the ratio infinite or NaN.
            double r = radius * Double.valueOf(data.get(i) / maxValue);
            float x =(float)( centerX + r * Math.cos(angleStep * i + Math.PI));
            float y =(float)( centerY + r * Math.sin(angleStep * i + Math.PI));

            if(i==0){
                path.moveTo(x, y);

            }else{
                path.lineTo(x,y);
            }
        }
        path.close();

        // The same path is stroked with one color and then filled with another, so the fill covers
        // the inner half of the stroke.
        valuePaint.setColor(0xFF2B8AFB);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint. setStrokeWidth(DensityUtils.dpToPx(getContext(),1));
        canvas.drawPath(path, valuePaint);
        valuePaint.setColor(0x8A4683F5);
        valuePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, valuePaint);
        Path dotPath = new Path();
        for (int i = 0; i < count; i++) {
            double r = radius * Double.valueOf(data.get(i) / maxValue);
            float x =(float)( centerX + r * Math.cos(angleStep * i + Math.PI));
            float y =(float)( centerY + r * Math.sin(angleStep * i + Math.PI));

            if (i == 0) {
                dotPath.moveTo(x, y);
            } else {
                dotPath.lineTo(x, y);
            }
            // The style is still FILL from the previous step, so each vertex gets a solid small
            // dot and a larger halo circle on top of it.
            valuePaint.setColor(0xFF41CEFE);

            canvas.drawCircle(x,y,DensityUtils.dpToPx(getContext(),3.7f),valuePaint);

            valuePaint.setColor(0x3041CEFE);
            canvas.drawCircle(x,y,DensityUtils.dpToPx(getContext(),8f),valuePaint);




        }
        dotPath.close();




    }

    /**
     * Called from the constructor. Stroke widths are converted from dp and the text size from sp,
     * so they scale with the screen.
     */
    public final void initPaints() {
        mainPaint = new Paint();
        mainPaint.setColor(0x33000000);
        mainPaint.setAntiAlias(true);
        mainPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(),0.5f));
        mainPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(0xB3F2F2F3);
        // textHalfLen in drawTitles depends on this centre alignment.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtils.spToPx(getContext(),13f));
        textPaint.setStrokeWidth(1);
        textPaint.setAntiAlias(true);

        valuePaint = new Paint();
        valuePaint.setColor(0xFF41CEFE);
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL);


        // Three default titles to match the default count of 3; otherwise drawTitles would skip
        // them.
        titles = new ArrayList<>(count);
        titles.add("助眠改善");
        titles.add("减压放松");
        titles.add("专注");

        // With all values at zero, the initial data polygon collapses to the centre.
        data = new ArrayList<>();
        data.add(0d);
        data.add(0d);
        data.add(0d);
    }
    
    /**
     * This returns the list itself, so changing it affects the next draw, and the caller has to
     * trigger the redraw.
     */
    public List<Double> getData() {
        return data;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // drawGrid must run first because it sets the angleStep the other two use.
        drawGrid(canvas);
        drawTitles(canvas);
        drawValues(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The radius is fixed at 90.7 dp whatever the view size; only the centre follows the new
        // width and height.
        radius = (DensityUtils.dpToPx(getContext(),90.7f));
        centerX = w / 2;
        centerY = h / 2;
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The titles and data are not resized here, so the caller must supply lists that match the new
     * count.
     */
    public void setCount(int count) {
        this.count = count;
        postInvalidate();
    }

    public void setData(List<Double>  data) {
        this.data = data;
        postInvalidate();
    }

    public void setMainPaint(Paint mainPaint) {
        this.mainPaint = mainPaint;
        postInvalidate();
    }


    /**
     * This setter, and setTextPaint and setTitles, do not invalidate, so their change shows on the
     * next redraw.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

    public void setTitles( ArrayList<String>  titles) {
        this.titles = titles;
    }

    public void setValuePaint(Paint valuePaint) {
        this.valuePaint = valuePaint;
        postInvalidate();
    }
}
