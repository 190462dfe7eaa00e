/*
 * Wraps a support-library DrawerLayout so that small handle views sit at a screen edge, move with
 * their drawer, toggle it when tapped, and can fade out some seconds after the drawer closes. An
 * internal DrawerListener is created in init and is the only listener setDrawerListener accepts;
 * it repositions the handles and then forwards each callback to an optional SmartDrawerListener.
 * onInterceptTouchEvent checks whether a single-pointer event lands inside a handle's bounds. If
 * it does, the layout keeps the gesture, and onTouchEvent turns a short tap into a click and
 * shifts the event's x so the drawer drag starts from the handle. basicSetup moves the activity's
 * existing content into an inflated template, then defaultSetup configures the ModiPage drawer and
 * the left handle.
 */
package com.selverel.libs.modipage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.utils.svg.SVGUtils;
import com.selverel.libs.widget.R;
import com.selverel.math.Vector2D;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

/*
 * SmartDrawerLayout - 1. It allows client to set left handle view and it can fade out after the drawer closes.
 * 2. It doesn't catch user touch event unless it actually touches the view that serves as handle.
 * Super simple helper - SmartDrawerLayout::basicSetup
 */
public class SmartDrawerLayout extends DrawerLayout
{
    public static final int VERSION = 1;
    static final String TAG = SmartDrawerLayout.class.getSimpleName();

    /**
     * This is a squared distance, the product of two 10 dp lengths; if dpToPixels(10) returns 20,
     * the tolerance is 400. onTouchEvent compares it with mTouchDown.dis2(mTouchUp).
     */
    static final float CLICK_TOLERANCE = DeviceInfo.dpToPixels(10) * DeviceInfo.dpToPixels(10);

    /**
     * Set by defaultSetup to the layout's last child; the no-argument openDrawer, isDrawerOpen and
     * closeDrawer act on this view.
     */
    ModiPage mModiPage;

    View mLeftHandle, mRightHandle;
    /**
     * Allocated once when a handle is first set, then refilled from the handle's current position
     * on every intercepted event.
     */
    Rect mLeftHandleBound, mRightHandleBound;
    boolean mEnableHandleFadeOut; // when enabled, the handles fade out after their drawer closes

    SmartDrawerListener mSmartDrawerListener;
    DrawerListener mMyDrawerListener;

    /**
     * Recomputed in onInterceptTouchEvent and read by onTouchEvent to decide whether to rewrite
     * the event.
     */
    boolean mTouchingLeftHandle, mTouchingRightHandle;
    /**
     * mTouchDown holds the ACTION_DOWN position of a handle gesture; both vectors are reused
     * across gestures instead of being reallocated.
     */
    Vector2D mTouchDown, mTouchUp;

    public SmartDrawerLayout(Context context)
    {
        super(context);
        init();
    }

    public SmartDrawerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        mEnableHandleFadeOut = false;
        mTouchDown = new Vector2D();
        mTouchUp = new Vector2D();

