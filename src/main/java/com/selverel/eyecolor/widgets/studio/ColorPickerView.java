/*
 * Builds a color picker panel sized from the screen, with a color map, a vertical saturation
 * slider, a swatch showing the current color, a close button and a select button. The map reports
 * each new color through onNewColorSelected, which paints the swatch, and moving the slider pushes
 * a saturation level back into the map. Select hands the map's color to the delegate and stores
 * the touch point and saturation as the confirmed state. Close hides the panel and writes that
 * stored state back into the map and slider, so changes that were not confirmed are dropped. If
 * the map is not ready when the panel is shown, a list dialog of fixed named colors is offered
 * instead.
 */
package com.selverel.eyecolor.widgets.studio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.eyecolor.utils.ViewUtility;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.utils.FontUtils;
import com.selverel.libs.widget.LabelledImageButton;
import com.selverel.libs.widget.VerticalSeekBar;
import com.selverel.utils.DeviceInfo;

public class ColorPickerView extends FrameLayout implements ColorPickerImageView.Delegate {

    /**
     * Fixed colors for the fallback list dialog: name is the label shown in the list and color is
     * the packed ARGB int sent to the delegate.
     */
    public enum EColor {
        WHITE("White", Color.rgb(255, 255, 255)),
        GRAY("Gray", Color.rgb(100, 100, 100)),
        BLACK("Black", Color.rgb(0, 0, 0)),
        PINK("Pink", Color.rgb(255, 100, 170)),
        RED("Red", Color.rgb(255, 0, 0)),
        ORANGE("Orange", Color.rgb(255, 150, 0)),
        YELLOW("Yellow", Color.rgb(255, 255, 0)),
        GREEN("Green", Color.rgb(0, 200, 0)),
        LIGHT_BLUE("Light Blue", Color.rgb(0, 200, 255)),
        BLUE("Blue", Color.rgb(0, 50, 255)),
        PURPLE("Purple", Color.rgb(128, 0, 255)),
        BROWN("Brown", Color.rgb(170, 100, 0))
        ;

        private String name;
        private int color;

        EColor(String name, int color) {
            this.name = name;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public String getName() {
            return name;
        }

    };

    /**
     * Receives the chosen color from either the select button or the fallback dialog.
     */
    public interface Delegate {
        void onColorSelected(ColorPickerView view, int color);
    }

    Delegate delegate;
    /**
     * Slider range: a saturation in [0,1] is multiplied by this to give progress, e.g. 0.45 gives
     * 45, and progress is divided by it to get the saturation back.
     */
    final int MAX_SLIDER_VALUE = 100;
    ColorPickerImageView mColorMap;
    VerticalSeekBar mVSeekBar;
    Bitmap mColorSelectedBitmap;
    /**
     * mTouchX, mTouchY and mSaturation hold the last confirmed selection, and -1 marks that none
     * exists yet.
     */
    int mTouchX;
    int mTouchY;
    float mSaturation;
    ImageView mColorSelected;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.color_picker_view, this);

        // Example for a 1080x1920 screen: container 864x1152, title height 230, close 115, color
        // area 691x691, swatch height 1152-230-691=231, right column width 864-691=173, padding
        // 21, slider margin 51, slider 71x589, text size 69px.
        final int width = DeviceInfo.getScreenWidth();
        final int height = DeviceInfo.getScreenHeight();
        final int cWidth = (int) (width * 0.8);
        final int cHeight = (int) (height * 0.6);
        final int titleHeight = (int) (cHeight * 0.2);
        final int closeHeight = (int) (cHeight * 0.1);
        final int colorAreaHeight = (int) (cHeight * 0.6);
        final int colorAreaWidth = (int) (cWidth * 0.8);
        final int colorSelectedHeight = cHeight - titleHeight - colorAreaHeight;
        final int colorSelectedWidth = cWidth - colorAreaWidth;
        final int padding = (int) (Math.min(cWidth, cHeight) * 0.025);
        final int sliderMargin = (int) (colorSelectedWidth * 0.3);
        final int sliderHeight = colorAreaHeight - 2*sliderMargin;
        final int sliderWidth = colorSelectedWidth - 2*sliderMargin;
        final float textSize = titleHeight * 0.3f;


        RelativeLayout colorPickerContainer = (RelativeLayout) findViewById(R.id.color_picker_container);
        colorPickerContainer.getLayoutParams().width = cWidth;
        colorPickerContainer.getLayoutParams().height = cHeight;
        colorPickerContainer.setBackgroundColor(getResources().getColor(R.color.background_white));


        // Title
        TextView title = (TextView) findViewById(R.id.color_picker_title);
        title.getLayoutParams().width = colorAreaWidth;
        title.getLayoutParams().height = titleHeight;
        title.setPadding(padding, padding, padding, padding);
        title.setTypeface(FontUtils.getRobotoThinTypeFace());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


