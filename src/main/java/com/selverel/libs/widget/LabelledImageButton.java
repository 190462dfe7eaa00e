/*
 * Builds a clickable vertical LinearLayout holding an ImageButton and a SmartTextView label, where
 * both children copy the container's pressed, selected and enabled state. init creates the two
 * children with 0.7 and 0.3 height weights and places them through setTextLocation. The setImage
 * overloads wrap a file path in a ReloadableBitmapDrawable and tint its per-state paints. The
 * per-state image setters only act when the current drawable is a ReloadableBitmapDrawable, so a
 * setImage call must come first. Text colors are built as ColorStateLists, and the container takes
 * every touch so that clicks go to its own listeners.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;

/**
 * An ImageButton with a text label that responds to pressed,
 * selected and disabled states.
 */
public class LabelledImageButton extends LinearLayout
{
    static final String TAG = LabelledImageButton.class.getSimpleName();
    ImageButton mImageButton;
    SmartTextView mTextLabel;
    /**
     * Written only by setTextLocation, so it always holds the last order applied, starting with
     * BELOW from init.
     */
    TextLocation mTextLocation;

    public enum TextLocation {
        ABOVE,
        BELOW;
    }

    public LabelledImageButton(Context context)
    {
        super(context);
        init();
    }

    public LabelledImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so XML-inflated and code-created buttons get the same children,
     * weights and order.
     */
    private void init()
    {
        setClickable(true);
        setOrientation(LinearLayout.VERTICAL);

        // setup buttons, image
        mImageButton = new ImageButton(getContext());
        // Height 0 with a weight lets the vertical layout split its height by weight: 0.7 against
        // the label's 0.3 gives the image 70% and the label 30%.
        mImageButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.7f));
        mImageButton.setBackgroundColor(Color.TRANSPARENT);
        mImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // setup label
        mTextLabel = new SmartTextView(getContext());
        mTextLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.3f));
        mTextLabel.setTextSizePercentage(-1.0f, 0.5f);

        // make button states apply to this container
        mImageButton.setDuplicateParentStateEnabled(true);
        // The children take their drawable state from this container, so pressing the container
        // switches the image and label colors even though the children never receive the touch
        // themselves.
        mTextLabel.setDuplicateParentStateEnabled(true);

        // set default text location
        setTextLocation(TextLocation.BELOW);
    }

    /**
     * The returned button is the live child, so changes made through it also change what this
     * widget shows.
     */
    public ImageButton getImageButton()
    {
        return mImageButton;
    }

    public TextView getTextLabel()
    {
        return mTextLabel;
    }

    // sets the image, no state tints
    public void setImage(String path, int pixelCount)
    {
        // pixelCount is passed unchanged to the drawable's maxPixelCount; this overload leaves
        // setHasState unset.
        ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(path);
        dr.maxPixelCount = pixelCount;
        mImageButton.setImageDrawable(dr);
    }

    // sets the default image and applies a tint to the press state
    public void setImage(String path, int pixelCount, int pressColor)
    {
        ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(path);
        dr.maxPixelCount = pixelCount;
        // Turns on the drawable's state handling, which the tint overloads set before configuring
        // the press paint.
        dr.setHasState(true);
        // SRC_ATOP paints the color only over the image's non-transparent pixels, so the icon
        // shape keeps its outline while taking the tint.
        dr.getPressPaint().setColorFilter(new PorterDuffColorFilter(pressColor, PorterDuff.Mode.SRC_ATOP));
        mImageButton.setImageDrawable(dr);
    }

    // sets the default image and applies a tint to the press and select states
    public void setImage(String path, int pixelCount, int pressColor, int selectColor)
    {
        ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(path);
        dr.maxPixelCount = pixelCount;
        dr.setHasState(true);
        dr.getPressPaint().setColorFilter(new PorterDuffColorFilter(pressColor, PorterDuff.Mode.SRC_ATOP));
        dr.getSelectPaint().setColorFilter(new PorterDuffColorFilter(selectColor, PorterDuff.Mode.SRC_ATOP));
        mImageButton.setImageDrawable(dr);
    }

    // sets the image and applies tints to the default, press and select states
    public void setImage(String path, int pixelCount, int defaultColor, int pressColor, int selectColor)
    {
        ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(path);
        dr.maxPixelCount = pixelCount;
        dr.setHasState(true);
        dr.getDefaultPaint().setColorFilter(new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP));
        dr.getPressPaint().setColorFilter(new PorterDuffColorFilter(pressColor, PorterDuff.Mode.SRC_ATOP));
        dr.getSelectPaint().setColorFilter(new PorterDuffColorFilter(selectColor, PorterDuff.Mode.SRC_ATOP));
        mImageButton.setImageDrawable(dr);
    }

    public void setImageDrawable(Drawable dr)
    {
        mImageButton.setImageDrawable(dr);
    }

    public void setImageDefaultAlpha(int alpha)
    {
        // Unlike the other per-state setters, this one does not call setHasState.
        Drawable dr = mImageButton.getDrawable();

        // When the image was set with setImageDrawable as another drawable type, or no image is
        // set, the call does nothing and reports nothing.
        if(dr instanceof ReloadableBitmapDrawable)
        {
            ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable)dr;
            rdr.getDefaultPaint().setAlpha(alpha);
        }
    }

    public void setImageDefaultColor(int defaultColor)
    {
        Drawable dr = mImageButton.getDrawable();

        if(dr instanceof ReloadableBitmapDrawable)
        {
            ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable)dr;
            rdr.getDefaultPaint().setColorFilter(new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP));
        }
    }

    public void setImagePressAlpha(int alpha)
    {
        Drawable dr = mImageButton.getDrawable();

        if(dr instanceof ReloadableBitmapDrawable)
        {
            ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable)dr;
            rdr.getPressPaint().setAlpha(alpha);
            // Setting a press alpha also turns on state handling on the drawable, as the other
            // press, select and disable setters do.
            rdr.setHasState(true);
        }
    }

    public void setImagePressColor(int pressColor)
    {
        Drawable dr = mImageButton.getDrawable();

        if(dr instanceof ReloadableBitmapDrawable)
        {
            ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable)dr;
            rdr.getPressPaint().setColorFilter(new PorterDuffColorFilter(pressColor, PorterDuff.Mode.SRC_ATOP));
            rdr.setHasState(true);
        }
    }

    public void setImageSelectAlpha(int alpha)
    {
        Drawable dr = mImageButton.getDrawable();

        if(dr instanceof ReloadableBitmapDrawable)
        {
            ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable)dr;
            rdr.getSelectPaint().setAlpha(alpha);
            rdr.setHasState(true);
        }
    }

    public void setImageSelectColor(int selectColor)
    {
        Drawable dr = mImageButton.getDrawable();

        if(dr instanceof ReloadableBitmapDrawable)
        {
            ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable)dr;
            rdr.getSelectPaint().setColorFilter(new PorterDuffColorFilter(selectColor, PorterDuff.Mode.SRC_ATOP));
            rdr.setHasState(true);
        }
    }

    public void setImageDisableColor(int disableColor)
    {
        Drawable dr = mImageButton.getDrawable();

        if(dr instanceof ReloadableBitmapDrawable)
        {
            ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable)dr;
            // The disable paint can be tinted only here; no setImage overload sets it.
            rdr.getDisablePaint().setColorFilter(new PorterDuffColorFilter(disableColor, PorterDuff.Mode.SRC_ATOP));
            rdr.setHasState(true);
        }
    }

    public void setImagePadding(int left, int top, int right, int bottom)
    {
        mImageButton.setPadding(left, top, right, bottom);
    }

    public void setText(String text)
    {
        // Uses the default typeface and centers the text in the label's area.
        setText(text, Typeface.DEFAULT, Gravity.CENTER);
    }

    public void setText(String text, int gravity)
    {
        setText(text, Typeface.DEFAULT, gravity);
    }

    public void setText(String text, Typeface tf, int gravity)
    {
        mTextLabel.setText(text);
        mTextLabel.setTypeface(tf);
        mTextLabel.setGravity(gravity);
    }

    public void setTextColor(int color)
    {
        mTextLabel.setTextColor(color);
    }

    public void setTextColors(int defaultColor, int pressColor)
    {
        // A ColorStateList uses the first entry whose states all match the view's state, and the
        // empty set matches any state, so it must come last as the default. A pressed view gets
        // pressColor; any other state gets defaultColor.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] { }
        };
        int[] colors = new int[] {
                pressColor, defaultColor
        };
        ColorStateList cl = new ColorStateList(states, colors);
        mTextLabel.setTextColor(cl);
    }

    public void setTextColors(int defaultColor, int pressColor, int selectColor)
    {
        // Pressed is listed before selected, so a view that is both pressed and selected shows
        // pressColor.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] { android.R.attr.state_selected},
                new int[] { }
        };
        int[] colors = new int[] {
                pressColor, selectColor, defaultColor
        };
        ColorStateList cl = new ColorStateList(states, colors);
        mTextLabel.setTextColor(cl);
    }

    public void setTextColors(int defaultColor, int pressColor, int selectColor, int disableColor)
    {
        // A negative attribute matches when that state is absent, so this entry matches a disabled
        // view. Because pressed and selected come first, a view that is disabled and selected
        // shows selectColor, not disableColor.
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {android.R.attr.state_selected},
                new int[] {-android.R.attr.state_enabled},
                new int[] {}
        };
        int[] colors = new int[] {
                pressColor, selectColor, disableColor, defaultColor
        };
        ColorStateList cl = new ColorStateList(states, colors);
        mTextLabel.setTextColor(cl);
    }

    public void setTextLocation(TextLocation location)
    {
        // Clearing first stops a repeated call from adding the same child twice, which addView
        // rejects for a view that already has a parent. It also removes any other child that was
        // added to this layout.
        removeAllViews();

        // A null location would throw here, and removeAllViews has already run, so the widget
        // would be left with no children.
        switch(location)
        {
            case ABOVE:
                addView(mTextLabel);
                addView(mImageButton);
                break;
            case BELOW:
                addView(mImageButton);
                addView(mTextLabel);
                break;
        }

        mTextLocation = location;
    }

    public void setLayoutWeights(float imageWeight, float textWeight)
    {
        // Both children get fresh params with zero height, so only the ratio of the weights
        // matters: 1 and 1 gives equal halves, 3 and 1 gives the image 75%. Any params set earlier
        // are replaced.
        mImageButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, imageWeight));
        mTextLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, textWeight));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true sends every touch event to this container's own onTouchEvent. The
        // ImageButton never handles a touch, so click listeners belong on this container, and its
        // pressed state reaches the children through duplicated parent state.
        return true;
    }
}
