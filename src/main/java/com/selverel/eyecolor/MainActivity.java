/*
 * Runs the eye-editing screen: it loads a photo into a model, places chosen eye images over it,
 * and lets the user adjust, compare, save and share the result. onCreate shows a logo or loading
 * screen, and after its first draw init() inflates the layout and builds every component. The
 * activity is registered as the delegate of each component, so callbacks such as photo chosen,
 * face points found, adjustment done and eye style picked all come back here and act on the shared
 * mCurrentModel and mEyeView. onSaveInstanceState writes progress to an app-private folder, and a
 * recreated activity reloads it if it is under a day old. Activity results that arrive before
 * init() has finished are held and replayed at its end. The MAIN and FINALIZE states swap the
 * menus, the eye containers and the ad containers.
 */
package com.selverel.eyecolor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.data.ModelData;
import com.selverel.eyecolor.utils.DialogOptions;
import com.selverel.eyecolor.utils.FlurryTracking;
import com.selverel.eyecolor.utils.LayoutSizes;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.eyecolor.widgets.EyeBitmapView;
import com.selverel.eyecolor.widgets.EyeImageButton;
import com.selverel.eyecolor.widgets.EyeScrollView;
import com.selverel.eyecolor.widgets.EyeView;
import com.selverel.eyecolor.widgets.FaceDetectView;
import com.selverel.eyecolor.widgets.LoadingLayout;
import com.selverel.eyecolor.widgets.adjustview.AdjustView;
import com.selverel.eyecolor.widgets.studio.EyeDesignStudio;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.ads.AdmobBannerAd;
import com.selverel.libs.ads.AdmobInterstitialAd;
import com.selverel.libs.ads.AdmobUtils;
import com.selverel.libs.ads.ChartBoostUtils;
import com.selverel.libs.data.PListParser;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.modipage.ModiPage;
import com.selverel.libs.modipage.ModiPageConfig;
import com.selverel.libs.modipage.SmartDrawerLayout;
import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.social.ImageSharer;
import com.selverel.libs.utils.AppRater;
import com.selverel.libs.widget.LabelledImageButton;
import com.selverel.libs.widget.PremiumPopup;
import com.selverel.libs.widget.logoview.IOLogoView;
import com.selverel.utils.AppKeys;
import com.selverel.utils.CustomAmazonAds;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.Flurry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Node;

/**
 * Implements each child component's delegate interface, so all their callbacks are routed through
 * this activity to the shared model and views.
 */
