/*
 * Draws a horizontal slider whose zero sits at the centre, built from a track, a centre dot, a
 * highlighted span from centre to thumb, and the thumb with its value printed above. Touch moves
 * thumbX. Each redraw derives the value from thumbX and asks the listener whether to accept it,
 * snapping back to the previous value on refusal. Lifting the finger calls onStopTracking. Values
 * span minus to plus 50 times scale, and setProgress maps a value back to a thumb position.
 */
package com.dalnezo.makefont.createrttf.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalnezo.makefont.R;

public class MidSeekBar extends View {

    private static final int[] PRESSED_STATE = new int[] { android.R.attr.state_pressed, android.R.attr.state_window_focused };
    private static final int[] EMPTY_STATE = new int[] {};

    /**
     * 0 or 3 after a press outside the thumb band, 1 while dragging; only 1 lets ACTION_MOVE move
     * the thumb.
     */
    private int touchState = 0;
    private int thumbX = 0; // thumb's x-coord
    private int trackWidth = 0;
    private int requestedProgress = 0;
    /**
     * -10086 means no value drawn yet; the first onDraw replaces it.
     */
    private int lastProgress = -10086;
    /**
     * Multiplier from the -50..50 position range to the shown value.
     */
    private float scale = 1.0f;
    /**
     * Set by setProgressNoListener so the next draw accepts its value without asking the listener.
     */
    private boolean ignoreNextChange;
    private int topOffset;

    private Drawable thumbDrawable;
    private Drawable centerDrawable;
    private Drawable defaultDrawable;
    private Drawable selectedDrawable;

    private OnProgressChangeListener listener;

    private int viewWidth;
    private int defaultHeight, selectedWidth, selectedHeight;
    private int thumbWidth, thumbHeight;
    private int centerWidth, centerHeight;

    private Paint paint;

    public MidSeekBar(Context context) {
        this(context, null);
    }

    public MidSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MidSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        /* initial offset */
        topOffset = (int) getResources().getDimension(R.dimen.width_30);

        thumbDrawable = getResources().getDrawable(R.drawable.single_pic_seek_bar_thumb);
        centerDrawable = getResources().getDrawable(R.drawable.single_pic_progress_center_oval);
        defaultDrawable = getResources().getDrawable(R.drawable.single_pic_progress_default);
        selectedDrawable = getResources().getDrawable(R.drawable.single_pic_progress_selected);

        // Starts at the track drawable's width and is replaced by the measured width in onMeasure.
        viewWidth = defaultDrawable.getIntrinsicWidth();
        defaultHeight = defaultDrawable.getIntrinsicHeight();

        selectedWidth = selectedDrawable.getIntrinsicWidth();
        selectedHeight = selectedDrawable.getIntrinsicHeight();

        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();

