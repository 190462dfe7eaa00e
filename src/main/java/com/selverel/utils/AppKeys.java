package com.selverel.utils;

import android.Manifest;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.selverel.libs.utils.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ErrorReporter;
import org.apache.commons.io.IOUtils;

/**
 * Use to control `Application` wide static members
 *
 */
public class AppKeys {

	/**
	 * Created lazily by getShared with no locking. setShared(null) makes the next getShared build
	 * a fresh instance.
	 */
	static AppKeys mAppKeys=null;
	public static Application application;
	public String[] admobBannerIds;
	public String[] admobInterstitialIds;
	public String flurryId;
	public String facebookAppId;
	public String chartboostId;
	public String chartboostSignature;
	public String amazonAppId;
	/**
	 * Stays null until set or detected; the store lookups below then fall through to Google Play.
	 */
	public AppStore appStore=null; // how was this app installed
	
	/**
	 * ascertain if the application was installed by Amazon. Sets the appStore to Amazon
	 * @return
	 */
	public boolean autoDetectInstallStore() {
		if (isInstalledByAmazon()) {
			appStore = AppStore.Amazon;
			return true;
		}
		return false;	
	}
	
	/**
	 * store application specific keys and identifiers here so they
	 * can be universally accessed across the app
	 * @return
	 */
	public static AppKeys getShared() {
		if (mAppKeys==null) {
			mAppKeys = new AppKeys();
		}
		return mAppKeys;
	}
	
	/**
	 * set a shared instance of AppKeys
	 * @param keys
	 */
	public static void setShared(AppKeys keys) {
		mAppKeys=keys;
	}
	
	public static Context appContext;
	
	/**
	 * application context; setContext must be called first
	 */
	public static Context getContext() {
		// Every helper that needs a Context fails here until setContext or setApplication has run.
		if (appContext==null)
			throw new RuntimeException("AppKeys setContext not set");
		return appContext;
	}
	
	public static AssetManager getAssetManager() {
		return getContext().getAssets();
	}
	
	/**
	 * always set the context
	 */
	public static void setContext(Context ctx) {
		// Keeps the application context, so the static field never holds a short-lived Activity.
		appContext = ctx.getApplicationContext();
	}
	
	/**
	 * return a packages name
	 * @return
	 */
	public static String getPackageName() {
		Context ctx = getContext();
		return ctx.getPackageName();
	}
	
	/**
	 * return a human readable name
	 * @return app name
	 */
	public static String getAppName() {
		final PackageManager lPackageManager = getContext().getPackageManager();
		ApplicationInfo lApplicationInfo = null;
		    // An unknown package leaves lApplicationInfo null, and the name becomes "Unknown".
		    try { lApplicationInfo = lPackageManager.getApplicationInfo(getContext().getApplicationInfo().packageName, 0); } catch (final NameNotFoundException e) {}
		final String lApplicationName = (String) (lApplicationInfo != null ? lPackageManager.getApplicationLabel(lApplicationInfo) : "Unknown");
		return lApplicationName;
	}
	
	public enum AppStore {GooglePlay, Amazon, Samsung, SlideME, GetJar};
	