        // Close button
        ImageButton close = (ImageButton) findViewById(R.id.color_picker_close);
        close.getLayoutParams().width = closeHeight;
        close.getLayoutParams().height = closeHeight;
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // Restores only after a selection was stored by select or reset, since the -1
                // defaults fail this test; the map and slider then return to the last confirmed
                // point and saturation.
                if (mTouchX >= 0 && mTouchY >= 0 && !(mSaturation < 0)) {
                    mColorMap.setSelectedColor(mTouchX, mTouchY, mSaturation);
                    mVSeekBar.setProgressAndThumb((int)(mSaturation * MAX_SLIDER_VALUE));
                }
            }
        });
        ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable("asset://Layout/closeBlack.png");
        dr.maxPixelCount = -1;
        dr.setHasState(true);
        // Tints the pressed state of the close icon with the highlight color.
        dr.getPressPaint().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.highlight_blue), PorterDuff.Mode.SRC_ATOP));
        close.setImageDrawable(dr);


        // Slider
        mVSeekBar = (VerticalSeekBar) findViewById(R.id.color_picker_slider);

        // Determines the width and height of the view
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVSeekBar.getLayoutParams();
        params.width = sliderWidth;
        params.height = sliderHeight;
        // Move it a bit down
        params.setMargins(0, sliderMargin, sliderMargin, 0);

        ViewUtility.applyThemeToSeekBar(mVSeekBar, sliderWidth, sliderHeight,
                getResources().getColor(R.color.background_gray_dark),
                getResources().getColor(R.color.background_blue));
        mVSeekBar.setMaximum(MAX_SLIDER_VALUE);
        // The slider starts at full saturation, matching a progress of MAX_SLIDER_VALUE.
        mVSeekBar.setProgressAndThumb(MAX_SLIDER_VALUE);
        mVSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to a fraction, e.g. 30 becomes 0.3, and the map applies it.
                float sl = progress / (float) MAX_SLIDER_VALUE;
                mColorMap.setSaturationLevel(sl);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Color Selected
        mColorSelected = (ImageView) findViewById(R.id.color_picker_color_selected);
        mColorSelected.getLayoutParams().width = colorAreaWidth;
        mColorSelected.getLayoutParams().height = colorSelectedHeight;
        mColorSelected.setScaleType(ImageView.ScaleType.FIT_XY);
        mColorSelected.setPadding(padding, padding, padding, padding);
        // A single-pixel bitmap that onNewColorSelected fills with the current color; FIT_XY above
        // stretches it across the whole swatch.
        mColorSelectedBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);


        // Select button
        LabelledImageButton select = (LabelledImageButton) findViewById(R.id.color_picker_select);
        select.getLayoutParams().width = colorSelectedWidth;
        select.getLayoutParams().height = colorSelectedHeight;
        select.setPadding(padding, padding, padding, padding);
        select.setImagePadding(padding, padding, padding, padding);
        select.setImage("asset://Layout/buttonConfirmBlack.png", MemoryManager.getPixelCountForMediumIcon(), getResources().getColor(R.color.highlight_blue));
        select.setText(getResources().getString(R.string.color_picker_select), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        select.setTextColors(getResources().getColor(R.color.text_black), getResources().getColor(R.color.highlight_blue));
        select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    // The delegate gets the map's current color before the confirmed state is
                    // updated and the panel hides.
                    delegate.onColorSelected(ColorPickerView.this, mColorMap.getSelectedColor());
                }
                // Stores the confirmed point and saturation so that a later close can restore
                // them.
                mTouchX = mColorMap.getLastTouchX();
                mTouchY = mColorMap.getLastTouchY();
                mSaturation = mColorMap.getSaturationLevel();
                hide();
            }
        });


        // Color Map View
        mColorMap = (ColorPickerImageView) findViewById(R.id.color_picker_color_map);
        mColorMap.getLayoutParams().width = colorAreaWidth;
        mColorMap.getLayoutParams().height = colorAreaHeight;
        mColorMap.setPadding(padding, padding, padding, padding);
        // Registers this view as the map's delegate so that color changes reach
        // onNewColorSelected.
        mColorMap.setup(200, 200, this);
        // Starts with the -1 sentinels so that close has nothing to restore until a color is
        // confirmed.
        mTouchX = -1;
        mTouchY = -1;
        mSaturation = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch that reaches the panel, so touches do not pass through to views
        // beneath it.
        return true;
    }

    /**
     * Fallback used when the map is not ready. The labels keep the enum declaration order, so the
     * clicked index which points straight back into colors.
     */
    private void askPickColor() {
        final EColor[] colors = EColor.values();
        final int N = colors.length;
        String[] colorStrs = new String[N];
        for (int i = 0; i < N; ++i) {
            colorStrs[i] = colors[i].getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.color_picker_title)
                .setItems(colorStrs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (delegate != null) {
                            delegate.onColorSelected(ColorPickerView.this, colors[which].getColor());
                        }
                    }
                })
        .show();
    }

    /**
     * A null delegate is allowed; the select button and the dialog then skip the callback.
     */
    public void setDelegate(Delegate del) {
        delegate = del;
    }

    /**
     * Does nothing while the map is not ready. Otherwise it resets the map, copies the map's
     * resulting touch point and saturation into the confirmed state, and moves the slider to
     * match.
     */
    public void reset() {
        if (mColorMap.isReady()) {
            mColorMap.reset();
            mTouchX = mColorMap.getLastTouchX();
            mTouchY = mColorMap.getLastTouchY();
            mSaturation = mColorMap.getSaturationLevel();
            mVSeekBar.setProgressAndThumb((int)(mSaturation * MAX_SLIDER_VALUE));
        }
    }

    /**
     * GONE removes the panel from layout as well as hiding it.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Shows the panel only when the map is ready; otherwise it opens the named-color dialog
     * instead.
     */
    public void show() {
        if (mColorMap.isReady()) {
            setVisibility(View.VISIBLE);
        } else {
            askPickColor();
        }
    }

    @Override
    public void onNewColorSelected(ColorPickerImageView view, int newColor) {
        // Set the color on the color bitmap and redraw

        Canvas canvas = new Canvas(mColorSelectedBitmap);
        canvas.drawColor(newColor);
        mColorSelected.setImageBitmap(mColorSelectedBitmap);
    }
}
