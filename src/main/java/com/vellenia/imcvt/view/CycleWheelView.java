/*
 * A single float offset holds the whole scroll state; drawing, dragging and settling turn it into
 * rows by dividing by a fixed item height of 40dp. During a touch the offset follows the finger
 * directly. On release a fling distance from the tracked speed is added, and the wheel animates to
 * the nearest whole row. The offset is then wrapped into the label range and the listener fires. A
 * cycling wheel has unbounded rows that a modulo maps to labels, while a wheel that does not cycle
 * clamps both the drag and the settle row to the first and last label.
 */
package com.vellenia.imcvt.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel: shows wheelSize rows of labels with the selected one in the middle between two
 * divider lines. Dragging or flinging scrolls it; it then settles with one label in the middle and
 * reports that label's index. With cycle enabled the last label is followed by the first.
 */
public class CycleWheelView extends View {
    /**
     * How far a fling carries on, as the seconds of its release speed.
     */
    private static final float FLING_SECONDS = 0.2f;
    private List<String> labels = new ArrayList<>();
    /**
     * The view asks for itemHeight times this as its height: 5 rows at 40dp gives 200dp.
     */
    private int wheelSize = 5;
    private boolean cycleEnable = false;
    private int labelColor = Color.DKGRAY;
    private int labelSelectColor = Color.BLACK;
    private float alphaGradual = 0.7f;
    private int dividerColor = Color.BLACK;
    /**
     * Thickness in pixels of each of the two lines, drawn inside the middle band.
     */
    private int dividerHeight = 1;
    private int solidColor = Color.WHITE;
    private int selectedSolidColor = Color.WHITE;
    private WheelItemSelectedListener listener;
    /**
     * Fixed at 40dp in the constructor; all offset and row maths use it.
     */
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scroll position in pixels: label p is in the middle at p * itemHeight.
     */
    private float offset = 0;
    /**
     * Finger y at the previous event. Each move scrolls by the difference, so dragging up raises
     * the offset and brings later labels to the middle.
     */
    private float lastY;
    /**
     * Obtained on the first touch and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;
    /**
     * The running settle animation; a new touch cancels it.
     */
    private ValueAnimator animator;

    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String message) {
            super(message);
        }
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Cut to whole pixels: 40dp at density 2 is 80.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
        invalidate();
    }

    public void setLabelSelectColor(int color) {
        labelSelectColor = color;
        invalidate();
    }

    public void setCycleEnable(boolean cycleEnable) {
        this.cycleEnable = cycleEnable;
    }

    /**
     * Puts label position in the middle; once the wheel is shown it reports that label, as after a
     * drag.
     */
    public void setSelection(final int position) {
        // Nothing is clamped or wrapped here. The drawn row is position itself and the index
        // reported goes through labelIndex, so with cycling, position 7 of 5 labels reports 2.
        offset = position * itemHeight;
        invalidate();
        // Posted to the view's queue, so a listener set after this call but before the runnable
        // runs still receives it.
        post(new Runnable() {
            @Override
            public void run() {
                int index = labelIndex(position);
                if (listener != null) {
                    listener.onItemSelected(index, labels.get(index));
                }
            }
        });
    }

    /**
     * The number of rows shown; it must be odd and at least 3 so that one row is in the middle.
     */
    public void setWheelSize(int wheelSize) throws CycleWheelViewException {
        if (wheelSize < 3 || wheelSize % 2 == 0) {
            throw new CycleWheelViewException("Wheel size must be an odd number of at least 3");
        }
        this.wheelSize = wheelSize;
        // requestLayout rather than invalidate, because the measured height depends on the row
        // count.
        requestLayout();
    }

    /**
     * Each row further from the middle is drawn with this factor more transparency.
     */
    public void setAlphaGradual(float alphaGradual) {
        this.alphaGradual = alphaGradual;
        invalidate();
    }

    public void setDivider(int color, int height) {
        dividerColor = color;
        dividerHeight = height;
        invalidate();
    }

    public void setSolid(int unselectedColor, int selectedColor) {
        solidColor = unselectedColor;
        selectedSolidColor = selectedColor;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to exactly wheelSize rows; resolveSize lets a parent's exact or
        // at-most size win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * wheelSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        float top = middle - itemHeight / 2f;
        float bottom = middle + itemHeight / 2f;
        canvas.drawColor(solidColor);
        paint.setColor(selectedSolidColor);
        canvas.drawRect(0, top, getWidth(), bottom, paint);
        paint.setColor(dividerColor);
        canvas.drawRect(0, top, getWidth(), top + dividerHeight, paint);
        canvas.drawRect(0, bottom - dividerHeight, getWidth(), bottom, paint);
        // The row nearest the middle: offset 100 with rows of 80 gives 1.25, rounded to 1.
        int centre = Math.round(offset / itemHeight);
        // One extra row past each half, so labels sliding in at the edges are already drawn: 5
        // rows around row 1 run from -2 to 4.
        for (int i = centre - wheelSize / 2 - 1; i <= centre + wheelSize / 2 + 1; i++) {
            int index = labelIndex(i);
            if (index < 0) {
                continue;
            }
            // Distance from the middle in rows: offset 100 and row 2 give |160 - 100| / 80 = 0.75.
            float distance = Math.abs(i * itemHeight - offset) / itemHeight;
            paint.setColor(i == centre ? labelSelectColor : labelColor);
            // alphaGradual raised to that distance: 0.7 at distance 1 gives 255 * 0.7 = 178 after
            // the cast.
            paint.setAlpha((int) (255 * Math.pow(alphaGradual, distance)));
            // Row i lies i * itemHeight - offset below the middle; taking away half of descent
            // plus ascent centres the text on that line.
            float y = middle + i * itemHeight - offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(labels.get(index), getWidth() / 2f, y, paint);
        }
    }

    /**
     * The label shown at a scroll row, or -1 past the ends of a wheel that does not cycle.
     */
    private int labelIndex(int row) {
        if (labels.isEmpty()) {
            return -1;
        }
        if (cycleEnable) {
            // The double modulo keeps negative rows in range: row -1 of 5 labels gives (-1 + 5) %
            // 5 = 4.
            return (row % labels.size() + labels.size()) % labels.size();
        }
        return row >= 0 && row < labels.size() ? row : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no labels the touch is not consumed, and nothing scrolls.
        if (labels.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Listeners are removed before cancel because cancel also ends the animation,
                // which would otherwise snap the offset and report a selection in the middle of a
                // drag.
                if (animator != null) {
                    animator.removeAllListeners();
                    animator.cancel();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(offset + lastY - event.getY());
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                // Negated because the offset grows as the finger moves up: letting go at -1000
                // px/s carries the wheel 200 px further down the list.
                float flingDistance = -velocityTracker.getYVelocity() * FLING_SECONDS;
                velocityTracker.recycle();
                velocityTracker = null;
                settle(offset + flingDistance);
                break;
        }
        return true;
    }

    private void moveTo(float position) {
        // Without cycling the offset stays between the first and last label rows: 5 labels at 80
        // px allow 0 to 320.
        offset = cycleEnable ? position : Math.max(0, Math.min(position, (labels.size() - 1) * itemHeight));
        invalidate();
    }

    /**
     * Scrolls to the label nearest the given position, then reports it.
     */
    private void settle(float position) {
        // Nearest row, halves rounded up: 120 px with rows of 80 is 1.5, which gives row 2.
        int row = Math.round(position / itemHeight);
        if (!cycleEnable) {
            row = Math.max(0, Math.min(row, labels.size() - 1));
        }
        final int target = row;
        // Runs from wherever the offset is now, for 200 ms.
        animator = ValueAnimator.ofFloat(offset, target * itemHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Wraps the row back into the label range and resets the offset to match, so a
                // cycling wheel's offset does not grow without limit: row 7 of 5 labels becomes
                // label 2 at 2 * itemHeight, a jump that cannot be seen because both rows show the
                // same label.
                int position = labelIndex(target);
                offset = position * itemHeight;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(position, labels.get(position));
                }
            }
        });
        animator.start();
    }
}
