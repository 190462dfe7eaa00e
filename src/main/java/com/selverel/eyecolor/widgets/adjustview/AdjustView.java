/*
 * AdjustView is a full-screen step editor in which the user corrects the eye contours and iris
 * circles of a photo's ModelData, and can also tune its brightness and contrast. show() binds the
 * data, fits the bitmap and opens LEFT_EYE; the Next button then walks the EStep order. Every
 * change of step first writes the edits of the step being left back into ModelData, then rebuilds
 * the DotView curve or CircleView circle for the new step and zooms toward the eye. After
 * RIGHT_IRIS, finishAdjustment() hides the view, saves, drops the drawable and tells the delegate.
 * mModelView, mDotView and mCircleView share one SynchMatrixListener and the same zoom limits, so
 * the overlays stay aligned with the photo.
 */
package com.selverel.eyecolor.widgets.adjustview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.data.ModelData;
import com.selverel.eyecolor.drawable.CropDrawable;
import com.selverel.eyecolor.utils.GeneralUtility;
import com.selverel.eyecolor.utils.LayoutSizes;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.eyecolor.widgets.LabelledSeekBar;
import com.selverel.libs.helper.ScrollZoomAnimator;
import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.FontUtils;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.LabelledImageButton;
import com.selverel.libs.widget.dotview.Curve;
import com.selverel.libs.widget.dotview.DotView;
import com.selverel.math.MFRect;
import com.selverel.math.NumberUtils;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Implements DotView.Delegate so that curveUpdated can reshape the eye curve while the user drags
 * its dots.
 */
public class AdjustView extends RelativeLayout implements DotView.Delegate 
{
	private static final String TAG = "AdjustView";
	
	/**
	 * The slider percent is mapped to brightness = -0.5 + percent, and show() reverses this. A
	 * stored brightness of 0.2 therefore sets the slider to 0.7.
	 */
	static final float BRIGHTNESS_OFFSET = -0.5f;
	/**
	 * Contrast = 0.5 + percent, so a stored contrast of 1.0 places the slider at 0.5, as computed
	 * in show().
	 */
	static final float CONTRAST_OFFSET = 0.5f;
	
	Delegate delegate;
	/**
	 * Held weakly. getModelData() throws if the referent has been collected while this reference
	 * is still set.
	 */
	WeakReference<ModelData> mModelDataRef;
	/**
	 * Decides what saveCurrentAdjustment writes back and how curveUpdated treats the curve.
	 */
	EStep mCurrentStep;
	/**
	 * True on narrow screens, where the sliders get their own secondary row under the buttons.
	 */
	boolean mStackMenu;
	Rect mRectLeftEye;
	Rect mRectRightEye;
	
	// Components 
	TextView mTextLabel;
	ImageView mImageLabel;
	LinearLayout mImageLabelContainer;
	
	// Menu stuff
	LinearLayout mMainMenuContainer;
	LinearLayout mSecondaryMenuContainer;	
	LabelledSeekBar mBrightnessSlider;
	LabelledSeekBar mContrastSlider;
	
	// Canvas, dots..
	DotView mDotView;
	CircleView mCircleView;
	BitmapView mModelView;
	ScrollZoomAnimator mAnimator;
	/**
	 * Shares one matrix listener among the photo, the dots and the circle.
	 */
	SynchMatrixListener mZoomSyncher;

	public AdjustView(Context context) {
		super(context);
		init();
	}
	
