/*
 * Lets the user type an idea or piece of feedback and submits it to a remote endpoint as an HTTP
 * GET. Sending starts in begin, which reads the text on the UI thread and starts a background
 * thread that runs send. send builds the query, reads the response and posts done back to the UI
 * thread, which shows a result dialog. The thread field also marks a send as in flight, which
 * onBackPressed checks, and progressOverlay is meant to be visible during the request.
 */
package com.selverel.libs.activities.ideas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selverel.libs.activities.R;
import com.selverel.libs.widget.BannerImage;
import com.selverel.libs.widget.ProgressOverlay;
import com.selverel.libs.widget.SizeView;
import com.selverel.libs.widget.WidgetManager;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.Flurry;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class IdeaActivity extends Flurry.Activity 
{
	EditText 		textBox;
	ProgressOverlay progressOverlay;
	/**
	 * Non-null only while a send is in progress; send clears it at the end.
	 */
	Thread 			thread;
	/**
	 * Snapshot of the edit box taken by begin on the UI thread and read by send on the worker
	 * thread.
	 */
	String 			text;
	/**
	 * Per-instance flag, so the shown event is logged on the first resume only and not when the
	 * screen returns from the background.
	 */
	boolean			firstTime = true;
	public static String feedbackUrl = "http://feedback-server.example/nativemobile/androidapps/feedback/add.php?";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea);
		
		SizeView sizeView = (SizeView) findViewById(R.id.topView);		
		// Caps the top view at 300 by 300 dp, converted to pixels for the current screen density.
		sizeView.setMaxSize( DeviceInfo.dpToPixels(300), DeviceInfo.dpToPixels(300));

		textBox = (EditText) WidgetManager.findViewById(this, R.id.editText);
		
		findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener( ) {
				@Override
				public void onClick(View v) {IdeaActivity.this.begin();	}
		});
		
		progressOverlay = new ProgressOverlay(this);
		// The overlay sits inside topView with zero-size params and starts hidden until a send
		// begins.
		progressOverlay.attachTo( (ViewGroup) findViewById(R.id.topView), new FrameLayout.LayoutParams(0,0) );
		progressOverlay.show(false);
		

		textBox.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override 
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Only a non-null Enter key event hides the keyboard and triggers a send.
				// Returning false leaves the event unconsumed, so default handling still runs.
				if( event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) 
				{				
					InputMethodManager in = (InputMethodManager) IdeaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);	
					in.hideSoftInputFromWindow(textBox.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					begin();
				} 
				
		      return false;
		   }
		} );
		// Makes the soft keyboard offer a send action instead of a newline.
		textBox.setImeOptions(EditorInfo.IME_ACTION_SEND);
		
		BannerImage image = (BannerImage) WidgetManager.findViewById(this, R.id.ideaImage);
		image.setImageDrawable(getResources().getDrawable(R.drawable.ideabulb));
	
	}
	
	public static void start(Activity activity) 
	{
		Intent i = new Intent(activity, IdeaActivity.class);			

		activity.startActivity(i);			
	}
	
	/**
	 * Hides the keyboard, then sends only if the trimmed text has at least two characters: "ab" is
	 * sent, but " a " trims to length 1 and is ignored. Each qualifying call starts a new thread
	 * and overwrites the field.
	 */
	public void begin() 
	{
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
		in.hideSoftInputFromWindow(textBox.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		text = textBox.getText().toString();
		if( text.trim().length() > 1 )
		{
			thread = new Thread( new Runnable() { @Override public void run() { send(); } } );		
			thread.start();
		}
	}
	
	/**
	 * Runs on the worker thread. The query becomes id=<package name>&message=<text>, URL-encoded
	 * as UTF-8 and appended to feedbackUrl, which already ends in '?'. Success means the response
	 * body equals ok, ignoring case. A malformed URL or any I/O failure leaves good false and is
	 * not reported further.
	 */
	public void send() 
	{
		progressOverlay.show(true);

		boolean good = false;
		String id = AppKeys.getPackageName();
		
        List<NameValuePair> qparams = new LinkedList<NameValuePair>();
        qparams.add( new BasicNameValuePair("id", id) );
        qparams.add( new BasicNameValuePair("message", text) );
        String query = URLEncodedUtils.format(qparams, "utf-8");
        
        try {
            URL url = new URL(feedbackUrl + query);            
            InputStream ip = url.openStream();
            
            String result = IOUtils.toString(ip);
            if( result.equalsIgnoreCase("ok") )
            	good = true;
        } catch(MalformedURLException ex) {
        } catch(IOException e) {
        }
		
		// Cleared before done is posted, so from here on a back press finishes the activity
		// instead of interrupting the thread.
		thread = null;
		// Copied to a final local because the anonymous Runnable can only capture final values.
		final boolean good2 = good;
		
		
		runOnUiThread( new Runnable() { public void run() { done(good2); } } ); // Runs this in the UI thread.   
			
		progressOverlay.show(false);
	}
	
	/**
	 * On success the text is cleared and the activity closes once the thank-you dialog is
	 * dismissed. On failure the activity stays open with the text intact, so the user can retry.
	 */
	public void done(boolean success) 
	{
		if( success ) {
			AlertDialog d = DialogUtils.showOk(this, "Thank you so much :)");
			d.setOnDismissListener( new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialog) { finish(); } } );
			textBox.setText("");
		}
		else
			DialogUtils.showOk(this, "There was an error sending your feed back. Please do try again.");	
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();

		if( firstTime ) {
			FlurryAgent.onEvent("idea_shown");
			firstTime = false;
		}
	}
	
	/**
	 * While a send is in flight, the back key only interrupts the worker thread and leaves the
	 * screen open; otherwise it finishes the activity.
	 */
	@Override public void onBackPressed()
	{
		if( thread != null ) {
			thread.interrupt();
		}
		else
			finish();
	}
	
}
