/*
 * Lets the user page through photos and either return one to the caller or delete photos stored on
 * disk. init reads the launching intent's extras. formatViews sizes the title, close button, page
 * scroller, bubble indicator and bottom buttons from screen metrics and wires their click
 * handlers. loadPhotosToHSSV then builds one full-size page per image and tags each page with its
 * path. The scroller reports page changes back through onPageChange, which keeps the bubble
 * indicator in step, and the confirm and delete handlers read the current page's tag, so every
 * page must carry its path as its tag.
 */
package com.selverel.eyecolor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.utils.FlurryTracking;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.utils.FontUtils;
import com.selverel.libs.widget.HorizontalSnapScrollView;
import com.selverel.libs.widget.LabelledImageButton;
import com.selverel.libs.widget.ScrollBubbleView;
import com.selverel.math.NumberUtils;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity for picking either a model or user-input photo.
 *
 * Calling Activity passes in two fields in the intent's Extra data: boolean "IS_MODEL_PHOTOS"
 * and String "INPUT_DIRECTORY". If "IS_MODEL_PHOTOS" is true, then the input directory indicates
 * the path of the assets that should be loaded up into the PhotoPicker. Otherwise, "INPUT_DIRECTORY"
 * indicates the directory on disk of the pictures that should be loaded up.
 *
 * The calling Activity should call startActivityForResult. A return result of RESULT_OK indicates
 * success, whereas RESULT_CANCELED indicates failure. The picked photo can be found in the Extras
 * of the return result, under the field "SELECTED_FILE".
 */
public class PhotoPickerActivity extends Activity implements HorizontalSnapScrollView.OnPageChangeListener {
    private static final String TAG = PhotoPickerActivity.class.getSimpleName();

    // Intent Extra keys
    public static final String IS_MODEL_PHOTOS = "is_model_photos";
    public static final String INPUT_DIRECTORY = "input_directory";
    public static final String SELECTED_FILE = "selected_file";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Requires the launching intent to carry extras, since getExtras() is dereferenced directly; a
     * missing boolean reads as false, so the disk branch is taken.
     */
    private void init() {
        setContentView(R.layout.activity_photo_picker);

        Bundle intentData = getIntent().getExtras();
        boolean isModel = intentData.getBoolean(IS_MODEL_PHOTOS);
        String dirStr = intentData.getString(INPUT_DIRECTORY);

        formatViews(isModel);
        loadPhotosToHSSV(dirStr, isModel);
    }

