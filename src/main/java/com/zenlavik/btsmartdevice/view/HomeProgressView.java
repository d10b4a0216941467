/*
 * Draws a horizontal pill-shaped progress bar: a rounded outline, a gradient-filled segment from
 * startProgress to endProgress out of maxProgress, and optional scale labels. The constructor
 * reads colors, range and label visibility from XML. onMeasure derives the padded drawing area and
 * calls initView to size the outline, stroke and text. onDraw needs oval, which exists only after
 * a measure pass with positive width and height. The setters move the segment and request a
 * redraw.
 */
package com.zenlavik.btsmartdevice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dz.tiband.bdnotification.R;

public class HomeProgressView extends View {

    /**
     * Full measured size, 300 until onMeasure runs; height is used to place the labels.
     */
    private float width = 300;
    private float height = 300;

    /**
     * Area inside the padding, used for the bar and for mapping progress to x.
     */
    private float imageWidth = width;
    private float imageHeight = height;

    private Paint paint_line;
    private Paint paint_progress;
    private Paint paint_text;

    //画圆角边框的矩形
    private RectF oval;

    //进度条颜色
    private int colorStart = 0;
    private int colorEnd = 0;
    //边框颜色
    private int colorLine = 0;

    //最大进度
    private int maxProgress = 100;
    //当前起始进度
    private int startProgress = 0;
    //当前结束进度
    private int endProgress = 50;

    //是否隐藏底下的数字
    private boolean textHide = false;


    public HomeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Without XML attributes the three colors stay 0, which is fully transparent, and the
        // range stays 0 to 50 of 100.
        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeProgress);
            colorStart = typedArray.getColor(R.styleable.HomeProgress_progress_color_start, Color.rgb(251, 22, 92));
            colorEnd = typedArray.getColor(R.styleable.HomeProgress_progress_color_end, Color.rgb(255, 159, 0));
            colorLine = typedArray.getColor(R.styleable.HomeProgress_progress_color_line, Color.BLACK);

            maxProgress = typedArray.getInteger(R.styleable.HomeProgress_progress_max, maxProgress);
            startProgress = typedArray.getInteger(R.styleable.HomeProgress_progress_start, startProgress);
            endProgress = typedArray.getInteger(R.styleable.HomeProgress_progress_end, endProgress);

            textHide = typedArray.getBoolean(R.styleable.HomeProgress_progress_text_hide, textHide);
            // Releases the styled attributes once every value has been copied into fields.
            typedArray.recycle();

        }

        paint_line = new Paint();
        paint_line.setAntiAlias(true);
        paint_line.setStyle(Paint.Style.STROKE);
        paint_line.setStrokeJoin(Paint.Join.ROUND);
        paint_line.setStrokeWidth(2);

        paint_progress = new Paint();
        paint_progress.setAntiAlias(true);
        paint_progress.setStyle(Paint.Style.FILL);
        paint_progress.setStrokeJoin(Paint.Join.ROUND);
        paint_progress.setStrokeWidth(2);

        paint_text = new Paint();
        paint_text.setAntiAlias(true);
        paint_text.setColor(Color.BLACK);
        paint_text.setTextAlign(Paint.Align.CENTER);

    }

    private void initView(){
        oval = new RectF(
                getPaddingStart(),
                getPaddingTop(),
                getPaddingStart()+imageWidth,
                getPaddingTop()+imageHeight);

        // The outline stroke scales with bar height, e.g. imageHeight 40 gives 2 px; the text is
        // sized to three quarters of that height.
        paint_line.setStrokeWidth(imageHeight/20);

        paint_text.setTextSize(imageHeight * 3 / 4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // Zero sizes are skipped so the drawing area is never built from an unmeasured view.
        if(measuredWidth>0&&measuredHeight>0){
            width = measuredWidth;
            height = measuredHeight;
            imageWidth = measuredWidth-getPaddingStart()-getPaddingEnd();
            imageHeight = measuredHeight-getPaddingBottom()-getPaddingTop();
            initView();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint_line.setColor(colorLine);
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(oval, imageHeight/2, imageHeight/2, paint_line);

        // Only a nonempty, forward segment is filled; an end at or before the start draws just the
        // outline.
        if(endProgress>0&&endProgress>startProgress){
            // Progress maps linearly to x: with maxProgress 100, imageWidth 200, start 20 and end
            // 60, startX is 40 and endX is 120.
            float startX = startProgress*1.0f/maxProgress*imageWidth;
            float endX = endProgress*1.0f/maxProgress*imageWidth;

            // Insets the fill by 1 px on every side of the segment.
            RectF progress = new RectF(
                    getPaddingStart()+startX+1,
                    getPaddingTop()+1,
                    getPaddingStart()+endX-1,
                    getPaddingTop()+imageHeight-1);

            // The gradient spans only the segment, so its full colorStart-to-colorEnd range shows
            // however short the segment is.
            LinearGradient linearGradient = new LinearGradient(
                    getPaddingStart()+startX,
                    0,
                    getPaddingStart()+endX,
                    0,
                    new int[]{colorStart, colorEnd},
                    null, Shader.TileMode.MIRROR);
            paint_progress.setShader(linearGradient);

            canvas.drawRoundRect(progress, imageHeight/2, imageHeight/2, paint_progress);
        }

        if(textHide==false){
            Rect rect = new Rect();
            paint_text.getTextBounds("0", 0, 1, rect);
            // Labels are centered at 0, each quarter and the end of the bar; with equal top and
            // bottom padding the baseline sits half a glyph height below the bar's bottom edge.
            // Quarter values use integer division, so maxProgress 10 shows 0, 2, 5, 7, 10.
            canvas.drawText(String.valueOf(0), getPaddingStart(), height/2+imageHeight/2+rect.height()/2f, paint_text);
            canvas.drawText(String.valueOf(maxProgress/4), getPaddingStart()+imageWidth/4, height/2+imageHeight/2+rect.height()/2f, paint_text);
            canvas.drawText(String.valueOf(maxProgress*2/4), getPaddingStart()+imageWidth*2/4, height/2+imageHeight/2+rect.height()/2f, paint_text);
            canvas.drawText(String.valueOf(maxProgress*3/4), getPaddingStart()+imageWidth*3/4, height/2+imageHeight/2+rect.height()/2f, paint_text);
            canvas.drawText(String.valueOf(maxProgress), getPaddingStart()+imageWidth, height/2+imageHeight/2+rect.height()/2f, paint_text);

        }

    }

    /**
     * Neither setter clamps its value; invalidate schedules onDraw with the new segment.
     */
    public void setStartProgress(int startProgress){
        this.startProgress = startProgress;
        invalidate();
    }

    public void setEndProgress(int endProgress){
        this.endProgress = endProgress;
        invalidate();
    }

}
