/*
 * Shows the photo-source screen and routes the picked image or model to the next screen. The
 * button handlers start the model picker, Facebook, the gallery or the camera, or send feedback by
 * mail. onActivityResult then passes each returned result to onCamera, onModel or onImageFile.
 * Each of these first gives Config.run a chance to handle the choice: when that returns true
 * nothing more happens, otherwise nextActivityClass is started with the image or model URI as its
 * data. modelActivityClass and nextActivityClass are static, so they must be set through their
 * setters before the flows that use them.
 */
package com.selverel.libs.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.AppKeys;
import com.selverel.utils.Flurry;
import com.selverel.utils.GalleryUtils;

public class PhotoSelectActivity extends Flurry.Activity
{
    /**
     * The request codes come from ordinal(): Camera is 0, Model 1, Album 2.
     */
    public enum Requests { Camera, Model, Album };
    public enum Results { Bitmap };
    public static final int MODEL_SELECT = 1, CAMERA_SELECT = 2, FACEBOOK_SELECT = 3, ALBUM_SELECT = 4;
    public static final int PICTURE_CHOSEN = 5, PUBLIC_MODEL_CHOSEN = 6, PRIVATE_MODEL_CHOSEN = 7;
    /**
     * Config request code that returns a layout id, or 0 for the default layout.
     */
    public static final int GET_LAYOUT = 9;

    private static final String TAG = "PhotoSelectActivity";

    /**
     * Static so that setup code can set them before this activity is created; they are shared by
     * every instance.
     */
    public static Class<?> modelActivityClass = null;
    public static Class<?> nextActivityClass = null;
    
    // app name, assigned in onCreate
    private static String APP_NAME; 
    
    GalleryUtils gallery;
    
    PhoneCameraHelper phoneCamHelper = null;
    
    public static void setModelActivityClass(Class<?> cls)
    {
        Log.d(TAG, "setModelActivityClass " + cls);
        modelActivityClass = cls;
    }
    public static void setNextActivityClass(Class<?> cls)
    {
        nextActivityClass = cls;
    }