    /**
     * Every size derives from the title height and the screen dimensions, so the layout scales
     * with the device; for example a 160 px title gives 64 px text, a 160 px close button with 48
     * px padding, a 200 px bottom bar and 20 px button padding.
     */
    private void formatViews(boolean isModel) {

        // Sizes relative to the screen
        int screenH = DeviceInfo.getScreenHeight();
        int screenW = DeviceInfo.getScreenWidth();
        double ppc = DeviceInfo.ppc();

        // Title height starts at 10% of screen height and is passed through NumberUtils.clamp with
        // two ppc-based limits; the bubble row height below is bounded the same way.
        int titleHeight = (int) NumberUtils.clamp(screenH * 0.1, 1.5 * ppc, 0.75 * ppc);
        float titleTextSize = titleHeight * 0.4f;
        int closeBtnSize = titleHeight;
        int closeBtnPad = (int)( closeBtnSize * 0.3 );
        // Each side of the scroller loses 10% of the screen width, e.g. 108 px on a 1080 px wide
        // screen.
        int scrollSideMargin = (int)( screenW * 0.1 );
        int sbvHeight = (int)NumberUtils.clamp(screenH * 0.025, 0.6 * ppc, 0.3 * ppc);
        int bottomBtnHeight = (int)( titleHeight * 1.25 );
        int bottomBtnPad = (int)( bottomBtnHeight * 0.1 );

        TextView tv = (TextView) findViewById(R.id.mpa_tv_title);
        tv.getLayoutParams().height = titleHeight;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tv.setTypeface( FontUtils.getRobotoThinTypeFace() );

        // Setup close button
        ImageButton close = (ImageButton)findViewById(R.id.mpa_btn_close);
        close.getLayoutParams().height = closeBtnSize;
        close.getLayoutParams().width = closeBtnSize;
        close.setPadding(closeBtnPad, closeBtnPad, closeBtnPad, closeBtnPad);

        ReloadableBitmapDrawable closeDr = new ReloadableBitmapDrawable("asset://Layout/closeBlack.png");
        closeDr.maxPixelCount = -1;
        closeDr.setHasState(true);
        // Only the press paint gets the highlight-blue SRC_ATOP filter, so the icon is tinted just
        // while it is pressed.
        closeDr.getPressPaint().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.highlight_blue), PorterDuff.Mode.SRC_ATOP));

        close.setImageDrawable(closeDr);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish();
            }
        });

        HorizontalSnapScrollView hssv = (HorizontalSnapScrollView)findViewById(R.id.mpa_hssv_scroll);
        RelativeLayout.LayoutParams hssvParams = (RelativeLayout.LayoutParams)hssv.getLayoutParams();
        hssvParams.setMargins(scrollSideMargin, 0, scrollSideMargin, 0);

        ScrollBubbleView sbv = (ScrollBubbleView)findViewById(R.id.mpa_sbv_page);
        sbv.getLayoutParams().height = sbvHeight;
        sbv.setBubbleColor(getResources().getColor(R.color.background_gray_dark), getResources().getColor(R.color.background_gray_light));

        // Setup bottom buttons
        LinearLayout btnContainer = (LinearLayout)findViewById(R.id.mpa_container_buttons);
        btnContainer.getLayoutParams().height = bottomBtnHeight;

        LabelledImageButton delete = (LabelledImageButton)findViewById(R.id.mpa_btn_delete);
        // Model photos get no delete button at all; the view is removed from the bar rather than
        // hidden, so only disk photos can be deleted.
        if( isModel ) {
            btnContainer.removeView(delete);
        }
        else {
            delete.setPadding(bottomBtnPad, bottomBtnPad, bottomBtnPad, bottomBtnPad);
            delete.setImage("asset://Layout/buttonDelete.png", -1, getResources().getColor(R.color.highlight_blue) );
            delete.setImagePadding(bottomBtnPad, bottomBtnPad, bottomBtnPad, bottomBtnPad);
            delete.setText( getString(R.string.model_picker_delete), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            delete.setTextColors( getResources().getColor(R.color.text_black), getResources().getColor(R.color.highlight_blue) );
            delete.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HorizontalSnapScrollView hssv = (HorizontalSnapScrollView)findViewById(R.id.mpa_hssv_scroll);
                    // The page is removed from the scroller before its files are deleted; its tag
                    // is still read afterwards because curPage is held locally.
                    View curPage = hssv.getCurrentPage();
                    hssv.removePage(curPage);

                    // Clean up cache
                    String filePath = curPage.getTag().toString();
                    // Every file that FilePaths.deleteBaseNames matches for this path is deleted;
                    // the returned count is used only for logging.
                    int numDeleted = FilePaths.deleteBaseNames(filePath);
                    Log.d(TAG, "Number of files deleted: " + numDeleted);

                    // Close the activity if there are no more pictures to be confirmed
                    if( hssv.getNumberOfPages() == 0 ) {
                        Log.d(TAG, "No more images. Exiting.");
                        finish();
                    }
                }
            });
        }

        LabelledImageButton confirm = (LabelledImageButton)findViewById(R.id.mpa_btn_confirm);
        confirm.setPadding(bottomBtnPad, bottomBtnPad, bottomBtnPad, bottomBtnPad);
        confirm.setImage("asset://Layout/buttonConfirmBlack.png", -1, getResources().getColor(R.color.highlight_blue) );
        confirm.setImagePadding(bottomBtnPad, bottomBtnPad, bottomBtnPad, bottomBtnPad);
        confirm.setText(getString(R.string.model_picker_confirm), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        confirm.setTextColors( getResources().getColor(R.color.text_black), getResources().getColor(R.color.highlight_blue) );
        confirm.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HorizontalSnapScrollView hssv = (HorizontalSnapScrollView)findViewById(R.id.mpa_hssv_scroll);
                View page = hssv.getCurrentPage();

                // The tag was set to the photo's path in getPhotoPage.
                String filePath = page.getTag().toString();
                Intent result = new Intent();
                result.putExtra(SELECTED_FILE, filePath);
                setResult(RESULT_OK, result);
                if( filePath != null && filePath.startsWith("asset://") ) {
                    String modelStr = FilePaths.getBaseName(filePath);
                    FlurryTracking.modelSelected(modelStr);
                }

                finish();
            }
        });
    }

    private void loadPhotosToHSSV(String dirStr, boolean isModel) {
        // Grab all the image file paths in a directory
        String[] imageFilepaths;
        if( isModel ) {
            // Read assets

            AssetManager am = AppKeys.getContext().getAssets();
            String[] allFilenames;
            try {
                allFilenames = am.list(dirStr);
            } catch (IOException e) {
                e.printStackTrace();
                // A missing asset folder is fatal: the IOException is rethrown unchecked and the
                // activity crashes rather than finishing.
                throw new RuntimeException(dirStr + " cannot be found in asset directory");
            }

            ArrayList<String> tempArray = new ArrayList<String>();
            for( String filename : allFilenames ) {
                if( FilePaths.isImageFile(filename) ) {
                    tempArray.add( "asset://" + dirStr + "/" + filename  );
                }
            }
            imageFilepaths = tempArray.toArray(new String[ tempArray.size() ]);

        }
        else {
            // Read directory on disk
            File dir = new File(dirStr);
            // Disk failures end the activity instead; the return keeps any pages from being built
            // after finish().
            if( !dir.isDirectory() ) {
                Log.e(TAG, dirStr + " is not a directory. Exiting.");
                finish();
                return;
            }

            // Filter out the image files
            File[] imageFiles = dir.listFiles( new FilePaths.ImageFilter() );
            // listFiles returns null on an I/O error, so both null and an empty result are
            // handled.
            if( imageFiles == null || imageFiles.length == 0 ) {
                Log.e(TAG, "Could not find any image files. Exiting.");
                finish();
                return;
            }

            // Put into array of string paths
            imageFilepaths = new String[imageFiles.length];
            for( int i = 0; i < imageFiles.length; i++ ) {
                imageFilepaths[i] = imageFiles[i].getPath();
            }

        }

        HorizontalSnapScrollView hssv = (HorizontalSnapScrollView)findViewById(R.id.mpa_hssv_scroll);
        // The listener is registered before pages are added, so any change events fired during
        // loading also reach onPageChange.
        hssv.setOnPageChangeListener(this);
        FrameLayout page;
        for( String filePath : imageFilepaths ) {
            // Each image is capped at MemoryManager's thumbnail pixel count, while its page fills
            // the scroller.
            page = getPhotoPage(filePath, MemoryManager.getPixelCountForPhotoThumb());
            hssv.addPage(page);
        }

        ScrollBubbleView sbv = (ScrollBubbleView)findViewById(R.id.mpa_sbv_page);
        // The bubble count is set only after every page has been added.
        sbv.setNumberOfBubbles( hssv.getNumberOfPages() );

        hssv.smoothScrollToBeginning();
    }

    /**
     * Builds a full-size frame holding a center-cropped image of filePath; the frame's tag stores
     * the path that the confirm and delete handlers read back.
     */
    private FrameLayout getPhotoPage(String filePath, int maxPixelCount ) {
        FrameLayout page = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT );
        page.setLayoutParams( params );
        page.setTag( filePath );

        ImageView image = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT );
        image.setLayoutParams( imageParams );
        image.setScaleType( ImageView.ScaleType.CENTER_CROP );
        ReloadableBitmapDrawable rDrawable = new ReloadableBitmapDrawable( filePath );
        rDrawable.maxPixelCount = maxPixelCount;
        image.setImageDrawable( rDrawable );
        page.addView( image );

        return page;
    }

    @Override
    public void onPageChange(HorizontalSnapScrollView caller, int newPageIndex) {
        int numBubbles = caller.getNumberOfPages();
        ScrollBubbleView sbv = (ScrollBubbleView)findViewById(R.id.mpa_sbv_page);
        sbv.setNumberOfBubbles( numBubbles);
        sbv.setCurrentIndex( newPageIndex );
    }
}