        setScrimColor(Color.TRANSPARENT); // no dimming of the content behind an open drawer
        // Kept in a field because the overridden setDrawerListener throws for any other instance.
        mMyDrawerListener = new DrawerListener()
        {
            @Override
            public void onDrawerStateChanged(int newState)
            {
                if (mSmartDrawerListener != null)
                    mSmartDrawerListener.onDrawerStateChanged(SmartDrawerLayout.this, newState);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                // Gravity is compared exactly with LEFT and RIGHT, so a drawer declared with
                // another gravity value moves no handle.
                int gravity = ((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity;
                // shift the handles along with the moving drawer
                if (gravity == Gravity.LEFT && mLeftHandle != null)
                {
                    // The offset places the handle's left edge on the drawer's right edge: drawer
                    // right 150 and handle left 100 give an offset of 50. clearAnimation stops any
                    // pending fade-out so the handle stays visible while dragging.
                    final int offset = drawerView.getRight() - mLeftHandle.getLeft();
                    mLeftHandle.offsetLeftAndRight(offset);
                    mLeftHandle.clearAnimation();
                }
                if (gravity == Gravity.RIGHT && mRightHandle != null)
                {
                    // This mirrors the left case: the handle's right edge moves to the drawer's
                    // left edge, so drawer left 900 and handle right 1080 give an offset of -180.
                    final int offset = drawerView.getLeft() - mRightHandle.getRight();
                    mRightHandle.offsetLeftAndRight(offset);
                    mRightHandle.clearAnimation();
                }
                if (mSmartDrawerListener != null)
                    mSmartDrawerListener.onDrawerSlide(SmartDrawerLayout.this, drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                int gravity = ((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity;
                // keep the handles next to the opened drawer
                if (gravity == Gravity.LEFT && mLeftHandle != null)
                {
                    // offsetLeftAndRight only lasts until the next layout pass, so the margin is
                    // also written to keep the handle beside the open drawer after a relayout. The
                    // handle's layout params must be MarginLayoutParams or the cast throws.
                    final int offset = drawerView.getRight();
                    final MarginLayoutParams leftHandleLayoutParams = (MarginLayoutParams) mLeftHandle.getLayoutParams();
                    leftHandleLayoutParams.leftMargin = offset;
                    mLeftHandle.requestLayout();
                }
                if (gravity == Gravity.RIGHT && mRightHandle != null)
                {
                    // The right margin is the distance from the drawer's left edge to the layout's
                    // right edge: width 1080 and drawer left 700 give 380.
                    final int offset = getWidth() - drawerView.getLeft();
                    final MarginLayoutParams rightHandleLayoutParams = (MarginLayoutParams) mRightHandle.getLayoutParams();
                    rightHandleLayoutParams.rightMargin = offset;
                    mRightHandle.requestLayout();
                }
                if (mSmartDrawerListener != null)
                    mSmartDrawerListener.onDrawerOpened(SmartDrawerLayout.this, drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                int gravity = ((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity;
                // move the handles back to the edge once the drawer is closed
                if (gravity == Gravity.LEFT && mLeftHandle != null)
                {
                    // Resetting the margin returns the handle to the edge at the next layout,
                    // undoing the margin set in onDrawerOpened.
                    final MarginLayoutParams leftHandleLayoutParams = (MarginLayoutParams) mLeftHandle.getLayoutParams();
                    leftHandleLayoutParams.leftMargin = 0;
                    mLeftHandle.requestLayout();
                    if (mEnableHandleFadeOut)
                    {
                        // The fade begins only after the start offset set in getFadeOutAnimation;
                        // any slide before then calls clearAnimation and cancels it.
                        mLeftHandle.startAnimation(getFadeOutAnimation());
                    }
                }
                if (gravity == Gravity.RIGHT && mRightHandle != null)
                {
                    final MarginLayoutParams rightHandleLayoutParams = (MarginLayoutParams) mRightHandle.getLayoutParams();
                    rightHandleLayoutParams.rightMargin = 0;
                    mRightHandle.requestLayout();
                    if (mEnableHandleFadeOut)
                    {
                        mRightHandle.startAnimation(getFadeOutAnimation());
                    }
                }
                if (mSmartDrawerListener != null)
                    mSmartDrawerListener.onDrawerClosed(SmartDrawerLayout.this, drawerView);
            }
        };
        // This passes the check in setDrawerListener because the field was assigned just above.
        setDrawerListener(mMyDrawerListener);
    }

    /**
     * This must be called after the activity has set its content view, because child 0 of the
     * content frame is moved into the template's root_layout. The template then takes index 0 of
     * the content frame. defaultSetup runs before the config values are applied, so a non-null
     * config.appName overrides the name set there. highlightColor is applied whenever config is
     * non-null, and modiPage.setup() runs last.
     */
    public static SmartDrawerLayout basicSetup(SignalActivity parentActivity, ModiPageConfig config)
    {
        final LayoutInflater layoutInflater = (LayoutInflater) parentActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final SmartDrawerLayout sdLayout = (SmartDrawerLayout) layoutInflater.inflate(R.layout.mf_modipage_template, null);

        final ViewGroup contentView = (ViewGroup) parentActivity.findViewById(android.R.id.content);
        final View swapView = contentView.getChildAt(0);
        // The view is detached first because a view can have only one parent; addView would throw
        // IllegalStateException if it were still attached.
        contentView.removeView(swapView);

        // add the swap child to the layout's first child
        ViewGroup newRoot = (ViewGroup) sdLayout.findViewById(R.id.root_layout);
        newRoot.addView(swapView, 0);
        contentView.addView(sdLayout, 0);
        ModiPage modiPage = sdLayout.defaultSetup(parentActivity);

        if (config != null)
        {
            if (config.delegate != null)
            {
                modiPage.setDelegate(config.delegate);
            }
            if (config.premiumPackageName != null)
            {
                modiPage.setPremiumPackageName(config.premiumPackageName);
            }
            if (config.appName != null)
            {
                modiPage.setAppName(config.appName);
            }
            modiPage.setHighlightColor(config.highlightColor);
        }

        modiPage.setup();
        return sdLayout;
    }

    /*
     * Sets up the ModiPage drawer and the left handle, using the handle image from
     * asset://libs/ModiPage/lefthandle.svg
     */
    @Deprecated
    public ModiPage defaultSetup(SignalActivity parentActivity)
    {
        // The drawer width is the smaller of 60% of the screen width and 6 × ppc, e.g. screen 1080
        // and ppc 150 give min(648, 900) = 648. Padding is 10% of that width (64) and is clamped
        // to at least 1.
        final double screenWidth = DeviceInfo.getScreenWidth();
        final double ppc = DeviceInfo.ppc();
        final int modipageWidth = (int) Math.min(0.6 * screenWidth, 6 * ppc);
        int modipagePadding = (int) (0.10 * modipageWidth);
        if (modipagePadding <= 1) modipagePadding = 1;

        // This replaces any SmartDrawerListener set earlier; only the opened callback does
        // anything.
        setSmartDrawerListener(new SmartDrawerListener()
        {
            @Override
            public void onDrawerStateChanged(SmartDrawerLayout caller, int newState)
            {
            }

            @Override
            public void onDrawerSlide(SmartDrawerLayout caller, View drawerView, float slideOffset)
            {
            }

            @Override
            public void onDrawerOpened(SmartDrawerLayout caller, View drawerView)
            {
                ModiPage.flurryTrackingOfModiPageOpened();
            }

            @Override
            public void onDrawerClosed(SmartDrawerLayout caller, View drawerView)
            {
            }
        });

        try
        {
            // The handle's aspect ratio comes from the SVG's declared size. A missing or
            // non-positive size is turned into an IOException so the catch below skips the handle
            // setup.
            final Vector2D size = SVGUtils.decodeSize("asset://libs/ModiPage/lefthandle.svg");
            if (size == null || size.x <= 0 || size.y <= 0)
            {
                throw new IOException("SVG file's document width and document height are not set properly");
            }
            // The handle is 10% of the drawer width, and its height keeps the SVG ratio: a drawer
            // 648 wide and an SVG of 20 × 60 give 64 × 192.
            final int handleWidth = (int) (modipageWidth * 0.1);
            final int handleHeight = (int) (handleWidth * size.y / size.x);

            final Bitmap handleBmp = SVGUtils.easyDecodeAsBitmap("asset://libs/ModiPage/lefthandle.svg", handleWidth, handleHeight, Bitmap.Config.ARGB_8888);

            // This relies on the template: the first child is a ViewGroup whose last child is an
            // ImageView used as the handle.
            ViewGroup mainSubview = (ViewGroup) getChildAt(0);
            final ImageView leftHandle = (ImageView) mainSubview.getChildAt(mainSubview.getChildCount() - 1);
            leftHandle.getLayoutParams().width = handleWidth;
            leftHandle.getLayoutParams().height = handleHeight;
            leftHandle.setImageBitmap(handleBmp);

            // set the left handle of the smart drawer layout
            setLeftHandle(leftHandle);
            setEnableHandleFadeOut(true);
        }
        catch (IOException e)
        {
            // After a decode or allocation failure there is no left handle, but the drawer setup
            // below still runs.
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        // The drawer must be the layout's last child and a ModiPage, or the cast throws.
        mModiPage = (ModiPage) getChildAt(getChildCount() - 1);
        mModiPage.getLayoutParams().width = modipageWidth;
        mModiPage.setPadding(modipagePadding, modipagePadding, modipagePadding, modipagePadding);
        mModiPage.setAppName(AppKeys.getAppName());
        // The query string carries the app's version code and the literal modipage version 1,
        // appended after the package name.
        String versionInfo = "&app_versioncode=" + AppKeys.getVersionCode();
        versionInfo += "&modipage_versioncode=1";
        String serverURL = "http://www.suggestions.example/mobile/android/appsuggestions.php?app=" + AppKeys.getPackageName();
        serverURL += versionInfo;
        mModiPage.setSuggestionURL(serverURL);
        parentActivity.getSignals().registerAll(mModiPage);

        return mModiPage;
    }

    AlphaAnimation getFadeOutAnimation()
    {
        // The animation goes from opaque to transparent over 1000 ms after a 10000 ms delay, and
        // fillAfter keeps the handle invisible afterwards. Because the view's bounds do not
        // change, the hit test in onInterceptTouchEvent still matches the faded handle.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(1000);
        fadeOut.setFillAfter(true);
        fadeOut.setStartOffset(10000);
        return fadeOut;
    }

    @Override
    public void setDrawerListener(DrawerListener listener)
    {
        // Swapping out the internal listener would stop the handle repositioning and the
        // forwarding, so any other listener is rejected.
        if (listener != mMyDrawerListener)
            throw new RuntimeException("You must use setSmartDrawerListener instead");
        super.setDrawerListener(listener);
    }

    public void setEnableHandleFadeOut(boolean enable)
    {
        mEnableHandleFadeOut = enable;
    }

    public void setSmartDrawerListener(SmartDrawerListener listener)
    {
        mSmartDrawerListener = listener;
    }

    /**
     * Passing null disables left-handle hit tests but keeps the allocated rect. The click listener
     * toggles the left drawer, and onTouchEvent triggers it for short taps.
     */
    public void setLeftHandle(View leftHandle)
    {
        mLeftHandle = leftHandle;
        if (mLeftHandle != null)
        {
            if (mLeftHandleBound == null)
                mLeftHandleBound = new Rect();

            mLeftHandle.setClickable(true);
            mLeftHandle.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isDrawerOpen(Gravity.LEFT))
                        closeDrawer(Gravity.LEFT);
                    else
                        openDrawer(Gravity.LEFT);
                }
            });
        }
    }

    public void setRightHandle(View rightHandle)
    {
        mRightHandle = rightHandle;
        if (mRightHandle != null)
        {
            if (mRightHandleBound == null)
                mRightHandleBound = new Rect();

            mRightHandle.setClickable(true);
            mRightHandle.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isDrawerOpen(Gravity.RIGHT))
                        closeDrawer(Gravity.RIGHT);
                    else
                        openDrawer(Gravity.RIGHT);
                }
            });
        }
    }

