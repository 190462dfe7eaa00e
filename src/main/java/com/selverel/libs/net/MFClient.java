/*
 * Talks to remote HTTP services from Android: it fetches text and bitmaps, posts bitmaps as
 * multipart form data and sends background tracking requests. One shared instance from getShared
 * holds the state: server URL fields guarded by the instance lock, the stream of a bitmap download
 * in progress so another thread can abort it, and the id and data fields an upload returns.
 * doBitmap runs the main sequence: uploadBitmap stores imageId and imData, then modifyBitmap uses
 * them to get a result id and downloads that image. featureDetect posts a bitmap, downscaled if
 * needed, to a fixed service and scales the returned integers back to the original size.
 */
package com.selverel.libs.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.Timer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

public class MFClient {
	final static String featureDetectUrl = "http://features.example/app/regservice.php?psx=24";
	public final static String mainServer = "http://assign.example/api/assign.php?scale=1";
	private final static String TAG = "MFClient";
	public String serverUrl, serverAddress; // dynamic structures that need locks
	/**
	 * Set and cleared by httpGetBitmap under the instance lock, so cancelConnection on another
	 * thread can close it mid-decode.
	 */
	public InputStream cancelStream;
	public String imageId = null;
	/**
	 * Comma-separated fields of the last upload response; imData[0] is imageId and coords() reads
	 * indices 1 to 4.
	 */
	public String imData[] = null;

	public static enum Tracking {
		TRACK_START(35000000),
		TRACK_VIDEO(35000001),
		TRACK_CAMERA(35000002),
		TRACK_ALBUM(35000003),
		TRACK_FBUPLOAD(35000004),
		TRACK_EMAIL(35000005),
		TRACK_SAVE(35000006),
		TRACK_FACEBOOK(35000007);

		public final int code;

		Tracking(int code) {
			this.code = code;
		}

		public int getCode() { return code; }
	}

	public static class TrackRunnable implements Runnable {
		public String url;
		/**
		 * Runs one GET on its own thread; the response and any exception are discarded.
		 */
		public void run() {
			try {
				MFClient.getShared().httpGetString(url);
			} catch (Exception e) {} // fail silently
		}
	}

	public static void track(int tracker) {
		TrackRunnable r = new TrackRunnable();
		r.url = "http://track.example/api/track.php?key=TRACKING_API_KEY&android=1&tracker=" + (tracker + 7);
		Thread t = new Thread(r);
		t.start();
	}

	public static MFClient client = null;
	public boolean needsInit = true;
	public boolean initing = true;
	public final static String key = "key=API_KEY";

	/**
	 * Creates the instance on first use, and runs init again whenever needsInit is still set, for
	 * example after doBitmap fails.
	 */
	public static MFClient getShared() {
		if (client == null) {
			client = new MFClient();
			client.init();
		}

		if (client.needsInit) {
			client.init();
		}

		return client;
	}

