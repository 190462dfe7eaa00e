/*
 * Builds a two-level horizontal picker: a main scrolling row of category buttons, where a category
 * given option images also gets its own row of eye-color thumbnails inside a shared secondary
 * container beside a back button. Tapping such a category copies its image into a floating slide
 * view and moves it toward the first option while the main row fades out, then fades the secondary
 * row in. The back button or onBackPressed returns through goToState(MAIN). Choices are reported
 * to a Delegate. Saved custom images in the save directory form a menu that loadCustomContacts
 * rebuilds at CUSTOM_MENU_INDEX.
 */
package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.eyecolor.NewPhotoManager;
import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.utils.FlurryTracking;
import com.selverel.eyecolor.utils.LayoutSizes;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.eyecolor.widgets.EyeBitmapView.EyeBitmapInfo;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.utils.FontUtils;
import com.selverel.libs.widget.LabelledImageButton;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class EyeScrollView extends FrameLayout
{
	static final String TAG = EyeScrollView.class.getSimpleName();
	static final String SAVE_DIRECTORY = "custom_contacts";
	static final String SAVE_FILE_KEYWORD = "contact";
	static final String CUSTOM_MENU_NAME = "CUSTOM";
	static final int FADE_DURATION = 250;
	static final int MIN_SLIDE_DURATION = 500;
	static final int EXTRA_SLIDE_DURATION = 700;
	public enum State { MAIN, OPTION };
	
	/**
	 * Starts null, so the first goToState(MAIN) call still runs the fade animations instead of
	 * returning early.
	 */
	State mCurState;
	AlphaAnimation mMainFadeIn, mMainFadeOut;
	AlphaAnimation mSecondaryFadeIn, mSecondaryFadeOut;
	
	ImageButton mSlideView;
	RelativeLayout mSecondaryContainer;
	HorizontalScrollView mMainScroll;
	LinearLayout mMainScrollContent;
	LabelledImageButton mBackButton;
	/**
	 * Incremented on every addOption call and returned as that option's id. It is also set as the
	 * tag of its secondary row, so loadCustomContacts can find the row again by id.
	 */
	int mAddCounter;
	
	Delegate delegate;
	
	/**
	 * -1 means no custom menu is in the main row; otherwise it holds the id addOption returned for
	 * that menu.
	 */
	int mCustomContactMenuId = -1;
	/**
	 * Set when the first custom thumbnail is deleted, because the category button shows that file;
	 * the menu is rebuilt on the next return to MAIN.
	 */
	boolean mReloadCustomOptions = false;
	/**
	 * Slot in the main row kept for the custom menu; while it exists, addOption pushes other
	 * inserts aimed at this slot one place later.
	 */
	static final int CUSTOM_MENU_INDEX = 1;
	
	public EyeScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	/**
	 * Inflates the layout into this frame and wires the back button. It then adds the hidden slide
	 * view last, so it draws above the inflated views. Each fade listener changes visibility at
	 * the start or end, so a view is shown while it fades in and hidden once it has faded out.
	 */
	private void init()
	{
		// initialize in xml layout
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.eye_scroll_view, this);
		
		mMainScroll = (HorizontalScrollView)findViewById(R.id.hsv_main);
		mMainScrollContent = (LinearLayout)findViewById(R.id.container_main);
		mSecondaryContainer = (RelativeLayout)findViewById(R.id.container_secondary);
		mBackButton = (LabelledImageButton)findViewById(R.id.btn_back);
		
		// size the back button
		mBackButton.getLayoutParams().width = LayoutSizes.eyeThumbSize;
		mBackButton.setImagePadding(LayoutSizes.eyeThumbPadding * 2, LayoutSizes.eyeThumbPadding * 4, LayoutSizes.eyeThumbPadding * 2, LayoutSizes.eyeThumbPadding);
		mBackButton.setImage("asset://Layout/buttonBackWhite.png", MemoryManager.getPixelCountForMediumIcon(), getResources().getColor(R.color.highlight_blue));
		mBackButton.setText(getResources().getString(R.string.menu_back), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mBackButton.setTextColors(getResources().getColor(R.color.text_white), getResources().getColor(R.color.highlight_blue));
		mBackButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goToState(State.MAIN);
			}
		});
		
		// need to program the animation sliding view
		mSlideView = new ImageButton(getContext());
		mSlideView.setLayoutParams(new FrameLayout.LayoutParams(LayoutSizes.eyeThumbSize, LayoutSizes.eyeThumbSize));
		mSlideView.setPadding(LayoutSizes.eyeThumbPadding, LayoutSizes.eyeThumbPadding, LayoutSizes.eyeThumbPadding, LayoutSizes.eyeThumbPadding);
		mSlideView.setBackgroundColor(Color.TRANSPARENT);
		mSlideView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The slide view is only a moving copy of a tapped button and must not take touches.
		mSlideView.setClickable(false);
		mSlideView.setVisibility(View.INVISIBLE);
		addView(mSlideView);
		
		mAddCounter = 0;
		mCustomContactMenuId = -1;
		mReloadCustomOptions = false;
		
		mMainFadeIn = new AlphaAnimation(0.0f, 1.0f) ;
		mMainFadeIn.setDuration(FADE_DURATION);
		mMainFadeIn.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{
				mMainScroll.setVisibility(View.VISIBLE);
			}
			
			@Override public void onAnimationRepeat(Animation arg0) { }
			@Override public void onAnimationEnd(Animation arg0) { }
		});
		
		mMainFadeOut = new AlphaAnimation(1.0f, 0.0f);
		mMainFadeOut.setDuration(FADE_DURATION);
		mMainFadeOut.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				mMainScroll.setVisibility(View.INVISIBLE);
			}
		});
		
		mSecondaryFadeIn = new AlphaAnimation(0.0f, 1.0f) ;
		mSecondaryFadeIn.setDuration(FADE_DURATION);
		mSecondaryFadeIn.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mSecondaryContainer.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The real thumbnails are visible by now, so the copy is hidden and its drawable
				// is dropped.
				mSlideView.setVisibility(View.GONE);	
				mSlideView.setImageDrawable(null);
			}
		});
		
		mSecondaryFadeOut = new AlphaAnimation(1.0f, 0.0f);
		mSecondaryFadeOut.setDuration(FADE_DURATION);
		mSecondaryFadeOut.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				mSecondaryContainer.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public void setDelegate(Delegate del)
	{
		delegate = del;
	}
	
	public int addOption(String mainLabel, String mainImageFile,
						boolean isLocked, boolean addDelete, boolean addOverlay,
						EyeImageButton.OnClickListener clickListener, OnClickListener deleteListener,
						String[] optionLabels, String[] optionImageFiles)
	{
		// Using the current child count as the index appends at the end of the main row.
		return addOption(mMainScrollContent.getChildCount(), mainLabel, mainImageFile, isLocked, addDelete, addOverlay,
				clickListener, deleteListener, optionLabels, optionImageFiles);
	}
	
	
	/**
	 * Adds a category button at index, labelled if mainLabel is non-empty, and returns its id from
	 * mAddCounter. If option images are given, it also builds a hidden secondary row; with no
	 * clickListener, tapping the category then slides to that row.
	 */
	public int addOption(int index, final String mainLabel, String mainImageFile,
								boolean isLocked, boolean addDelete, boolean addOverlay,
								EyeImageButton.OnClickListener clickListener, OnClickListener deleteListener,
								String[] optionLabels, String[] optionImageFiles)
	{
		mAddCounter++;
		
		// skip the custom menu index
		if (mCustomContactMenuId >= 0 && index == CUSTOM_MENU_INDEX)
			index++;
		
		// With no option images, no secondary row is built and the main button keeps the given
		// clickListener, which may be null.
		if (optionImageFiles != null && optionImageFiles.length != 0)
		{
			RelativeLayout.LayoutParams hsvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			hsvParams.addRule(RelativeLayout.RIGHT_OF, R.id.btn_back);
			final HorizontalScrollView hsv = new HorizontalScrollView(getContext());
			hsv.setLayoutParams(hsvParams);
			hsv.setTag(mAddCounter);
			
			LinearLayout container = new LinearLayout(getContext());
			container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			
			final int numOptions = optionImageFiles.length;
			boolean addLabel = (optionLabels != null);
			if (addLabel && optionLabels.length != numOptions)
				throw new RuntimeException("Number of labels " + optionLabels.length + " should equal " + numOptions);
			
			EyeImageButton firstOption = null;
			for (int i = 0; i < numOptions; ++i)
			{
				final EyeImageButton option = getEyeButton(optionImageFiles[i], LayoutSizes.eyeThumbSize, LayoutSizes.eyeThumbSize,
															LayoutSizes.eyeThumbPadding, isLocked, addDelete, addOverlay,
															new EyeImageButton.OnClickListener()
				{
					@Override
					public void onClick(EyeImageButton caller, View viewClicked, boolean locked)
					{
						// A locked option reports only the lock. Otherwise the EyeBitmapInfo tag
						// set by getEyeButton supplies the path and overlay flag for the delegate
						// and for tracking under the category label.
						if (delegate == null)
							return;
						
						if (locked)
						{
							// don't animate
							delegate.onLockedEyeColorSelected(EyeScrollView.this);
						}
						else
						{
							EyeBitmapInfo info = (EyeBitmapInfo)caller.getTag();
							delegate.onEyeColorSelected(EyeScrollView.this, info.bmpPath, info.addOverlay);
							FlurryTracking.eyeColorSelected(mainLabel, FilePaths.getBaseName(info.bmpPath));
						}
					}
				}, deleteListener);
				
				if (addLabel)
				{
					LinearLayout linear = new LinearLayout(getContext());
					linear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
					linear.setOrientation(LinearLayout.VERTICAL);
					
					TextView label = getTextLabel(optionLabels[i], LayoutSizes.eyeThumbSize, LayoutSizes.eyeLabelHeight, 0);
					linear.addView(label);
					linear.addView(option);
					
					container.addView(linear);
				}
				else
				{
					container.addView(option);
				}
				
				if (i == 0)
					firstOption = option;
			}
			hsv.addView(container);
			ReloadableBitmapDrawable.makeScrollReloadable(container, true);
			
			mSecondaryContainer.addView(hsv);
			// Kept hidden until its category is tapped; the rows of all categories share
			// mSecondaryContainer.
			hsv.setVisibility(View.INVISIBLE);
			
			final EyeImageButton finalFirstOption = firstOption;
			// The slide behaviour is installed only when the caller gave no listener. A supplied
			// listener replaces it, and this row is then never shown by this method.
			if (clickListener == null)
			{
				clickListener = new EyeImageButton.OnClickListener()
				{
					@Override
					public void onClick(EyeImageButton caller, View viewClicked, boolean locked)
					{
						ImageButton image = (ImageButton)viewClicked;
						final EyeImageButton button = caller;
						
						// make all the other hsv invisible
						int N = mSecondaryContainer.getChildCount();
						// Starts at 1, leaving child 0 as it is, and hides every other child so
						// only this category's row shows.
						for (int i = 1; i < N; ++i)
							mSecondaryContainer.getChildAt(i).setVisibility(View.GONE);
						
						hsv.setVisibility(View.VISIBLE);
						hsv.scrollTo(0, 0);
						
						// copy the image to slide view
						LayerDrawable layer = (LayerDrawable)image.getDrawable();
						int numLayer = layer.getNumberOfLayers();
						Drawable[] drs = new Drawable[numLayer];
						for (int i = 0; i < numLayer; ++i)
						{
							drs[i] = new ReloadableBitmapDrawable((ReloadableBitmapDrawable)layer.getDrawable(i));
						}
						mSlideView.setImageDrawable(new LayerDrawable(drs));
						
						// positions for slide
						ViewGroup parent = (ViewGroup)button.getParent();
						// The slide view sits at the frame's origin, so translation deltas are
						// plain positions: the button's offset in its parent plus the parent's
						// left, less the main row's scroll. The target is the first option's
						// offset inside its row.
						float fromXDelta = button.getLeft() + parent.getLeft() - mMainScroll.getScrollX();
						float fromYDelta = button.getTop() + parent.getTop() - mMainScroll.getScrollY();
						float toXDelta = finalFirstOption.getLeft() + hsv.getLeft();
						float toYDelta = finalFirstOption.getTop() + hsv.getTop();
						
						// duration varies with distance
						double distance = Math.max(Math.abs(fromXDelta - toXDelta), Math.abs(fromYDelta - toYDelta));
						double pDistance = distance / DeviceInfo.getScreenWidth();
						long duration = MIN_SLIDE_DURATION + (int)(pDistance * EXTRA_SLIDE_DURATION);
						
						TranslateAnimation slideLeft = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
						slideLeft.setInterpolator(new AnticipateOvershootInterpolator());
						slideLeft.setDuration(duration);
						// Keeps the copy at the target after the slide until the secondary fade-in
						// ends and hides it.
						slideLeft.setFillAfter(true);
						slideLeft.setAnimationListener(new AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								mSlideView.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) { }

							@Override
							public void onAnimationEnd(Animation animation)
							{
								// Chains the steps: the options fade in only once the slide has
								// finished.
								mSecondaryContainer.startAnimation(mSecondaryFadeIn);
							}
						});
						
						// goToState(OPTION) only records the state; the animations for this change
						// are started here.
						goToState(State.OPTION);
						mSlideView.startAnimation(slideLeft);
						mMainScroll.startAnimation(mMainFadeOut);
						FlurryTracking.eyeColorSelected("category", mainLabel);
					}
				};
			}
		}
		
		// make the main button
		EyeImageButton mainButton = getEyeButton(mainImageFile, LayoutSizes.eyeThumbSize, LayoutSizes.eyeThumbSize,
												LayoutSizes.eyeThumbPadding, false, false, addOverlay, clickListener, null);
		
		if (mainLabel == null || mainLabel.length() == 0)
		{
			// add only the button
			mMainScrollContent.addView(mainButton, index);
		}
		else
		{
			LinearLayout linear = new LinearLayout(getContext());
			linear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			linear.setOrientation(LinearLayout.VERTICAL);
			
			TextView label = getTextLabel(mainLabel, LayoutSizes.eyeThumbSize, LayoutSizes.eyeLabelHeight, 0);
			linear.addView(label);
			linear.addView(mainButton);
			
			mMainScrollContent.addView(linear, index);
		}
		
		ReloadableBitmapDrawable.makeScrollReloadable(mMainScrollContent, true);
		return mAddCounter;
	}
	
	public boolean deleteCustomContact(String filePath)
	{
		if (filePath == null || filePath.length() == 0)
			return false;
		
		if (filePath.startsWith("asset://"))
			return false;
		
		if (filePath.startsWith("file://"))
			filePath = filePath.substring("file://".length());
		
		boolean ret = false;
		File file = new File(filePath);
		if (file.exists() && file.isFile())
			ret = file.delete();
		
		return ret;
	}
	
	/**
	 * Removes any existing custom menu, both its main-row button and the secondary row whose tag
	 * matches the id. It then scans the save directory and sorts the numeric suffixes found in the
	 * file names. Finally it adds the menu back at CUSTOM_MENU_INDEX with one option per file. An
	 * empty or unreadable directory leaves no custom menu.
	 */
	public void loadCustomContacts()
	{
		mReloadCustomOptions = false;
		
		// remove old custom menu
		if (mCustomContactMenuId >= 0)
		{
			// Assumes the custom menu is still the child at CUSTOM_MENU_INDEX, which holds only
			// while no other call has removed or inserted views in front of it.
			mMainScrollContent.removeViewAt(CUSTOM_MENU_INDEX);
			int N = mSecondaryContainer.getChildCount();
			for (int i = 0; i < N; ++i)
			{
				Object tagObj = mSecondaryContainer.getChildAt(i).getTag();
				if (tagObj != null)
				{
					// Tags are the Integer ids from addOption, read back through toString;
					// children without a tag are skipped.
					int id = Integer.parseInt(tagObj.toString());
					if (mCustomContactMenuId == id)
					{
						mSecondaryContainer.removeViewAt(i);
						break;
					}
				}
			}
		}
		// Reset before calling addOption, so its skip rule does not fire and the new menu lands
		// exactly at CUSTOM_MENU_INDEX.
		mCustomContactMenuId = -1;
		
		File defaultDir = FilePaths.getDefaultSaveDirectory();
		File saveDir = new File(defaultDir, EyeScrollView.SAVE_DIRECTORY);
		if (!saveDir.exists())
			saveDir.mkdir();
		
		File[] files = saveDir.listFiles();
		if (files == null || files.length == 0)
			return;
		
		ArrayList<Integer> numberListArray = new ArrayList<Integer>();
		for (File file : files)
		{
			// extract the index from the filename
			String filenameNoExt = FilePaths.removeExtension(file.getName());
			int start = filenameNoExt.lastIndexOf("_");
			int end = filenameNoExt.length();
			if (start >= 0 && end >= 0)
			{
				// Example: "contact_12.png" becomes "contact_12", and the text after the last
				// underscore, "12", is parsed.
				String numStr = filenameNoExt.substring(start + 1, end);
				if (numStr != null && numStr.length() > 0)
					numberListArray.add(Integer.parseInt(numStr));
			}
		}
		
		int N = numberListArray.size();
		int[] numberArray = new int[N];
		for (int i = 0; i < N; ++i)
			numberArray[i] = numberListArray.get(i);
		
		Log.d(TAG, "num items " + N);
		Arrays.sort(numberArray);

		String[] filenames = new String[N];
		for (int i = 0; i < N; ++i)
		{
			// Paths are rebuilt from the sorted numbers as contact_N.png, so the order follows the
			// number, not the directory listing; the first entry becomes the category image.
			filenames[i] = "file://" + saveDir.getAbsolutePath() + "/" + SAVE_FILE_KEYWORD + "_" + numberArray[i] + ".png";
			Log.d(TAG, filenames[i]);
		}
		
		// add this back
		mCustomContactMenuId = addOption(CUSTOM_MENU_INDEX, CUSTOM_MENU_NAME, filenames[0], false, true, true, null, new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// The clicked view's parent is the EyeImageButton, and that button's parent is the
				// row that holds the options.
				EyeImageButton button = (EyeImageButton)v.getParent();
				LinearLayout parent = (LinearLayout)button.getParent();
				
				EyeBitmapInfo info = (EyeBitmapInfo)button.getTag();
				if (info != null)
				{
					if (deleteCustomContact(info.bmpPath))
					{
						// if this is the first item, then need to redraw the original thumbnail
						int index = parent.indexOfChild(button);
						// Deleting the first option makes the category thumbnail stale, so a
						// rebuild is flagged for the next return to MAIN.
						if (index == 0)
							mReloadCustomOptions = true;
						
						parent.removeView(button);
						if (delegate != null)
							delegate.onCustomEyeColorDeleted(EyeScrollView.this, info.bmpPath);
					}
					
					// go back to the main menu if there are no items left
					if (parent.getChildCount() == 0)
						goToState(State.MAIN);
				}
			}
		}, null, filenames);
	}
	
	public void removeOptionAt(int index)
	{
		// Removes only the main-row child; any secondary row built for it stays in
		// mSecondaryContainer.
		mMainScrollContent.removeViewAt(index);
	}

	public String saveCustomContacts(Bitmap bmp)
	{
		File defaultDir = FilePaths.getDefaultSaveDirectory();
		File saveDir = new File(defaultDir, EyeScrollView.SAVE_DIRECTORY);
		if (!saveDir.exists())
			saveDir.mkdir();
		
		String bmpFilename = FilePaths.getNextAvailableFilename(saveDir, SAVE_FILE_KEYWORD) + ".png";
		File bmpFile = new File(saveDir, bmpFilename);
		
		boolean success = NewPhotoManager.saveBitmap(bmp, bmpFile);
		if (!success)
		{
			bmpFile.delete();
			return null;
		}
		
		return bmpFile.getAbsolutePath();
	}
	
	/**
	 * Does nothing when already in the requested state. Only MAIN starts animations, after any
	 * pending custom-menu rebuild. OPTION just records the state.
	 */
	public void goToState(State state)
	{
		if (mCurState == state)
			return;
		
		switch (state)
		{
		case MAIN:
			if (mReloadCustomOptions)
			{
				this.loadCustomContacts();
				mReloadCustomOptions = false;
			}
			mMainScroll.startAnimation(mMainFadeIn);
			mSecondaryContainer.startAnimation(mSecondaryFadeOut);
			break;
		default:
			break;
		}

		mCurState = state;
	}
	
	
	/**
	 * Returns true when it consumed the back press by leaving the option row, false when already
	 * on the main row.
	 */
	public boolean onBackPressed()
	{
		if (mCurState == State.OPTION)
		{
			goToState(State.MAIN);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Builds a fixed-size, centred thumbnail button with a gray pressed tint. It attaches an
	 * EyeBitmapInfo tag that the option click and delete listeners read, and adds delete and lock
	 * overlays only when asked.
	 */
	private EyeImageButton getEyeButton(String imageFile, int w, int h, int pad,
										boolean isLocked, boolean addDelete, boolean addOverlay,
										EyeImageButton.OnClickListener clickListener, OnClickListener deleteListener)
	{
		EyeImageButton button = new EyeImageButton(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		params.gravity = Gravity.CENTER;
		button.setLayoutParams(params);
		button.setPadding(pad, pad, pad, pad);
		
		ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(imageFile);
		dr.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();
		dr.setHasState(true);
		dr.getPressPaint().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.highlight_gray), PorterDuff.Mode.SRC_ATOP));
		button.setImage(dr, addOverlay, clickListener);
		
		EyeBitmapView.EyeBitmapInfo info = new EyeBitmapView.EyeBitmapInfo(imageFile, null, addOverlay);
		button.setTag(info);
		
		if (addDelete)
			button.addDelete(deleteListener);
		
		if (isLocked)
			button.addLock();
		
		return button;
	}
	
	private TextView getTextLabel(String text, int w, int h, int pad)
	{
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		tv.setPadding(pad, pad, pad, pad);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setTextColor(getResources().getColor(R.color.text_white));
		tv.setTypeface(FontUtils.getRobotoBlackTypeFace());
		tv.setGravity(Gravity.CENTER);
		
		// Text is sized in pixels at half the label height; a 40 px tall label gets 20 px text.
		float textSize = 0.5f * h;
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setText(text);
		
		return tv;
	}
	
	
	/**
	 * Receives selections and deletions; every call site checks for a null delegate first.
	 */
	public interface Delegate
	{
		public void onEyeColorSelected(EyeScrollView caller, String maskPath, boolean addOverlay);
		public void onCustomEyeColorDeleted(EyeScrollView caller, String maskPath);
		public void onLockedEyeColorSelected(EyeScrollView caller);
	}
}
