package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Stand-in for Trinea's auto-scrolling ViewPager (not served): a ViewPager that moves one page on
 * every interval, once startAutoScroll() has started it.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    /** 0 moves to the previous page, 1 to the next. */
    private int direction = 1;
    /** Whether the pager wraps round to the other end once it reaches one. */
    private boolean cycle = true;
    /** Whether that wrap is animated. */
    private boolean borderAnimation = true;
    private double scrollDurationFactor = 1.0;
    private boolean autoScrolling;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        useScaledScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        useScaledScroller();
    }

    /**
     * Starts moving on by itself.
     */
    public void startAutoScroll() {
        handler.removeCallbacks(scrollStep);
        handler.postDelayed(scrollStep, interval);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setScrollDurationFactor(double scrollDurationFactor) {
        this.scrollDurationFactor = scrollDurationFactor;
    }

    /**
     * How a swipe past either end acts. This stand-in leaves swipes to ViewPager, so only the
     * automatic moves wrap round, as setCycle says.
     */
    public void setSlideBorderMode(int slideBorderMode) {
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int count = adapter.getCount();
        int next = direction == 0 ? getCurrentItem() - 1 : getCurrentItem() + 1;
        autoScrolling = true;
        if (next < 0 || next >= count) {
            if (cycle) {
                setCurrentItem(next < 0 ? count - 1 : 0, borderAnimation);
            }
        } else {
            setCurrentItem(next, true);
        }
        autoScrolling = false;
    }

    /**
     * Automatic page moves last scrollDurationFactor times as long as ViewPager's own.
     */
    private void useScaledScroller() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy,
                            autoScrolling ? (int) (duration * scrollDurationFactor) : duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // ViewPager keeps its own scroller and speed.
        }
    }
}
