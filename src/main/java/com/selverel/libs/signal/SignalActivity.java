/*
 * Forwards this activity's lifecycle callbacks, activity results, saved state and back presses to
 * a SignalManager as named signals. Most signals are sent after the super call. onPause and
 * onDestroy also send a "-pre" name before it. An extra "onResumeFully" signal is derived from the
 * resumed and window-focus flags, and input stops being dispatched once the activity is finishing.
 */
package com.selverel.libs.signal;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.selverel.utils.DeviceInfo;

public class SignalActivity extends FragmentActivity {
  /**
   * Built in the constructor, so it already exists when onCreate sends its signal.
   */
  private SignalManager signals;
  
  private boolean mResumed = false;
  private boolean mWindowFocused = false;
  /**
   * Holds the last combined state, so "onResumeFully" is sent only when the state changes to
   * resumed-and-focused, not on every callback.
   */
  private boolean mResumeFully = false;
  
  public SignalManager getSignals(){
    return signals;
  }
  
  public SignalActivity(){
    super();
    signals = new SignalManager(this);
    ActivitySignals.registerNames(signals);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    signals.signal("onCreate", null);
  }
  
  @Override
  protected void onResume(){
    super.onResume();
    
    signals.signal("onResume", null);
    
    mResumed = true;
    updateResumeFully();
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus){
    super.onWindowFocusChanged(hasFocus);
    
    mWindowFocused = hasFocus;
    signals.signal("onWindowFocusChanged", new Boolean[]{hasFocus});
    updateResumeFully();
  }
  
  private void updateResumeFully(){
    // Example: onResume sets resumed while focus is still false, so nothing is sent. The later
    // focus gain makes both flags true and "onResumeFully" is sent once. Losing and then regaining
    // focus while resumed sends it again.
    boolean resumeFully = (mWindowFocused && mResumed);
    if (resumeFully != mResumeFully){
      mResumeFully = resumeFully;
      if (mResumeFully){
        signals.signal("onResumeFully", null);
      }
    }
  }

  @Override
  protected void onPause(){
    // Cleared before any signal, so the updateResumeFully call at the end turns the combined flag
    // off without sending anything.
    mResumed = false;
    
    signals.signal("onPause-pre", null);
    super.onPause();
    signals.signal("onPause", null);
    
    updateResumeFully();
  }
  
  @Override
  protected void onDestroy(){
    signals.signal("onDestroy-pre", null);
    super.onDestroy();
    signals.signal("onDestroy", null);
  }
  
  @Override
  protected void onStop(){
    super.onStop();
    signals.signal("onStop", null);
  }
  
  @Override
  protected void onStart(){
    super.onStart();
    signals.signal("onStart", null);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    signals.signal("onActivityResult", new Object[]{requestCode, resultCode, data});
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    signals.signal("onSaveInstanceState", new Object[]{outState});
  }
  
  // listeners set a non-zero value to mark the back press as handled
  Integer[] backHandled = new Integer[1];
  @Override
  public void onBackPressed() {
    // Reset on each press so a mark left by an earlier press is not read as handling this one.
    // When no listener marks it, the default back behaviour runs.
    backHandled[0] = 0;
    signals.signal("onBackPressed", backHandled);
    if (backHandled[0] == 0) {
      super.onBackPressed();
    }
  }
  
  public void forcePortrait(){
    // SENSOR_PORTRAIT exists only from API level 9, so older devices get the fixed portrait
    // orientation.
    if (DeviceInfo.getAPILevel() >= 9){
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    } else {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // While finishing, input is dropped and reported as not handled instead of being passed on to
    // the window.
    if (isFinishing()){
      return false;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean dispatchTrackballEvent(MotionEvent ev) {
    if (isFinishing()){
      return false;
    }
    return super.dispatchTrackballEvent(ev);
  }

  /**
   * Generic motion dispatch exists from API level 12. The same finishing check applies here.
   */
  @TargetApi(12)
  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent ev) {
    if (isFinishing()){
      return false;
    }
    return super.dispatchGenericMotionEvent(ev);
  }
}
