/*
 * Styles a SeekBar in code. A LayerDrawable stacks an inset rounded background under a rounded
 * fill that is clipped from the left by the drawable level. The thumb is an asset image scaled to
 * fit, or a white oval when loading fails. Every size is derived from the smaller of the given
 * width and height.
 */
package com.selverel.eyecolor.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.widget.SeekBar;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.AppKeys;

import java.io.IOException;

public class ViewUtility {
	
	public static void applyThemeToSeekBar(SeekBar seekbar, int width, int height, int colorBgFill, int colorProgress) {
		// For width 500 and height 60, sizeRef is 60, so inset is 12, thumbOffset is -1 and radius
		// is 20.
		int sizeRef = Math.min(height, width);
		
		int inset = (int)(sizeRef * .2);
		int thumbOffset = -(int)(inset * .1);
		// Integer division happens before the float conversion, so 50/3 gives 16.0.
		float radius = sizeRef / 3;
	
		// background
		GradientDrawable gradBg = new GradientDrawable();
		gradBg.setColor(colorBgFill);
		gradBg.setCornerRadius(radius);
		gradBg.setSize(width, height);
		
		InsetDrawable background = new InsetDrawable(gradBg, inset);
		
		// progress
		GradientDrawable gradProgress = new GradientDrawable();
		gradProgress.setColor(colorProgress);
		gradProgress.setCornerRadius(radius);
		gradProgress.setSize(width, height);
		
		// The fill shows only its left part, in proportion to the level out of 10000.
		ClipDrawable clipProgress =	new ClipDrawable(gradProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		
		// combine background and progress
		Drawable[] layers = { background, clipProgress };
		LayerDrawable progressDrawable = new LayerDrawable(layers);
		
		// Maps progress onto the 0–10000 drawable level range, so progress 25 of max 100 gives
		// 2500.
		int level = (int)(((double)seekbar.getProgress()/seekbar.getMax())*10000);

		seekbar.setProgressDrawable(progressDrawable);
		// The level is set on the newly installed drawable so the fill matches the current
		// progress at once.
		seekbar.getProgressDrawable().setLevel(level);
		 
		// set height
		seekbar.setMinimumHeight(height);
			
		int pad = (int)(sizeRef * .1);
		// Only vertical padding is set, which leaves the track's full width to the progress.
		seekbar.setPadding(0, pad, 0, pad);
		
		// With sizeRef 60, pad is 6 and the thumb is 57 - 12 = 45 pixels square.
		int thumbSize = (int)(sizeRef * .95) - pad*2;
		
		// thumb, falling back to a white circle if the image can't be loaded
		Drawable thumb = null;
		
        try
        {
        	//get bitmap
        	Bitmap revisedBitMap = BitmapUtils.decode("asset://Layout/sliderThumbH.png", Bitmap.Config.ARGB_8888, false, -1);
	        // Scales to a square of thumbSize, whatever the image's own size.
	        revisedBitMap = Bitmap.createScaledBitmap(revisedBitMap, thumbSize, thumbSize, true);
	       	thumb = new BitmapDrawable(AppKeys.getApplication().getResources(), revisedBitMap);
        } 
        catch (IOException e) { e.printStackTrace(); }
        catch (OutOfMemoryError e) { e.printStackTrace(); }
       
        if (thumb == null)
        {
	        ShapeDrawable thumbShape = new ShapeDrawable(new OvalShape());
	        Paint shapePaint = thumbShape.getPaint();
	        shapePaint.setColor(Color.WHITE);
	        // An oval shape has no intrinsic size of its own, so one is set here to match the
	        // bitmap thumb.
	        thumbShape.setIntrinsicHeight(thumbSize);
	        thumbShape.setIntrinsicWidth(thumbSize);
	        thumb = thumbShape;
        }
        
		seekbar.setThumb(thumb);
		// A small negative offset derived from the inset, -1 in the example above.
		seekbar.setThumbOffset(thumbOffset);
    }

}
