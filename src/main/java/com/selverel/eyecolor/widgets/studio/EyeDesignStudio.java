/*
 * Builds a 300-pixel square eye thumbnail from three stacked layers: a zoomable gallery photo, a
 * crayon paint layer and an overlay drawn on top. The buttons switch modes and pen sizes through
 * goToMode and goToPenSize, which clear every tool's touch and selection state before turning one
 * on. Choosing a design starts the gallery; the result comes back as an "onActivityResult" signal
 * or a direct onActivityResult call, and a successful pick reaches OnFileObtained, which decodes
 * the file into the photo layer. Confirm renders the layers into a new bitmap, hands it to the
 * delegate, then hide resets everything for next time.
 */
package com.selverel.eyecolor.widgets.studio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.eyecolor.NewPhotoManager;
import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.drawable.ColorSelectedDrawable;
import com.selverel.eyecolor.drawable.EyeDesignOverlayDrawable;
import com.selverel.eyecolor.drawable.PenSelectedDrawable;
import com.selverel.eyecolor.utils.FlurryTracking;
import com.selverel.eyecolor.utils.LayoutSizes;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.FontUtils;
import com.selverel.libs.widget.LabelledImageButton;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.GalleryUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Acts as the color picker's delegate, as the gallery file listener, and as a signal listener for
 * activity results, so all of its input comes back through these callbacks and the button
 * listeners set up in init.
 */
public class EyeDesignStudio extends RelativeLayout implements ColorPickerView.Delegate, GalleryUtils.OnFileObtainedListener, SignalManager.SignalListener {
    static final String TAG = EyeDesignStudio.class.getSimpleName();

    /**
     * Side in pixels of the square content that each layer is sized to, and of the bitmap made on
     * confirm; brush widths in goToPenSize are fractions of it.
     */
    public static final int EYE_THUMB_SIZE = 300;

    /**
     * Picks which layer gets touches: PHOTO lets the photo pan and zoom, while CRAYON and ERASER
     * send touches to the paint layer.
     */
    public enum Mode {
        PHOTO,
        CRAYON,
        ERASER;
    }

    /**
     * Each size maps to a brush width in goToPenSize.
     */
    public enum PenSize {
        LARGE,
        MEDIUM,
        SMALL;
    }

    /**
     * Called by the confirm button with a freshly created EYE_THUMB_SIZE square bitmap, just
     * before the studio hides and resets.
     */
    public interface Delegate {
        public void onEyeThumbCreated (EyeDesignStudio studio, Bitmap eyeBitmap);
    }

    TextView mDescription;
    LabelledImageButton mCrayonButton;
    LabelledImageButton mEraserButton;
    LabelledImageButton mLargePenButton, mMediumPenButton, mSmallPenButton;
    ClippedAddonView mPhotoView;
    ClippedBitmapPaintView mCrayonView;
    ImageView mOverlayView;
    EyeDesignOverlayDrawable mOverlayDrawable;
    ColorPickerView mColorPicker;
    ColorSelectedDrawable mColorSelectedDrawable;

    /**
     * Held weakly so the view does not keep the activity alive; getActivity returns null if
     * setActivity was never called or the activity is gone.
     */
    WeakReference<Activity> mActivityRef;
    Delegate delegate;

    /**
     * True from startGallery until the next onActivityResult call, whatever request that result is
     * for.
     */
    boolean mGettingPhoto;

    int mBrushColor;
    /**
     * Width in content pixels, set by goToPenSize and pushed to the paint view only in CRAYON and
     * ERASER modes.
     */
    int mBrushSize;
    /**
     * Remembered so goToPenSize can reapply the current mode and its brush settings after a size
     * change.
     */
    Mode mCurrentMode;
    PenSize mCurrentPenSize;

    public EyeDesignStudio (Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout and sizes it from the screen, wires each button to a mode, pen size,
     * gallery or confirm action, then resets to defaults and stays hidden until show.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.eye_design_studio, this);

