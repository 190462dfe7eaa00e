package com.selverel.libs.facedetector.nativelink;

import android.graphics.Bitmap;

import com.selverel.libs.nativelink.JNIHelper;

/**
 * Native bindings of the face detector library.
 */
public class JNIWrapper {
    public static void load() {}
    static {
        JNIHelper.smartLoadLibrary("mffacedetector");
        JNIWrapper.registerNatives();
    }
    
    public static native float[] jniFaceDetectionWithOpenCV(byte[] gray, int w, int h, int rect);

    /**
     * estimate the biggest face-like rect in the given bitmap using native detector.
     * @param argb the original bitmap
     */
    public static native int[] jniFaceDetect(Bitmap argb, float scale_factor, float min_size, float max_size, float frame_margin);

    /**
     * reset the feature points to optimal positions using the native implementation
     * @param argb the original bitmap
     */
    public static native void jniResetPointsFully(Bitmap argb, Bitmap gray1,  Bitmap gray2, Bitmap gray3, Bitmap refeye, float[] pointsToReset, float[] pointsOut, float[] pointsIn, float[] tempPoints, float rparam, double copy_track);
    
    
    /**
     * move the feature points
     * @param argb the original bitmap
     * @param pointsToReset the points to reset, modified in place
     */
    public static native void jniResetPointsPartially(Bitmap argb, Bitmap eyecolor_map, float[] pointsToReset, int align_pt, float align_phase, float align_scale, double rot_rad);
    public static native void jniResetPointsPartiallyDCC(Bitmap argb, Bitmap dcc_map, float[] pointsToReset, int align_pt, float align_phase, float align_scale, double rot_rad, double dimple_rad);
    
    /**
     * Get the correlation between two bitmap images
     * @return the correlation coefficient
     */
    public static native double jniGetDeformableCorrelation(Bitmap argb_model, Bitmap argb_face, int[] modelPoints, int[] facePoints);
    
    
    public static native void jniTestFunction();
    
    public static native float jniOpticalFlow(Bitmap argb1, Bitmap argb2, float[] pointsIn, float[] pointsOut, float[] props);
    public static native double jniFaceTrack(Bitmap mPrevBitmap, Bitmap mCurrentBitmap,
            int[] mTmpPrevPoints, int[] mTmpCurPoints, int[] facebox);
    
    public static native void jniGetRGBAverage(Bitmap argb1, int[] average);

// FOR CAMERA FRAME BUFFERS
    // converts YUV data to ARGB
    public static native void jniYUV2ARGBWithOpenCV(Bitmap argb, byte[] yuv, int width, int height,int orientation);
    public static native void jniYUV2GrayWithOpenCV(Bitmap argb, byte[] grey, int width, int height,int orientation);
    // converts YUV data to ARGB on the CPU
    public static native void jniYUV2ARGB(Bitmap argb, byte[] yuv, int width, int height,int orientation);

    // converts YUV data to ARGB on the GPU
    public static native void jniYUV2ARGBWithGpuImplementation(Bitmap argb, byte[] yuv, int width, int height);

    // registers the native methods above
    public static native void registerNatives();
    
}