public class MainActivity extends SignalActivity implements
		AdjustView.Delegate,
		ImageSharer.Delegate,
		EyeDesignStudio.Delegate,
		EyeScrollView.Delegate,
		EyeView.Delegate,
		FaceDetectView.Delegate,
		ModiPage.Delegate,
		NewPhotoManager.Delegate {
	/**
	 * Holds one activity result that arrived before init() ran. Each early call replaces it, so
	 * only the latest is kept, and init() replays it only when resultCode is RESULT_OK.
	 */
	static class ActivityResultBackup {
		int requestCode;
		int resultCode;
		Intent data;
	}
	/**
	 * The two menu layouts; goToState keeps mCurState matching the visible containers, and
	 * onBackPressed uses it to leave FINALIZE.
	 */
	enum State { 
		MAIN, 
		FINALIZE,
	}
	
	/**
	 * Age limit in days for saved progress. onCreate multiplies it by DAY_IN_MILLIS, so 1 means
	 * progress older than 86,400,000 ms is ignored.
	 */
	static final int PROGRESS_CACHE_DURATION = 1;
	/**
	 * Subfolder of the app's private files directory that holds both the model progress files and
	 * the eye view progress files.
	 */
	static final String PROGRESS_DIRECTORY = "user_progress";
	static final String INSTANCE_STATE_PROGRESS_SAVED = "progress_saved";
	static final String INSTANCE_STATE_PROGRESS_TIMESTAMP = "progress_timestamp";
	/**
	 * Bundle key recording which photo request was in flight at save time, stored as one of the
	 * GETTING_PHOTO_ values below.
	 */
	static final String INSTANCE_STATE_GETTING_PHOTO = "getting_photo";
	/**
	 * NONE is -1, so the greater-than test in onCreate treats NEW (0) and STUDIO (1) alike as
	 * pending requests.
	 */
	static final int GETTING_PHOTO_NONE = -1;
	static final int GETTING_PHOTO_NEW = 0;
	static final int GETTING_PHOTO_STUDIO = 1;

	private static final String TAG = "MainActivity";
	/**
	 * False until init() has built every view. onActivityResult, onBackPressed and
	 * onSaveInstanceState check it because the view fields are still null before then.
	 */
	boolean mActivityReady;
	JNIHelper mJNIHelper;
	Flurry mFlurry;
	
	AdjustView mAdjustView;
	FaceDetectView mFaceDetectView;
	NewPhotoManager mNewPhotoManager;
	
	IOLogoView mLogoView;
	LoadingLayout mLoadingView;
	SmartDrawerLayout mModiPageDrawer;
	ImageSharer mImageSharer;
	EyeDesignStudio mEyeDesignStudio;
	EyeView mEyeView;
	EyeScrollView mEyeScrollView;
	PremiumPopup mPremiumPopup;
	
	LinearLayout mMainMenuContainer;
	LinearLayout mFinalizeMenuContainer;
	LinearLayout mEyeSelectedContainer;
	
	FrameLayout mAdmobContainerMain;
	FrameLayout mAdmobContainerFinalize;
	AdmobBannerAd mAdmobBannerMain;
	AdmobBannerAd mAdmobBannerFinalize;
	ArrayList<String> mChartBoostLocations;
	AdmobInterstitialAd mAdmobInterstitial;
	AppRater mAppRater;
	
	/**
	 * Stays null until goToState first runs.
	 */
	State mCurState;
	
	/**
	 * Model of the photo being edited. It is replaced by a new ModelData on each photo selection
	 * or progress load, and the eye view and adjust view work on it.
	 */
	ModelData mCurrentModel;
	/**
	 * Set in onCreate when recent enough saved progress exists; loadProgress clears it, so the
	 * load is tried at most once.
	 */
	boolean mLoadProgress;
	int mGettingPhotoState;
	/**
	 * Non-null only between an early onActivityResult and the end of init().
	 */
	ActivityResultBackup mActivityResultBackup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps results that arrive during startup buffered instead of dispatched to views that do
		// not exist yet.
		mActivityReady = false;

		// this method sets up any app-specific stuff before the logo screen shows
		doBeforeLogoScreen();
		
		// Fresh launch: counted for the rating reminder, and started with no pending request and
		// no progress to load.
		if (savedInstanceState == null) {
			mAppRater.appLaunched();
			
			mGettingPhotoState = GETTING_PHOTO_NONE;
			mLoadProgress = false;
		} else {
			mGettingPhotoState = savedInstanceState.getInt(INSTANCE_STATE_GETTING_PHOTO, GETTING_PHOTO_NONE);
			
			if (savedInstanceState.getBoolean(INSTANCE_STATE_PROGRESS_SAVED, false)) {
				long curTime = System.currentTimeMillis();
				// A missing timestamp reads as -1, which makes the difference roughly the current
				// time in ms, far more than a day, so the progress is ignored.
				long saveTime = savedInstanceState.getLong(INSTANCE_STATE_PROGRESS_TIMESTAMP, -1);

				// saved progress is only reused within PROGRESS_CACHE_DURATION days
				if (curTime - saveTime < DateUtils.DAY_IN_MILLIS * PROGRESS_CACHE_DURATION) {
					// For example, state saved three hours earlier gives 10,800,000 ms, which is
					// below 86,400,000, so init() will load the progress.
					mLoadProgress = true;
				}
			}
		}
		
		// Attaches the logo over the content root before any layout exists; init() calls
		// setContentView later.
		mLogoView = new IOLogoView(this, (View)findViewById(android.R.id.content));
		
		// A pending photo request or a pending progress load shows the loading look instead of the
		// logo.
		if (mGettingPhotoState > GETTING_PHOTO_NONE || mLoadProgress) {
			mLogoView.showDefaultLoading();	
		} else {
			mLogoView.showDefaultLogo();
		}
		
		mLogoView.delegate = new IOLogoView.Delegate() {
			@Override
			public void onFirstDraw(IOLogoView ioLogo) {
				// The 50 ms delay lets the logo paint once before init() runs its setup on the UI
				// thread. The logo is forced to the front first so the newly inflated layout
				// cannot cover it, and doneIniting is called only after init() returns.
				mLogoView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mLogoView.forceFront();
						
						mLogoView.bringToFront();
						
						init();
						
						mLogoView.doneIniting();
					}
				}, 50);
			}
			
			@Override
			public void onFadeOutStart(IOLogoView ioLogo) {
				// Banners refresh as the logo starts fading. The null checks are needed because
				// setupAdmob creates the banners only when not premium.
				if (mAdmobBannerMain != null && !isPremium()) {
					mAdmobBannerMain.refreshAd();
				}

				if (mAdmobBannerFinalize != null && !isPremium()) {
					mAdmobBannerFinalize.refreshAd();
				}
			}
			
			@Override
			public void onFadeOutDone(IOLogoView ioLogo) {
			}
		};
	}

	/**
	 * Builds every component and then chooses the starting content: a buffered result is replayed,
	 * or saved progress is loaded, or the default model is started.
	 */
	void init() {
		// Computed first because most of the setup methods below read LayoutSizes fields.
		LayoutSizes.calculateSizes();
		
		// Every setup method after this looks up its view by id, so all of them must follow this
		// call.
		setContentView(R.layout.activity_main);
		
		setupAdmob();
		
		mImageSharer = new ImageSharer(getAppName(), this, this);
		
		setupPremiumButton();
		
		setupPremiumPopup();
		
		setupAdjustView();
		
		setupFaceDetectView();
		
		setupNewPhotoManager();
		
		setupEyeView();
		
		setupEyeDesignStudio();

		setupLoadingView();

		setupModiPage();

		setupMainMenu();
		
		setupFinalizeMenu();
		
		setupEyeScrollView();

		setupEyeSelectedContainer();
		
		// Set only after every setup call, because the replay and the progress load below reach
		// goToState and disableCompare, which index into the menu containers.
		mActivityReady = true;
		
		onActivityReady();
		
		// A new-photo result is re-sent directly, without loading progress or the default model
		// first. A studio result loads progress first and shows the studio, so the studio is open
		// when the result reaches it.
		if (mActivityResultBackup != null && mActivityResultBackup.resultCode == RESULT_OK) {
			Log.d(TAG, "Found cached onActivityResult");
			
			if (mGettingPhotoState == GETTING_PHOTO_NEW) {
				Log.d(TAG, "Re-run onActivityResult for new photo");
				onActivityResult(mActivityResultBackup.requestCode, mActivityResultBackup.resultCode, mActivityResultBackup.data);
			} else {
				tryLoadingProgress();
				
				if (mGettingPhotoState == GETTING_PHOTO_STUDIO) {
					Log.d(TAG, "Re-run onActivityResult for eye design studio");
					mEyeDesignStudio.show();
					onActivityResult(mActivityResultBackup.requestCode, mActivityResultBackup.resultCode, mActivityResultBackup.data);
				}
			}
		} else {
			// With no usable buffered result, the screen falls back to saved progress or the
			// default model.
			tryLoadingProgress();
		}
		
		// Cleared on every path, so a buffered result is replayed at most once.
		mActivityResultBackup = null;
	}
	
	/**
	 * Offers which eyes edits apply to. Item indexes 0 to 2 map to BOTH, LEFT and RIGHT; any other
	 * index, here the cancel item, changes nothing but is still tracked.
	 */
	void askMode() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_mode_title);
		
		String[] items = {
			getResources().getString(R.string.dialog_mode_both),
			getResources().getString(R.string.dialog_mode_left),
			getResources().getString(R.string.dialog_mode_right),
			getResources().getString(R.string.dialog_cancel),
		};
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String whichStr = "";
				
				if (which == 0) {
					mEyeView.setMode(EyeBitmapView.Mode.BOTH);
					whichStr = "both";
				} else if (which == 1) {
					mEyeView.setMode(EyeBitmapView.Mode.LEFT);
					whichStr = "left";
				} else if (which == 2) {
					mEyeView.setMode(EyeBitmapView.Mode.RIGHT);
					whichStr = "right";
				} else {
					whichStr = "cancel";
				}
				
				FlurryTracking.eyeModeSelected(whichStr);
			}
		});
		
		builder.show();
	}
	
	/**
	 * The answer sets the model's save flag, which onAdjustmentComplete reads to decide whether to
	 * write the photo and its data.
	 */
	void askSaveNewModel() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_savephoto_title)
		.setMessage(R.string.dialog_savephoto_message)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mCurrentModel.setSaveData(true);
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mCurrentModel.setSaveData(false);
			}
		}).show();
	}
	/**
	 * Builds the option list at runtime, because one configured app store gets no
	 * DialogOptions.facebook() entry. Clicks are matched by label rather than by index, since the
	 * email option's position shifts between the two lists.
	 */
	void askShare() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ArrayList<String> items;
		if (AppKeys.getShared().appStore == AppKeys.AppStore.Samsung) {
			items = new ArrayList<String>();
		} else {
			items = new ArrayList<String>() {{
				add(DialogOptions.facebook());
			}};
		}
		
		items.add(DialogOptions.email());
		items.add(DialogOptions.other());
		items.add(DialogOptions.cancel());
		// Kept final so the click listener can look up the clicked position in it.
		final String[] itemsArr = items.toArray(new String[items.size()]);
		
		builder
		.setTitle(R.string.dialog_share_title)
		.setItems(itemsArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String whichStr = itemsArr[which];
				
				if (whichStr.equals(DialogOptions.facebook())) {
					mImageSharer.facebook();
				} else if (whichStr.equals(DialogOptions.email())) {
					mImageSharer.email(getAppName(), getEmailBody());
				} else if (whichStr.equals(DialogOptions.other())) {
					mImageSharer.share();
				}
				
				// Reached for every choice, including cancel, which matches none of the branches
				// above.
				FlurryTracking.shareOptionSelected(whichStr);				
			}
		})
		.show();
	}
	
	/**
	 * Turns off the before view and unselects both compare buttons by position. Index 5 of the
	 * main menu and index 3 of the finalize menu are the compare buttons, given the addView order
	 * in setupMainMenu and setupFinalizeMenu, so reordering those calls means updating these
	 * indexes and the ones in toggleCompare.
	 */
	void disableCompare() {
		mEyeView.setShowBefore(false);
		
		mMainMenuContainer.getChildAt(5).setSelected(false);
		mFinalizeMenuContainer.getChildAt(3).setSelected(false);
	}
	
	/**
	 * Creates helpers that do not need the layout. It must run before the logo screen, because
	 * onCreate uses mAppRater right after it.
	 */
	void doBeforeLogoScreen() {
		mJNIHelper = JNIHelper.init(this);

		RequestCodes.registerWith(this);
		
		MemoryManager.loadMemoryMultiplier();
		
		mFlurry = new Flurry(this);
		
		setupChartBoost();
		
		mAppRater = new AppRater(this);
	}
	
	/**
	 * Always clears compare first, so a state change never leaves the before image showing. Ad
	 * container visibility is swapped only when not premium, because setupAdmob leaves those
	 * fields null otherwise.
	 */
	void goToState(State state) {
		disableCompare();
		
		switch (state) {
			case MAIN:
				mMainMenuContainer.setVisibility(View.VISIBLE);
				mEyeScrollView.setVisibility(View.VISIBLE);
				
				mFinalizeMenuContainer.setVisibility(View.GONE);
				mEyeSelectedContainer.setVisibility(View.GONE);
				
				if (!isPremium()) {
					mAdmobContainerMain.setVisibility(View.VISIBLE);
					mAdmobContainerFinalize.setVisibility(View.GONE);
				}
				
				mEyeView.goToState(EyeView.State.EDIT);

				// Resets the sharer's saves and unselects the Save button (finalize child 1), so
				// saving works again on the next finalize visit; the Save handler ignores clicks
				// while the button is selected.
				mImageSharer.resetSaves();
				
				mFinalizeMenuContainer.getChildAt(1).setSelected(false);
				// Removes the eye views added by the Finalize click, so they do not pile up on
				// later visits.
				mEyeSelectedContainer.removeAllViews();
				break;
				
			case FINALIZE:
				mMainMenuContainer.setVisibility(View.GONE);
				mEyeScrollView.setVisibility(View.GONE);
				
				mFinalizeMenuContainer.setVisibility(View.VISIBLE);
				mEyeSelectedContainer.setVisibility(View.VISIBLE);
				
				if (!isPremium()) {
					mAdmobContainerMain.setVisibility(View.GONE);
					mAdmobContainerFinalize.setVisibility(View.VISIBLE);
				}
				
				mEyeView.goToState(EyeView.State.FINALIZE);
				break;

			default:
				break;
		}
		
		mCurState = state;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once the drawer exists, the menu key press is consumed here, and the drawer opens on key
		// up instead. Before init() the key gets default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && mModiPageDrawer != null) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res;
		if (keyCode == KeyEvent.KEYCODE_MENU &&  mModiPageDrawer != null) {
			mModiPageDrawer.openDrawer();
			res = true;
		} else {
			res = super.onKeyUp(keyCode, event);
		}
		
		return res;
	}

	public String getAppName()
	{
		 return this.getString(R.string.app_name);
	}
	
	/**
	 * Returns HTML: the body text followed by a link to the app's details page, labelled with the
	 * app name.
	 */
	String getEmailBody() {
		return getString(R.string.email_body) + 
			"<br /><a href=\"" + AppKeys.getAppDetailsWebsite() + "\">" + getAppName() + "</a><br />"; 
	}
	
	/**
	 * Width 0 with weight 1 makes the buttons in a horizontal container share its width equally,
	 * unless a caller changes the weight, as the New Photo button does.
	 */
	LabelledImageButton getMenuButton(String imagePath, String label, int pad, View.OnClickListener clickListener) {
		LabelledImageButton button = new LabelledImageButton(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		button.setImage(imagePath,
				MemoryManager.getPixelCountForMediumIcon(),
				getResources().getColor(R.color.highlight_blue),
				getResources().getColor(R.color.highlight_blue));
		button.setImagePadding(pad, pad, pad, pad);
		button.setText(label, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		button.setTextColors(getResources().getColor(R.color.text_black),
				getResources().getColor(R.color.highlight_blue),
				getResources().getColor(R.color.highlight_blue));
		button.setOnClickListener(clickListener);
		
		return button;
	}
	
	/**
	 * Returns false here. Every premium check in this class calls it, so an override returning
	 * true skips ad setup, hides the premium button, removes the popup and unlocks premium styles.
	 */
	public boolean isPremium() {
		return false;
	}
	
	/**
	 * Returns the UI to MAIN, closes the adjust view, resets the eye view and the scroll view,
	 * then requests a garbage collection so memory held by the previous photo can be reclaimed.
	 */
	void resetForNewPhoto() {
		goToState(State.MAIN);
		
		mAdjustView.finishAdjustment();

		mEyeView.resetForNewPhoto();
		
		mEyeScrollView.goToState(EyeScrollView.State.MAIN);
		
		System.gc();
	}
	
	// progress saving
	File getProgressDirectory() {
		// Returns null when the path exists but is not a directory or could not be created;
		// mkdir's result is not checked, and the isDirectory test catches that case. Callers treat
		// null as failure.
		File dir = new File(getFilesDir(), PROGRESS_DIRECTORY);
		
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		if (!dir.isDirectory()) {
			dir = null;
		}
		
		return dir;
	}
	
	/**
	 * Writes the model first and the eye view only if that worked, so it returns true only when
	 * both were written. onSaveInstanceState uses the result to decide whether the bundle marks
	 * progress as saved.
	 */
	boolean saveProgress() {
		boolean success = false;
		
		if (mCurrentModel == null) {
			Log.e(TAG, "Current model not ready");
		} else {
			File progressDir = getProgressDirectory();
			
			if (progressDir == null) {
				Log.e(TAG, "Could not find valid progress directory");
			} else {
				success = mCurrentModel.saveProgress(progressDir);
				
				if (success) {
					success = mEyeView.saveProgress(progressDir);
				}
			}
		}
	
		return success;
	}
	
	/**
	 * Clears mLoadProgress first, so even a failed load is not retried. The UI is reset and a
	 * fresh model is created before reading, and setModel is called only when both the model read
	 * and the eye view read succeed.
	 */
	boolean loadProgress() {
		boolean success = false;
		
		mLoadProgress = false;
		
		File progressDir = getProgressDirectory();
		
		if (progressDir == null) {
			Log.e(TAG, "Could not find valid progress directory");
		} else {
			resetForNewPhoto();
			
			mCurrentModel = new ModelData();
			
			success = mCurrentModel.loadProgress(progressDir);
			
			if (success) {
				success = mEyeView.loadProgress(progressDir);
			}
			
			if (success) {
				mEyeView.setModel(mCurrentModel);
			}
		}
		
		return success;
	}
	
	/**
	 * Either loads the pending progress or starts the default model, and also starts the default
	 * model when the load fails.
	 */
	void tryLoadingProgress() {
		if (mLoadProgress) {
			if (loadProgress()) {
				Log.d(TAG, "Successfully loaded progress");
			} else {
				Log.e(TAG, "Failed to load progress");
				mNewPhotoManager.startDefaultModel();
			}
		} else {
			mNewPhotoManager.startDefaultModel();
		}
	}
	
	void setupAdjustView() {
		mAdjustView = (AdjustView) findViewById(R.id.adjust_view);
		
        mAdjustView.setDelegate(this);
        mAdjustView.setZoomRange(LayoutSizes.minZoom, LayoutSizes.maxZoom);
	}
	
	/**
	 * Finds both ad containers and creates one banner for each, using the first and second
	 * configured banner ids, plus the interstitial used by the Finalize button. When premium, all
	 * these fields stay null.
	 */
	void setupAdmob() {
		if (!isPremium()) {
			// enable testing
			AdmobUtils.disableTesting = false;
			
			mAdmobContainerMain = (FrameLayout) findViewById(R.id.container_ad_main);
			mAdmobContainerFinalize = (FrameLayout) findViewById(R.id.container_ad_finalize);
			mAdmobBannerMain = AdmobUtils.createBannerAd(this, R.id.container_ad_main, AppKeys.getShared().admobBannerIds[0]);
			mAdmobBannerFinalize = AdmobUtils.createBannerAd(this, R.id.container_ad_finalize, AppKeys.getShared().admobBannerIds[1]);
			
			mAdmobInterstitial = AdmobUtils.setupInterstitia(this);
			
			CustomAmazonAds.enableLog = false;
			CustomAmazonAds.enableTest = false;
		}
	}
	
	/**
	 * The location list is always built, but ad setup and registration happen only when not
	 * premium. The Finalize click shows entry 0 when no interstitial is shown.
	 */
	void setupChartBoost() {
		mChartBoostLocations = new ArrayList<String>();
		mChartBoostLocations.add("Finalize Clicked");
		
		if (!isPremium()) {
			ChartBoostUtils.setupAd(this);
			
			for (String location : mChartBoostLocations) {
				ChartBoostUtils.registerLocation(location);
			}
		}
	}
	
	/**
	 * Gives the studio the activity and registers it with the activity's signals, as
	 * setupNewPhotoManager does for the photo manager.
	 */
	void setupEyeDesignStudio() {
		mEyeDesignStudio = (EyeDesignStudio) findViewById(R.id.eye_design_studio);
		mEyeDesignStudio.setActivity(this);
		mEyeDesignStudio.setDelegate(this);
		
		getSignals().registerAll(mEyeDesignStudio);
	}
	
	/**
	 * Reads the style list from the plist asset. Each top-level entry is a list: element 0 is the
	 * title, element 1 is the premium flag, element 2 is the overlay flag, and each element from
	 * index 4 on is a list whose first item is an image file under EyeStyles. A missing or
	 * unparsable asset throws, which stops init().
	 */
	void setupEyeScrollView() {
		mEyeScrollView = (EyeScrollView) findViewById(R.id.eye_scroll_view);
		mEyeScrollView.getLayoutParams().height = LayoutSizes.eyeMenuHeight;
		mEyeScrollView.setDelegate(this);
        
		String plistPath = "EyeStyles/Products.plist";
		InputStream stream;
		try {
			stream = AppKeys.getAssetManager().open(plistPath);
		} catch (IOException e) {
			throw new RuntimeException("could not open: " + plistPath);
		}
		
		Node node = PListParser.parse(stream);
		if (node == null) {
			throw new RuntimeException("Failed to parse info from: " + plistPath);
		}

		IOUtils.closeQuietly(stream);
		
		ArrayList<Object> allOptions = PListParser.simplifyRecursive(node);
		
		int numOptions = allOptions.size();
		for (int i = 0; i < numOptions; ++i) {
			@SuppressWarnings("unchecked")
			ArrayList<Object> option = (ArrayList<Object>) allOptions.get(i);
			
			String title = option.get(0).toString();

			// Flags are parsed from their string form, so any number other than 1 is false, and a
			// non-numeric value throws NumberFormatException.
			boolean isPremium = Integer.parseInt(option.get(1).toString()) == 1;
			boolean isLocked = isPremium && !isPremium();

			boolean addOverlay = Integer.parseInt(option.get(2).toString()) == 1;
			
			int numEyes = option.size() - 4;
			
			String prefix = "asset://EyeStyles/";

			if (numEyes > 0) {
				String[] imageFilenames = new String[numEyes];
				for (int j = 0; j < imageFilenames.length; ++j) {
					imageFilenames[j] = prefix + ((ArrayList<?>) option.get(j + 4)).get(0).toString();
				}
				
				// The first entry becomes the button that opens the design studio. It uses its
				// first image as the thumbnail, is never locked, and gets no image paths.
				if (i == 0) {
					mEyeScrollView.addOption(
							title,
							imageFilenames[0], // thumbnail
							false, // isLocked
							false,
							false,
							new EyeImageButton.OnClickListener() { // onClick
								@Override
								public void onClick(EyeImageButton caller, View viewClicked, boolean locked) {
									mEyeDesignStudio.show();
									FlurryTracking.eyeColorSelected("category", "create");
								}
							},
							null, // onLongClick
							null, // onDeleteClick
							null); // paths
				} else {
					// Other entries are locked only if they are premium and the app is not. Their
					// image paths go to the scroll view, which reports picks through
					// onEyeColorSelected.
					mEyeScrollView.addOption(
							title,
							imageFilenames[0], // thumbnail
							isLocked, // isLocked
							false,
							addOverlay,
							null, // onClick
							null, // onLongClick
							null, // onDeleteClick
							imageFilenames); // paths
				}
			}
		}

		// Loads the user-made styles after the built-in options have been added; onEyeThumbCreated
		// reloads them after a new one is saved.
		mEyeScrollView.loadCustomContacts();
	}

	void setupEyeSelectedContainer() {
		mEyeSelectedContainer = (LinearLayout) findViewById(R.id.container_selected_eyes);
		// Same height as the eye scroll view, which this container replaces on screen in FINALIZE.
		mEyeSelectedContainer.getLayoutParams().height = LayoutSizes.eyeMenuHeight;
		mEyeSelectedContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// consume all touches so the views under this one do not receive any events
            	return true;
            }
		});
	}
	
	void setupEyeView() {
		mEyeView = (EyeView) findViewById(R.id.eye_view);
		mEyeView.setDelegate(this);
		
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEyeView.getLayoutParams();
        // Reserves the main menu's height below the eye view.
        params.setMargins(0, 0, 0, LayoutSizes.mainMenuHeight);
        
        mEyeView.setZoomRange(LayoutSizes.minZoom, LayoutSizes.maxZoom);
	}
	
	void setupFaceDetectView() {
		mFaceDetectView = (FaceDetectView) findViewById(R.id.face_detect_view);
		mFaceDetectView.setDelegate(this);
		mFaceDetectView.setZoomRange(LayoutSizes.minZoom, LayoutSizes.maxZoom);
	}

	/**
	 * Adds four buttons in the order Back, Save, Share, Compare. goToState uses index 1 (Save),
	 * and disableCompare and toggleCompare use index 3 (Compare), so this order must be kept.
	 */
	void setupFinalizeMenu() {
		mFinalizeMenuContainer = (LinearLayout) findViewById(R.id.container_finalize_menu);
		mFinalizeMenuContainer.getLayoutParams().height = LayoutSizes.mainMenuHeight;
		mFinalizeMenuContainer.setPadding(LayoutSizes.mainMenuPadding, 0, LayoutSizes.mainMenuPadding, 0);
		
		// back
		LabelledImageButton backBtn = getMenuButton(
				"asset://Layout/buttonBackBlack.png",
				getString(R.string.menu_back),
				LayoutSizes.mainMenuPadding,
				new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	goToState(State.MAIN);
		            	
						FlurryTracking.finalizeMenuSelected("Back");
		            }
				});
		
		// save
		LabelledImageButton saveBtn = getMenuButton(
				"asset://Layout/buttonSave.png",
				getString(R.string.menu_save),
				LayoutSizes.mainMenuPadding,
				new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// Save works once per finalize visit: the button stays selected until
		            	// goToState(MAIN) unselects it.
		            	if (!v.isSelected()) {
		            		mImageSharer.save();
			            	v.setSelected(true);
			            	
							FlurryTracking.finalizeMenuSelected("Save");
		            	}
		            }
				});
		
		// share
		LabelledImageButton shareBtn = getMenuButton(
				"asset://Layout/buttonShare.png",
				getString(R.string.menu_share),
				LayoutSizes.mainMenuPadding,
				new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	askShare();
		            	
						FlurryTracking.finalizeMenuSelected("Share");
		            }
				});
		
		// compare
		LabelledImageButton compareBtn = getMenuButton(
				"asset://Layout/buttonCompare.png",
				getString(R.string.menu_compare),
				LayoutSizes.mainMenuPadding,
				new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	toggleCompare();
		            	
						FlurryTracking.finalizeMenuSelected("Compare");
		            }
				});
		
		mFinalizeMenuContainer.addView(backBtn);
		mFinalizeMenuContainer.addView(saveBtn);
		mFinalizeMenuContainer.addView(shareBtn);
		mFinalizeMenuContainer.addView(compareBtn);
	}

	void setupLoadingView() {
		mLoadingView = (LoadingLayout) findViewById(R.id.loading_layout);
	}
	
	/**
	 * Adds six buttons in the order New Photo, Adjust, Mode, Finalize, Clear, Compare;
	 * disableCompare and toggleCompare read index 5.
	 */
	void setupMainMenu() {
		mMainMenuContainer = (LinearLayout) findViewById(R.id.container_main_menu);
		mMainMenuContainer.getLayoutParams().height = LayoutSizes.mainMenuHeight;
		mMainMenuContainer.setPadding(LayoutSizes.mainMenuPadding, 0, LayoutSizes.mainMenuPadding, 0);
		
		// new photo
		LabelledImageButton newPhotoBtn = getMenuButton(
				"asset://Layout/buttonNewPhoto.png",
				getString(R.string.menu_new_photo),
				LayoutSizes.mainMenuPadding,
				new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	mNewPhotoManager.askNewPhotoOption();
		            	
						FlurryTracking.mainMenuSelected("New Photo");
		            }
				});
		((LinearLayout.LayoutParams) newPhotoBtn.getLayoutParams()).weight = 1.25f;
		
		// adjust
		LabelledImageButton adjustBtn = getMenuButton(
				"asset://Layout/buttonAdjust.png",
				getString(R.string.menu_adjust),
				LayoutSizes.mainMenuPadding,
				new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	disableCompare();
		            	showAdjustView();
		            	
						FlurryTracking.mainMenuSelected("Adjust");
		            }
				});
		
		// mode
		LabelledImageButton modeBtn = getMenuButton(
				"asset://Layout/buttonMode.png", 
				getString(R.string.menu_mode),
				LayoutSizes.mainMenuPadding,
				new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	askMode();
		            	
						FlurryTracking.mainMenuSelected("Mode");
		            }
				});
		
		// finalize
		LabelledImageButton finalizeBtn = getMenuButton(
				"asset://Layout/buttonConfirmBlack.png",
				getString(R.string.menu_finalize),
				LayoutSizes.mainMenuPadding,
				new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// The state switch comes first, so the selected-eyes container is visible
		            	// and empty before the eye views are added; entering MAIN always empties
		            	// it.
		            	goToState(State.FINALIZE);
		            	
			    		View[] selectedEyes = mEyeView.getSelectedEyes();
			    		for (int i = 0; i < selectedEyes.length; ++i) {
			    			mEyeSelectedContainer.addView(selectedEyes[i]);
			    		}
		            	
		    			if (!isPremium() && mAdmobInterstitial != null) {
		    				// When showInterstitial returns false, the "Finalize Clicked" location
		    				// registered in setupChartBoost is shown instead.
		    				if (!mAdmobInterstitial.showInterstitial()) {
			    				ChartBoostUtils.showAd(mChartBoostLocations.get(0));
		    				}
		    			}
		    			
		    			FlurryTracking.mainMenuSelected("Finalize");
		            }
				});
		
		// clear
		LabelledImageButton clearBtn = getMenuButton(
				"asset://Layout/buttonClear.png",
				getString(R.string.menu_clear),
				LayoutSizes.mainMenuPadding,
				new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
						mEyeView.clear();
		            	
						FlurryTracking.mainMenuSelected("Clear");
		            }
				});
		
		// compare
		LabelledImageButton compareBtn = getMenuButton(
				"asset://Layout/buttonCompare.png",
				getString(R.string.menu_compare),
				LayoutSizes.mainMenuPadding,
				new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	toggleCompare();
		            	
						FlurryTracking.mainMenuSelected("Compare");
		            }
				});
		
		mMainMenuContainer.addView(newPhotoBtn);
		mMainMenuContainer.addView(adjustBtn);
		mMainMenuContainer.addView(modeBtn);
		mMainMenuContainer.addView(finalizeBtn);
		mMainMenuContainer.addView(clearBtn);
		mMainMenuContainer.addView(compareBtn);
	}

	/**
	 * Builds the drawer with this activity as delegate. Once mModiPageDrawer is non-null, the menu
	 * key opens it and onBackPressed closes it.
	 */
	void setupModiPage() {
		ModiPageConfig config = new ModiPageConfig();
		config.appName = getAppName();
		config.delegate = this;
		config.highlightColor = getResources().getColor(R.color.background_blue_faint);
		
		if (!isPremium()) {
			config.premiumPackageName = "com.selverel.eyecolor.pro";
		}
		
		mModiPageDrawer = SmartDrawerLayout.basicSetup(this, config);
	}
	
	void setupNewPhotoManager() {
		mNewPhotoManager = new NewPhotoManager(this, this);
		
		getSignals().registerAll(mNewPhotoManager);
	}
	
	/**
	 * The button is sized like an eye thumbnail. Its star drawable gets a gray SRC_ATOP filter on
	 * the press paint, so it tints while pressed.
	 */
	void setupPremiumButton() {
		ImageButton premiumBtn = (ImageButton) findViewById(R.id.btn_premium);
		
		if (isPremium()) {
			premiumBtn.setVisibility(View.GONE);
		} else {
			premiumBtn.getLayoutParams().height = LayoutSizes.eyeThumbSize;
			premiumBtn.getLayoutParams().width = LayoutSizes.eyeThumbSize;

			ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable("asset://Layout/whitestar.png");
			dr.maxPixelCount = MemoryManager.getPixelCountForMediumIcon();
			dr.setHasState(true);
			dr.getPressPaint().setColorFilter(new PorterDuffColorFilter(
					getResources().getColor(R.color.highlight_gray), 
					PorterDuff.Mode.SRC_ATOP));
			premiumBtn.setImageDrawable(dr);
			
			premiumBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	showPremiumPopup();
	            }
	        });
		}
	}
	
	/**
	 * When premium, the popup is removed from the root layout and the field set to null, which is
	 * why showPremiumPopup and onBackPressed null-check it.
	 */
	void setupPremiumPopup() {
		mPremiumPopup = (PremiumPopup) findViewById(R.id.premium_popup);
		
		if (isPremium()) {
			RelativeLayout root = (RelativeLayout) findViewById(R.id.root_layout);
			root.removeView(mPremiumPopup);
			mPremiumPopup = null;
		} else {
			mPremiumPopup.setPremiumPackageName("com.selverel.eyecolor.pro");
		}
	}
	
	void showAdjustView() {
		mAdjustView.show(mCurrentModel);
	}
	
	void hideAdjustView() {
		mAdjustView.finishAdjustment();
	}
	
	public void showPremiumPopup() {
		if (mPremiumPopup != null) {
			mPremiumPopup.show();
		}
	}
	
	/**
	 * Flips the eye view's before display and mirrors the new value onto both compare buttons, so
	 * they stay in step whichever menu is used.
	 */
	void toggleCompare() {
		boolean isSelected = !mEyeView.isShowingBefore();
		
		mEyeView.setShowBefore(isSelected);
		
		mMainMenuContainer.getChildAt(5).setSelected(isSelected);
		mFinalizeMenuContainer.getChildAt(3).setSelected(isSelected);
	}
	
	/**
	 * Empty hook called at the end of setup, before any buffered result is replayed or progress is
	 * loaded; subclasses can override it.
	 */
	public void onActivityReady() {}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		FacebookHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		FacebookHelper.onPause(this);
	}

	/**
	 * Before init() finishes, results are only stored, each replacing the last. Afterwards,
	 * including the replay from init(), FacebookHelper gets the first chance and everything else
	 * goes to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult Called! request code: " + requestCode);
		
		if (!mActivityReady) {
			mActivityResultBackup = new ActivityResultBackup();
			mActivityResultBackup.requestCode = requestCode;
			mActivityResultBackup.resultCode = resultCode;
			mActivityResultBackup.data = data;
		} else {
			// let FacebookHelper handle its own requests first
			if (FacebookHelper.onActivityResult(this, requestCode, resultCode, data)) {
				Log.d(TAG, "onActivityResult handled by FacebookHelper");
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Does nothing before init() or when the ad helper consumes the press. Otherwise the first
		// layer that handles back wins: drawer, premium popup, face detection, design studio,
		// loader (back is swallowed while loading), FINALIZE to MAIN, adjust view, then the scroll
		// view; the exit dialog appears only when none of them handles it.
		if (mActivityReady && !ChartBoostUtils.tryOnBackPressed()) {
			if (mModiPageDrawer.isDrawerOpen()) {
				mModiPageDrawer.closeDrawer();
			} else if (mPremiumPopup != null && mPremiumPopup.onBackPressed()) {
				
			} else if (mFaceDetectView.cancel()) {

			} else if (mEyeDesignStudio.onBackPressed()) {

			} else if (mLoadingView.isLoading()) {
				
			} else if (mCurState == State.FINALIZE) {
    			goToState(State.MAIN);
			} else if (mAdjustView.isShown()) {
				hideAdjustView();
			} else if (!mEyeScrollView.onBackPressed()) {
				DialogUtils.askExit(this);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Records a pending photo request (the photo manager is checked before the studio) and
		// saves progress to disk. The flag and timestamp go into the bundle only on success;
		// otherwise onCreate reads progress_saved as false and skips loading.
		super.onSaveInstanceState(outState);
		
		if (mActivityReady) {
			if (mNewPhotoManager.isGettingPhoto()) {
				outState.putInt(INSTANCE_STATE_GETTING_PHOTO, GETTING_PHOTO_NEW);
			} else if (mEyeDesignStudio.isGettingPhoto()) {
				outState.putInt(INSTANCE_STATE_GETTING_PHOTO, GETTING_PHOTO_STUDIO);
			}
			
			boolean saved = saveProgress();
			if (saved) {
				outState.putBoolean(INSTANCE_STATE_PROGRESS_SAVED, saved);
				outState.putLong(INSTANCE_STATE_PROGRESS_TIMESTAMP, System.currentTimeMillis());
			}
			
			Log.d(TAG, "User progress saved? " + saved);
		}
	}
	
	@Override
	public void onBadPhotoSelected(NewPhotoManager caller) {
		// A rejected photo with no photo loaded yet falls back to saved progress or the default
		// model.
		if (mCurrentModel == null || mCurrentModel.getOriginalBitmap() == null) {
			tryLoadingProgress();
		}
	}
	
	@Override
	public void onBitmapSelected(NewPhotoManager caller, final Bitmap bmp, boolean isModel, String bmpFilePath) {
		// Replaces the model: resets the UI, creates a new model, keeps a copy of the bitmap in
		// the progress folder and gives the model to the eye view. A stored model loads its saved
		// data by file path; a new photo records its pixel size and starts face detection, whose
		// callbacks drive the loader, the save question and the adjust view.
		if (bmp == null) {
			throw new NullPointerException("Bitmap cannot be null. " + bmpFilePath);
		}
		
		MemoryManager.printBitmapInfo(bmp, "NEW");
		
		resetForNewPhoto();
		
		mCurrentModel = new ModelData();
		mCurrentModel.setBitmap(bmp);
		mCurrentModel.setBitmapPath(bmpFilePath);
		
		mCurrentModel.saveBitmapForProgress(getProgressDirectory());
		
		mEyeView.setModel(mCurrentModel);
		
		if (isModel) {
			NewPhotoManager.loadModelData(bmpFilePath, mCurrentModel);
		} else {
			mCurrentModel.setActualBitmapSize(bmp.getWidth(), bmp.getHeight());
			mFaceDetectView.detect(bmp, mCurrentModel);
		}
	}

	@Override
	public void onFaceDetectionStarted(FaceDetectView caller) {
		mLoadingView.showFull(R.string.loading_detect);
	}
	
	@Override
	public void onFacePointsDetected(FaceDetectView caller) {
		// The save dialog does not block, so the adjust view opens right away, and the answer is
		// read later in onAdjustmentComplete.
		mLoadingView.hideFull();
		
		askSaveNewModel();
		
		showAdjustView();
	}

	@Override
	public void onAdjustmentComplete(AdjustView caller) {
		// check if we will save the model
		if (mCurrentModel.getSaveData()) {
			String dataName = mCurrentModel.getDataName();
			
			if (dataName == null) {
				dataName = NewPhotoManager.saveUserPhoto(mCurrentModel.getOriginalBitmap(), mCurrentModel);
				mCurrentModel.setDataName(dataName);
			} else {
				NewPhotoManager.saveModelDataOnly(dataName, mCurrentModel);
			}
		}
		
		mEyeView.redraw();
	}

	@Override
	public void onBrightnessChanged(AdjustView caller, float value) {
		// Slider values go straight to the model; the eye view is redrawn only in
		// onAdjustmentComplete.
		mCurrentModel.adjustBrightness(value);
	}

	@Override
	public void onContrastChanged(AdjustView caller, float value) {
		mCurrentModel.adjustContrast(value);
	}
	
	@Override
	public void onNewPhotoSelected(AdjustView caller) {
		mNewPhotoManager.askNewPhotoOption();
	}

	@Override
	public void onCustomEyeColorDeleted(EyeScrollView caller, String bmpPath) {
		mEyeView.removeEyeBitmap(bmpPath);
	}
	
	@Override
	public void onEyeColorSelected(EyeScrollView caller, String assetPath, boolean addOverlay) {
		mEyeView.setEyeBitmap(assetPath, addOverlay);
	}
	
	@Override
	public void onLockedEyeColorSelected(EyeScrollView caller) {
		showPremiumPopup();
	}
	
	@Override
	public void onEyeThumbCreated(EyeDesignStudio caller, Bitmap thumb) {
		// The thumbnail is recycled right after saving, so it must not be used past
		// saveCustomContacts. The list is then reloaded to show the new style.
		mEyeScrollView.saveCustomContacts(thumb);
		
		thumb.recycle();
		
		mEyeScrollView.loadCustomContacts();
	}
	
	@Override
	public void onChangesDetected(EyeView caller) {
		// Any edit turns compare off, so the before view is not left showing over the change.
		disableCompare();
	}
	
	@Override
	public void onRateSelected(ModiPage caller) {
		mAppRater.disableReminder();
	}
	
	@Override
	public Bitmap getShareBitmap(ImageSharer caller) {
		// Supplies the composed image that the sharer saves or sends.
		return mEyeView.getFinalBitmap();
	}

	@Override
	public ArrayList<Bitmap> getShareBitmaps(ImageSharer caller) {
		// Returns null and logs an error, since only single-image sharing is used.
		Log.e(TAG, "Multiple attachment should not be enabled");
		
		return null;
	}
}
