// Replacement for SpringView: a pull-to-refresh frame around its one content child; pulling down past the header calls onRefresh, pulling up at the bottom calls onLoadmore.
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SpringView extends FrameLayout {

    public enum Type { FOLLOW }

    public enum Give { BOTH, TOP }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    public interface DragHander {
        View getView(Context context);
    }

    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private Give give = Give.BOTH;
    private OnFreshListener listener;
    private View header, footer;
    private float downY;
    private boolean loading;

    public SpringView(Context context) {
        super(context);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored: content and header always move together, as in the library's FOLLOW type, whose
     * other type leaves the header in place under the content.
     */
    public void setType(Type type) {
    }

    public void setGive(Give give) {
        this.give = give;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DragHander hander) {
        header = hander.getView(getContext());
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        move(0);
    }

    public void setFooter(DragHander hander) {
        footer = hander.getView(getContext());
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        move(0);
    }

    public void onFinishFreshAndLoad() {
        if (loading) {
            loading = false;
            move(0);
        }
    }

    private void move(float y) {
        getChildAt(0).setTranslationY(y);
        if (header != null) header.setTranslationY(y > 0 ? y - header.getHeight() : -10000);
        if (footer != null) footer.setTranslationY(y < 0 ? y + footer.getHeight() : 10000);
    }

    private boolean pullable(float dy) {
        View content = getChildAt(0);
        if (dy > touchSlop) return header != null && !content.canScrollVertically(-1);
        return dy < -touchSlop && footer != null && give == Give.BOTH && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (loading) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullable(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                move(dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (dy > 0 && header != null && header.getHeight() > 0 && dy >= header.getHeight()) {
                    loading = true;
                    move(header.getHeight());
                    if (listener != null) listener.onRefresh();
                } else if (dy < 0 && footer != null && footer.getHeight() > 0 && -dy >= footer.getHeight() && give == Give.BOTH) {
                    loading = true;
                    move(-footer.getHeight());
                    if (listener != null) listener.onLoadmore();
                } else {
                    move(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                move(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
