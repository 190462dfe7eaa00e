package com.selverel.libs.modipage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selverel.eyecolor.AppLauncher;
import com.selverel.eyecolor.EyeColorsTest;
import com.selverel.eyecolor.FinalizeTest;
import com.selverel.libs.utils.DigestUtils;
import com.selverel.libs.widget.R;
import com.selverel.utils.AppKeys;

/** The side drawer from the app's start: its items, the news page and "More by". No test reaches the network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class ModiPageDrawerTest {
	static final String NEWS_URL = "https://www.company.example/news/mobile_android.json";
	static final String SUGGESTIONS_URL = "http://www.suggestions.example/mobile/android/appsuggestions.php"
			+ "?app=com.selverel.eyecolor.pro&app_versioncode=1&modipage_versioncode=1";
	static final String ONE = "{\"date\":\"May 1\",\"title\":\"One\",\"url\":\"https://company.example/1\"}";
	static final String TWO = "{\"date\":\"May 2\",\"title\":\"Two\",\"url\":\"https://company.example/2\"}";

	Activity mActivity;
	SmartDrawerLayout mDrawer;
	ModiPage mModiPage;

	/** a new process */
	@Before
	public void newProcess() {
		AppKeys.setContext(RuntimeEnvironment.getApplication());
	}

	/** what an earlier download of url left in the cache */
	static void downloaded(String url, String json) throws IOException {
		FileUtils.writeStringToFile(new File(ModiPage.getDownloadCacheDir(), DigestUtils.digestMD5(url)), json, "UTF-8");
	}

	static File savedNews() {
		return new File(RuntimeEnvironment.getApplication().getDir("modipage", 0), "news.json");
	}

	void start(BooleanSupplier loaded) throws Exception {
		mActivity = AppLauncher.start(com.selverel.eyecolor.pro.MainActivity.class);
		mDrawer = (SmartDrawerLayout) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
		mModiPage = mDrawer.mModiPage;
		FinalizeTest.playUntil(mActivity, loaded);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			AppLauncher.frame(mActivity.getWindow().getDecorView());
		}
	}

	void tap(View view) {
		EyeColorsTest.tap(view);
		frames(40);
	}

	/** opens the news page and gives the texts of its rows */
	List<String> rows() {
		((ViewGroup) mModiPage.mNewsButton.getChildAt(0)).performClick();
		frames(2);
		ListView list = (ListView) mActivity.findViewById(R.id.mp_news_list);
		return AppLauncher.texts(list);
	}

	String bubble() {
		if (mModiPage.mNewsButton.getChildCount() < 2 || mModiPage.mNewsButton.getChildAt(1).getVisibility() != View.VISIBLE) {
			return null;
		}
		return ((NewsBubbleDrawable) ((ImageView) mModiPage.mNewsButton.getChildAt(1)).getDrawable()).mText;
	}

	Intent clickItem(int index) {
		LinearLayout items = (LinearLayout) mActivity.findViewById(R.id.mp_main_list_container);
		items.getChildAt(index).performClick();
		return shadowOf(mActivity).getNextStartedActivity();
	}

	@Test
	public void menuKeyAndHandleOpenAndCloseTheDrawerAndBackClosesIt() throws Exception {
		start(() -> true);
		assertFalse(mDrawer.isDrawerOpen());

		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		frames(40);
		assertTrue(mDrawer.isDrawerOpen());
		assertEquals("[SelveRel, Like us, Follow us, Follow us, News, Contact us, Rate this app, More by SelveRel]",
				AppLauncher.texts(mModiPage).toString());

		tap(mDrawer.mLeftHandle);
		assertFalse(mDrawer.isDrawerOpen());
		tap(mDrawer.mLeftHandle);
		assertTrue(mDrawer.isDrawerOpen());

		mActivity.onBackPressed();
		frames(40);
		assertFalse(mDrawer.isDrawerOpen());
	}

	@Test
	public void likeFollowAndContactOpenTheirPagesAndRateOpensTheStoreAndStopsTheReminder() throws Exception {
		start(() -> true);

		assertEquals("https://www.facebook.com/examplecompany", clickItem(0).getDataString());
		assertEquals("https://instagram.com/examplecompany", clickItem(1).getDataString());
		assertEquals("https://twitter.com/examplecompany", clickItem(2).getDataString());
		Intent chooser = clickItem(4);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@company.example", email.getData().getSchemeSpecificPart());
		assertEquals("Eye Color Pro", email.getStringExtra(Intent.EXTRA_SUBJECT));

		assertTrue(mActivity.getSharedPreferences("apprater", 0).getBoolean("Rate_Remind_Later", true));
		assertEquals("market://details?id=com.selverel.eyecolor.pro", clickItem(5).getDataString());
		assertFalse(mActivity.getSharedPreferences("apprater", 0).getBoolean("Rate_Remind_Later", true));
	}

	@Test
	public void theDownloadedFeedShowsWithABubbleForNewEntriesAndIsSavedRowsOpenLinksAndBackLeaves() throws Exception {
		FileUtils.writeStringToFile(savedNews(), "[" + ONE + "]", "UTF-8");
		downloaded(NEWS_URL, "[" + TWO + "," + ONE + "]");
		start(() -> bubble() != null);
		assertEquals("1", bubble());
		assertEquals("[" + TWO + "," + ONE + "]", FileUtils.readFileToString(savedNews(), "UTF-8"));

		assertEquals("[Two, May 2, One, May 1]", rows().toString());
		assertEquals(View.GONE, mModiPage.mMainPage.getVisibility());
		((ListView) mActivity.findViewById(R.id.mp_news_list)).getChildAt(1).performClick();
		assertEquals("https://company.example/1", shadowOf(mActivity).getNextStartedActivity().getDataString());

		mActivity.findViewById(R.id.mp_news_back).performClick();
		frames(2);
		assertEquals(View.VISIBLE, mModiPage.mMainPage.getVisibility());
		assertEquals(View.GONE, mModiPage.mNewsPage.getVisibility());
		assertEquals(null, bubble());
	}

	@Test
	public void withoutAConnectionTheSavedFeedShowsWithoutABubble() throws Exception {
		FileUtils.writeStringToFile(savedNews(), "[" + TWO + "," + ONE + "]", "UTF-8");
		start(() -> mModiPage.mNewsFeedAdapter.getCount() > 0);
		assertEquals("[Two, May 2, One, May 1]", rows().toString());
		assertEquals(null, bubble());
	}

	@Test
	public void withNeitherFeedTheNoNewsRowShowsAndOpensNothing() throws Exception {
		start(() -> mModiPage.mNewsFeedAdapter.getCount() > 0);
		assertEquals("[No news yet]", rows().toString());
		assertFalse(((ListView) mActivity.findViewById(R.id.mp_news_list)).getChildAt(0).isClickable());
		assertFalse(savedNews().exists());
	}

	@Test
	public void moreByShowsThreeWeightedSuggestionIconsThatOpenTheStore() throws Exception {
		File icon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "icon.png");
		Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(icon);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String json = "";
		for (String app : new String[] { "a.never:0", "a.one:1", "a.two:2", "a.three:0.5" }) {
			json += ",{\"package\":\"" + app.split(":")[0] + "\",\"iconURL\":\"" + icon.toURI() + "\",\"weight\":" + app.split(":")[1] + "}";
		}
		downloaded(SUGGESTIONS_URL, "[" + json.substring(1) + "]");
		start(() -> {
			for (int i = 0; i < 3; i++) {
				View view = mModiPage.mSuggestContainer.getChildAt(i);
				if (view == null || ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() == null) {
					return false;
				}
			}
			return true;
		});

		HashSet<String> stores = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			mModiPage.mSuggestContainer.getChildAt(i).performClick();
			stores.add(shadowOf(mActivity).getNextStartedActivity().getDataString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("market://details?id=a.one", "market://details?id=a.two",
				"market://details?id=a.three")), stores);
	}
}
