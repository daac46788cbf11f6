// Replacement for aigestudio WheelPicker: a vertical wheel of text items; a drag, or a tap on an item, moves it, and when it settles on a new item the listener is told.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data;
    private OnItemSelectedListener listener;
    private int current;
    private float downY, offset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List data) {
        this.data = data;
        if (current > data.size() - 1) current = Math.max(0, data.size() - 1);
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItemPosition() {
        return current;
    }

    private float itemHeight() {
        return 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        float h = itemHeight(), centre = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            float y = centre + (i - current) * h + offset;
            if (y < -h || y > getHeight() + h) continue;
            paint.setColor(i == current && offset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centre - h / 2, getWidth(), centre - h / 2, paint);
        canvas.drawLine(0, centre + h / 2, getWidth(), centre + h / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Unlike the library wheel, release never flings: a drag snaps by its distance
                // rounded to whole items, and a near-still touch (under 10 px) is taken as a tap
                // that moves the tapped row to the centre.
                int steps = Math.abs(offset) < 10 ? Math.round((getHeight() / 2f - event.getY()) / itemHeight()) : Math.round(offset / itemHeight());
                int target = Math.max(0, Math.min(data.size() - 1, current - steps));
                offset = 0;
                invalidate();
                if (target != current) {
                    current = target;
                    // The listener fires at once on release, not after a scroll animation ends as
                    // in the library.
                    if (listener != null) listener.onItemSelected(this, data.get(current), current);
                }
                return true;
        }
        return false;
    }
}
