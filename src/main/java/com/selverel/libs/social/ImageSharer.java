/*
 * Takes a bitmap from a Delegate and either shares it through ShareUtils (generic share, Twitter,
 * alternative Facebook or email) or saves it to the device's pictures through BitmapUtils. Each
 * public entry sets the goal field and calls saveNow. saveNow either starts a fresh save and
 * returns true, or returns false when a file kept from an earlier call still exists for that goal,
 * so the caller shares it at once. Cache saves finish synchronously and call onSaveComplete, which
 * records the file and re-enters the matching do method, which now takes the share branch. Email
 * instead calls email again after saving. Saved files are reused across calls until they disappear
 * from disk or resetSaves clears them.
 */
package com.selverel.libs.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.selverel.libs.ShareUtils;
import com.selverel.libs.data.FileCache;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.facebook.R;
import com.selverel.libs.tasks.SaveImageTask;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class ImageSharer implements SaveImageTask.OnSaveCompleteListener {
  final String TAG = ImageSharer.class.getSimpleName();
  /**
   * Holds the JPEGs written for sharing. onSaveComplete trims it after each share-type goal.
   */
  FileCache mFileCache = new FileCache("ImageSharer");
  
  String prefix;
  Activity activity;
  
  /**************************************************************************/
  /* CONSTRUCTOR                                                            */
  /**************************************************************************/
  public ImageSharer(String prefix, Activity activity, Delegate delegate){
    this.activity = activity;
    this.prefix = prefix;
    this.delegate = delegate;
    this.emailSaved = new ArrayList<File>();
    // Multiple attachments start off. The setter turns them on only where the device supports
    // them.
    this.setAllowMultipleAttachments(false);
  }
  
  /**************************************************************************/
  /* VERIFICATION                                                           */
  /**************************************************************************/  
  private boolean checkHasEmail(){
    boolean result = true;
    if (!DeviceInfo.supportsSimpleEmail()){
      DialogUtils.showOk(activity, 
        R.string.dialogok_noemail_title,
        R.string.dialogok_noemail_message
      );
      result = false;
    }
    return result;
  }
  
  public boolean checkInternetConnection(){
    boolean result = true;
    if (!DeviceInfo.isInternetConnected()){
      DialogUtils.showOk(activity, 
        R.string.dialogok_nointernet_title,
        R.string.dialogok_nointernet_message
      );
      result = false;
    }
    return result;
  }
  
  /**************************************************************************/
  /* HELPERS                                                                */
  /**************************************************************************/
  File saveBitmapToCache(Bitmap bmp){
    boolean success = false;
    // The name comes from elapsedRealtime, e.g. "share123456.jpg", so shares made at different
    // times get separate files.
    String name = ("share" + SystemClock.elapsedRealtime() + ".jpg");
    File file = mFileCache.getCacheFile(name);
    FileOutputStream out = null;
    
    try {
      out = new FileOutputStream(file);
      success = bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
    } catch (FileNotFoundException e) {}
    // The stream is closed whether or not the write worked. closeQuietly accepts the null stream
    // left when opening the file failed.
    IOUtils.closeQuietly(out);
    
    // On failure the partial file is deleted and null returned, so callers skip onSaveComplete.
    if (!success){
      file.delete();
      file = null;
      DialogUtils.makeToast("Error sharing");
    }
    
    return file;
  }
  
  /**************************************************************************/
  /* CONTROL FLOW                                                           */
  /**************************************************************************/  
  public enum Goal {
    twitter,
    facebook,
    facebook_alt,
    email, 
    share,
    save
  }
  
  public interface Delegate {
    public Bitmap getShareBitmap(ImageSharer sharer);
    public ArrayList<Bitmap> getShareBitmaps(ImageSharer sharer);
  }
  
  File saved;
  File shareSaved;
  ArrayList<File> emailSaved;
  
  String subject;
  String body;
  
  Goal goal;
  Intent shareIntent;
  CharSequence[] shareParams;
  Delegate delegate;

  boolean allowMultipleAttachments;

  // returns true when a new save was started (or failed), false when a
  // previously saved file can be used for the current goal
  boolean saveNow(){
    boolean isNewSave = false;
    // Files deleted from disk since the last call are forgotten, so they get written again.
    if (null != saved && !saved.exists()) {
      saved = null;
    }
    if (null != shareSaved && !shareSaved.exists()) {
      shareSaved = null;
    }
    if (emailSaved.size() > 0) {
      boolean allEmailSavedExist = true;
      for (File file : emailSaved) {
        if (!file.exists()) {
          allEmailSavedExist = false;
          break;
        }
      }
      // One missing attachment drops the whole set, since email sends them together.
      if (!allEmailSavedExist) {
        emailSaved.clear();
      }
    }

    // Everything is skipped only for a save goal whose earlier picture still exists.
    if (saved == null || goal != Goal.save) {
      // && binds tighter than ||, so this reads: no shared file yet, or the goal is not twitter,
      // facebook_alt or share; and no email files yet, or the goal is not email. Example: goal
      // share with shareSaved still on disk fails the first part, so nothing is saved and false is
      // returned.
      if ((
        null == shareSaved || 
        goal != Goal.twitter &&
        goal != Goal.facebook_alt && 
        goal != Goal.share
        )
        && (emailSaved.size() <= 0 || goal != Goal.email)
        ){
        if(goal == Goal.email) {
          ArrayList<Bitmap> bmpArray;
          // With multiple attachments off, the single bitmap is wrapped in a list so both paths
          // share the checks below.
          if (allowMultipleAttachments) {
            bmpArray = delegate.getShareBitmaps(this);
          } else {
            Bitmap bmp = delegate.getShareBitmap(this);
            bmpArray = new ArrayList<Bitmap>();
            bmpArray.add(bmp);
          }
          // Any null bitmap stops the email, and true is returned so email does not go on to send.
          if (null == bmpArray || bmpArray.isEmpty() || bmpArray.contains(null)) {
            Log.e(TAG, "Failed to save multiple images for e-mail");
            return true;
          } else {
            for (Bitmap bmp : bmpArray) {
              File file = saveBitmapToCache(bmp);
              if (null == file) {
                Log.e(TAG, "Failed to save multiple images for e-mail");
                // Cleared so a partial set is not sent on a later call.
                emailSaved.clear();
                return true;
              } else {
                emailSaved.add(file);
              }
            }
            // Re-entering email finds emailSaved filled, so saveNow returns false there and the
            // message is sent from that inner call.
            email(subject, body);
          }
        } else {
          Bitmap bmp = delegate.getShareBitmap(this);
          if (bmp == null){
            Log.e(TAG, "Failed to save image");
            return true;
          } else {
            if (goal == Goal.save){
              // This object is the completion listener, so onSaveComplete stores the result in
              // saved.
              BitmapUtils.saveToPictures(activity, bmp, prefix, this);
            } else {
              File file = saveBitmapToCache(bmp);
              if (null != file) {
                // Completion is synchronous here: onSaveComplete stores shareSaved and calls
                // doShare, doFacebook or doTwitter, which now finds the file and shares it before
                // this method returns.
                onSaveComplete(file);
              }
            }
          }
        }
        // Also set when the cache write failed, so callers do not try to share a missing file.
        isNewSave = true;
      }
    }
    return isNewSave;
  }
  
  public Goal getGoal() {
    return goal;
  }
  
  public void setShareIntent(Intent shareIntent) {
    this.shareIntent = shareIntent;
  }
  
  private void doShare(){
    goal = Goal.share;
    if (!saveNow()) {
      ShareUtils.shareImage(activity, shareSaved, shareIntent, shareParams);
      // Cleared so a custom intent applies only to this one share.
      shareIntent = null;
    }
  }
  
  private void doFacebook(){
    goal = Goal.facebook_alt;
    if (!saveNow()) {
      ShareUtils.shareFacebook(activity, shareSaved, shareParams);
    }
  }
  
  private void doTwitter(){
    goal = Goal.twitter;
    if (!saveNow()) {
      ShareUtils.shareTwitter(activity, shareSaved, shareParams);
    }
  }
  
  public void save() {
    goal = Goal.save;
    boolean isNewSave = saveNow();
    if (!isNewSave){
      DialogUtils.makeToast(R.string.toast_already_saved);
    }
  }
  
  public void facebook() {
    if (checkInternetConnection()){
      goal = Goal.facebook;
      Bitmap bmp = delegate.getShareBitmap(this);
      // Uploads directly without saveNow, so no file is cached for this goal.
      FacebookHelper.uploadPhoto(activity, bmp);
    }
  }
  
  public void email(String subject, String body) {
    if (checkInternetConnection() && checkHasEmail()){
      goal = Goal.email;
      this.subject = subject;
      this.body = body;
      if (!saveNow()) {
        ShareUtils.shareEmail(activity, emailSaved, subject, body);
        this.subject = null;
        this.body = null;
      }
    }
  }
  
  public void share(CharSequence... params) {
    shareParams = params;
    doShare();
    // Params are cleared after doShare returns. This works because the cache save and the
    // re-entered doShare both run inside that call.
    shareParams = null;
  }
  
  public void twitter(CharSequence... params) {
    if (checkInternetConnection()){
      shareParams = params;
      doTwitter();
      shareParams = null;
    }
  }
  
  public void facebookAlternative(CharSequence... params) {
    if (checkInternetConnection()){
      shareParams = params;
      doFacebook();
      shareParams = null;
    }
  }
  
  public void setAllowMultipleAttachments(boolean allowMultipleAttachments) {
    if (allowMultipleAttachments) {
      // A request for multiple attachments is lowered to false on devices without support. A
      // request for false is always accepted.
      allowMultipleAttachments = DeviceInfo.supportsEmailWithMultipleAttachments();
    }
    this.allowMultipleAttachments = allowMultipleAttachments;
  }
  
  public void resetSaves() {
    saved = null;
    shareSaved = null;
    emailSaved.clear();
  }

  @Override
  public void onSaveComplete(File file) {
    // The goal decides which slot gets the file. Email and facebook goals store nothing here.
    if (goal == Goal.save) {
      saved = file;
    } else if (goal == Goal.twitter ||
        goal == Goal.facebook_alt ||
        goal == Goal.share) {
      shareSaved = file;
    }
    if (null != goal && goal != Goal.save){
      if (goal == Goal.twitter){
        doTwitter();
      }
      if (goal == Goal.facebook_alt){
        doFacebook();
      }
      if (goal == Goal.share){
        doShare();
      }
      // Share-type goals then call cleanOlder on the share cache with one day in milliseconds.
      mFileCache.cleanOlder(DateUtils.DAY_IN_MILLIS);
    }
  }
}