	public AdjustView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() 
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_adjust, this);
		
		setBackgroundColor(getResources().getColor(R.color.background_white));
		
		// Setup label
		double screenWidth = DeviceInfo.getScreenWidth();
		double ppc = DeviceInfo.ppc();
		// Converts the pixel width into screenWidthCM by dividing by ppc. The layout choice below
		// depends on this value.
		double screenWidthCM = screenWidth/ppc;
		int height = (int)NumberUtils.clamp(screenWidth*0.05, 1*ppc, 0.5*ppc);
		// Label text is half of the label height, in raw pixels (COMPLEX_UNIT_PX).
		float textSize = height*0.5f;
		int mainMenuHeight = LayoutSizes.mainMenuHeight;
		// The secondary slider row is 80% of the main menu height, and slider text is 20% of that
		// row.
		int secundaryMenuHeight = (int) (mainMenuHeight*0.8);
		int mainMenuPadding = LayoutSizes.mainMenuPadding;
		float secTextSize = secundaryMenuHeight * 0.2f;
		int mainMenuSidePadding;
		int phoneImageWidth;
		
		// decide here what layout to use
		if (screenWidthCM<8.0) {
			mainMenuSidePadding = (int) (screenWidth*0.2);
			phoneImageWidth = (int) (screenWidth*0.35);
			mStackMenu = true;
		} else {
			mainMenuSidePadding = (int) (screenWidth*0.01);
			phoneImageWidth = (int) (screenWidth*0.25);
			mStackMenu = false;
		}
		
		mTextLabel = (TextView) findViewById(R.id.adjust_tv_label);
		mTextLabel.getLayoutParams().height = height;
		mTextLabel.setTypeface(FontUtils.getRobotoBlackTypeFace());
		mTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		// Load example image
		mImageLabelContainer = (LinearLayout) findViewById(R.id.adjust_container_image);
		mImageLabel = (ImageView) findViewById(R.id.adjust_iv_image);
		mImageLabel.getLayoutParams().width = phoneImageWidth;
		
		TextView mImageLabelTv = (TextView) findViewById(R.id.adjust_tv_image);
		mImageLabelTv.getLayoutParams().width = phoneImageWidth;
		mImageLabelTv.getLayoutParams().height = height;
		mImageLabelTv.setTypeface(FontUtils.getRobotoBlackTypeFace());
		mImageLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mImageLabelTv.setText(getResources().getString(R.string.adjust_example));		
		

		
		// Set labeled buttons
		// main menu
		LabelledImageButton mMenuNewPhoto = new LabelledImageButton(getContext());
		mMenuNewPhoto.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		mMenuNewPhoto.setImagePadding(mainMenuPadding, mainMenuPadding, mainMenuPadding, mainMenuPadding);
		mMenuNewPhoto.setImage("asset://Layout/buttonNewPhoto.png", 
				MemoryManager.getPixelCountForMediumIcon(), 
				getResources().getColor(R.color.highlight_blue));
		mMenuNewPhoto.setText(getResources().getString(R.string.menu_new_photo), Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		mMenuNewPhoto.setTextColors(getResources().getColor(R.color.text_black), 
				getResources().getColor(R.color.highlight_blue));
		mMenuNewPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels any drag in progress on the dots before the delegate replaces the photo.
				mDotView.performTouchCancel();
				if (delegate != null) {
					delegate.onNewPhotoSelected(AdjustView.this);
				}
			}
		});

		// Add next button
		LabelledImageButton mMenuNext = new LabelledImageButton(getContext());
		mMenuNext.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		mMenuNext.setImagePadding(mainMenuPadding, mainMenuPadding, mainMenuPadding, mainMenuPadding);
		mMenuNext.setImage("asset://Layout/buttonNext.png", 
				MemoryManager.getPixelCountForMediumIcon(), 
				getResources().getColor(R.color.highlight_blue));
		mMenuNext.setText(getResources().getString(R.string.menu_next), Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		mMenuNext.setTextColors(getResources().getColor(R.color.text_black), 
				getResources().getColor(R.color.highlight_blue));
		mMenuNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels the touch first, so a half-finished dot drag is not carried into the
				// save that goToStep performs.
				mDotView.performTouchCancel();
				
				// this means its the last step
				if (mCurrentStep==EStep.RIGHT_IRIS) {
					finishAdjustment();
				} else {
					// on each click calls next
					int nextStepIdx = mCurrentStep.ordinal()+1;
					EStep nextStep = EStep.values()[nextStepIdx];
					goToStep(nextStep);
				}
			}
		});
		
		// Make the sliders here
		mBrightnessSlider = new LabelledSeekBar(getContext(), 
				getResources().getString(R.string.adjust_brightness), secTextSize);
		mBrightnessSlider.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2.0f));
		mBrightnessSlider.setPadding(mainMenuPadding, 0, mainMenuPadding, 0);
		mBrightnessSlider.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			
			// The new value is sent only when the finger lifts. Without a delegate the slider
			// moves but nothing is applied or redrawn.
			public void onStopTrackingTouch(LabelledSeekBar seekBar, int progress) {
				if (delegate != null) {
					// For example, a percent of 0.5 gives brightness 0 and a percent of 1 gives
					// 0.5.
					float brightness = BRIGHTNESS_OFFSET + seekBar.getPercentProgress(progress);
					delegate.onBrightnessChanged(AdjustView.this, brightness);
					mModelView.invalidate();
				}
			}
			
			public void onStartTrackingTouch(LabelledSeekBar seekBar, int progress) {
				// Grabbing a slider cancels any dot touch still active on the overlay.
				mDotView.performTouchCancel();
			}
			
			// Intermediate progress is ignored; only onStopTrackingTouch applies a value.
			public void onProgressChanged(LabelledSeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		mContrastSlider = new LabelledSeekBar(getContext(), 
				getResources().getString(R.string.adjust_contrast), secTextSize);
		mContrastSlider.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2.0f));
		mContrastSlider.setPadding(mainMenuPadding, 0, mainMenuPadding, 0);
		mContrastSlider.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(LabelledSeekBar seekBar, int progress) {
				if (delegate != null) {
					float contrast = CONTRAST_OFFSET + seekBar.getPercentProgress(progress);
					delegate.onContrastChanged(AdjustView.this, contrast);
					mModelView.invalidate();
				}
			}
			
			public void onStartTrackingTouch(LabelledSeekBar seekBar, int progress) {
				mDotView.performTouchCancel();
			}
			
			public void onProgressChanged(LabelledSeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		// Assemble main menu
		mMainMenuContainer = (LinearLayout) findViewById(R.id.adjust_container_main);
		mSecondaryMenuContainer = (LinearLayout) findViewById(R.id.adjust_container_secondary);
		
		// Stacked layout: buttons on the main row and white-text sliders on the secondary row.
		if (mStackMenu) {
			mMainMenuContainer.getLayoutParams().height = mainMenuHeight;
			mMainMenuContainer.setPadding(mainMenuSidePadding, 0, mainMenuSidePadding, 0);
			mMainMenuContainer.addView(mMenuNewPhoto);
			mMainMenuContainer.addView(mMenuNext);
			
			// Change secundary text colors
			mBrightnessSlider.setTextColor(getResources().getColor(R.color.text_white));
			mContrastSlider.setTextColor(getResources().getColor(R.color.text_white));
			
			mSecondaryMenuContainer.getLayoutParams().height = secundaryMenuHeight;
			mSecondaryMenuContainer.setPadding(0, 0, 0, 0);
			mSecondaryMenuContainer.addView(mBrightnessSlider);
			mSecondaryMenuContainer.addView(mContrastSlider);
			
		} else {
			// Add all sliders and buttons to the main menu
			mMainMenuContainer.getLayoutParams().height = mainMenuHeight;
			mMainMenuContainer.setPadding(mainMenuSidePadding, 0, mainMenuSidePadding, 0);
			
			// Change secundary text colors
			mBrightnessSlider.setTextColor(getResources().getColor(R.color.text_black));
			mContrastSlider.setTextColor(getResources().getColor(R.color.text_black));
			
			mMainMenuContainer.addView(mMenuNewPhoto);
			mMainMenuContainer.addView(mBrightnessSlider);
			mMainMenuContainer.addView(mContrastSlider);
			mMainMenuContainer.addView(mMenuNext);
			
			// SecondaryContainer not visible
			mSecondaryMenuContainer.setVisibility(View.GONE);
		}
		
		// Components
		mModelView = (BitmapView) findViewById(R.id.adjust_bv_model);
		mCircleView = (CircleView) findViewById(R.id.adjust_cv_eye);
		// The circle stays hidden and ignores touch until an iris step enables it.
		mCircleView.setVisibility(View.INVISIBLE);
		mCircleView.allowTouch(false);
		
		// Dot view needs some more work
		mDotView = (DotView) findViewById(R.id.adjust_dv_dots);
		mDotView.easyTouch = true;

		mDotView.drawMoveLine = true;
		mDotView.delegate = this;
		setupCustomPaintsForDotView();
		
		mAnimator = new ScrollZoomAnimator(mModelView);
		mZoomSyncher = new SynchMatrixListener();
		
		// Moar syncher
		mZoomSyncher.add(mModelView);
		mZoomSyncher.add(mDotView);
		// The circle view registers itself, so zoom changes reach all three layers.
		mCircleView.addToSynchMatrixListener(mZoomSyncher);
		
		// Set step to IDLE(and invisible)
		mCurrentStep = EStep.IDLE;
		this.setVisibility(View.INVISIBLE);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	//
	public interface Delegate {
		public void onBrightnessChanged(AdjustView adjust, float value);
		public void onContrastChanged(AdjustView adjust, float value);
		public void onAdjustmentComplete(AdjustView adjust);
		public void onNewPhotoSelected(AdjustView adjust);
	}	
	
	public void setDelegate(Delegate del) {
		delegate = del;
	}
	
	/**
	 * Only the two eye steps zoom. The iris steps and IDLE keep the current view, so data may be
	 * null here only when no eye step is requested. The box around the eye points is passed to
	 * GeneralUtility.expandRectF with 1.5 to leave margin, then animated with a duration argument
	 * of 500.
	 */
	void animateTransition(EStep nextStep) 
	{
		// Need to get current model data
		ModelData data = getModelData();
		RectF targetRectF = null;
		switch (nextStep) {
		case LEFT_EYE:
			targetRectF = getFittedRectF(data.getEyePoints(true));
			break;
		case RIGHT_EYE:
			targetRectF = getFittedRectF(data.getEyePoints(false));			
			break;
		default:
			break;
		}
		
		if (targetRectF!=null) {
			GeneralUtility.expandRectF(targetRectF, 1.5f);
			mAnimator.zoomTo(targetRectF, 500);
		}
	}
	
	/**
	 * Acts only while visible, so a second call does not notify the delegate twice. goToStep(IDLE)
	 * saves the final iris before the delegate sees the data, and the drawable is dropped after
	 * that save.
	 */
	public void finishAdjustment()
	{
		if (getVisibility() == View.VISIBLE) {
			// This component is of a temporary nature
			this.setVisibility(View.GONE);
			goToStep(EStep.IDLE);
			mModelView.setDrawable(null);
			
			// Call delegate
			if (delegate!=null) {
				delegate.onAdjustmentComplete(this);
			}
		}
	}
	
	/**
	 * Builds the bounding rectangle of the points through MFRect and copies it into an android
	 * RectF.
	 */
	RectF getFittedRectF(Vector2D points[]) {
		MFRect rect  = new MFRect(points);
		return new RectF(rect.x, rect.y, rect.right(), rect.bottom());
	}
	
	/**
	 * Returns null when show() has never set a reference. Any step other than IDLE dereferences
	 * the result, so show() must come first.
	 */
	ModelData getModelData() {
		ModelData data;
		if (mModelDataRef==null) {
			 data = null;
		} else {
			data = mModelDataRef.get();
			if (data==null) {
				throw new RuntimeException("Model data reference is lost.");
			}
		}
		return data;
	}
	
	/**
	 * Moves from the current step to nextStep, saving the old step's edits into ModelData and
	 * loading the new step's curve or circle from it.
	 */
	void goToStep(EStep nextStep)
	{
		// Re-entering the current step is a no-op: nothing is saved and nothing is reset.
		if (mCurrentStep==nextStep) {
			
			// Nothing to do here
			
		} else {	
			// Save whatever was being worked on
			saveCurrentAdjustment();
			
			// Disable whatever is going on at the current stage
			mCircleView.setVisibility(View.INVISIBLE);
			mCircleView.allowTouch(false);
			mCircleView.clear();
			mDotView.clear();
			
			// Set new stage
			mCurrentStep = nextStep;
			
			// Need to get current model data
			ModelData data = getModelData();
			
			// Filled by getEyeBox in the iris cases and used only to bound the circle radius.
			RectF eyeBox = new RectF();
			switch (nextStep) {
			case LEFT_EYE:
				setupTopLabel("asset://Layout/adjust_step1.png", getResources().getString(R.string.adjust_step1));
				// Add left eye curve
				mDotView.addCurve(data.getEyePoints(true), true);
				break;
				
			case LEFT_IRIS:
				setupTopLabel("asset://Layout/adjust_step2.png", getResources().getString(R.string.adjust_step2));
				
				// Add left iris
				data.getEyeBox(eyeBox, 1.0f, true);
				// The largest allowed radius is half the longer side of the eye box. For a 120×80
				// box this gives 60.
				int maxRad = (int)(Math.max(eyeBox.width(), eyeBox.height())/2);
				mCircleView.setVisibility(View.VISIBLE);
				mCircleView.allowTouch(true);
				// The circle starts from the radius and center stored in ModelData, truncated to
				// int.
				mCircleView.setCircle((int) data.getEyeRadius(true), data.getEyeCenter(true), maxRad);
				break;
			
			case RIGHT_EYE:
				setupTopLabel("asset://Layout/adjust_step3.png", getResources().getString(R.string.adjust_step3));
				
				// Add right curve
				mDotView.addCurve(data.getEyePoints(false), true);
				break;
				
			case RIGHT_IRIS:
				setupTopLabel("asset://Layout/adjust_step4.png", getResources().getString(R.string.adjust_step4));

				// Add right iris				
				data.getEyeBox(eyeBox, 1.0f, false);
				maxRad = (int)(Math.max(eyeBox.width(), eyeBox.height())/2);
				mCircleView.setVisibility(View.VISIBLE);
				mCircleView.allowTouch(true);				
				mCircleView.setCircle((int) data.getEyeRadius(false), data.getEyeCenter(false), maxRad);
				break;
			
			default:
				break;
			}
			
			mCircleView.invalidate();
			mDotView.invalidate();
			
			// Runs after the overlays are rebuilt, so the zoom animates the new curve or circle
			// together with the photo.
			animateTransition(nextStep);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * The declaration order is the step order used by the Next button, and RIGHT_IRIS must stay
	 * last.
	 */
	enum EStep {
		IDLE,
		LEFT_EYE,
		LEFT_IRIS,
		RIGHT_EYE,
		RIGHT_IRIS,
	}
	
	/**
	 * Writes the edits of mCurrentStep back into ModelData. IDLE writes nothing, which is the only
	 * case where null data is tolerated. Index 0 is read because goToStep clears the dot view and
	 * adds a single curve for each eye step.
	 */
	void saveCurrentAdjustment()
	{
		ModelData data = getModelData();
		
		switch (mCurrentStep) {
		
			case LEFT_EYE: {
				Vector2D[] eyeContour = Vector2D.toVector2Ds(mDotView.getPoints(0));
				data.setEyePoints(eyeContour, true);
			} break;
		
			case RIGHT_EYE: {
				Vector2D[] eyeContour = Vector2D.toVector2Ds(mDotView.getPoints(0));
				data.setEyePoints(eyeContour, false);
			} break;
			
			case LEFT_IRIS: {
				int rad = mCircleView.getCurrentRadius();
				Vector2D center = mCircleView.getCenter(0);
				data.setIris(center, rad, true);
			} break;
			
			case RIGHT_IRIS: {
				int rad = mCircleView.getCurrentRadius();
				Vector2D center = mCircleView.getCenter(0);
				data.setIris(center, rad, false);
			} break;
			
			
			default:
				break;
		}
		
	}
	
	/**
	 * All three layers get identical limits so their synced matrices cannot diverge at the
	 * extremes.
	 */
	public void setZoomRange(float min, float max) {
		mModelView.setMinZoom(min);
		mModelView.setMaxZoom(max);
		mDotView.setMinZoom(min);
		mDotView.setMaxZoom(max);
		mCircleView.setMinZoom(min);
		mCircleView.setMaxZoom(max);
	}
	
	/**
	 * Black strokes and fills for normal dots, white copies for the "Big" variants, a faint blue
	 * close fill and a faint white move paint. Two slots are passed as null.
	 */
	private void setupCustomPaintsForDotView() {
		float strokeSize = DeviceInfo.dpToPixels(2);
		Paint dotStroke = new Paint();
        dotStroke.setAntiAlias(true);
		dotStroke.setStyle(Paint.Style.STROKE);
		dotStroke.setColor(getResources().getColor(R.color.background_black));
		dotStroke.setStrokeWidth(strokeSize);
		
		Paint dotStrokeBig = new Paint(dotStroke);
		dotStrokeBig.setColor(getResources().getColor(R.color.background_white));
		
		Paint dotFill = new Paint();
		dotFill.setAntiAlias(true);
		dotFill.setStyle(Paint.Style.FILL);
		dotFill.setColor(getResources().getColor(R.color.background_black));
		dotFill.setStrokeWidth(0f);
		
        Paint dotFillBig = new Paint(dotFill);
        dotFillBig.setColor(getResources().getColor(R.color.background_white));
        
        Paint closeFill = new Paint();
        closeFill.setAntiAlias(true);
        closeFill.setStyle(Paint.Style.FILL_AND_STROKE);
        closeFill.setColor(getResources().getColor(R.color.background_blue_faint));
        closeFill.setStrokeWidth(0);
        
        Paint move = new Paint();
        move.setAntiAlias(true);
        move.setStyle(Paint.Style.FILL);
        move.setColor(getResources().getColor(R.color.background_white_faint));
        
        mDotView.setCustomPaints(dotStroke, dotStrokeBig, dotFill, dotFillBig, null, closeFill, null, move);
	}
	
	/**
	 * Decodes the step's example image at up to the large-icon pixel count. An IOException is
	 * printed and an OutOfMemoryError is reported to MemoryManager. In both cases b stays null and
	 * neither the image nor the label text is changed.
	 */
	private void setupTopLabel(String assetPath, String txtLabel) 
	{
		// Load picture
		Bitmap b = null;
		try {
			b = BitmapUtils.decode(assetPath, Bitmap.Config.RGB_565, false, MemoryManager.getPixelCountForLargeIcon());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			MemoryManager.onOutOfMemoryDetected(true);
		}
		
		Log.d(TAG, "bitmap null? "+b);
		if (b!=null) {
			
			// The layout should be properly configured to this image
			mImageLabel.getLayoutParams().height = (int) 
					(mImageLabel.getLayoutParams().width * ((double) b.getHeight()) / b.getWidth());
			mImageLabel.setImageBitmap(b);
			mTextLabel.setText(txtLabel);
		}
	}
	
	/**
	 * Binds data and starts the adjustment. Going to IDLE first, while the old reference is still
	 * set, saves any open step into the previous photo's data.
	 */
	public void show(ModelData data) 
	{		
		// Save and leave a step still open on the previous photo
		goToStep(EStep.IDLE);
		mModelDataRef =  new WeakReference<ModelData>(data); 

		Bitmap b = data.getBitmap();
		
		CropDrawable dr = new CropDrawable(b);
		mModelView.setDrawable(dr);
		
		// So that we don't have to do conversions back and forth, just use actual image size
		int width = b.getWidth();
		int height = b.getHeight();
		mDotView.setContentSize(width, height);
		mCircleView.setContentSize(width, height);
		
		// Show this view
		if (data.isWorkingBitmapReady()) {
			// Show slider
			if (mStackMenu) {
				mSecondaryMenuContainer.setVisibility(View.VISIBLE);
			}
			mBrightnessSlider.setProgressPercent(data.getBrightness()-BRIGHTNESS_OFFSET);
			mContrastSlider.setProgressPercent(data.getContrast()-CONTRAST_OFFSET);
			mBrightnessSlider.setVisibility(View.VISIBLE);
			mContrastSlider.setVisibility(View.VISIBLE);
			
		} else {
			// Hide slider
			if (mStackMenu) {
				mSecondaryMenuContainer.setVisibility(View.GONE);
			}
			mBrightnessSlider.setVisibility(View.GONE);
			mContrastSlider.setVisibility(View.GONE);
		}
		
		setVisibility(View.VISIBLE);
		
		// View should already be reset
		mModelView.fitContents();
		goToStep(EStep.LEFT_EYE);
	}
	
	
	//////////////////////////////////////////////////////////
	// The dot view delegate method. I Use this delegate to keep
	// correcting the curve to show the result 
	public boolean curveUpdated(DotView view, int curveIdx, Curve curve, Path curvePath) 
	{
		// I want to perform a curve implementation that works for eyes
		boolean performDelete = false;
		
		switch (mCurrentStep) {
		
		case LEFT_EYE:
		case RIGHT_EYE: 
			curve.xAvgControls();
			performDelete = true;
			break;
			
		case LEFT_IRIS:
		case RIGHT_IRIS:
			break;
			
		default:
			break;
		}
		
		return performDelete;
	}
}
