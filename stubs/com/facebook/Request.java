/* Stand-in for the Facebook Android SDK 3.x Request (outside service, not available here): Graph requests are
 * answered from JSON files under the app's files folder, <files>/facebook/<graph path>.json (e.g. "me.json",
 * "123/albums.json"), or with empty data ({"data":[]}) when there is no file. A photo upload writes the bitmap
 * as a PNG file there (facebook/me/photos/<n>.png) and answers with its number as id. */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Request {
	private static final String PICTURE_PARAM = "picture";

	private final Session session;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	public Request(Session session, String graphPath) {
		this(session, graphPath, null);
	}

	private Request(Session session, String graphPath, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				GraphUser user = null;
				if (graphObject != null && graphObject.getInnerJSONObject().has("id")) {
					user = new GraphUser(graphObject.getInnerJSONObject());
				}
				callback.onCompleted(user, response);
			}
		});
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request(session, "me/photos", callback);
		request.parameters.putParcelable(PICTURE_PARAM, image);
		return request;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public Response executeAndWait() {
		Response response = answer();
		if (callback != null) {
			callback.onCompleted(response);
		}
		return response;
	}

	/** answers on a background thread and calls the callback on the main thread */
	public void executeAsync() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = answer();
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onCompleted(response);
						}
					});
				}
			}
		}).start();
	}

	private Response answer() {
		File graphDir = new File(session.getContext().getFilesDir(), "facebook");
		try {
			Bitmap picture = parameters.getParcelable(PICTURE_PARAM);
			if (picture != null) {
				return new Response(new GraphObject(upload(new File(graphDir, graphPath), picture)), null);
			}
			File file = new File(graphDir, graphPath + ".json");
			String json = file.exists() ? FileUtils.readFileToString(file, "UTF-8") : "{\"data\":[]}";
			return new Response(new GraphObject(new JSONObject(json)), null);
		} catch (IOException e) {
			return new Response(null, new FacebookException("could not answer " + graphPath, e));
		} catch (JSONException e) {
			return new Response(null, new FacebookException("could not answer " + graphPath, e));
		}
	}

	private static JSONObject upload(File dir, Bitmap picture) throws IOException, JSONException {
		dir.mkdirs();
		int n = 1;
		while (new File(dir, n + ".png").exists()) {
			n++;
		}
		OutputStream out = new FileOutputStream(new File(dir, n + ".png"));
		try {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return new JSONObject().put("id", String.valueOf(n));
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