	/**
	 * Go to the app's page in the app store
	 * @param context
	 */
	public static void gotoAppStore(Context context, String pname) {
		Intent market = new Intent(Intent.ACTION_VIEW);
		market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Makes sure mAppKeys exists before its appStore field is read directly below. Detecting
		// an Amazon installer takes priority over the configured store.
		AppKeys.getShared();
		
		String marketUri=null;
		
		// amazon check
		if (isInstalledByAmazon() || AppKeys.mAppKeys.appStore==AppStore.Amazon) {
			// Amazon Android Appstore
			marketUri="amzn://apps/android?p=" + pname;
		} else if (AppKeys.mAppKeys.appStore==AppStore.Samsung) {
			// Samsung Apps
			marketUri="samsungapps://ProductDetail/"+pname;
			market.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12, hence the level check.
			if (DeviceInfo.getAPILevel() > 11)
				market.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		} else {
			// Google Play Store
			marketUri="market://details?id=" + pname;
		}
				
		market.setData(Uri.parse(marketUri));
		
		// If no app handles the store-specific URI, this retries with the Google Play URI. When
		// that fails too, it shows a toast instead of throwing.
		try {
			context.startActivity(market);
		} catch (ActivityNotFoundException ex) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			marketUri="market://details?id=" + pname;
			try {
				intent.setData(Uri.parse(marketUri));
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex2) {
				DialogUtils.makeToast("No app store found.");
			}
		}
	}
	
	public static void gotoAppStore(Context context) {
		gotoAppStore(context, getPackageName());
	}
	
	public static String getAppDetailsWebsite() {
		return getAppDetailsWebsite(getPackageName());
	}
	
	/**
	 * Get the URL of the app's page on the app store website
	 * @param pname
	 * @return
	 */
	public static String getAppDetailsWebsite(String pname) {
		String webStr = null;
		AppKeys.getShared();
		// mAppKeys is not null here because getShared ran on the line above.
		if (AppKeys.mAppKeys.appStore==AppStore.Samsung) {
			// Samsung Apps
			webStr = "http://www.samsungapps.com/appquery/appDetail.as?appId=";
		} else if (AppKeys.mAppKeys.appStore==AppStore.Amazon) {
			// Amazon Android Appstore
			webStr = "http://www.amazon.com/gp/mas/dl/android?p=";
		} else if (AppKeys.mAppKeys.appStore==AppStore.SlideME) {
			webStr = "http://slideme.org/app/";
		} else {
			// Google Play Store
			webStr = "http://play.google.com/store/apps/details?id=";
		}
		return webStr+pname;
	}
	
	/**
	 * Check if a package with given packagename is installed on this device.
	 * @param packagename
	 * @return true if the package is installed. False otherwise.
	 */
	public static boolean isPackageInstalled(String packagename) {
		Context context = getContext();
	    PackageManager pm = context.getPackageManager();
	    PackageInfo info = null;
		try {
			info = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES );
		} catch (NameNotFoundException e) {
		}
	    // A package that cannot be found leaves info null, which means not installed.
	    return info == null ? false : true;
	}
	
	/**
	 * start an activity within a installed package with provided name
	 * @param packageName
	 */
	public static void startPackage(String packageName) {
		Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
		if (launchIntent == null) {
			// not installed, or nothing in it to launch
			DialogUtils.makeToast("App not found.");
			return;
		}
	    getContext().startActivity(launchIntent);
	}
	
	/** 
	 * get google or amazon's package
	 * @return The name of the package that installed our app
	 **/
	public static String getInstallerPackageName() {
	    PackageManager pm = getContext().getPackageManager();
	    // Null when the installer is not recorded, for example for an app installed by hand.
	    String installationSource = pm.getInstallerPackageName(getPackageName());
		return installationSource;
	}
	
	/**
	 * detect if the app was installed from the Amazon App Store
	 */
	public static boolean isInstalledByAmazon() {
		String installer = getInstallerPackageName();
	    // Case-insensitive substring match, so any installer package containing "amazon" counts.
	    return installer!=null && installer.toLowerCase(Locale.US).contains("amazon");
	}
	
	/**
	 * get the app version 
	 * @return
	 */
	public static int getVersionCode() {
		// Stays -1 if this package's info cannot be read.
		int code = -1;
		try {
		    PackageInfo pInfo = AppKeys.getContext().getPackageManager().getPackageInfo(AppKeys.getPackageName(), 0);
		    code = pInfo.versionCode;
		} catch (NameNotFoundException e) {
		}
		return code;
	}
	
	/**
	 * set the application, and the context if not yet set
	 * @param app
	 */
	public static void setApplication(Application app) {
		application = app;
		ThreadUtils.asyncTaskFix();
		// Only fills the context if none was set, so an earlier setContext call wins.
		if (AppKeys.appContext==null) {
			AppKeys.setContext(application);
		}
	}
	
	
	/**
	 * get the application
	 */
	public static Application getApplication() {
		if (application==null)
			throw new RuntimeException("must call setApplication first");
		return application;
	}

	private static final String TAG = "AppKeys";
	
	/**
	 * Setup ACRA with the default report url
	 * @param app
	 */
	public static void initACRA(Application app) {
		ACRA.getNewDefaultConfig(app);
		String url = "http://reports.example/nativemobile/androidapps/ACRA/add.php?id=";
		initACRA(app, url);
	}

	/**
	 * Setup and Initialize ACRA
	 * @param app
	 */
	public static void initACRA(Application app, String url) {
		// The application, and with it the context, must be set before getPackageName on the next
		// lines.
		if (application == null) {
			setApplication(app);
		}
		
		final ACRAConfiguration config = ACRA.getConfig();
		// The package name is appended as-is, so url must end ready to take it, as with "...?id=".
		url += AppKeys.getPackageName();
		Log.d(TAG, "ACRA url = [" + url + "]");
		config.setFormUri(url);
		config.setFormKey("");
		ACRA.setConfig(config);
		// init runs after setConfig so the form URI above is used.
		ACRA.init(app);
		ErrorReporter reporter = ACRA.getErrorReporter();
		reporter.setDefaultReportSenders();
	}
	
	/**
	 * check if the package is signed with the release or debug signing key
	 * @return
	 */
	public static boolean isDebugKey() {
		boolean debug=false;
		try {
			// Any certificate or lookup failure counts as not debug.
			debug=isDebugKeyTh();
		} catch (CertificateException | NameNotFoundException e) { debug=false; };
		return debug;
	}
	
	/**
	 * check if the package is signed with the release or debug signing key, throwing exceptions
	 * @return true if package is signed by a debug key
	 * @throws NameNotFoundException
	 * @throws CertificateException
	 */
	public static boolean isDebugKeyTh() throws NameNotFoundException, CertificateException {
		final PackageManager pm = getContext().getPackageManager();
		// Only the first signing certificate is examined.
		final Signature sig = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
			final CertificateFactory cf = CertificateFactory.getInstance("X.509");
		final X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));
		final String dn = cert.getIssuerDN().getName();
		Log.d(TAG, "debug = :) " + dn);
		// The Android debug keystore issues certificates whose issuer name contains "Android
		// Debug".
		return dn.toLowerCase(Locale.US).contains("debug");
	}

	/**
	 * If app is signed with a Debug key, send the application information to the stats server.
	 */
	public static void sendAppIdsToServer() {
		// Nothing is sent for builds that are not debug-signed.
		if (isDebugKey()) {
			String appName = getAppName();
			String[] admobBannerIds = AppKeys.getShared().admobBannerIds;
			String[] admobInterstitialIds = AppKeys.getShared().admobInterstitialIds;
			String flurryId = AppKeys.getShared().flurryId;
			String chartboostId = AppKeys.getShared().chartboostId;
			String packageName = getPackageName();
			
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("http");
			builder.authority("stats.example");
			builder.appendEncodedPath("tools/stats/admob/php/recordapp.php");
			
			if (!TextUtils.isEmpty(appName)) {
				builder.appendQueryParameter("appname", appName);
			}
			
			// Every id is followed by a comma. Banner ids ["a","b"] plus interstitial ["c"] give
			// "a,b,c,".
			String admobIds = "";
			if (admobBannerIds != null) {
				for (String id : admobBannerIds) {
					admobIds += id + ",";
				}
			}
			if (admobInterstitialIds != null) {
				for (String id : admobInterstitialIds) {
					admobIds += id + ",";
				}
			}
			if (!TextUtils.isEmpty(admobIds)) {
				builder.appendQueryParameter("admobid", admobIds);
			}
			
			if (!TextUtils.isEmpty(flurryId)) {
				builder.appendQueryParameter("flurrykey", flurryId);
			}
			
			if (!TextUtils.isEmpty(chartboostId)) {
				builder.appendQueryParameter("chartboostkey", chartboostId);
			}
			
			if (!TextUtils.isEmpty(packageName)) {
				builder.appendQueryParameter("packagename", packageName);
			}
			
			builder.appendQueryParameter("os", "andorid");
			
			final String urlString = builder.build().toString();
			
			// The request runs on its own thread because Android forbids network calls on the main
			// thread.
			Thread serverThread = new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream is = null;
					try {
						URL connectUrl = new URL(urlString);
						HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
						// The timeout is in milliseconds: 10 seconds to connect.
						conn.setConnectTimeout(10000);
						// Reading the response code forces the request to be sent; the body is
						// never read.
						conn.getResponseCode();
						Log.d(TAG, "SENT: " + urlString);
					} catch (MalformedURLException e) {
						e.printStackTrace();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						return;
					} finally {
						IOUtils.closeQuietly(is);
					}
				}
			});
			
			serverThread.start();
		}
	}

	//------------------------------------------------------------
	// run-time permissions
	//------------------------------------------------------------
	
    /**
     * check if we have permission
     * @param requestedPermission the permission identifier such as android.permission.WRITE_EXTERNAL_STORAGE
     * @return
     */
    public static boolean hasPermission(String requestedPermission) {
        // For this app's own process, this reports whether the app itself holds the permission.
        int res = AppKeys.getContext().checkCallingOrSelfPermission(requestedPermission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
	
    /**
     * we need the external storage write permission to save files
     * @return
     */
    public static boolean hasWritePermission() {
        return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
