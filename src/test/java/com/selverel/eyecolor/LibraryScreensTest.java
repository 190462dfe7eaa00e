package com.selverel.eyecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.selverel.libs.activities.ModelPickerActivity;
import com.selverel.libs.activities.PhotoSelectActivity;
import com.selverel.libs.activities.R;
import com.selverel.libs.activities.ideas.IdeaActivity;
import com.selverel.libs.facebook.FriendPickerActivity;
import com.selverel.libs.facebook.ShareActivity;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class LibraryScreensTest {

	/** IdeaActivity sends the typed text to a feedback server on this machine that answers `reply` */
	static IdeaActivity sendIdea(String reply, String[] query) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query[0] = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
			exchange.sendResponseHeaders(200, reply.length());
			OutputStream out = exchange.getResponseBody();
			out.write(reply.getBytes());
			out.close();
		});
		server.start();
		String url = IdeaActivity.feedbackUrl;
		IdeaActivity.feedbackUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/add.php?";
		try {
			IdeaActivity activity = Robolectric.buildActivity(IdeaActivity.class).setup().get();
			((EditText) activity.findViewById(R.id.editText)).setText("Green eyes, please");
			activity.findViewById(R.id.sendBtn).performClick();
			for (long t = 0; t < 10000 && ShadowAlertDialog.getLatestAlertDialog() == null; t += 10) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return activity;
		} finally {
			IdeaActivity.feedbackUrl = url;
			server.stop(0);
		}
	}

	@Test
	public void ideaSendsTheTypedTextAndThanksOnOk() throws Exception {
		String[] query = new String[1];
		IdeaActivity activity = sendIdea("ok", query);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("id=com.selverel.eyecolor.pro&message=Green eyes, please", query[0]);
		assertEquals("Thank you so much :)", shadowOf(dialog).getMessage());
		assertEquals("", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ideaShowsTheErrorOnAnyOtherReply() throws Exception {
		IdeaActivity activity = sendIdea("database down", new String[1]);
		assertEquals("There was an error sending your feed back. Please do try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void modelPickerListsThePublicModelsAndReturnsTheChosenOneToPhotoSelect() {
		PhotoSelectActivity.setModelActivityClass(ModelPickerActivity.class);
		PhotoSelectActivity.setNextActivityClass(com.selverel.eyecolor.pro.MainActivity.class);
		PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class).setup().get();
		select.findViewById(R.id.modelBut).performClick();
		Intent pick = shadowOf(select).getNextStartedActivity();
		ModelPickerActivity activity = Robolectric.buildActivity(ModelPickerActivity.class, pick).setup().get();
		AppLauncher.frame(activity.getWindow().getDecorView());
		GridView models = activity.findViewById(R.id.publicGridView);
		assertEquals(2, models.getChildCount());
		assertEquals("asset://Models/model1.jpg", models.getAdapter().getItem(1));
		assertEquals(View.GONE, activity.findViewById(R.id.privateGridView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.deletebtn).getVisibility());
		// a tap on the second model
		View cell = models.getChildAt(1);
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		models.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		models.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
		shadowOf(select).receiveResult(pick, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		Intent next = shadowOf(select).getNextStartedActivity();
		assertEquals(com.selverel.eyecolor.pro.MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("public_model://1", next.getDataString());
	}

	@Test
	public void photoSelectButtonsStartTheirSources() {
		// a gallery app is installed
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.example.gallery";
		gallery.activityInfo.name = "Gallery";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
		PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class).setup().get();
		activity.findViewById(R.id.cameraBut).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.albumBut).performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.fbBut).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FriendPickerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the feedback button offers the mail apps
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.modelBut).getParent();
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
	}

	@Test
	public void shareActivityStarts() {
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
	}
}
