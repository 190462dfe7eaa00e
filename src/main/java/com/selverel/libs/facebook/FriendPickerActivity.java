/*
 * Shows the Facebook friend picker plus a row for the logged-in user, and finishes as soon as
 * someone is chosen. The chosen GraphUser stays in the static userSelected field with RESULT_OK,
 * for the caller's onActivityResult to read. Tapping the own row before the me request has
 * answered gives RESULT_CANCELED. onCreate creates or restores the fragment, sets its listeners,
 * starts the me request and builds the own-profile row; onStart then loads the friend list.
 */
package com.selverel.libs.facebook;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.facebook.widget.ProfilePictureView;
import com.flurry.android.FlurryAgent;
import com.selverel.libs.drawable.ButtonDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendPickerActivity extends FragmentActivity {

	static final String TAG = FriendPickerActivity.class.getSimpleName();

	/**
	 * Static, so the choice outlives this activity; it keeps the last selection and is not cleared
	 * here.
	 */
	public static GraphUser userSelected = null;
	public static String gender = null;

	String curUserId;
	FriendPickerFragment friendPickerFragment;
	ProfilePictureView mePic;
	/**
	 * Set by the me request when it completes; while it is still null, the own-row click cancels.
	 */
	GraphUser meUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mf_fb_activity_friend_picker);
		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			// First time through, we create our fragment programmatically.
			Bundle args = getIntent().getExtras();
			// The intent extras configure the fragment, such as the single-select and title-bar
			// flags that FacebookHelper sets.
			friendPickerFragment = new FriendPickerFragment(args);
			fm.beginTransaction()
					.add(R.id.friend_picker_fragment, friendPickerFragment)
					.commit();
		} else {
			// Subsequent times through, the fragment will have been restored by
			// the fragment manager.
			friendPickerFragment = (FriendPickerFragment) fm
					.findFragmentById(R.id.friend_picker_fragment);
		}

		// Fragment errors are shown in an alert dialog.
		friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
			@Override
			public void onError(PickerFragment<?> fragment, FacebookException error) {
				FriendPickerActivity.this.onError(error);
			}
		});

		friendPickerFragment
				.setOnSelectionChangedListener(new PickerFragment.OnSelectionChangedListener() {
					@Override
					public void onSelectionChanged(PickerFragment<?> fragment) {
						// a deselected friend leaves nobody to pick
						if (friendPickerFragment.getSelection().isEmpty())
							return;
						// Only the first selected user is used, and the activity ends on that
						// first selection.
						userSelected = friendPickerFragment.getSelection()
								.get(0);
						FriendPickerActivity.this.setResult(RESULT_OK, null);
						FriendPickerActivity.this.finish();
					}
				});

		makeMeRequest(Session.getActiveSession());
		mePic = new ProfilePictureView(this);
		mePic.setPresetSize(ProfilePictureView.SMALL);
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.meLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mePic.setLayoutParams(params);
		layout1.addView(mePic, 0);

		layout1.setClickable(true);

		ButtonDrawable drawable = new ButtonDrawable();

		drawable.baseColor = Color.WHITE;
		// Forces the alpha byte to fully opaque and keeps the colour's RGB bits.
		drawable.toColor |= 0xff000000;
		layout1.setBackgroundDrawable(drawable);

		// tapping the own profile selects the current user
		layout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				userSelected = meUser;
				if (userSelected == null)
					setResult(RESULT_CANCELED);
				else
					setResult(RESULT_OK);
				FriendPickerActivity.this.finish();
			}
		});
	}

	private void onError(Exception error) {
		new AlertDialog.Builder(this).setTitle("Error")
				.setMessage(error.getMessage()).setPositiveButton("Ok", null)
				.show();
	}

	/**
	 * Fetches the current user asynchronously; the result is ignored when the active session has
	 * changed since the request was made.
	 */
	private void makeMeRequest(final Session session) {
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						Log.d(TAG, "makeMeRequest completed");
						if (session == Session.getActiveSession()) {
							if (user != null) {
								meUser = user;
								GraphObject obj = response.getGraphObject();
								JSONObject json = obj.getInnerJSONObject();

								Log.e(TAG, "facebook json = " + json);
								String gen = null;

								// A missing gender key leaves gen null, so Flurry is not updated.
								try {
									gen = json.getString("gender");
								} catch (JSONException e) {
								}

								Log.d(TAG, "gender = " + gen);
								// Only male or female, compared case-insensitively, update Flurry;
								// other values are ignored.
								if (gen != null) {
									if (gen.equalsIgnoreCase("male")) {
										Log.d(TAG, "flurry gender male");
										FlurryAgent.setGender((byte) 1);
									}
									else if (gen.equalsIgnoreCase("female")) {
										Log.d(TAG, "flurry gender male");
										FlurryAgent.setGender((byte) 0);
									}
								}

								mePic.setProfileId(meUser.getId());
							}
						}
						// Errors are only logged; when no user came back, meUser is not set.
						if (response.getError() != null) {
							Log.e(TAG, "MeRequest failed, response = " + response);
						}
					}
				});
		request.executeAsync();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Loads friends on every start; any exception goes to the error dialog instead of ending
		// the activity.
		try{
		friendPickerFragment.loadData(false);
		}catch(Exception ex)
		{
			onError(ex);
		}
	}
}