        final int screenW = DeviceInfo.getScreenWidth();
        final int screenH = DeviceInfo.getScreenHeight();
        // Sizes are fractions of the screen, truncated by the int cast; on a 1080x1920 screen the
        // title is 153 px high, the close button 76 px and the canvas min(1080, 960) = 960 px
        // square.
        final int titleHeight = (int) (screenH * 0.08);
        final int dscrpHeight = (int) (screenH * 0.08);
        final int closeSize = (int) (titleHeight * 0.5);
        final int canvasSize = (int) Math.min(screenW, screenH * 0.5);
        // Buttons never exceed the main menu height or 8% of the screen height, and their padding
        // is a tenth of that size.
        final int buttonSize = (int) Math.min(LayoutSizes.mainMenuHeight, screenH * 0.08);
        final int buttonPad = (int) (buttonSize * 0.1);

        final float titleTextSize = titleHeight * 0.5F;
        final float dscrpTextSize = titleTextSize * 0.5F;

        TextView title = (TextView) findViewById(R.id.studio_title);
        title.getLayoutParams().height = titleHeight;
        title.setTypeface(FontUtils.getRobotoThinTypeFace());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        mDescription = (TextView) findViewById(R.id.studio_description);
        mDescription.getLayoutParams().height = dscrpHeight;
        mDescription.setTypeface(FontUtils.getRobotoBlackTypeFace());
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, dscrpTextSize);

        ImageButton close = (ImageButton) findViewById(R.id.studio_close);
        close.getLayoutParams().width = closeSize;
        close.getLayoutParams().height = closeSize;
        close.setPadding(buttonPad, buttonPad, buttonPad, buttonPad);
        ReloadableBitmapDrawable closeDr = new ReloadableBitmapDrawable("asset://Layout/closeWhite.png");
        closeDr.maxPixelCount = -1;
        closeDr.setHasState(true);
        // Tints the pressed state of the close icon with the highlight color by painting over its
        // opaque pixels (SRC_ATOP).
        closeDr.getPressPaint().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.highlight_blue), PorterDuff.Mode.SRC_ATOP));
        close.setImageDrawable(closeDr);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                askExit();
            }
        });

        FrameLayout canvas = (FrameLayout) findViewById(R.id.studio_canvas);
        canvas.getLayoutParams().width = canvasSize;
        canvas.getLayoutParams().height = canvasSize;

        mPhotoView = (ClippedAddonView) findViewById(R.id.studio_photo_view);
        // Photo content uses the same square size as the paint layer and the overlay, so the
        // drawFinal calls on confirm line up in one bitmap.
        mPhotoView.setContentSize(EYE_THUMB_SIZE, EYE_THUMB_SIZE);
        mPhotoView.setMaxZoom(LayoutSizes.maxZoom);
        mPhotoView.setMinZoom(LayoutSizes.minZoom);
        ItemDisplay itemDisplay = mPhotoView.getItemDisplay();
        // With close and item controls off, the single photo cannot be removed or show handles; it
        // can only be moved and zoomed.
        itemDisplay.canCloseItem = false;
        itemDisplay.showItemControls = false;

        mCrayonView = (ClippedBitmapPaintView) findViewById(R.id.studio_crayon_view);
        // The paint layer stays fixed and gets a bitmap the size of the thumbnail to draw into.
        mCrayonView.setMoveEnabled(false);
        mCrayonView.allocate(EYE_THUMB_SIZE, EYE_THUMB_SIZE);

        mOverlayView = (ImageView) findViewById(R.id.studio_overlay);
        mOverlayDrawable = new EyeDesignOverlayDrawable();
        mOverlayDrawable.setColors(getResources().getColor(R.color.background_white), getResources().getColor(R.color.background_black));
        mOverlayDrawable.setContentSize(EYE_THUMB_SIZE, EYE_THUMB_SIZE);
        mOverlayView.setImageDrawable(mOverlayDrawable);

        LabelledImageButton chooseDesign = (LabelledImageButton) findViewById(R.id.studio_choose_design);
        chooseDesign.getLayoutParams().width = buttonSize * 3;
        chooseDesign.getLayoutParams().height = buttonSize;
        chooseDesign.setImagePadding(buttonPad, buttonPad, buttonPad, buttonPad);
        chooseDesign.setImage("asset://Layout/buttonChooseDesign.png", MemoryManager.getPixelCountForMediumIcon(), getResources().getColor(R.color.highlight_blue));
        chooseDesign.setText(getResources().getString(R.string.studio_choose_design), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        chooseDesign.setTextColors(getResources().getColor(R.color.text_white), getResources().getColor(R.color.highlight_blue));
        chooseDesign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startGallery();
            }
        });

        mCrayonButton = (LabelledImageButton) findViewById(R.id.studio_crayon);
        mCrayonButton.getLayoutParams().width = buttonSize;
        mCrayonButton.getLayoutParams().height = buttonSize;
        mCrayonButton.setImagePadding(buttonPad, buttonPad, buttonPad, buttonPad);
        mCrayonButton.setImage("asset://Layout/buttonCrayon.png", MemoryManager.getPixelCountForMediumIcon(),
                getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.highlight_blue));
        mCrayonButton.setText(getResources().getString(R.string.studio_crayon), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mCrayonButton.setTextColors(getResources().getColor(R.color.text_white), getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.highlight_blue));
        // Toggles: tapping the crayon again while it is selected returns to PHOTO so the photo can
        // be moved.
        mCrayonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCrayonButton.isSelected()) {
                    goToMode(Mode.PHOTO);
                } else {
                    goToMode(Mode.CRAYON);
                }
            }
        });

        mEraserButton = (LabelledImageButton) findViewById(R.id.studio_eraser);
        mEraserButton.getLayoutParams().width = buttonSize;
        mEraserButton.getLayoutParams().height = buttonSize;
        mEraserButton.setImagePadding(buttonPad, buttonPad, buttonPad, buttonPad);
        mEraserButton.setImage("asset://Layout/buttonEraser.png", MemoryManager.getPixelCountForMediumIcon(),
                getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.highlight_blue));
        mEraserButton.setText(getResources().getString(R.string.studio_eraser), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mEraserButton.setTextColors(getResources().getColor(R.color.text_white), getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.highlight_blue));
        // Same toggle as the crayon button, but entering ERASER.
        mEraserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEraserButton.isSelected()) {
                    goToMode(Mode.PHOTO);
                } else {
                    goToMode(Mode.ERASER);
                }
            }
        });

        LabelledImageButton color = (LabelledImageButton) findViewById(R.id.studio_color);
        color.getLayoutParams().width = buttonSize;
        color.getLayoutParams().height = buttonSize;
        color.setImagePadding(buttonPad, buttonPad, buttonPad, buttonPad);
        mColorSelectedDrawable = new ColorSelectedDrawable();
        mColorSelectedDrawable.setBorderColor(getResources().getColor(R.color.background_white), getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.highlight_blue));
        color.setImageDrawable(mColorSelectedDrawable);
        color.setText(getResources().getString(R.string.studio_color), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        color.setTextColors(getResources().getColor(R.color.text_white), getResources().getColor(R.color.highlight_blue));
        color.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen color comes back through onColorSelected.
                mColorPicker.show();
            }
        });

        mColorPicker = (ColorPickerView) findViewById(R.id.studio_color_picker);
        mColorPicker.setDelegate(this);
        // Starts hidden; onBackPressed closes it before it offers to exit the studio.
        mColorPicker.hide();

        mLargePenButton = (LabelledImageButton) findViewById(R.id.studio_large_pen);
        mLargePenButton.getLayoutParams().width = buttonSize;
        mLargePenButton.getLayoutParams().height = buttonSize;
        mLargePenButton.setImagePadding(buttonPad, buttonPad, buttonPad, buttonPad);
        PenSelectedDrawable largeDr = new PenSelectedDrawable();
        // The three pen buttons differ only in multiplier (0.9, 0.65, 0.4), which sets their icons
        // apart.
        largeDr.setMultiplier(0.9);
        largeDr.setStrokeColors(getResources().getColor(R.color.background_white), getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.background_white));
        largeDr.setFillColors(getResources().getColor(R.color.background_clear), getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.highlight_blue));
        mLargePenButton.setImageDrawable(largeDr);
        mLargePenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPenSize(PenSize.LARGE);
                // The size is sent to tracking by its enum name.
                FlurryTracking.crayonSizeSelected(PenSize.LARGE.name());
            }
        });

        mMediumPenButton = (LabelledImageButton) findViewById(R.id.studio_medium_pen);
        mMediumPenButton.getLayoutParams().width = buttonSize;
        mMediumPenButton.getLayoutParams().height = buttonSize;
        mMediumPenButton.setImagePadding(buttonPad, buttonPad, buttonPad, buttonPad);
        PenSelectedDrawable mediumDr = new PenSelectedDrawable();
        mediumDr.setMultiplier(0.65);
        mediumDr.setStrokeColors(getResources().getColor(R.color.background_white), getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.background_white));
        mediumDr.setFillColors(getResources().getColor(R.color.background_clear), getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.highlight_blue));
        mMediumPenButton.setImageDrawable(mediumDr);
        // Only the medium button carries the shared size label.
        mMediumPenButton.setText(getResources().getString(R.string.studio_size), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mMediumPenButton.setTextColor(getResources().getColor(R.color.text_white));
        mMediumPenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPenSize(PenSize.MEDIUM);
                FlurryTracking.crayonSizeSelected(PenSize.MEDIUM.name());
            }
        });

        mSmallPenButton = (LabelledImageButton) findViewById(R.id.studio_small_pen);
        mSmallPenButton.getLayoutParams().width = buttonSize;
        mSmallPenButton.getLayoutParams().height = buttonSize;
        mSmallPenButton.setImagePadding(buttonPad, buttonPad, buttonPad, buttonPad);
        PenSelectedDrawable smallDr = new PenSelectedDrawable();
        smallDr.setMultiplier(0.4);
        smallDr.setStrokeColors(getResources().getColor(R.color.background_white), getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.background_white));
        smallDr.setFillColors(getResources().getColor(R.color.background_clear), getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.highlight_blue));
        mSmallPenButton.setImageDrawable(smallDr);
        mSmallPenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPenSize(PenSize.SMALL);
                FlurryTracking.crayonSizeSelected(PenSize.SMALL.name());
            }
        });

        LabelledImageButton confirm = (LabelledImageButton) findViewById(R.id.studio_confirm);
        confirm.getLayoutParams().width = buttonSize;
        confirm.getLayoutParams().height = buttonSize;
        confirm.setImagePadding(buttonPad, buttonPad, buttonPad, buttonPad);
        confirm.setImage("asset://Layout/buttonConfirmWhite.png", MemoryManager.getPixelCountForMediumIcon(), getResources().getColor(R.color.highlight_blue));
        confirm.setText(getResources().getString(R.string.studio_confirm), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        confirm.setTextColors(getResources().getColor(R.color.text_white), getResources().getColor(R.color.highlight_blue));
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap eyeBmp;
                try {
                    // A bitmap that cannot be made, either null or a thrown OutOfMemoryError, ends
                    // in the same handler, which returns with the studio still open and the design
                    // kept.
                    eyeBmp = Bitmap.createBitmap(EYE_THUMB_SIZE, EYE_THUMB_SIZE, Bitmap.Config.ARGB_8888);
                    if (eyeBmp == null) {
                        throw new OutOfMemoryError();
                    }
                } catch (OutOfMemoryError ee) {
                    MemoryManager.onOutOfMemoryDetected(false);
                    return;
                }
                // Drawing order sets the stacking: photo first, crayon strokes over it, overlay
                // last on top.
                Canvas canvas = new Canvas(eyeBmp);
                mPhotoView.drawFinal(canvas);
                mCrayonView.drawBitmap(canvas);
                mOverlayDrawable.drawFinal(canvas);
                if (EyeDesignStudio.this.delegate != null) {
                    delegate.onEyeThumbCreated(EyeDesignStudio.this, eyeBmp);
                }
                // Hiding resets both layers, so the work now lives only in the bitmap given to the
                // delegate.
                hide();
            }
        });

        // When the paint view cannot paint, the whole tool row is hidden, leaving only photo
        // placement and confirm.
        if (!mCrayonView.canPaint()) {
            LinearLayout mTools = (LinearLayout) findViewById(R.id.studio_tools);
            mTools.setVisibility(View.GONE);
        }

        // Must run after every view above is assigned, because reset and the mode methods touch
        // all of them.
        reset();

        setVisibility(View.GONE);
    }

    public void setDelegate (Delegate del) {
        delegate = del;
    }

    public void setActivity (Activity act) {
        mActivityRef = new WeakReference<Activity>(act);
    }

    /**
     * Clears both layers, resets the picker and sets the brush back to white, photo mode and the
     * large pen. goToMode has to run before goToPenSize: goToPenSize calls goToMode(mCurrentMode),
     * and on the first reset that field is still null, so switching on it would throw.
     */
    public void reset() {
        mGettingPhoto = false;

        mPhotoView.clearAll();
        mCrayonView.clearAll();

        mColorPicker.reset();
        mBrushColor = Color.WHITE;
        mColorSelectedDrawable.setColor(mBrushColor);

        goToMode(Mode.PHOTO);
        goToPenSize(PenSize.LARGE);
    }

    /**
     * Asks before leaving; the listener calls hide, and hide resets the layers, so the design is
     * thrown away.
     */
    void askExit () {
        DialogUtils.showAlert(getContext(), getResources().getString(R.string.dialog_studio_close),
                getResources().getString(R.string.dialog_exit),
                getResources().getString(R.string.dialog_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hide();
                    }
                });
    }

    Activity getActivity() {
        return (mActivityRef == null) ? null : mActivityRef.get();
    }

    void startGallery() {
        // The flag is set after the intent is started and is cleared by the next onActivityResult.
        GalleryUtils.startGalleryIntent(getActivity(), this);
        mGettingPhoto = true;
    }

    /**
     * Clears the flag for any result, then acts only on the gallery's request code with RESULT_OK.
     * GalleryUtils is given this as its listener, and OnFileObtained then receives the file path.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mGettingPhoto = false;
        if (requestCode == GalleryUtils.getRequestCode(getActivity(), this)) {
            Log.d(TAG, "Request code is for gallery.");
            if (resultCode == Activity.RESULT_OK) {
                GalleryUtils gallery = new GalleryUtils(getActivity(), this);
                gallery.start(requestCode, resultCode, data, this);
            }
        }
    }

    /**
     * Turns a picked path into the photo layer. A null path shows the bad-photo dialog, and a path
     * that needs the internet while offline shows the connection dialog. Decoding is capped at the
     * photo-thumb pixel count, and each failure shows a dialog and reports the error. The photo
     * layer is replaced only when a bitmap was decoded, so a failed pick leaves the previous photo
     * in place.
     */
    void decodeFileForBitmap(String filePath) {
        if (filePath == null) {
            DialogUtils.showOk(getActivity(), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);
        } else if (NewPhotoManager.isInternetRequired(filePath) && !DeviceInfo.isInternetConnected()) {
            DialogUtils.showOk(getActivity(), R.string.dialogok_needinternet_photo_title, R.string.dialogok_needinternet_photo_message);
        } else {
            Bitmap galleryBmp = null;

            try {
                galleryBmp = PhoneCameraHelper.decodeFileForIP(filePath, MemoryManager.getPixelCountForPhotoThumb());
            } catch (FileNotFoundException e) {
                DialogUtils.showOk(getActivity(), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);
                NewPhotoManager.reportHandledSilentException(e);
            } catch (IOException e) {
                DialogUtils.showOk(getActivity(), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);
                NewPhotoManager.reportHandledSilentException(e);
            } catch (OutOfMemoryError oom) {
                DialogUtils.showOk(getActivity(), R.string.dialogok_nomem_photo_title, R.string.dialogok_nomem_photo_message);
                NewPhotoManager.reportHandledSilentException(oom);
                // On out of memory, memory use is cut and the event recorded as well as shown.
                MemoryManager.reduceForLowMemory();
                MemoryManager.onOutOfMemoryDetected(true);
            }

            if (galleryBmp != null) {
                mPhotoView.clearAll();
                // The old photo is removed first so the layer only ever holds one item, fitted to
                // fill the square.
                mPhotoView.addItem(galleryBmp, ScrollZoomView.AUTO_FIT_FILL);
                // Switches to PHOTO so the new picture can be positioned right away.
                goToMode(Mode.PHOTO);
            }
        }
    }

    public boolean isGettingPhoto() {
        return mGettingPhoto;
    }

    /**
     * Marks one pen button and sets the width from EYE_THUMB_SIZE: LARGE round(0.08 × 300) = 24,
     * MEDIUM 12, SMALL 3. Reapplying the current mode passes the new width to the paint view at
     * once.
     */
    public void goToPenSize (PenSize size) {
        mLargePenButton.setSelected(false);
        mMediumPenButton.setSelected(false);
        mSmallPenButton.setSelected(false);

        switch (size) {
            case LARGE:
                mLargePenButton.setSelected(true);
                mBrushSize = Math.round(0.08f * EYE_THUMB_SIZE);
                break;
            case MEDIUM:
                mMediumPenButton.setSelected(true);
                mBrushSize = Math.round(0.04f * EYE_THUMB_SIZE);
                break;
            case SMALL:
                mSmallPenButton.setSelected(true);
                mBrushSize = Math.round(0.01f * EYE_THUMB_SIZE);
                break;
            default:
                break;
        }
        mCurrentPenSize = size;

        goToMode(mCurrentMode);
    }

    /**
     * Turns off touch, movement and erase on both layers and unselects both tool buttons, then
     * enables only what the mode needs, so exactly one layer reacts to touches.
     */
    public void goToMode (Mode mode) {
        mPhotoView.enableTouchEvent(false);
        mPhotoView.setAllowMovement(false);
        mCrayonView.enableTouchEvent(false);
        mCrayonView.setErase(false);

        mCrayonButton.setSelected(false);
        mEraserButton.setSelected(false);

        switch (mode) {
            case PHOTO:
                mPhotoView.enableTouchEvent(true);
                mPhotoView.setAllowMovement(true);

                mDescription.setText(R.string.studio_description_photo);
                break;
            case CRAYON:
                mCrayonView.enableTouchEvent(true);
                // Crayon mode gets the stored color and width each time, so changes made in other
                // modes apply here.
                mCrayonView.setBrushColor(mBrushColor);
                mCrayonView.setBrushSize(mBrushSize);

                mDescription.setText(R.string.studio_description_crayon);
                mCrayonButton.setSelected(true);
                break;
            case ERASER:
                mCrayonView.enableTouchEvent(true);
                mCrayonView.setErase(true);
                // The eraser is twice the pen width; with the large pen that is 48 px.
                mCrayonView.setBrushSize(mBrushSize * 2);

                mDescription.setText(R.string.studio_description_eraser);
                mEraserButton.setSelected(true);
                break;
        }
        mCurrentMode = mode;
    }

    public void show () {
        setVisibility(View.VISIBLE);
        // Fitting runs after the studio becomes visible, once the views can have their laid-out
        // size.
        mPhotoView.fitContents();
        mCrayonView.fitContents();
    }

    public void hide () {
        reset();
        setVisibility(View.GONE);
    }

    /**
     * Returns true when the studio is visible and has consumed the back press, either by closing
     * the color picker or by asking to exit; false lets the host handle it.
     */
    public boolean onBackPressed () {
        if (getVisibility() == View.VISIBLE) {
            if (mColorPicker.getVisibility() == View.VISIBLE) {
                mColorPicker.hide();
            } else {
                askExit();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // Swallows every touch that reaches the studio so views underneath never see it.
        return true;
    }

    @Override
    public void onColorSelected(ColorPickerView caller, int newColor) {
        // Choosing a color switches to CRAYON, so the next stroke uses it even if the eraser or
        // photo mode was active.
        mBrushColor = newColor;
        mColorSelectedDrawable.setColor(mBrushColor);
        goToMode(Mode.CRAYON);
    }

    @Override
    public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
        // Params are expected in the order request code, result code, then the result Intent.
        if (signalName.equals("onActivityResult")) {
            int requestCode = SignalManager.toInt(params[0]);
            int resultCode = SignalManager.toInt(params[1]);
            Intent data = (Intent) params[2];
            onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void OnFileObtained(String fileName) {
        decodeFileForBitmap(fileName);
    }
}
