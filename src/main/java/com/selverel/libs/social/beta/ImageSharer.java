/*
 * Shares or saves bitmaps from a Delegate, keeping the current goal on a stack. Each entry point
 * pushes its goal and pops it when the work ends, and saveNow pops it itself on failure. All
 * delegate bitmaps are cached as JPEGs into emailSaved, which both the email and share paths read.
 * Saving to pictures uses only the first bitmap and completes through onSaveComplete. The delegate
 * can cancel a share through shouldDoGoal, and setupIntent attaches the cached files to any
 * intent.
 */
package com.selverel.libs.social.beta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.selverel.libs.ShareUtils;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.facebook.R;
import com.selverel.libs.tasks.SaveImageTask;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.IOUtils;

public class ImageSharer implements SaveImageTask.OnSaveCompleteListener {
  
  final String TAG = ImageSharer.class.getSimpleName();
  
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
  
  private boolean checkInternetConnection(){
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
    // Files are created directly in the directory from FilePaths.getCacheDir.
    File cacheDir = FilePaths.getCacheDir();
    File file = new File(cacheDir, "share" + SystemClock.elapsedRealtime() + ".jpg");
    FileOutputStream out = null;
    
    try {
      out = new FileOutputStream(file);
      success = bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
    } catch (FileNotFoundException e) {}
    IOUtils.closeQuietly(out);
    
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
    facebook,
    email, 
    share,
    save
  }
  
  // the current goal is the top of the stack
  Stack<Goal> goalStack = new Stack<Goal>();
  
  public interface Delegate {
    public boolean shouldDoGoal(ImageSharer sharer, List<File> images);
    public List<Bitmap> getShareBitmaps(ImageSharer sharer);
  }
  
  File saved;
  
  ArrayList<File> emailSaved;
  
  String subject;
  String body;
  
  Intent shareIntent;
  CharSequence[] shareParams;
  
  Delegate delegate;
  
  boolean saveNow(){
    boolean isNewSave = false;
    if (null != saved && !saved.exists()) {
      saved = null;
    }

    if (emailSaved.size() > 0) {
      boolean allEmailSavedExist = true;
      for (File file : emailSaved) {
        if (!file.exists()) {
          allEmailSavedExist = false;
          break;
        }
      }
      if (!allEmailSavedExist) {
        emailSaved.clear();
      }
    }

    // Skipped when a picture is already saved for a save goal, or when cached files exist for a
    // share or email goal. Both goals read emailSaved, so files cached for an email are reused by
    // a later share, and the other way round.
    if (saved == null || getGoal() != Goal.save) {
      if ((emailSaved.size() <= 0 || getGoal() != Goal.share)
        && (emailSaved.size() <= 0 || getGoal() != Goal.email)) {
        List<Bitmap> bmpArray = delegate.getShareBitmaps(this);
        // The goal pushed by the caller is popped here so it does not stay current, and true tells
        // the caller not to go on.
        if (null == bmpArray || bmpArray.isEmpty()) {
          Log.e(TAG, "Failed to save multiple images for e-mail");
          goalStack.pop();
          return true;
        } else if (getGoal() == Goal.save) {
          // Only the first bitmap is saved. The save goal stays on the stack until onSaveComplete
          // pops it.
          BitmapUtils.saveToPictures(activity, bmpArray.get(0), prefix, this);
          isNewSave = true;
        } else {
          // isNewSave stays false in this branch, so callers go on at once with the filled
          // emailSaved.
          for (Bitmap bmp : bmpArray) {
            File file = saveBitmapToCache(bmp);
            if (null == file) {
              Log.e(TAG, "Failed to save multiple images for e-mail");
              emailSaved.clear();
              goalStack.pop();
              return true;
            } else {
              emailSaved.add(file);
            }
          }
        }
      }
    }
    return isNewSave;
  }
  
  public Goal getGoal() {
    // Null when the stack is empty.
    return goalStack.size() == 0 ? null : goalStack.peek();
  }
  
  public void setShareIntent(Intent shareIntent) {
    this.shareIntent = shareIntent;
  }
  
  public void setupIntent(Intent intent) {
    // emailSaved must not be empty, or get(0) below throws. Several files go in as a list of file
    // Uris under EXTRA_STREAM.
    if (emailSaved.size() > 1) {
      ArrayList<Uri> imageUris = 
          new ArrayList<Uri>(emailSaved.size());
      for (File image : emailSaved) {
        Uri uri = Uri.fromFile(image);
        imageUris.add(uri);
      }
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
    } else {
      File file = emailSaved.get(0);
      // A type already on the intent is kept. Otherwise it comes from the extension, e.g. "x.JPG"
      // gives image/jpeg and "x.png" gives image/png.
      if (intent.getType() == null) {
        String ext = FilePaths.getExtension(file.toString());
        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
          intent.setType("image/jpeg");
        } else {
          intent.setType("image/" + ext);
        }
      }
      Uri attachment = Uri.fromFile(file);
      intent.putExtra(Intent.EXTRA_STREAM, attachment);
    }
  }
  
  private void doShare() {
    goalStack.push(Goal.share);
    if (!saveNow()) {
      // The delegate sees the cached files and can cancel. Only the first file is shared. The
      // intent is cleared and the goal popped either way.
      if (delegate.shouldDoGoal(this, emailSaved)) {
        ShareUtils.shareImage(activity, emailSaved.get(0), shareIntent, shareParams);
      }
      shareIntent = null;
      goalStack.pop();
    }
  }
  
  public void save() {
    goalStack.push(Goal.save);
    // Example: with saved null, saveNow returns true and the goal stays until onSaveComplete. With
    // saved still on disk, it returns false, so the goal is popped and the already-saved toast
    // shows.
    boolean isNewSave = saveNow();
    if (!isNewSave){
      goalStack.pop();
      DialogUtils.makeToast(R.string.toast_already_saved);
    }
  }
  
  public void facebook(String message) {
    if (checkInternetConnection()){
      goalStack.push(Goal.facebook);
      // Push and pop wrap a synchronous call, so getGoal reports facebook while the delegate
      // builds the bitmaps. Only the first bitmap is uploaded.
      List<Bitmap> bitmaps = delegate.getShareBitmaps(this);
      if (null != bitmaps && !bitmaps.isEmpty()) {
        Bitmap bitmap = bitmaps.get(0);
        FacebookHelper.uploadPhoto(activity, bitmap, message);
      }
      goalStack.pop();
    }
  }
  
  public void email(String subject, String body) {
    if (checkInternetConnection() && checkHasEmail()){
      goalStack.push(Goal.email);
      this.subject = subject;
      this.body = body;
      // When saveNow returns true it has already popped the goal, so only the false branch pops
      // here.
      if (!saveNow()) {
        ShareUtils.shareEmail(activity, emailSaved, subject, body);
        this.subject = null;
        this.body = null;
        goalStack.pop();
      }
    }
  }
  
  public void share(CharSequence... params) {
    shareParams = params;
    doShare();
    shareParams = null;
  }
  
  public void resetSaves() {
    saved = null;
    emailSaved.clear();
  }

  @Override
  public void onSaveComplete(File file) {
    if (getGoal() == Goal.save) {
      saved = file;
    } else if (getGoal() == Goal.share) {
      // A finished share save replaces the cached set with this one file.
      emailSaved.clear();
      emailSaved.add(file);
    }
    
    // A finished save ends its operation by popping its goal. A share goal stays on the stack and
    // doShare runs for it below.
    if (null == getGoal() || getGoal() == Goal.save) {
      goalStack.pop();
    }
    if (getGoal() == Goal.share) {
      doShare();
    }
  }
}
