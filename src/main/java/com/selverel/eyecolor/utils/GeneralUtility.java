/*
 * Static helpers with no state beyond a log tag. They list asset folders, optionally filtered by
 * extension or prefixed with the folder path, and build an HSV spectrum whose hue runs across the
 * width and brightness down the height. They also do text-metric and rectangle arithmetic and
 * write and read length-prefixed strings on data streams. The filtered and path variants build on
 * the plain listing, and the spectrum relies on the channel ramps and interpolate.
 */
package com.selverel.eyecolor.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.selverel.math.MFRect;
import com.selverel.utils.AppKeys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class GeneralUtility {

	private static String TAG = "GeneralUtility";

	public static String[] loadFilenamesFromAssetFolder(String assetFolder) {
		LUri lUri = new LUri(assetFolder);
		String[] filenames; 
		try {
			// A null listing is logged and returned as is, while an IOException is rethrown as a
			// RuntimeException naming the folder.
			filenames = lUri.list();
			if (filenames == null) Log.e(TAG, "could not load "+assetFolder);
		} catch (IOException e) { throw new RuntimeException("Could not load files from folder: "+assetFolder); }
		return filenames;
	}
	
	public static String[] loadFilenamesFromAssetFolder(String assetFolder, String[] extensions) {
		String[] beforeFilter = loadFilenamesFromAssetFolder(assetFolder);
		ArrayList<String> afterFilter = new ArrayList<String>();
		String[] after;
		if (beforeFilter == null) {
			after = null;
		} else {
			for (String file : beforeFilter) {
				// This takes the text after the last dot and lowercases it, so "Photo.JPG" matches
				// "jpg". A name without a dot is compared whole, and filters must be lowercase and
				// have no dot.
				String ext = file.substring(file.lastIndexOf(".") + 1);
				ext = ext.toLowerCase(Locale.US);
				for (String filter : extensions) {
					if (ext.equals(filter)) {
						afterFilter.add(file);
						break;
					}
				}
			}
			after = new String[afterFilter.size()];
			afterFilter.toArray(after);
		}
		return after;
	}

	
	public static String[] loadFilepathsFromAssetFolder(String assetFolder) {
		String[] filenames = loadFilenamesFromAssetFolder(assetFolder);
		if (filenames == null) {
			filenames = null;
		} else {
			// This rewrites the returned array in place, so for folder "img" the name "a.png"
			// becomes "img/a.png".
			for (int i = 0; i < filenames.length; i++)
				filenames[i] = assetFolder+"/"+filenames[i];
		}
		return filenames;
	}
	
	public static String[] loadFilepathsFromAssetFolder(String assetFolder, String[] extensions) {
		String[] filenames = loadFilenamesFromAssetFolder(assetFolder, extensions);
		if (filenames == null) {
			filenames = null;
		} else {
			for (int i = 0; i < filenames.length; i++)
				filenames[i] = assetFolder+"/"+filenames[i];
		}
		return filenames;
	}

	public static int stringArrayContains(String[] collection, String target) {
		int index = -1;
		int counter = 0;
		// Returns the index of the first element equal to target, or -1 if there is none. Target
		// must not be null because equals is called on it, but null elements are simply passed
		// over.
		for(String check : collection) {
			if(target.equals(check)) {
				index = counter;
				break;
			}
			counter++;
		}
		
		return index;
	}
	
	public static Bitmap getColorSpectrumBitmap(int width, int height, float saturation) {
		int[] colors = getColorSpectrumPixels(width, height, saturation);
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.RGB_565);
	}
	
	public static int[] getColorSpectrumPixels(int width, int height, float saturation) {
		int numColors = width*height;
		int[] colors = new int[numColors];
		
		int index = 0;
		for(int y = 0; y < height; ++y) {
			for(int x = 0; x < width; ++x) {
				int red = getRed(x, width);
				int green = getGreen(x, width);
				int blue = getBlue(x, width);
				
				float[] hsv = new float[3];
				Color.RGBToHSV(red, green, blue, hsv);
				hsv[1] = saturation;
				// Hue comes from the RGB ramps at column x, saturation is forced to the argument,
				// and value rises from 0 at the top row toward 1 at the bottom.
				hsv[2] = (float)y/height;
				colors[index] = Color.HSVToColor(hsv);
				index++;
			}
		}
		
		return colors;
	}
	
	public static int getBlue(int x, int length) {
		// With length 600, blue is 0 below 200, rises to 255 at 300, holds until 500 and falls
		// toward 0 at the end.
		int b120 = length/3;
		int b180 = length/2;
		int b300 = length - length/6;
		int b;
		
		if(x < b120)
			b = 0;
		else if(x < b180)
			b = interpolate(x, b120, 0, b180, 255);
		else if(x < b300)
			b = 255;
		else
			b = interpolate(x, b300, 255, length, 0);
		
		return b;
	}
	
	public static int getGreen(int x, int length) {
		int g60 = length/6;
		int g180 = length/2;
		int g240 = length - length/3;
		int g;
		
		if(x < g60)
			g = interpolate(x, 0, 0, g60, 255);
		else if(x < g180)
			g = 255;
		else if(x < g240)
			g = interpolate(x, g180, 255, g240, 0);
		else
			g = 0;
		
		return g;
	}
	
	public static int getRed(int x, int length) {
		// The breakpoints split the length into sixths, like hue degrees. With length 600, red
		// stays 255 below 100, falls to 0 at 200, stays 0 until 400 and rises back to 255 at 500.
		int r60 = length/6;
		int r120 = length/3;
		int r240 = length - length/3;
		int r300 = length - length/6;
		int r;
		
		if(x < r60)
			r = 255;
		else if(x < r120)
			r = interpolate(x, r60, 255, r120, 0);
		else if(x < r240)
			r = 0;
		else if(x < r300)
			r = interpolate(x, r240, 0, r300, 255);
		else
			r = 255;
		
		return r;
	}
	
	public static int interpolate(int x, int x1, int y1, int x2, int y2) {
		// This is linear interpolation between (x1,y1) and (x2,y2), truncated toward zero by the
		// int cast.
		return (int)(y1 + (double)(x-x1)/(x2-x1)*(y2-y1));
	}
	
	public static int getTextHeight( Paint paint ) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative above the baseline, so negating it and adding the descent gives
        // the full line height.
        float height = -fm.ascent + fm.descent;
        return (int)height;
    }

    public static int getTextAscent( Paint paint ) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float ascent = -fm.ascent;
        return (int)ascent;
    }
    
    public static float[] convertIntToFloat(int[] nums, int start, int length) {
    	float[] floats = new float[length];
    	
    	for(int i = 0; i < length; ++i)
    		floats[i] = nums[i+start];
    	
    	return floats;
    }
    
    public static RectF convertMFRectToRectF(MFRect mfRect) {
    	return new RectF(mfRect.x, mfRect.y, mfRect.right(), mfRect.bottom());
    }
    
    public static String getStringFromResources(int id) {
    	return AppKeys.getContext().getResources().getString(id);
    }
    
    public static double getAspectRatio(Bitmap bmp) {
    	return (double)bmp.getWidth()/bmp.getHeight();
    }
    
    public static void expandRectF(RectF rect, float scale) {
		// Each side moves out by (scale-1) times the full size, so a scale of 1.5 on a width of 10
		// gives a width of 20.
		float xPad = (scale-1)*rect.width();
		float yPad = (scale-1)*rect.height();
		rect.left -= xPad;
		rect.top -= yPad;
		rect.right += xPad;
		rect.bottom += yPad;
    }
    
    public static void getRectFUnion(RectF rect1, RectF rect2, RectF dst) {
		// Every value is computed before dst is written, so dst may be rect1 or rect2.
		float left = Math.min(rect1.left, rect2.left);
		float top = Math.min(rect1.top, rect2.top);
		float right = Math.max(rect1.right, rect2.right);
		float bottom = Math.max(rect1.bottom, rect2.bottom);
		
		dst.left = left;
		dst.top = top;
		dst.right = right;
		dst.bottom = bottom;
    }
    
    public static void emptyRect(Rect rect) {
    	rect.left = 0;
    	rect.top = 0;
    	rect.right = 0;
    	rect.bottom = 0;
    }
    
    public static void emptyRect(RectF rect) {
    	rect.left = 0.0f;
    	rect.top = 0.0f;
    	rect.right = 0.0f;
    	rect.bottom = 0.0f;
    }
	
	public static int getNextMultiple(int base, int value) {
		int remainder = value%base;
		
		if(remainder != 0)
			value -= remainder-base;
		
		return value;
	}
	
	
	public static void writeStringToDataOutputStream(DataOutputStream out, String str) throws IOException {
		if (out != null) {
			if (TextUtils.isEmpty(str))
				out.writeInt(0);
			else {
				// The format is an int char count followed by two bytes per UTF-16 char. Null and
				// empty strings both write 0, and nothing is written to a null stream.
				out.writeInt(str.length());
				out.writeChars(str);
			}
		}
	}

	public static String readStringFromDataInputStream(DataInputStream in) throws IOException {
		String s = null;
		if (in != null) {
			// This mirrors the writer's format. A count of 0 gives null rather than an empty
			// string, and a null stream also gives null.
			int N = in.readInt();
			if (N > 0) {
				StringBuilder sb = new StringBuilder(N);
				for (int i=0; i<N; ++i) {
					char c = in.readChar();
					sb.append(c);
				}
				s = sb.toString();
			}
		}
		return s;
	}

}