    /**
     * Scales the button text to screen density only on the default layout, e.g. 30 on high
     * density, 24 on low, and 27 on medium and every other density. Buttons missing from the
     * layout are skipped. It depends on customLayout, which getLayoutId sets.
     */
    void basicInit()
    {
        if(customLayout==false)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            
            // custom font sizing. need to choose font sized for specific resolutions.
            int fontSize = 24;
    
            switch( metrics.densityDpi )
            {
            case DisplayMetrics.DENSITY_HIGH:       fontSize = 30;  break;
            case DisplayMetrics.DENSITY_LOW:        fontSize = 24;  break; 
            case DisplayMetrics.DENSITY_MEDIUM:     fontSize = 27;  break;
            default:                                fontSize = 27;  break;
            }
            
            Button modelB = (Button)findViewById( R.id.modelBut ); 
            Button fbB = (Button)findViewById( R.id.fbBut );
            Button albumB = (Button)findViewById( R.id.albumBut );
            Button cameraB = (Button)findViewById( R.id.cameraBut );
            
            if( fbB != null )
                fbB.setTextSize( fontSize );
            if( albumB != null )
                albumB.setTextSize( fontSize );
            if( cameraB != null )
                cameraB.setTextSize( fontSize );
            if( modelB != null )
                modelB.setTextSize( fontSize );
        }

    }
    
    /**
     * Always true here. When it is false, onCreate sets no content view and customLayout keeps its
     * current value.
     */
    public boolean shouldUseDefaultLayout()
    {
        return true;
    }
    

    public boolean customLayout = false;
    
    /*
     * Layout id from Config (GET_LAYOUT), or the default layout when Config returns 0.
     */
    public int getLayoutId()
    {
        // Besides returning the id, this sets customLayout, which basicInit reads afterwards.
        int runInt = Config.runInt(this, GET_LAYOUT);
        if( runInt != 0 )
            customLayout = true;
        else{
            customLayout = false;
            runInt = R.layout.photoselect;
        }
        return runInt;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 

        APP_NAME = this.getApplicationInfo().loadLabel(this.getPackageManager()).toString();
        boolean is3inchDevice = false;
        // screenLayout was read only on API 11 or later. A size bucket of 4 or more (extra-large)
        // keeps the title bar; every other screen hides it.
        if( Build.VERSION.SDK_INT >= 11 )
            is3inchDevice= (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 4;    
        
        if(!is3inchDevice)
        {
            // Turn off the title bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        
        if( shouldUseDefaultLayout() )
        {
            setContentView( getLayoutId() );
            basicInit();
        }
        else
        {
            basicInit();
        }
        
    }
    

    @Override
    public void onResume() 
    {
        super.onResume();    
    }


    /**
     * Turns a loose value into a flag. A Boolean is returned as is, an Integer is true when
     * non-zero (0 gives false, 5 gives true), and null or any other type gives false.
     */
    public boolean getBoolean( Object o ) 
    {
        boolean r = false;
        if( o != null )
        {
            if( o instanceof Boolean )
            {
                Boolean b = (Boolean)o;
                r = b;
            }
            else if( o instanceof Integer )
            {
                Integer i = (Integer)o;
                if( i != 0 )
                    r = true;
            }
        }
        return r;
    }
    
    public void onModelButton( View v )
    {
        Object run = Config.run(this, MODEL_SELECT);
        
        // A Boolean true from Config means the choice was handled there. Otherwise a returned
        // Class is started as the picker, with modelActivityClass as the fallback. When both are
        // missing, nothing starts.
        if( !(run instanceof Boolean) || !(Boolean)run )
        {
            if( run instanceof Class<?> )
            {
                Class<?> nextClass = (Class<?>)run;
                Intent model = new Intent(this, nextClass);
                startActivityForResult(model, Requests.Model.ordinal());
            }
            else if( modelActivityClass != null )
            {
                Intent model = new Intent(this,modelActivityClass);
                startActivityForResult(model, Requests.Model.ordinal());
            }
        }
    }
    
    public void onFacebookButton( View v )
    {
        FacebookHelper.getPicture(this);        
    }
    
    public void onAlbumButton( View v )
    {
        GalleryUtils.startGalleryIntent(this, this);
    }
    
    public void onCameraButton( View v )
    {
        // The helper is kept in a field so that onCamera can later read the photo's path.
        phoneCamHelper = new PhoneCameraHelper(this);
        phoneCamHelper.takePhoto(this);
    }
    

    public void onFeedback(View v)
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        
        // Subject is the localized prefix, the app label, the version name and a fixed suffix.
        String ss = getString(R.string.feedback_for) + " " + APP_NAME + " " + getVersionName() + " Android app";
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ss );
        String[] addresses = { "feedback@app.example" };

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);

        //The following creates a multiline text                
        String humanModel = android.os.Build.MODEL;
        String androidVersion = android.os.Build.VERSION.RELEASE;

        // Body holds three numbered prompts with blank lines between them, followed by the device
        // model, package name, version name and code, and the Android release.
        String extra = 
                "1) " + getString(R.string.feedback_or_suggestions) +
                "\n\n\n2) " + getString(R.string.contact_you) +
                "\n\n\n3) " + getString(R.string.has_crashed) +
                "\n\n\n" + getString(R.string.thank_feedback) +
                "\nThis is a " + humanModel + "\n" +
                AppKeys.getPackageName() + " " + getVersionName() + " " + AppKeys.getVersionCode() + 
                "\n" + getString(R.string.on_android) + " " + androidVersion;
        
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, extra);
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail))); 
    }
    
    /**
     * Returns the empty string if the package info lookup throws NameNotFoundException.
     */
    private String getVersionName()
    {
        String s = "";
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try 
        {
            info = manager.getPackageInfo(getPackageName(), 0);
            s = info.versionName;
        } 
        catch (PackageManager.NameNotFoundException e){}
        return s;
    }
    
    public void nextActivity()
    {
    }
    
    //
    // client activities should override these
    ////////////////////////
    public void onImageFile( String imagePath )
    {
        ActivityPasser.clear();
        // The path sits in ActivityPasser only during the PICTURE_CHOSEN call. If Config returns
        // false, it is cleared and the path travels as the intent data instead.
        ActivityPasser.set("image_file", imagePath);
        if( Config.runBoolean( this, PICTURE_CHOSEN ) )
        {
        }
        else
        {
            ActivityPasser.clear();
            Uri data = Uri.parse(imagePath);
            Intent model = new Intent(this, nextActivityClass);
            model.setData(data);
            startActivity(model);
        }
    }
    
    public void onModel( Uri model )
    {
        // Every model result, whether public or private, is offered under PRIVATE_MODEL_CHOSEN.
        // Config.getBoolean decides whether it was handled.
        Object runValue = Config.run( this, PRIVATE_MODEL_CHOSEN );
        if( Config.getBoolean( runValue ) )
        {
        }
        else
        {
            ActivityPasser.clear();
            Intent i = new Intent( this, nextActivityClass );
            i.setData(model);
            startActivity( i );
        }
    }
    
    public void onCamera( PhoneCameraHelper pc, int reqCode, int resultCode, Intent data)
    {
        if( Config.runBoolean( this, PICTURE_CHOSEN ) )
        {
        }
        else if( nextActivityClass == null )
        {
            ActivityPasser.clear();
        }
        else
        {
            ActivityPasser.clear();
            Intent model = new Intent(this, nextActivityClass);
            // Uses the helper from the phoneCamHelper field rather than the pc parameter.
            // onActivityResult assigns the same instance to both before calling.
            String bitmapPath = phoneCamHelper.getBitmapPath(this, reqCode, resultCode, data);
            model.setData(Uri.parse(bitmapPath));
            startActivity(model);
        }

    }
    //////////////////////
    
    //
    // Activity results, dispatched to onCamera(), onModel() and onImageFile().
    ///////////////////////
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        Log.d(TAG, "resultCode = " + resultCode );
        
        // Facebook gets the first chance at every result. A cancelled result that Facebook does
        // not handle is dropped before any other dispatch.
        if (FacebookHelper.onActivityResult(this, requestCode, resultCode, data))
        {
        }
        else if( resultCode == RESULT_CANCELED )
            return;
        else
        {
            // A fresh helper is made here to compare the request code with TAKE_PICTURE and to
            // pass on to onCamera.
            phoneCamHelper = new PhoneCameraHelper(this);
            
            if( requestCode == phoneCamHelper.TAKE_PICTURE )
            {
                onCamera(phoneCamHelper, requestCode, resultCode, data);
            }
            else
            {
                gallery = new GalleryUtils( this, this );
                
                if( requestCode == Requests.Model.ordinal() )
                {
                    if( resultCode == RESULT_OK )
                    {
                        Uri model = data.getData();
                        onModel( model );
                    }
                }
                else if( resultCode == RESULT_OK && requestCode == gallery.REQUEST_GALLERY )
                {
                    // The gallery result is resolved to a file path asynchronously through the
                    // listener, which then goes to onImageFile.
                    gallery.start(requestCode, resultCode, data, new GalleryUtils.OnFileObtainedListener()
                    {
                        @Override
                        public void OnFileObtained(String path)
                        {
                            onImageFile(path);
                        }
                    });
                }
            }
        }
    }
    ////////////////////////////
    
    public void onBackPressed()
    {
    	finish();    	
    	android.os.Process.killProcess(android.os.Process.myPid());    //kill android process
    }
        
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }
}
