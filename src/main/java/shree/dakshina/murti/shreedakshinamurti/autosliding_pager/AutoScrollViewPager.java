/*
 * A ViewPager subclass drives itself with one Runnable posted on a main-looper Handler.
 * startAutoScroll clears any pending post and schedules one, and each run moves a page and then
 * reposts itself, so the chain keeps going until stopAutoScroll or detaching from the window
 * removes it. Touch handling stops the chain on a finger down and restarts it on up or cancel, but
 * only when that touch was what stopped it. setInterval restarts a running chain so the new delay
 * applies from the next tick.
 */
package shree.dakshina.murti.shreedakshinamurti.autosliding_pager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every interval. With cycle on it wraps from the last
 * page to the first; with stop-when-touch on it pauses while a finger is down.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Bound to the main looper, so the runnable runs on the UI thread, where setCurrentItem has to
     * be called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    private boolean autoScroll = false;
    /**
     * True only between a down that stopped a running scroll and the up or cancel that follows, so
     * a touch never starts scrolling that the caller had not started.
     */
    private boolean stoppedByTouch = false;

    /**
     * Reposts itself even when there is nothing to move, so a pager with one page, or at its last
     * page with cycle off, keeps ticking. Example: count 3 and current item 2 give next = 3, which
     * is not below 3, so it wraps to 0 with cycle on and stays put with cycle off.
     */
    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = getCurrentItem() + 1;
                if (next < count) {
                    setCurrentItem(next, true);
                } else if (cycle) {
                    setCurrentItem(0, true);
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps a single chain; two start calls would otherwise post two runnables
        // and move twice per interval.
        handler.removeCallbacks(scroll);
        handler.postDelayed(scroll, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scroll);
    }

    public void setInterval(long interval) {
        this.interval = interval;
        if (autoScroll) {
            startAutoScroll();
        }
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        // The event always reaches super, so swiping by hand still works while the timer is
        // paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain; it stays stopped until startAutoScroll, or setInterval while autoScroll
        // is still true, posts it again.
        handler.removeCallbacks(scroll);
        super.onDetachedFromWindow();
    }
}
