/*
 * A full-screen view that paints a black backdrop with a centred IOFadeDrawable over it. The
 * constructor that takes a view attaches this one to the FrameLayout obtained from that view and
 * loads the logo. The logo fades in from the first draw, and onFirstDraw goes to the Delegate
 * about 100 ms after the fade-in becomes idle. doneIniting() starts the fade-out, during which the
 * backdrop fades along with the logo. At the end the view removes itself from its parent and
 * reports onFadeOutDone.
 */
package com.selverel.libs.widget.logoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.widget.FloatingLayout;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FilePaths;

import java.io.IOException;

public class IOLogoView extends View implements IOFadeDrawable.Delegate {
    public interface Delegate {
        public abstract void onFadeOutDone(IOLogoView logo);
        public abstract void onFirstDraw(IOLogoView logo);
        public abstract void onFadeOutStart(IOLogoView logo);
    }

    private static final String TAG = "IOLogoView";

    IOFadeDrawable drawable;

    public Delegate delegate;
    public boolean removeWhenDone = true;
    /**
     * Cleared by setDrawable() so that the next onDraw() restarts the fade-in.
     */
    boolean firstDraw = false;

    /**
     * Set once the fade-in first becomes idle and never reset, so onFirstDraw is sent at most once
     * for each view.
     */
    boolean fullShown = false;

    Handler handler;

    /**
     * Kept in a field because a Drawable holds its callback only through a weak reference.
     */
    Drawable.Callback callback;

    public IOLogoView(Context context) {
        this(context, null, 0);
    }

    public IOLogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setClickable(true);
        this.handler = new Handler();
    }

    public IOLogoView(Context context, View anyView) {
        this(context, anyView, null);
    }


    public IOLogoView(Context context, View anyView, String logoPath) {
        this(context);
        FrameLayout frame = FloatingLayout.lastFrameLayout(anyView);
        frame.addView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);

        // SVG paths go to the string constructor; other files are decoded to an RGB_565 bitmap
        // limited by maxDim. On an IOException only a log line is written and no drawable is set,
        // so onDraw() draws nothing.
        if (!TextUtils.isEmpty(logoPath)) {
            if (FilePaths.getExtension(logoPath).equalsIgnoreCase("svg")) {
                setDrawable(new IOFadeDrawable(logoPath));
            }
            else {
                try {
                    int maxDim = BitmapUtils.getPixelCountForSize(DeviceInfo.getSmallestWidth());
                    Bitmap bmp = BitmapUtils.decode(logoPath, Bitmap.Config.RGB_565, false, maxDim);
                    setDrawable(new IOFadeDrawable(context.getResources(), bmp));
                } catch (IOException e) {
                    Log.e(TAG, "Could not find" + logoPath);
                }
            }
        }
    }

    public void showDefaultLogo() {
        setDrawable(new IOFadeDrawable("asset://libs/SplashScreen/logo.svg"));
    }

    public void showDefaultLoading() {
        setDrawable(new IOFadeDrawable("asset://libs/SplashScreen/loading.svg"));
    }

    public void setDrawable(IOFadeDrawable dr) {
        // dr must not be null, since it is used below without a check. The old drawable loses both
        // its callback and its delegate, so its late events cannot reach this view.
        if (drawable != null) {
            drawable.setCallback(null);
            drawable.delegate = null;
        }

        drawable = dr;

        // postInvalidate() accepts redraw requests from any thread. Scheduled runnables run on
        // this view's handler, keyed by the drawable so that unscheduleDrawable() can remove them.
        callback = new Drawable.Callback() {
            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                handler.removeCallbacks(what, who);
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                handler.postAtTime(what, who, when);
            }

            @Override
            public void invalidateDrawable(Drawable who) {
                postInvalidate();
            }
        };

        drawable.setCallback(callback);
        drawable.delegate = this;
        drawable.startAnimating();
        firstDraw = false;
        updateBounds();
        invalidate();
    }

    public void updateBounds() {
        if (drawable != null) {
            // Sizes the drawable to 70% of the view width at its aspect ratio and shrinks it if it
            // is taller than the view height less 10 dp. Example: a 1000x600 view and a 400x200
            // drawable give 700x350 at (150,125). A 200x400 drawable, with 10 dp at 20 px, would
            // need a height of 1400, so it becomes 290x580.
            double aspect = (double) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            int width = (int)(getWidth() * .7);
            int height = (int)Math.round(width/aspect);

            if (height > getHeight() - DeviceInfo.dpToPixels(10)) {
                height = getHeight() - DeviceInfo.dpToPixels(10);
                width = (int)Math.round(height*aspect);
            }

            int x = (getWidth() - width)/2;
            int y = (getHeight() - height)/2;
            drawable.setBounds(x, y, x + width, y + height);
            invalidate();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateBounds();

        // Each size change restarts the fade-in.
        if (drawable != null)
            drawable.startAnimating();
    }

    @Override
    public void onFadeOutStart(IOFadeDrawable iofadeDrawable) {
        if (delegate != null)
            delegate.onFadeOutStart(this);
    }

    @Override
    public void onFadeOutDone(IOFadeDrawable iofadeDrawable) {
        ViewGroup parent = (ViewGroup)this.getParent();

        if (parent != null)
            parent.removeView(this);

        if (delegate != null)
            delegate.onFadeOutDone(this);
    }

    public void forceFront() {
        ViewGroup parent = (ViewGroup)this.getParent();
        if (parent != null) {
            // The last child draws on top. The reorder is posted to the handler, so it runs after
            // the current draw returns.
            View top = parent.getChildAt(parent.getChildCount()-1);
            if (top != this) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bringToFront();
                        invalidate();
                    }
                });
            }
        }
    }

    void onFirstDraw() {
        if (delegate != null)
            delegate.onFirstDraw(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (drawable == null)
            return;

        if (firstDraw == false) {
            drawable.startAnimating();
            firstDraw = true;
        }

        // During the fade-out the backdrop uses the drawable's alpha, so what lies beneath shows
        // through as the logo fades; at other times the backdrop is opaque.
        if (drawable.isFadingOut()) {
            int alpha = drawable.getFadeAlphai();
            canvas.drawARGB(alpha, 0, 0, 0);
        }
        else {
            canvas.drawARGB(255, 0, 0, 0);
        }

        drawable.draw(canvas);

        // Checked after drawing, because draw() may have just moved the drawable from fade-in to
        // idle.
        if (drawable.isIdle() && fullShown == false) {
            fullShown = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onFirstDraw();
                }
            }, 100);
        }

        forceFront();
    }

    /**
     * Asks for the fade-out after 100 ms; a drawable must be set by then.
     */
    public void doneIniting() {
        Log.d(TAG, "done initing");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "FADING OUT");
                bringToFront();
                drawable.fadeOut();
            }
        }, 100);
    }

}
