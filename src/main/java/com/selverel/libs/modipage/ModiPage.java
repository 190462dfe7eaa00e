/*
 * A full-screen overlay page for the app. It shows a menu of social, contact, rate and optional
 * upgrade buttons, a row of suggested apps, and a news page that a button on the menu opens.
 * Callers set the app name, highlight colour, premium package and suggestion URL, then call
 * setup(), which builds the main page first and the news page second. Each build starts a
 * background thread that downloads JSON, then posts the view updates to the main handler. A count
 * of unseen news entries is kept in shared preferences and drawn as a bubble on the news button.
 */
package com.selverel.libs.modipage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.net.Downloader;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.DigestUtils;
import com.selverel.libs.utils.FontUtils;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.widget.AutoResizeTextView;
import com.selverel.libs.widget.R;
import com.selverel.utils.AppKeys;
import com.selverel.utils.AppKeys.AppStore;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FilePaths;

import greendroid.widget.AsyncImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModiPage extends FrameLayout implements SignalManager.SignalListener{

	final static String TAG = ModiPage.class.getSimpleName();
	
	static final String FACEBOOK_URL = "https://www.facebook.com/examplecompany";
	static final String TWITTER_URL = "https://twitter.com/examplecompany";
	static final String INSTAGRAM_URL = "https://instagram.com/examplecompany";
	static final String EMAIL_ADDRESS = "support@company.example";

	/**
	 * Preferences file and key that hold the count of news entries not yet seen, which survives
	 * restarts.
	 */
	static final String PREFS_NAME_MODIPAGE = "modipage";
	static final String PREFS_NUM_NEW_ENTRY = "num_new_entry";

	static final String SAVE_DIR = "modipage";

	static final String NEWS_FILE = "news.json";

	static final int NUM_SUGGESTIONS = 3;
	
	/**
	 * Creates the folder on first use so callers can write into it directly; a failed mkdirs is
	 * not reported.
	 */
	public static File getCacheDir(){
		File root = FilePaths.getCacheDir();
		File dir = new File(root, "modipage");
		if(!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public static File getDownloadCacheDir(){
		File dir = new File(getCacheDir(), "downloads");
		if(!dir.exists())
			dir.mkdirs();
		return dir;
	}
	
	/**
	 * Derived in init(): the height of every menu row, title, back button and suggestion icon;
	 * padding is a tenth of it.
	 */
	int mDefaultItemHeight;
	int mDefaultItemPadding;
	/**
	 * Handed to every ReloadableBitmapDrawable as maxPixelCount; set to -2 when the memory class
	 * is below 64, otherwise -1.
	 */
	int mIconPixelCount;
	Typeface mDefaultTypeface;
	Typeface mLightTypeface;
	String mAppName;
	boolean mHasPremium;
	String mPremiumPackageName;
	String mSuggestionUrl;
	/**
	 * Read when buttons are built, so setHighlightColor only affects views made by a later
	 * setup().
	 */
	int mHighlightColor;
	int mNewsBubbleColor;
	/**
	 * mLockNews serialises news loads against resetting the unseen count; mLockSuggest keeps
	 * suggestion downloads from overlapping.
	 */
	Object mLockNews;
	Object mLockSuggest;
	
	PageLayout mMainPage;
	PageLayout mNewsPage;
	LinearLayout mSuggestContainer;
	FrameLayout mNewsButton;
	NewsFeedAdapter mNewsFeedAdapter;
	
	/**
	 * Optional; when set, it is told after the rate button has opened the store.
	 */
	Delegate delegate;
	
	public static interface Delegate{
		void onRateSelected(ModiPage sender);
	}

	public ModiPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		double screenH = DeviceInfo.getScreenHeight();
		double ppc = DeviceInfo.ppc();
		// Takes the smaller of 8% of screen height and 1.5 ppc units. For example, screenH 1920
		// and ppc 100 give min(153.6, 150) = 150 px, and then 15 px of padding.
		mDefaultItemHeight = (int) Math.min(0.08*screenH, 1.5*ppc);
		mDefaultItemPadding = (int) (0.1 * mDefaultItemHeight);
		if(DeviceInfo.getMemoryClass() < 64){
			mIconPixelCount = -2;
		}else{
			mIconPixelCount = -1;
		}
		mDefaultTypeface = FontUtils.getHeroTypeFace();
		mLightTypeface = FontUtils.getHeroLightTypeFace();
		mAppName = null;
		mHasPremium = false;
		mPremiumPackageName = null;
		mSuggestionUrl = null;
		mHighlightColor = Color.LTGRAY;
		mNewsBubbleColor = Color.RED;
		mLockNews = new Object();
		mLockSuggest = new Object();

		this.setBackgroundColor(0xEEFFFFFF);
	}
	
	/**
	 * Builds one menu row: an icon taking 30% of the width and a label taking 70%, with text at a
	 * quarter of the row height. The row calls clickListener when tapped.
	 */
	View getMenuButton(String imagePath, String label, int itemHeight, int edge, View.OnClickListener clickListener){
		LinearLayout button = new LinearLayout(getContext());
		button.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		button.setOrientation(LinearLayout.HORIZONTAL);
		button.setClickable(true);
		button.setOnClickListener(clickListener);
		ButtonDrawable btnDr = new ButtonDrawable();
		// Masking off the alpha byte gives the highlight colour fully transparent. For example,
		// 0xFFCCCCCC becomes 0x00CCCCCC, so the drawable fades from nothing to the full colour.
		btnDr.baseColor = 0xffffff & mHighlightColor;
		btnDr.toColor = mHighlightColor;
		button.setBackgroundDrawable(btnDr);
		
		ImageView image = new ImageView(getContext());
		image.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, 0.3F));
		image.setPadding(edge, edge, edge, edge);
		image.setScaleType(ScaleType.FIT_CENTER);
		ReloadableBitmapDrawable asyncImage = new ReloadableBitmapDrawable(imagePath);
		asyncImage.maxPixelCount = mIconPixelCount;
		image.setImageDrawable(asyncImage);
		
		TextView text = new TextView(getContext());
		text.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, 0.7F));
		text.setPadding(3*edge, edge, edge, edge);
		text.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		text.setTypeface(mDefaultTypeface);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight*0.25F);
		text.setText(label);
		text.setTextColor(getResources().getColor(R.color.modipage_default_text));
		
		button.addView(image);
		button.addView(text);
		
		return button;
	}
	
	/**
	 * Returns an empty list for null or empty input. Each element must have string fields date,
	 * title and url. A JSON error stops parsing but keeps the items read before it.
	 */
	ArrayList<NewsItem> getNewsItemArrayFromJsonString(String jsonStr){
		ArrayList<NewsItem> newsData = new ArrayList<NewsItem>();
		if(!TextUtils.isEmpty(jsonStr)){
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				int N = jsonArray.length();
				for(int i = 0; i < N; i++){
					JSONObject entry = jsonArray.getJSONObject(i);
					String date = entry.getString("date");
					String title = entry.getString("title");
					String url = entry.getString("url");
					NewsItem item = new NewsItem(date, title, url);
					newsData.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return newsData;
	}
	
	/**
	 * Picks the feed file by store: Samsung and Amazon get their own suffix, and every other
	 * store, or no store, gets the android suffix. The result is the base path plus that suffix
	 * plus .json.
	 */
	String getNewsUrl(){
		StringBuilder sb = new StringBuilder();
		sb.append("https://www.company.example/news/mobile_");
		AppStore appStore = AppKeys.getShared().appStore;
		if(appStore == null) appStore = AppStore.GooglePlay;

		switch(appStore){
		case Samsung:
			sb.append("samsung");
			break;
			
		case Amazon:
			sb.append("amazon");
			break;
			
		default:
			sb.append("android");
			break;
		}
		sb.append(".json");
		
		return sb.toString();
	}
	
	SharedPreferences getPreference(){
		return getContext().getSharedPreferences(PREFS_NAME_MODIPAGE, Context.MODE_PRIVATE);
	}
	
	File getSaveDirectory(){
		return getContext().getDir(SAVE_DIR, Context.MODE_PRIVATE);
	}
	
	/**
	 * Writes the raw feed text as UTF-8 into the app-private save directory, replacing any earlier
	 * file. Returns false, and writes nothing, for empty text or a missing directory.
	 */
	@SuppressWarnings("resource")
	boolean saveNewsString(String jsonStr){
		boolean success = false;
		if(!TextUtils.isEmpty(jsonStr)){
			File saveDir = getSaveDirectory();
			if(saveDir.isDirectory()){
				File jsonFile = new File(saveDir, NEWS_FILE);
				if(jsonFile.exists())
					jsonFile.delete();
				OutputStream os = null;
				OutputStreamWriter osw = null;
				try{
					os = new FileOutputStream(jsonFile);
					String encoding = "UTF-8";
					osw = new OutputStreamWriter(os, encoding);
					osw.write(jsonStr);
					success = true;
				}catch(IOException e){
					e.printStackTrace();
				}finally{
					IOUtils.closeQuietly(osw);
					IOUtils.closeQuietly(os);
				}
				
				Log.d(TAG, "Saved news json string to file? " + success + " " + jsonFile.getName());
				// A failed write deletes the partial file, so loadNewsString never reads a
				// truncated feed.
				if(!success){
					jsonFile.delete();
				}
			}
		}
		return success;
	}
	
	/**
	 * Returns null when there is no saved file or reading fails; the caller's parser treats null
	 * as no items.
	 */
	String loadNewsString(){
		String jsonStr = null;
		File saveDir = getSaveDirectory();
		if(saveDir.isDirectory()){
			File jsonFile = new File(saveDir, NEWS_FILE);
			if(jsonFile.isFile()){
				InputStream is = null;
				try{
					is = new FileInputStream(jsonFile);
					jsonStr = IOUtils.toString(is, "UTF-8");
				}catch(IOException e){
					e.printStackTrace();
				}finally{
					IOUtils.closeQuietly(is);
				}
			}
		}
		return jsonStr;
	}
	
	/**
	 * Needs setupMainPage to have set mSuggestContainer first. Nothing is shown if the download
	 * yields nothing, and the URL is read when the thread runs.
	 */
	void loadSuggestedApps(){
		if(mSuggestContainer == null){
			Log.e(TAG, "Cannot load suggested apps because mSuggestContainer is null");
		}else{
			(new Thread(new Runnable(){
	
				@Override
				public void run() {
					// The network call runs on this worker thread under the lock. Only view
					// changes are posted to the main thread, because views may only be touched
					// there.
					synchronized(mLockSuggest){
						final String jsonStr = downloadJSONString(mSuggestionUrl);
						
						if(!TextUtils.isEmpty(jsonStr)){
							ThreadUtils.getMainHandler().post(new Runnable(){
	
								@Override
								public void run() {
									try {
										JSONArray jsonArr = new JSONArray(jsonStr);
										int[] selectedIndices = selectSuggestions(jsonArr, NUM_SUGGESTIONS);
										// Clearing first lets a resume-triggered reload replace
										// the icons instead of adding more of them.
										mSuggestContainer.removeAllViews();
										for(int i = 0; i < NUM_SUGGESTIONS; i++){
											JSONObject entry = jsonArr.getJSONObject(selectedIndices[i]);
											final String packageName = entry.getString("package");
											String iconUrl = entry.getString("iconURL");
											Log.d(TAG, iconUrl);
											AsyncImageView asyncImage = new AsyncImageView(getContext());
											asyncImage.setLayoutParams(new LinearLayout.LayoutParams(
													mDefaultItemHeight, mDefaultItemHeight));
											asyncImage.setPadding(mDefaultItemPadding, mDefaultItemPadding, 
													mDefaultItemPadding, mDefaultItemPadding);
											asyncImage.setScaleType(ScaleType.FIT_CENTER);
											asyncImage.setUrl(iconUrl);
											asyncImage.setOnClickListener(new View.OnClickListener(){
	
												@Override
												public void onClick(View v){
													// Opens the store page of the suggested package and
													// logs which package was chosen.
													AppKeys.gotoAppStore(getContext(), packageName);
													flurryTrackingOfModiPageRecommandationClicked(packageName);
												}

											});
											mSuggestContainer.addView(asyncImage);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									
								}
							});
						}
					}
				}
			})).start();
		}
	}
	
	/**
	 * Needs setupNewsPage to have created the adapter first. This runs at setup and again on each
	 * resume.
	 */
	void loadNews(){
		if(mNewsFeedAdapter == null){
			Log.e(TAG, "Cannot load news because mNewsFeedAdapter is null");
		}else{
			(new Thread(new Runnable(){
	
				@Override
				public void run() {
					synchronized(mLockNews){
						String saved = loadNewsString();
						// When the download fails or is empty, the saved copy stands in. Every
						// item then matches a saved one, so no new entries are added.
						String fresh = downloadJSONString(getNewsUrl());
						
						if(TextUtils.isEmpty(fresh))
							fresh = saved;
						
						ArrayList<NewsItem> savedItems = getNewsItemArrayFromJsonString(saved);
						final ArrayList<NewsItem> freshItems = getNewsItemArrayFromJsonString(fresh);
						// The stored count is a running total. It adds to the unseen items from
						// earlier loads until hideNewsBubble sets it back to zero.
						int numNewEntries = getPreference().
								getInt(PREFS_NUM_NEW_ENTRY, 0);
						for(NewsItem ni: freshItems){
							boolean exists = false;
							for(NewsItem si: savedItems){
								// For example, saved items A and B, fresh items A, B and C, and a
								// stored count of 1 give 2. The cap below keeps the count from
								// exceeding the number of fresh items.
								if(si.sameAs(ni)){
									exists = true;
									break;
								}
							}
							if(!exists)
								numNewEntries++;
						}
						if(numNewEntries > freshItems.size())
							numNewEntries = freshItems.size();
						getPreference().edit().putInt(PREFS_NUM_NEW_ENTRY, numNewEntries).commit();
						
						// An empty feed is replaced by one placeholder item with the no-news title
						// so the list is not blank. The file is only rewritten when some entry
						// counts as new.
						if(freshItems.size() == 0){
							NewsItem dummy = new NewsItem();
							dummy.setTitle(getResources().getString(R.string.modipage_no_news));
							freshItems.add(dummy);
						}else if(numNewEntries > 0){
							saveNewsString(fresh);
						}
						
						Log.d(TAG, "New entries: " + numNewEntries + " | Number of news items " + freshItems.size());
						
						final int finalNumNewEntries = numNewEntries;
						ThreadUtils.getMainHandler().post(new Runnable(){

							@Override
							public void run() {
								mNewsFeedAdapter.setData(freshItems);
								showNewsBubble(finalNumNewEntries);
							}
						});
					}
				}
			})).start();
		}
	}

	// Weighted random pick; a chosen entry's weight is zeroed so it is not picked again
	int[] selectSuggestions(JSONArray jsonArr, int count) throws JSONException{
		// Negative weights count as zero. Each of the count draws walks the scores and subtracts
		// until X reaches zero or below. For example, weights 2, 1 and 1 (total 4) and a draw of
		// 2.4 leave 0.4 after index 0 and -0.6 after index 1, so index 1 is picked and the total
		// drops to 3.
		int N = jsonArr.length();
		double[] scores = new double[N];
		double totalScore = 0;
		for(int i = 0; i < N; i++){
			JSONObject entry = jsonArr.getJSONObject(i);
			double score = entry.getDouble("weight");
			if(score < 0)
				score = 0;
			scores[i] = score;
			totalScore += score;
		}
		
		// When every weight is zero, or the sum is below 0.01, all entries get weight 1, so the
		// pick becomes uniform.
		if(totalScore < 0.01){
			totalScore = 0;
			for(int i = 0; i < N; i++){
				scores[i] = 1;
				totalScore++;
			}
		}
		
		
		int[] selectedIndices = new int[count];
		for(int i = 0; i < count; i++){
			double X = Math.random() * totalScore;
			int selectedIdx = 0;
			for(int j = 0; j < N; j++){
				X -= scores[j];
				if(X <= 0){
					selectedIdx = j;
					totalScore -= scores[j];
					scores[j] = 0;
					break;
				}
			}
			
			Log.d(TAG, "Selected index " + selectedIdx);
			selectedIndices[i] = selectedIdx;
			
		}
		
		
		return selectedIndices;
	}
	
	/**
	 * Inflates the main layout and sizes its title and label from the item height. It starts the
	 * suggestion download, then fills the button list. mHasPremium, the colour and the suggestion
	 * URL must already be set here.
	 */
	void setupMainPage(){
		
		// setup UI for mainPage
		mMainPage = new PageLayout(getContext());
		mMainPage.setLayoutParams(getDefaultLayoutParams());
		mMainPage.setContent(R.layout.modipage_main);
		addView(mMainPage);
		
		AutoResizeTextView title = (AutoResizeTextView)mMainPage.findViewById(R.id.mp_main_title);
		title.getLayoutParams().height = mDefaultItemHeight;
		title.setTypeface(mLightTypeface);
		title.setMinTextSize(mDefaultItemHeight*0.5F);
		title.setPadding(0, 0, 0, 0);
		
		TextView moreByLabel = (TextView)mMainPage.findViewById(R.id.mp_main_moreby_label);
		moreByLabel.getLayoutParams().height = mDefaultItemHeight;
		moreByLabel.setTypeface(mDefaultTypeface);
		moreByLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultItemHeight*0.3F);

		
		
		mSuggestContainer = (LinearLayout)findViewById(R.id.mp_main_moreby_container);
		loadSuggestedApps();
		
		
		LinearLayout buttonList = (LinearLayout)mMainPage.findViewById(R.id.mp_main_list_container);
		
		
		// Create UI components
		View buttonPremiumUpgrade = getMenuButton("asset://libs/ModiPage/upgrade.svg", getResources().getString(R.string.modipage_upgrage), mDefaultItemHeight, mDefaultItemPadding, new OnClickListener(){
			@Override
			public void onClick(View v) {
				AppKeys.gotoAppStore(getContext(), mPremiumPackageName);
				flurryTrackingOfModiPageMenuSelected("upgrade");
			}
		});
		
		View buttonFacebook = getMenuButton("asset://libs/ModiPage/facebook.svg", getResources().getString(R.string.modipage_like), mDefaultItemHeight, mDefaultItemPadding, new OnClickListener(){
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(FACEBOOK_URL);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(launchBrowser);
				flurryTrackingOfModiPageMenuSelected("facebook");
			}
		});
		
		View buttonInstagram = getMenuButton("asset://libs/ModiPage/instagram.svg", getResources().getString(R.string.modipage_follow), mDefaultItemHeight, mDefaultItemPadding, new OnClickListener(){

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(INSTAGRAM_URL);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(launchBrowser);
				flurryTrackingOfModiPageMenuSelected("instagram");
			}
		});
		
		View buttonTwitter = getMenuButton("asset://libs/ModiPage/twitter.svg", getResources().getString(R.string.modipage_follow), mDefaultItemHeight, mDefaultItemPadding, new OnClickListener(){

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(TWITTER_URL);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(launchBrowser);
				flurryTrackingOfModiPageMenuSelected("twitter");
			}
		});
		
		View buttonNews = getMenuButton("asset://libs/ModiPage/news.svg", getResources().getString(R.string.modipage_news), mDefaultItemHeight, mDefaultItemPadding, new OnClickListener(){

			@Override
			public void onClick(View v) {
				// mNewsPage is only created by setupNewsPage, which setup() calls after this
				// method.
				mNewsPage.show();
				flurryTrackingOfModiPageMenuSelected("news");
			}
		});
		
		// The news row is wrapped in a FrameLayout so the unseen-count bubble can be layered over
		// it as a second child.
		mNewsButton = new FrameLayout(getContext());
		mNewsButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT));
		mNewsButton.addView(buttonNews);

		View buttonContact = getMenuButton("asset://libs/ModiPage/contact.svg", getResources().getString(R.string.modipage_contact), mDefaultItemHeight, mDefaultItemPadding, new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent emailSend = new Intent(Intent.ACTION_SENDTO);
				emailSend.setData(Uri.fromParts("mailto", EMAIL_ADDRESS, null));
				// mAppName is read at click time, so it becomes the email subject even if it is
				// set after setup().
				emailSend.putExtra(Intent.EXTRA_SUBJECT, mAppName);
				getContext().startActivity(Intent.createChooser(emailSend, getResources().getString(R.string.modipage_send_email)));
				flurryTrackingOfModiPageMenuSelected("contact");
			}
		});
		
		View buttonRate = getMenuButton("asset://libs/ModiPage/rate.svg", getResources().getString(R.string.modipage_rate), mDefaultItemHeight, mDefaultItemPadding, new OnClickListener(){

			@Override
			public void onClick(View v) {
				AppKeys.gotoAppStore(getContext());
				if(delegate != null)
					delegate.onRateSelected(ModiPage.this);
				flurryTrackingOfModiPageMenuSelected("rate");
			}
		});
		
		
		// Add UI components to the page
		if(mHasPremium)
			buttonList.addView(buttonPremiumUpgrade);
		buttonList.addView(buttonFacebook);
		buttonList.addView(buttonInstagram);
		buttonList.addView(buttonTwitter);
		buttonList.addView(mNewsButton);
		buttonList.addView(buttonContact);
		buttonList.addView(buttonRate);
	}
	
	/**
	 * Builds the hidden news page with the main page as its parent, styles the back button like
	 * the menu rows, attaches an empty adapter to the list, then starts the first news load.
	 */
	void setupNewsPage(){
		mNewsPage = new PageLayout(getContext());
		mNewsPage.setLayoutParams(getDefaultLayoutParams());
		mNewsPage.setContent(R.layout.modipage_news);
		mNewsPage.setVisibility(View.GONE);
		addView(mNewsPage);
		
		mNewsPage.setParent(mMainPage);
		
		ImageButton back = (ImageButton)findViewById(R.id.mp_news_back);
		back.getLayoutParams().height = mDefaultItemHeight;
		back.getLayoutParams().width = mDefaultItemHeight;
		back.setPadding(mDefaultItemPadding, mDefaultItemPadding, 
				mDefaultItemPadding, mDefaultItemPadding);
		ReloadableBitmapDrawable backImg = new ReloadableBitmapDrawable("asset://libs/ModiPage/back.svg");
		backImg.maxPixelCount = mIconPixelCount;
		back.setImageDrawable(backImg);
		ButtonDrawable backBg = new ButtonDrawable();
		backBg.baseColor = 0xffffff & mHighlightColor;
		backBg.toColor = mHighlightColor;
		back.setBackgroundDrawable(backBg);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Going back also clears the bubble, treating opening and closing the news page as
				// having read the entries.
				mNewsPage.goBack();
				hideNewsBubble();
			}
		});
		
		AutoResizeTextView title = (AutoResizeTextView)findViewById(R.id.mp_news_title);
		title.getLayoutParams().height = mDefaultItemHeight;
		title.setTypeface(mLightTypeface);
		title.setMinTextSize(mDefaultItemHeight*0.5F);
		title.setPadding(0, 0, 0, 0);
	
		

        
        mNewsFeedAdapter = new NewsFeedAdapter(getContext(), new ArrayList<NewsItem>());
        mNewsFeedAdapter.setDefaultPadding(mDefaultItemPadding);
        mNewsFeedAdapter.setDefaultTypeface(mDefaultTypeface);
        mNewsFeedAdapter.setLightTypeface(mLightTypeface);
        mNewsFeedAdapter.setHighlightColor(mHighlightColor);
        mNewsFeedAdapter.setTextSizes(mDefaultItemHeight*0.4F, mDefaultItemHeight*0.25F);
        
        ListView newsList = (ListView)findViewById(R.id.mp_news_list);
        newsList.setAdapter(mNewsFeedAdapter);
        
        loadNews();
	}
	
	public void setAppName(String s){
		mAppName = s;
	}
	
	public void setDelegate(Delegate d){
		delegate = d;
	}
	
	public void setHighlightColor(int c){
		mHighlightColor = c;
	}
	
	/**
	 * Null and empty names both clear the premium option. Any other name turns on the upgrade row
	 * at the next setup.
	 */
	public void setPremiumPackageName(String pname){
		if(TextUtils.isEmpty(pname)){
			mHasPremium = false;
			mPremiumPackageName = null;
		}else{
			mHasPremium = true;
			mPremiumPackageName = pname;
		}
	}
	
	public void setSuggestionURL(String url){
		mSuggestionUrl = url;
	}
	
	/**
	 * The order matters: the news page links back to the main page, and the main page's news
	 * button opens the news page.
	 */
	public void setup(){
		setupMainPage();
		setupNewsPage();
		
	}
	
	/**
	 * Must run on the main thread. Child 0 is the news row and child 1 is the bubble, created on
	 * the first call. Counts of zero or less leave any bubble as it was.
	 */
	void showNewsBubble(int numNewEntries){
		int childCount = mNewsButton.getChildCount();
		if(childCount == 0 || numNewEntries <= 0)
			return;
		else if(childCount == 1){
			// The bubble is half the row height, pinned to the top-left corner over the row icon.
			int size = (int) (0.5 * mDefaultItemHeight);
			ImageView iv = new ImageView(getContext());
			iv.setLayoutParams(new FrameLayout.LayoutParams(
					size, size, Gravity.LEFT | Gravity.TOP));
			iv.setPadding(mDefaultItemPadding, mDefaultItemPadding, mDefaultItemPadding, mDefaultItemPadding);
			iv.setBackgroundColor(Color.TRANSPARENT);
			mNewsButton.addView(iv);
		}
		
		NewsBubbleDrawable dr = new NewsBubbleDrawable();
		dr.setNumber(numNewEntries);
		ImageView iv2 = (ImageView)mNewsButton.getChildAt(1);
		iv2.setImageDrawable(dr);
		iv2.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the bubble only if one was ever added. It then zeroes the stored count on a worker
	 * thread, under the news lock, so it cannot interleave with a running load.
	 */
	void hideNewsBubble(){
		int childCount = mNewsButton.getChildCount();
		if(childCount > 1){
			ImageView iv = (ImageView)mNewsButton.getChildAt(1);
			iv.setImageDrawable(null);
			iv.setVisibility(View.GONE);
			(new Thread(new Runnable(){

				@Override
				public void run() {
					synchronized(mLockNews){
						getPreference().edit().putInt(PREFS_NUM_NEW_ENTRY, 0).commit();
					}
				}
			})).start();
		}
	}
	
	public FrameLayout.LayoutParams getDefaultLayoutParams(){
		return new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		// Consuming every touch keeps taps from reaching the views under this full-screen overlay.
		return true;
	}

	@SuppressWarnings("deprecation")
	public static String downloadJSONString(String urlStr){
		String jsonStr = null;
		if(TextUtils.isEmpty(urlStr))
			return jsonStr;
		Log.d(TAG, "download JSON string from: "+urlStr);
		
		String tag = DigestUtils.digestMD5(urlStr);
		File downloadDest = new File(getDownloadCacheDir(), tag);
		String tagURL = "file://" + downloadDest.getAbsolutePath();
		InputStream stream = null;
		try {
			String pathStr = Downloader.downloadFile(tagURL, urlStr, 3);
			if(pathStr == null)
				pathStr = Downloader.fileNameForTag(tagURL);
			File jsonFile =  new File(pathStr);
			if(!jsonFile.exists())
				return jsonStr;
			jsonStr = FileUtils.readFileToString(jsonFile, "UTF-8");
			jsonStr = jsonStr.trim();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (NullPointerException e){
			e.printStackTrace();
		}finally{
			IOUtils.closeQuietly(stream);
		}
		
		return jsonStr;
	}
	
	/**
	 * Logs which menu entry was chosen as the menu parameter of one analytics event.
	 */
	public static void flurryTrackingOfModiPageMenuSelected(String whichStr){
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("menu", whichStr);
		FlurryAgent.logEvent("modipage_menu_selected", parameters);
	}
	
	public static void flurryTrackingOfModiPageRecommandationClicked(String pname){
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("name", pname);
		FlurryAgent.logEvent("modipage_recommandation_clicked", parameters);
	}
	
	public static void flurryTrackingOfModiPageOpened(){
		FlurryAgent.logEvent("modipage_opened");
	}
	
	/**
	 * On the onResume signal, news reloads whenever the news page exists. Suggestions reload only
	 * while their row is empty, such as after a failed first download.
	 */
	@Override
	public void onSignal(Object signaler, Comparable<?> signalName,
			Object[] varArgs) {
		if(signalName.equals("onResume")){
			if(mNewsFeedAdapter != null)
				loadNews();
			if(mSuggestContainer != null && mSuggestContainer.getChildCount() == 0)
				loadSuggestedApps();
		}
	}
	
}