        centerWidth = centerDrawable.getIntrinsicWidth();
        centerHeight= centerDrawable.getIntrinsicHeight();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(R.color.gray_666666));
        paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.size_16));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = measureSize(widthMeasureSpec);
        int lastTrackWidth = trackWidth;
        trackWidth = viewWidth -thumbWidth;
        // A value set before the first measure is placed now that the track width is known.
        if (lastTrackWidth <= 0 && trackWidth > 0) {
            setProgress(requestedProgress);
        }
        // Height leaves topOffset above the thumb for the value text, plus 2 px.
        setMeasuredDimension(viewWidth, thumbHeight + topOffset + 2);
    }

    /**
     * The mode is read but unused, so every spec yields its own size.
     */
    private int measureSize(int measureSpec) {
        MeasureSpec.getMode(measureSpec);
        return MeasureSpec.getSize(measureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With trackWidth 400 and thumbWidth 40, the thumb centre runs from 20 to 420. thumbX 420
        // gives (400*100/400 - 50) = 50, times scale 0.6 = 30, and thumbX 220 gives 0. Integer
        // division truncates before scaling. trackWidth must be positive, so the view has to
        // measure wider than the thumb.
        int progress = (int) ((((thumbX - thumbWidth/2)*100/trackWidth) - 50) * this.scale);
        if(this.lastProgress == -10086) {
            this.lastProgress = progress;
        }
        if(ignoreNextChange) {
            ignoreNextChange = false;
            drawSeekBar(canvas, progress);
            this.lastProgress = progress;
        }
        else {
            if (progress != this.lastProgress) {

                boolean canSet = true;
                // The listener is asked only when the value differs from the last one drawn, and
                // only from onDraw, so it runs on redraws.
                if (this.listener != null) {

                    canSet = this.listener.onProgressChange(progress);

                }

                if (canSet) {
                    drawSeekBar(canvas, progress);
                    this.lastProgress = progress;
                }
                else {
                    // On refusal the thumb moves back to the last accepted value's position, using
                    // the inverse of the formula above.
                    this.thumbX = (int) (((this.lastProgress / this.scale) + 50.0f) * trackWidth / 100.0f + thumbWidth/2) ;
                    drawSeekBar(canvas, this.lastProgress);

                }



            }
            else {
                drawSeekBar(canvas, this.lastProgress);

            }
            
        }

    }

    private void drawSeekBar(Canvas canvas, int progress) {
        //画网格栏
        int defaultTop = topOffset + thumbHeight / 2 - defaultHeight / 2;
        int defaultBottom = defaultTop + defaultHeight;
        defaultDrawable.setBounds(thumbWidth / 2, defaultTop, viewWidth - thumbWidth / 2, defaultBottom);
        defaultDrawable.draw(canvas);

        //画中间圆点
        centerDrawable.setBounds(viewWidth / 2 - centerWidth / 2, topOffset + thumbHeight / 2 - centerHeight / 2, viewWidth / 2 + centerWidth / 2, topOffset + thumbHeight / 2 + centerHeight / 2);
        centerDrawable.draw(canvas);

        //画已经选择区域
        int selectedTop = topOffset + thumbHeight / 2 - selectedHeight / 2;
        int selectedBottom = selectedTop + selectedHeight;
        // The highlighted span runs from the centre to the thumb on whichever side it is; at the
        // exact centre its width is zero.
        if(thumbX > viewWidth/2) {
            selectedDrawable.setBounds(viewWidth / 2, selectedTop, thumbX, selectedBottom);
        } else if(thumbX < viewWidth/2) {
            selectedDrawable.setBounds(thumbX, selectedTop, viewWidth / 2, selectedBottom);
        } else {
            selectedDrawable.setBounds(thumbX, selectedTop, viewWidth / 2, selectedBottom);
        }
        selectedDrawable.draw(canvas);

        //画滑块
        thumbDrawable.setBounds(thumbX - thumbWidth / 2, topOffset, thumbX + thumbWidth / 2, topOffset + thumbHeight);
        thumbDrawable.draw(canvas);

        //画倾斜角度值
        String text = (progress >= 0 && progress < 10) ? (" " + progress + "\u00ba") : (progress + "\u00ba");
        canvas.drawText(text, thumbX+(int)getResources().getDimension(R.dimen.width_1), topOffset-(int)getResources().getDimension(R.dimen.width_9), paint);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        int state = hitTest(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState = state;
                if(touchState == 1) {
                    thumbDrawable.setState(PRESSED_STATE);
                } else if(touchState == 2) {
                    // A press beside the thumb jumps it there and then drags as a thumb press
                    // would. The clamp keeps the centre between thumbWidth/2 and trackWidth +
                    // thumbWidth/2.
                    touchState = 1;
                    thumbDrawable.setState(PRESSED_STATE);
                    if(event.getX()<0 || event.getX()<=thumbWidth/2) {
                        thumbX = thumbWidth/2;
                    } else if (event.getX() > viewWidth - thumbWidth/2){
                        thumbX = trackWidth +thumbWidth/2;
                    } else {
                        thumbX = (int) event.getX();
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Same clamp as on press; moves are ignored unless the press landed on or beside
                // the thumb.
                if(touchState == 1) {
                    if(event.getX()<0 || event.getX()<=thumbWidth/2) {
                        thumbX = thumbWidth/2;
                    } else if (event.getX() >= viewWidth - thumbWidth/2){
                        thumbX = trackWidth +thumbWidth/2;
                    } else {
                        thumbX = (int) event.getX();
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                thumbDrawable.setState(EMPTY_STATE);
                // Pressed state is cleared and the listener notified on both release and cancel,
                // whatever touchState was.
                if(this.listener != null) {
                    this.listener.onStopTracking();
                }
                break;
        }
        // Every event is consumed, including those outside the thumb band.
        return true;
    }

    /**
     * 0 - 在划动区域内
     * 1 - 在thumb区域内
     * 2 - 在thumb左右区域内
     * 3 - 在整体区域外
     */
    public int hitTest(MotionEvent event) {
        int top = topOffset;
        int bottom = topOffset + thumbHeight;
        // Every hit except 3 needs y within the thumb's band from topOffset to topOffset +
        // thumbHeight. Result 2 has no right-hand x limit, so touches past the right edge also
        // jump the thumb and are then clamped.
        if(event.getY() >= top && event.getY()<=bottom && event.getX()>=thumbX - thumbWidth/2 && event.getX()<=thumbX + thumbWidth/2) {
            return 1;
        } else if (event.getY() >= top && event.getY()<=bottom && ((event.getX()>=0 && event.getX()<thumbX - thumbWidth/2) || event.getX()>thumbX + thumbWidth/2)) {
            return 2;
        } else if(event.getX()>=0 && event.getX()<=viewWidth && event.getY() >= top && event.getY()<=bottom) {
            return 0;
        } else {
            return 3;
        }
    }

    public void setProgress(int progress) {
        // Uses trackWidth from the last onMeasure. Before the first measure, onMeasure places the
        // thumb from requestedProgress.
        this.requestedProgress = progress;
        // Progress 30 with scale 0.6 gives 30/0.6 + 50 = 100, so thumbX = 100*400/100 + 20 = 420
        // for trackWidth 400 and thumbWidth 40. Scale is read here, so set it first; a later
        // setScale does not move the thumb.
        this.thumbX = (int) (((progress / this.scale) + 50.0f) * trackWidth / 100.0f + thumbWidth/2) ;
        invalidate();
    }

    public void setProgressNoListener(int progress) {
        // The flag is consumed by the next onDraw, so the listener is skipped for that one redraw
        // only.
        ignoreNextChange = true;
        setProgress(progress);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Scale is max/50, so setMaxProgress(30) gives 0.6 and a range of -30..30.
     */
    public void setMaxProgress(int progress) {
        this.setScale(progress/50.f);
    }

    public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public interface OnProgressChangeListener {

        void onStopTracking();

        boolean onProgressChange(int progress);
    }

}