    /**
     * This only acts once defaultSetup has assigned mModiPage.
     */
    public void openDrawer()
    {
        if (mModiPage != null)
        {
            openDrawer(mModiPage);
        }
    }

    public boolean isDrawerOpen()
    {
        return isDrawerOpen(mModiPage);
    }

    public void closeDrawer()
    {
        closeDrawer(mModiPage);
    }

    /**
     * Returns true when it closed a drawer, so the caller can skip the default back action. The
     * left drawer is checked first, and only one drawer closes per press.
     */
    public boolean onBackPressed()
    {
        boolean backKeyHandled = false;
        if (isDrawerOpen(Gravity.LEFT))
        {
            closeDrawer(Gravity.LEFT);
            backKeyHandled = true;
        }
        else if (isDrawerOpen(Gravity.RIGHT))
        {
            closeDrawer(Gravity.RIGHT);
            backKeyHandled = true;
        }
        return backKeyHandled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Events are rewritten only when onInterceptTouchEvent flagged a handle; otherwise they
        // reach DrawerLayout unchanged.
        final int action = event.getActionMasked();
        final float x = event.getX();
        final float y = event.getY();

        // try to mimic click event
        if (mTouchingLeftHandle || mTouchingRightHandle)
        {
            boolean isClick = false;
            if (action == MotionEvent.ACTION_DOWN)
                mTouchDown.set(x, y);
            if (action == MotionEvent.ACTION_UP)
            {
                mTouchUp.set(x, y);
                // The gesture counts as a click when the up position lies within the tolerance of
                // the down position.
                final float diff = mTouchDown.dis2(mTouchUp);
                if (diff < CLICK_TOLERANCE)
                {
                    isClick = true;
                    event.setAction(MotionEvent.ACTION_CANCEL); // a short tap is handled as a click, so the drawer gets a cancel instead
                }
            }

            if (mTouchingLeftHandle)
            {
                // With a touch down at 30 and a move to 130, the drawer sees x = 100, as if the
                // drag had started at the left edge.
                float newX = x - mTouchDown.x; // convert to content coordinate
                event.setLocation(newX, y);
                if (isClick)
                    mLeftHandle.performClick();
            }
            if (mTouchingRightHandle)
            {
                // The down point maps to the layout's right edge: width 1080, down at 1000 and
                // current x 900 give 980.
                float newX = getWidth() - mTouchDown.x + x;
                event.setLocation(newX, y);
                if (isClick)
                    mRightHandle.performClick();
            }
        }
        // DrawerLayout always receives the event, as a cancel when a click was performed.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // The flags are reset on every call, and only single-pointer events can hit a handle.
        final int x = (int)event.getX();
        final int y = (int)event.getY();

        // check if the initial touch is the handles'
        mTouchingLeftHandle = false;
        mTouchingRightHandle = false;
        if (event.getPointerCount() == 1)
        {
            if (mLeftHandle != null)
            {
                // The bounds come from the current layout position, which includes the
                // offsetLeftAndRight shifts made while sliding.
                mLeftHandleBound.left   = mLeftHandle.getLeft();
                mLeftHandleBound.right  = mLeftHandle.getRight();
                mLeftHandleBound.top    = mLeftHandle.getTop();
                mLeftHandleBound.bottom = mLeftHandle.getBottom();
                if (mLeftHandleBound.contains(x, y))
                    mTouchingLeftHandle = true;
            }
            if (mRightHandle != null)
            {
                mRightHandleBound.left   = mRightHandle.getLeft();
                mRightHandleBound.right  = mRightHandle.getRight();
                mRightHandleBound.top    = mRightHandle.getTop();
                mRightHandleBound.bottom = mRightHandle.getBottom();
                if (mRightHandleBound.contains(x, y))
                    mTouchingRightHandle = true;
            }
        }
        // if yes, we take it over here
        if (mTouchingLeftHandle || mTouchingRightHandle)
        {
            // Once interception returns true, the rest of the gesture goes straight to
            // onTouchEvent, so the flags set at ACTION_DOWN persist until the gesture ends.
            return true;
        }
        else
        {
            // otherwise we do the normal routine which allows user to drag and slide any drawer open
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * The callbacks mirror DrawerListener with the calling layout added, and each is invoked only
     * after the handles have been repositioned.
     */
    public static interface SmartDrawerListener
    {
        void onDrawerStateChanged(SmartDrawerLayout caller, int newState);
        void onDrawerSlide(SmartDrawerLayout caller, View drawerView, float slideOffset);
        void onDrawerOpened(SmartDrawerLayout caller, View drawerView);
        void onDrawerClosed(SmartDrawerLayout caller, View drawerView);
    }
}
