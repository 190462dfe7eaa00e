/*
 * Wraps another drawable and animates its alpha. After startAnimating() it fades in linearly over
 * fadeTime seconds, and after fadeOut() it fades out linearly over the same length. The state
 * machine in draw() moves forward on each draw and keeps asking for redraws through
 * invalidateSelf() while animating. The alpha comes from getFadeAlpha(), scaled by the value given
 * to setAlpha(). A Delegate is told when the fade-out starts and when it ends, and redraw and
 * scheduling requests from the wrapped drawable are passed on through this wrapper's own callback.
 */
package com.selverel.libs.widget.logoview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.utils.Timer;

public class IOFadeDrawable extends Drawable implements Drawable.Callback {
    static final String TAG = IOFadeDrawable.class.getSimpleName();
    /**
     * Receives fade-out events; both calls are made from inside draw().
     */
    public interface Delegate {
        public void onFadeOutStart(IOFadeDrawable iofadeDrawable);
        public void onFadeOutDone(IOFadeDrawable iofadeDrawable);
    }
    public Delegate delegate;
    Drawable drawable;
    /**
     * Factor set by setAlpha() and multiplied into the fade alpha; for example, setAlpha(128)
     * gives about 0.502.
     */
    double alphaMult = 1.0;
    Timer timer = new Timer();
    double fps = 0;
    double last_dt = 0;
    boolean showFull = false;
    double fadeTime = 2;
    /**
     * Set by fadeOut() and cleared in draw() once the fade-out alpha rounds to zero.
     */
    boolean fadeOut = false;
    FPSCheck fpsCheck = new FPSCheck();

    /**
     * idle means fully shown or fully faded, animatingBegin waits for the next draw to start the
     * timer, and animatingIn and animatingOut are the two fades.
     */
    enum State {
        idle,
        animatingBegin,
        animatingIn,
        animatingOut;
    }
    State state = State.idle;

    Handler handler;

    Paint paint = new Paint();

    public IOFadeDrawable() {
        super();
        this.handler = new Handler();
    }

    public IOFadeDrawable(Resources res, Bitmap bitmap) {
        this();
        Drawable dr = new BitmapDrawable(res, bitmap);
        setDrawable(dr);
    }

    public IOFadeDrawable(String imagePath) {
        this();
        if (TextUtils.isEmpty(imagePath))
            throw new RuntimeException("Image path cannot be null or empty");

        Drawable dr = new ReloadableBitmapDrawable(imagePath);
        setDrawable(dr);
    }

    /**
     * Removes the old drawable's callback so its redraw requests no longer reach this wrapper,
     * then hooks this wrapper to the new one; null leaves nothing to draw.
     */
    public void setDrawable(Drawable dr) {
        if (drawable != null)
            drawable.setCallback(null);

        drawable = dr;

        if (drawable != null)
            drawable.setCallback(this);
    }

    /**
     * The timer is started by the next draw(), not here, so the fade-in begins with the first
     * frame actually drawn; a pending fade-out request is also cancelled.
     */
    public void startAnimating() {
        state = State.animatingBegin;
        showFull = false;
        fadeOut = false;
        invalidateSelf();
    }

    public void fadeOut() {
        fadeOut = true;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (state == State.animatingBegin) {
            state = State.animatingIn;
            timer.start();
        }

        fps = fpsCheck.go();

        // A fade-out request waits while a fade-in has run for no more than fadeTime seconds,
        // redrawing meanwhile; from idle it starts at once. From idle, onFadeOutStart comes from
        // the check just above, and from animatingIn it comes at the switch.
        if (fadeOut) {
            if (state == State.idle && delegate != null)
                delegate.onFadeOutStart(this);

            if (state == State.animatingIn) {
                if (timer.seconds() > fadeTime) {
                    state = State.animatingOut;
                    timer.start();
                    if (delegate != null)
                        delegate.onFadeOutStart(this);
                }
                else {
                    invalidateSelf();
                }
            }
            else if (state == State.idle) {
                state = State.animatingOut;
                timer.start();
            }
        }

        timer.seconds();

        double alpha = getFadeAlpha();

        // The fade-in ends when the rounded alpha reaches 255; with fadeTime 2 that is after about
        // 1.996 seconds.
        if (state == State.animatingIn) {
            if (getFadeAlphai() != 255) {
                invalidateSelf();
            }
            else {
                state = State.idle;
            }
        }

        alpha *= alphaMult;

        // Example: a fade alpha of 0.25 with alphaMult 1 gives round(63.75) = 64; the clamp covers
        // an alphaMult above 1 from setAlpha values over 255.
        int alpha8 = (int)Math.round(alpha * 255);
        if (alpha8 > 255)
            alpha8 = 255;
        if (alpha8 < 0)
            alpha8 = 0;

        if (drawable != null) {
            drawable.setAlpha(alpha8);
            drawable.draw(canvas);
        }

        // The fade-out finishes once alpha rounds to 0, that is, when less than 1/510 of fadeTime
        // remains.
        if (state == State.animatingOut) {
            if (getFadeAlphai() == 0) {
                state = State.idle;
                fadeOut = false;
                if (delegate != null)
                    delegate.onFadeOutDone(this);
            }

            invalidateSelf();
        }
    }

    /**
     * Linear in the timer reading: with fadeTime 2 and 0.5 seconds elapsed, it gives 0.25 when
     * fading in and 0.75 when fading out. idle and animatingBegin give 1, and the result is
     * clamped to 0..1.
     */
    public double getFadeAlpha() {
        double t = timer.seconds();
        double alpha = 1;

        if (state == State.animatingIn) {
            alpha = t/fadeTime;
        }
        else if (state == State.animatingOut) {
            alpha = t;
            alpha /= fadeTime;
            alpha = 1-alpha;
        }

        if (alpha > 1)
            alpha = 1;
        if (alpha < 0)
            alpha =0;
        return alpha;
    }

    public int getFadeAlphai() {
        // The same alpha on a 0..255 scale, rounded; for example, 0.75 gives 191.
        return (int)Math.round(getFadeAlpha()*255);
    }

    public boolean isFadingOut() {
        return state == State.animatingOut;
    }
    public boolean isIdle() {
        return state == State.idle;
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alphaMult = alpha/255.0;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (drawable != null)
            drawable.setColorFilter(cf);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Passes redraw requests from the wrapped drawable on to whatever hosts this wrapper.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
        handler.postAtTime(what, who, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        handler.removeCallbacks(what, who);
    }

    @Override
    public int getIntrinsicWidth()
    {
        // -1 reports that there is no intrinsic size when nothing is wrapped.
        return drawable != null ? drawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return drawable != null ? drawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // The wrapped drawable always fills this wrapper's bounds.
        if (drawable != null)
            drawable.setBounds(bounds);
    }


    /**
     * Measures how often go() is called as the inverse of the time since the previous call; calls
     * 0.02 seconds apart give 50.
     */
    static class FPSCheck {
        Timer timer = new Timer();
        double last_dt = 0;
        double fps = 0;
        public FPSCheck() {
            timer.start();
        }
        public double go() {
            fps = 1.0/(timer.seconds() - last_dt);
            last_dt = timer.seconds();

            return fps;
        }
    }

}