	/**
	 * readLine drops line terminators, so lines are joined with nothing between them: "a\nb"
	 * becomes "ab". Returns null on an IOException and leaves closing the stream to the caller.
	 */
	public String stringFromStream(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			sb = null;
		}
		if (sb == null) return null;
		return sb.toString();
	}

	public Bitmap httpGetBitmap(String url) {
		URI uri = null;
		try {
			uri = new URI(url);
		}catch (URISyntaxException e){}
		InputStream is = null;
		BufferedInputStream bis = null;
		if (uri == null) {
			Log.d(TAG, "error: could not make uri [" + url + "]");
			return null;
		}

		boolean err = false;
		try {
			URL url2 = uri.toURL();
			URLConnection conn = url2.openConnection();
			conn.setReadTimeout(30000);//milliseconds
			conn.setConnectTimeout(30000);//milliseconds
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is, 8192);
		} catch (MalformedURLException e) { err = true;
		} catch (IOException e) { err = true;
		} catch (Exception e) {err = true;}
		// Thread.interrupted also clears the interrupt flag, so an interrupted caller gets null
		// and the flag is consumed here.
		if (Thread.interrupted()) err = true;

		Bitmap bitmap = null;
		if (!err) {
			synchronized (this) {
				// Published before decoding so that cancelConnection can close this stream, which
				// makes decodeStream stop and return null.
				cancelStream = bis;
			}
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Keeps the decoded pixels at the image's own size instead of scaling them for screen
			// density.
			options.inScaled = false;
			bitmap = BitmapFactory.decodeStream(bis, null, options);
		}


		try {
			if (bis != null)  bis.close();
			if (is != null) is.close();
		} catch (IOException e) {
		} catch (Exception e) {
		} // squelch

		synchronized (this) {
			// Cleared under the same lock so a later cancelConnection cannot close a stream that
			// is already closed.
			cancelStream = null;
		}

		return bitmap;
	}

	/**
	 * Closes only the stream of a bitmap download in progress; it has no effect on string requests
	 * or uploads.
	 */
	public void cancelConnection() {
		synchronized (this) {
			if (cancelStream != null) {
				try {
					cancelStream.close();
				} catch (Exception e) {
				} //squelch
			}
		}
	}

	public String httpGetString(String url) {
		URI uri = null;
		try {
			uri = new URI(url);
		}catch (URISyntaxException e){}
		InputStream is = null;

		if (uri == null) {
			Log.d(TAG, "error: could not make uri [" + url + "]");
			return null;
		}
		String contents = null;
		try {
			URL url2 = uri.toURL();
			URLConnection conn = url2.openConnection();
			conn.connect();
			is = conn.getInputStream();
			contents = stringFromStream(is);
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} // squelch

		try {
			if (is != null) is.close();
		} catch (IOException e) {
		}

		return contents;
	}

	public boolean init() {
		synchronized (this) {
			initing = true;
			serverUrl = null;
			serverAddress = null;
			if (serverAddress == null) {
				initing = false;
				return false;
			}

			// the API is in a sub-folder called api
			serverUrl = "http://" + serverAddress + "/api";
			initing = false;
			if (serverUrl != null) {
				needsInit = false;
			} else {
				needsInit = true;
			}
		}
		return !needsInit;
	}

	public boolean isIniting() {
		synchronized (this) {
			return initing;
		}
	}

	/**
	 * Polls every 100 ms until initing is false, ignoring interrupts; the result is always true.
	 */
	public boolean waitForInit() {
		while(isIniting()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		return true;
	}

	public String getServerUrl() {
		waitForInit();
		synchronized (this) {
			return serverUrl;
		}
	}

	public String getServerAddress() {
		waitForInit();
		synchronized (this) {
			return serverAddress;
		}
	}

	/**
	 * Builds the multipart body by hand: an opening boundary line, the part header, a blank line,
	 * the JPEG bytes at quality 90, a CRLF and a closing boundary ending in "--". Returns the
	 * response body, or null if any step throws.
	 */
	public String uploadBitmapToUrl(Bitmap bmp, String urlServer) {
		Log.d(TAG, "url = " + urlServer);
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";
		String response = null;
		try {
			URL url = new URL(urlServer);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(60000);//milliseconds
			connection.setReadTimeout(60000);//milliseconds
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream outputStream = new DataOutputStream( connection.getOutputStream() );
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"files\"; filename=\"file1.jpeg\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			Timer t = new Timer();
			// Asking for the response code is what completes and sends the request once the body
			// is written.
			int serverResponseCode = connection.getResponseCode();
			String serverResponseMessage = connection.getResponseMessage();
			Log.d(TAG, "Server Response took " + t.seconds() + " seconds");
			Log.d(TAG,"response code: "+serverResponseCode);
			Log.d(TAG, "response message: "+serverResponseMessage);
			InputStream instream = connection.getInputStream();
			response = stringFromStream(instream);
			Log.d(TAG, "rr="+response);
			outputStream.flush();
			outputStream.close();
		} catch (Exception ex) {
			Log.d(TAG, "failed to send bitmap");
			response = null;
		}
		return response;
	}

	public boolean uploadBitmap(Bitmap bmp) {
		// The key is masked in the logged URL below.
		String urlServer = getServerUrl() + "/register.php?"+key+"&Filedata=1";
		Log.d(TAG, "url = " + urlServer.replace(key, "key=***"));

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";
		boolean ret = false;
		try {
			URL url = new URL(urlServer);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream outputStream = new DataOutputStream( connection.getOutputStream() );
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"Filedata\"; filename=\"file.png\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			// Same multipart layout as uploadBitmapToUrl, but the part is named Filedata and holds
			// PNG bytes.
			bmp.compress(Bitmap.CompressFormat.PNG, 89, outputStream);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			int serverResponseCode = connection.getResponseCode();
			String serverResponseMessage = connection.getResponseMessage();
			Log.d(TAG,"response code: "+serverResponseCode+"\nhaha\nblabla");
			Log.d(TAG, "response: "+serverResponseMessage);
			InputStream instream = connection.getInputStream();
			String response = stringFromStream(instream);
			// If the body could not be read, response is null, split throws, and the catch leaves
			// ret false.
			String[] data = response.split(",");
			imageId = data[0];
			imData = data;
			Log.d(TAG, "rr="+response);
			outputStream.flush();
			outputStream.close();
			ret = true;
			// coords() needs indices 1 to 4, so a reply with fewer than five fields counts as
			// failure and clears the stored id and data.
			if (imData.length < 5) {
				ret = false;
				imageId = null;
				imData = null;
			}
		} catch (Exception ex) {
			Log.d(TAG, "failed to send bitmap");
		}
		return ret;
	}

	public int[] featureDetect(Bitmap bmp) {
		String ret = uploadBitmapToUrl(bmp, featureDetectUrl);
		Log.d(TAG, "got string '" + ret + "'");
		if (ret == null) return null;
		// Expects space-separated integers; for "12 34 56" the result is [12, 34, 56]. Any token
		// that does not parse, including the single empty token of an empty reply, makes the whole
		// result null.
		String[] ss = ret.split(" ");
		int[] result = new int[ss.length];
		try {
			for(int i=0; i<result.length; ++i) {
				result[i] = Integer.parseInt(ss[i]);
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public static double[] toDouble(int[] ray) {
		double[] dray = new double[ray.length];
		for(int i=0; i<ray.length; ++i) {
			dray[i] = (double)ray[i];
		}
		return dray;
	}

	public static int[] toInts(double[] ray) {
		int[] iRay = new int[ray.length];
		for(int i=0; i<ray.length; ++i) {
			// Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
			iRay[i] = (int)Math.round(ray[i]);
		}
		return iRay;
	}

	public int[] featureDetect(Bitmap bmp, int maxWidth) {
		if (bmp == null) return null;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if (w <= 0 || h<= 0) return null;
		// A maxWidth of zero or less means no limit, so the bitmap is sent at full size.
		if (maxWidth <= 0) maxWidth = w;
		if (w > maxWidth) {
			// Keeps the aspect ratio: for a 2000x1500 bitmap and maxWidth 500, newH is round(1500
			// / 2000 * 500) = 375 and scale is 4.
			int newH = (int) Math.round(((double)h) / w * maxWidth);
			double scale = ((double)w) / maxWidth;
			try {
				// RGB_565 halves the memory of the scaled copy compared with ARGB_8888.
				Bitmap bmpScaled = BitmapUtils.createBitmap(maxWidth, newH, Bitmap.Config.RGB_565);
				Canvas c = new Canvas(bmpScaled);
				c.drawBitmap(bmp, new Rect(0, 0, w, h), new Rect(0, 0, maxWidth, newH), null);
				int[] points = featureDetect(bmpScaled);
				if (points == null) return null;
				double[] dPoints = toDouble(points);
				for(int i=0; i<dPoints.length; ++i) {
					// Maps returned values back to the original size: with scale 4, a returned 100
					// becomes 400.
					dPoints[i] *= scale;
				}
				return toInts(dPoints);
			} catch (OutOfMemoryError oome) {
				// On running out of memory the scaled path is dropped and the full-size bitmap is
				// sent below.
				oome.printStackTrace();
			}
		}		
		return featureDetect(bmp);
	}

	/**
	 * Valid only after a successful uploadBitmap, which guarantees imData has at least five
	 * entries.
	 */
	public String coords() {
		return imData[1] + "," + imData[2] + "," +
				imData[3] + "," + imData[4];
	}

	public Bitmap modifyBitmap() {
		String urlServer = getServerUrl() + "/modify.php?"+key;
		urlServer = urlServer + "&id=" + imageId;
		urlServer = urlServer + "&coords=" + coords();
		urlServer = urlServer + "&facelift=10&compression=85";
		Log.d(TAG, "url = [" + urlServer.replace(key, "key=***") + "]");

		// The modify request returns an id as text, and the result image is then fetched from the
		// img folder under that id.
		String resultId = httpGetString(urlServer);
		urlServer = getServerUrl() + "/img/" + resultId + ".jpg";

		return httpGetBitmap(urlServer);
	}

	/**
	 * Either failure sets needsInit, so the next getShared call runs init again.
	 */
	public Bitmap doBitmap(Bitmap bmp) {
		Bitmap modified = null;
		if (uploadBitmap(bmp)) {
			modified = modifyBitmap();
			if (modified == null) {
				Log.d(TAG, "could not modify bitmap");
				needsInit = true;
			}
		} else {
			needsInit = true;
		}

		return modified;
	}
}
