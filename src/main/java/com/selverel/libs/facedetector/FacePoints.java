/*
 * Holds the landmark points of one face (two eyes, two brows, outer and inner lip) in one flat
 * array, plus one iris per eye, a mouth-open flag and a detected face box. Points arrive from a
 * plist entry, from strings, from a binary stream or from explicit setters. Missing features can
 * be filled in with defaults estimated from the face box or from other features. Every getter
 * returns fresh copies of its slice of the array, so every edit must be written back through
 * setFacePoints. Box and path helpers turn those copies into Android RectF and Path shapes for
 * drawing or cropping.
 */
package com.selverel.libs.facedetector;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.selverel.libs.data.PListParser;
import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.math.Vector2DUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * FacePoints contains all of eyes, brows, lips
 * points.  These indicate the position
 * in an image where the points can be found.  the points
 * are arranged in a 1D array, and their start indices are
 * declared as constants.  a single point has two floats, x and y
 * coordinates.
 */
public class FacePoints implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed by the constructor at IL_INDEX + INLIP_LENGTH = 25, and used as the loop bound for
     * parsing, loading and copying.
     */
    private int mTotalNumFacePoints; // valid point count
    private Vector2D[] mAllFacePoints;
    private IrisData[] mIris;
    /**
     * Stored as left, top, right, bottom, the order getFaceBoxDetected passes to Rect; stays all
     * zero until setDetectedFaceboxCoordinates is called.
     */
    private int[] mDetectedFaceboxCoords;

    private boolean mIsMouthOpen;
    final String TAG = FacePoints.class.getSimpleName();

    /**
     * Start offsets into mAllFacePoints: left eye 0-3, right eye 4-7, left brow 8-10, right brow
     * 11-13, outer lip 14-20, inner lip 21-24. Each start is the previous start plus the previous
     * feature's length.
     */
    public static final int LE_INDEX = 0;
    public static final int RE_INDEX = LE_INDEX+4;
    public static final int LB_INDEX = RE_INDEX+4;
    public static final int RB_INDEX = LB_INDEX+3;
    public static final int OL_INDEX = RB_INDEX+3;
    public static final int IL_INDEX = OL_INDEX+7;

    public static final int EYE_LENGTH = 4;
    public static final int BROW_LENGTH = 3;
    public static final int INLIP_LENGTH = 4;
    public static final int OUTLIP_LENGTH = 7;

    public static final int NUM_EYES = 2;

    public FacePoints () {
        mIsMouthOpen = false;
        // Evaluates to 21 + 4 = 25 points; set() and setFacePoints(String[]) reject sources whose
        // count differs.
        mTotalNumFacePoints = IL_INDEX + INLIP_LENGTH;
        mAllFacePoints = new Vector2D[mTotalNumFacePoints];
        // Fills each slot with an object so the setters can call set on it in place instead of
        // replacing references.
        Vector2DUtils.allocate(mAllFacePoints);
        mIris = new IrisData[NUM_EYES];
        mIris[0] = new IrisData();
        mIris[1] = new IrisData();
        mDetectedFaceboxCoords = new int[4];
        for (int i=0;i<mDetectedFaceboxCoords.length;i++) {
            mDetectedFaceboxCoords[i] = 0;
        }
    }

//// SETUP METHODS ///////////////////////////////////////////////////////////////////////////////

    /**
     * Set the default brow points, based on the corresponding eye points.
     * @param isLeft Is the eye on the left side of the face?
     */
    public void setDefaultBrow(boolean isLeft) {
        Vector2D[] brow = null;
        Vector2D[] eye = null;
        int startIndex = 0;

        if (isLeft) {
            brow = getLeftBrow();
            eye = getLeftEye();
            startIndex = LB_INDEX;
        } else {
            brow = getRightBrow();
            eye = getRightEye();
            startIndex = RB_INDEX;
        }

        // An eye whose first point sums to zero is treated as never set, since there is nothing to
        // place a brow against.
        if (eye[0].x + eye[0].y == 0) {
            throw new RuntimeException("Cannot find default brow points without valid eye points");
        }
        // The rect's width and height scale the lift: the outer brow points rise by half the eye
        // width and sit a tenth of it further out, and the middle one rises by 0.75 of the eye
        // height.
        MFRect rect = new MFRect(eye);
        float x = eye[0].x - rect.width * 0.1f;
        float y = eye[0].y - rect.width * 0.1f * 5;
        brow[0].set(x,y);

        x = (eye[1].x);
        y = (eye[1].y) - rect.height * 0.15f * 5;
        brow[1].set(x,y);

        x = eye[2].x + rect.width * 0.1f;
        y = eye[2].y - rect.width * 0.1f * 5;
        brow[2].set(x,y);

        // brow is a copy from getLeftBrow or getRightBrow, so nothing is stored until this
        // write-back.
        setFacePoints(brow, startIndex, brow.length);
    }

    public void setDefaultEye(MFRect faceboxMF, boolean isLeft) {
        int start = 0;
        Vector2D[] eye = null;
        if (isLeft) {
            start = LE_INDEX;
            eye = getLeftEye();
        } else {
            start = RE_INDEX;
            eye = getRightEye();
        }
        float centery = faceboxMF.y+faceboxMF.height*4.0f/10.0f;
        if (isLeft) {
            eye[0].set(faceboxMF.x+faceboxMF.width/10.0f, centery);
            eye[2].set(faceboxMF.centerx() - faceboxMF.width/8.0f, centery);
        } else {
            eye[0].set(faceboxMF.centerx() + faceboxMF.width/8.0f, centery);
            eye[2].set(faceboxMF.right()-faceboxMF.width/10.0f, centery);
        }
        // Point 1 starts as the midpoint (eye0 + eye2) / 2 before it is offset.
        eye[1].set(eye[0]);
        eye[1].add(eye[2]);
        eye[1].scale(.5f);
        eye[3].set(eye[1]);
        // elevate above corner eye points
        float sz = eye[0].x-eye[2].x;
        sz *= 0.3;
        eye[1].move(0, sz);
        eye[3].move(0, -sz);
        setFacePoints(eye, start, eye.length);
    }

    /**
     * Needs valid outer lip points: the inner lip is a diamond centred on the mean of all seven
     * outer points, 80% of the corner-to-corner width wide and half the height from point 2 to
     * point 5 tall.
     */
    public void setDefaultInnerLip() {
        Vector2D[] outerLip = getOuterLip();
        Vector2D[] innerLip = getInnerLip();

        float xsize = outerLip[4].x - outerLip[0].x;
        float ysize = outerLip[5].y - outerLip[2].y;

        xsize *= 0.8;
        ysize *= 0.5;

        Vector2D center = getCenterPoint(outerLip, 0, outerLip.length);
        float cx = center.x;
        float cy = center.y;
        // Order is left corner, top, right corner, bottom, which the inner lip path and box rely
        // on.
        innerLip[0].set(cx - xsize/2, cy);
        innerLip[1].set(cx, cy - ysize/2);
        innerLip[2].set(cx + xsize/2, cy);
        innerLip[3].set(cx, cy + ysize/2);
        setFacePoints(innerLip, IL_INDEX, innerLip.length);
    }

    public void setDefaultIris(boolean isLeft) {
        Vector2D[] eyePoints;
        if (isLeft) {
            eyePoints = getLeftEye();
        } else {
            eyePoints = getRightEye();
        }
        MFRect eyebox = new MFRect();
        eyebox.set(eyePoints);

        float cx = eyebox.centerx();
        float cy = eyebox.centery();
        // Radius is a quarter of the eye box's larger side, truncated to int; a 55 x 33 eye box
        // gives 55 / 4 = 13.
        int r = (int) (Math.max(eyebox.width, eyebox.height) / 4);
        setIris(cx, cy, r, isLeft);
    }

    /**
     * Set the default outer lip points, based on the face box.
     * @param faceboxMF The box around the entire face.
     */
    public void setDefaultOuterLip(MFRect faceboxMF) {
        Vector2D[] outerLip = getOuterLip();

        // For a 200x200 face box at the origin: width 80, height 25, left 60 and top 190 - 25 =
        // 165. This gives corners (60,177.5) and (140,177.5), upper points at y 165 with point 2
        // dipping to about 169.2, and lower points at y 190.
        float lipWidth = faceboxMF.width * .4f;
        float lipHeight = faceboxMF.height / 8.0f;
        float lipLeft = faceboxMF.x + (faceboxMF.width - lipWidth)/2;
        float lipTop = faceboxMF.y + faceboxMF.height *0.95f-lipHeight;

        outerLip[0].x = lipLeft;
        outerLip[0].y = lipTop + lipHeight / 2;
        outerLip[1].x = lipLeft + lipWidth / 3.0f;
        outerLip[1].y = lipTop;
        outerLip[2].x = lipLeft + lipWidth / 2.0f;
        outerLip[2].y = lipTop + lipHeight / 6.0f;
        outerLip[3].x = lipLeft + (2.0f / 3.0f) * lipWidth;
        outerLip[3].y = outerLip[1].y;
        outerLip[4].x = lipLeft + lipWidth;
        outerLip[4].y = outerLip[0].y;
        outerLip[5].x = outerLip[3].x;
        outerLip[5].y = lipTop + lipHeight;
        outerLip[6].x = outerLip[1].x;
        outerLip[6].y = outerLip[5].y;
        setFacePoints(outerLip, OL_INDEX, outerLip.length);
    }

    /*
     * Builds a 6-element model from the eye points: points 1 and 5 sit below and
     * outside the outer eye corners, point 3 above their midpoint; 0, 2 and 4 stay zero.
     */
    public Vector2D[] getModelPoints () {
        Vector2D[] resultPoints = new Vector2D[6];

        resultPoints[0] = new Vector2D();
        resultPoints[2] = new Vector2D();
        resultPoints[4] = new Vector2D();

        Vector2D[] left = getLeftEye();
        Vector2D[] right = getRightEye();

        // Mean corner-to-corner width of the two eyes, which scales every offset below.
        float eyeWidth = ( ((left[2].x - left[0].x)+(right[2].x - right[0].x)) / 2.0f);
        float leftX = left[0].x - eyeWidth*.5f;
        float leftY = left[0].y + eyeWidth;
        resultPoints[1] = new Vector2D(leftX, leftY);
        float rightX = right[2].x + eyeWidth*.5f;
        float rightY = right[2].y + eyeWidth;
        resultPoints[5] = new Vector2D(rightX, rightY);

        // top point above the midpoint of the two side points
        float x = (leftX + rightX) / 2.0f;
        float y = (leftY + rightY) / 2.0f;
        // The top point rises five thirds of half the side-to-side span; with leftX 10 and rightX
        // 130 it sits 100 above the midpoint.
        y -= (5.0f/3.0f) * (rightX - leftX)/2.0f;
        resultPoints[3] = new Vector2D(x, y);

        return resultPoints;
    }

    ////////////////// getters /////////////////////////////////////////////////////////////


    /**
     * Get a copy of iris's center point.
     * @param isLeft  Is the iris on the left side of the face?
     * @return a copy of iris's center point
     */
    public Vector2D getIrisCenter(boolean isLeft) {
        return ((isLeft) ? mIris[0].center.newCopy() : mIris[1].center.newCopy());
    }

    /**
     * Get the iris radius.
     * @param isLeft Is the iris on the left side of the face?
     * @return the iris radius
     */
    public int getIrisRadius(boolean isLeft) {
        return ((isLeft)?  mIris[0].radius : mIris[1].radius);
    }

    /**
     * Get the length of the array that contains all the facepoint coordinates.
     * @return the length of the array that contains all the facepoint coords
     */
    public int getLength () { return mTotalNumFacePoints; }

    /**
     * A new array of new points, so callers can edit the result without touching this object.
     */
    public Vector2D[] getAllFacePoints () {
        Vector2D[] copy = new Vector2D[mTotalNumFacePoints];
        Vector2DUtils.allocate(copy);
        for (int i=0;i<mTotalNumFacePoints;i++) {
            copy[i].set(mAllFacePoints[i].x, mAllFacePoints[i].y);
        }

        return copy;
    }

    public Vector2D getFacePoint (int index) {
        return new Vector2D(mAllFacePoints[index]);
    }

    /**
     * Each feature getter copies EYE_LENGTH, BROW_LENGTH or the lip length entries starting at
     * that feature's index constant. Editing a result changes nothing stored until it is passed
     * back through setFacePoints.
     */
    public Vector2D[] getLeftEye() {
        Vector2D[] copy = new Vector2D[EYE_LENGTH];
        Vector2DUtils.allocate(copy);
        for (int i=0;i<EYE_LENGTH;i++) {
            copy[i].set(mAllFacePoints[i+LE_INDEX]);
        }

        return copy;
    }

    public Vector2D[] getRightEye() {
        Vector2D[] copy = new Vector2D[EYE_LENGTH];
        Vector2DUtils.allocate(copy);
        for (int i=0;i<EYE_LENGTH;i++) {
            copy[i].set(mAllFacePoints[i+RE_INDEX]);
        }

        return copy;
    }

    public Vector2D[] getLeftBrow() {
        Vector2D[] copy = new Vector2D[BROW_LENGTH];
        Vector2DUtils.allocate(copy);
        for (int i=0;i<BROW_LENGTH;i++) {
            copy[i].set(mAllFacePoints[i+LB_INDEX]);
        }

        return copy;
    }

    public Vector2D[] getRightBrow() {
        Vector2D[] copy = new Vector2D[BROW_LENGTH];
        Vector2DUtils.allocate(copy);
        for (int i=0;i<BROW_LENGTH;i++) {
            copy[i].set(mAllFacePoints[i+RB_INDEX]);
        }

        return copy;
    }

    public Vector2D[] getOuterLip() {
        Vector2D[] copy = new Vector2D[OUTLIP_LENGTH];
        Vector2DUtils.allocate(copy);
        for (int i=0;i<OUTLIP_LENGTH;i++) {
            copy[i].set(mAllFacePoints[i+OL_INDEX]);
        }

        return copy;
    }
    public Vector2D[] getInnerLip() {
        Vector2D[] copy = new Vector2D[INLIP_LENGTH];
        Vector2DUtils.allocate(copy);
        for (int i=0;i<INLIP_LENGTH;i++) {
            copy[i].set(mAllFacePoints[i+IL_INDEX]);
        }

        return copy;
    }

    public boolean getIsMouthOpen() { return mIsMouthOpen; }

////// getBox methods -- getEyeBox, getBrowBox, etc. //////////////////////////////////////////

    public void getBrowBox(RectF dst, boolean isLeft) {
        Vector2D[] points;
        if (isLeft) {
            points = getLeftBrow();
        } else {
            points = getRightBrow();
        }
        MFRect mfRect = new MFRect(points);
        mfRect.convertTo(dst);
    }

    /**
     * Each segment's control point takes the x midpoint of its two ends and the y of the middle
     * brow point, so the curve arches at the height of point 1 on both sides.
     */
    public void getBrowPath(Path dst, boolean isLeft) {
        Vector2D[] points;
        if (isLeft) {
            points = getLeftBrow();
        } else {
            points = getRightBrow();
        }
        // rewind empties any previous contents of dst so repeated calls do not stack outlines.
        dst.rewind();
        dst.moveTo(points[0].x, points[0].y);
        dst.quadTo((points[0].x + points[1].x) / 2.0f, points[1].y, points[1].x, points[1].y);
        dst.quadTo((points[1].x + points[2].x) / 2.0f, points[1].y, points[2].x, points[2].y);
    }

    /**
     * Calculates a rough estimate of the width of the eyebrows.
     * @return an estimate of the width of the eyebrows
     */
    public float getBrowWidth() {
        RectF eyeBoxF = new RectF();
        getEyeBox(eyeBoxF,true);
        // Larger side of each eye box, and the smaller of the two results is quartered; eye boxes
        // of 60x20 and 56x24 give 56 / 4 = 14.
        float left = Math.max(eyeBoxF.width(), eyeBoxF.height());
        getEyeBox(eyeBoxF,false);
        float right = Math.max(eyeBoxF.width(), eyeBoxF.height());
        return Math.min(left,right)/4f;
    }

	public void getEyeBox(RectF dst, boolean isLeft) {
        Vector2D[] points;
        if (isLeft) {
            points = getLeftEye();
        } else {
            points = getRightEye();
        }
        MFRect mfRect = new MFRect(points);
        mfRect.convertTo(dst);
	}

    /**
     * Starts the rect from the eye points with set, then widens it with add. Reversing the calls
     * would start from the brow instead and lose the eye.
     */
    public void getEyeAndBrowBox(RectF dst, boolean isLeft) {
        MFRect mfRect = new MFRect();

        Vector2D[] points;

        // first set eyes
        if (isLeft) {
            points = getLeftEye();
        } else {
            points = getRightEye();
        }
        mfRect.set(points);

        // then add brow points
        if (isLeft) {
            points = getLeftBrow();
        } else {
            points = getRightBrow();
        }
        mfRect.add(points);

        mfRect.convertTo(dst);
    }

    public void getEyeRegion(RectF dst) {
        MFRect mfRect = new MFRect();

        Vector2D[] points;
        // first set left eye
        points = getLeftEye();
        mfRect.set(points);
        // then add right eye points
        points = getRightEye();
        mfRect.add(points);

        mfRect.convertTo(dst);
    }

    public void getEyePath(Path dst, boolean isLeft) {
        Vector2D[] eyePoints;
        if (isLeft) {
            eyePoints = getLeftEye();
        } else {
            eyePoints = getRightEye();
        }

        // Four quads make a closed loop 0-1-2-3-0. The upper half uses point 1's y for its control
        // points and the lower half uses point 3's, so points 1 and 3 fix the lid heights.
        dst.rewind();
        dst.moveTo(eyePoints[0].x, eyePoints[0].y);
        dst.quadTo((eyePoints[0].x+eyePoints[1].x)/2.0f, eyePoints[1].y, eyePoints[1].x, eyePoints[1].y);
        dst.quadTo((eyePoints[1].x+eyePoints[2].x)/2.0f, eyePoints[1].y, eyePoints[2].x, eyePoints[2].y);
        dst.quadTo((eyePoints[2].x+eyePoints[3].x)/2.0f, eyePoints[3].y, eyePoints[3].x, eyePoints[3].y);
        dst.quadTo((eyePoints[3].x+eyePoints[0].x)/2.0f, eyePoints[3].y, eyePoints[0].x, eyePoints[0].y);
    }
	
	public void getFaceBox(RectF dst) {
        MFRect mfRect = new MFRect();
        Vector2D[] points;
        points = getLeftEye();
        mfRect.set(points);
        points = getLeftBrow();
        // Brows are added only when Vector2DUtils.isZero does not report them. The box then covers
        // eyes and lips without being stretched to the origin by brows that were never set.
        if (!Vector2DUtils.isZero(points)) {
            mfRect.add(points);
        }
        points = getRightEye();
        mfRect.add(points);
        points = getRightBrow();
        if (!Vector2DUtils.isZero(points)) {
            mfRect.add(points);
        }
        points = getOuterLip();
        mfRect.add(points);

        mfRect.convertTo(dst);
	}

    /**
     * Built from the stored coordinates as left, top, right, bottom; before any detected box is
     * set this is a zero-size rect at the origin.
     */
    public Rect getFaceBoxDetected() {
        return new Rect (mDetectedFaceboxCoords[0],
                mDetectedFaceboxCoords[1],
                mDetectedFaceboxCoords[2],
                mDetectedFaceboxCoords[3]);
    }
	
	public void getInnerLipBox(RectF dst) {
        Vector2D[] points = getInnerLip();
        MFRect mfRect = new MFRect(points);

        mfRect.convertTo(dst);
	}

    /**
     * Same closed four-quad loop as the eye path, using the inner lip's left, top, right, bottom
     * order.
     */
    public void getInnerLipPath(Path dst) {
        Vector2D[] points = getInnerLip();

        dst.rewind();
        dst.moveTo(points[0].x, points[0].y);
        dst.quadTo((points[0].x + points[1].x) / 2.0f, points[1].y, points[1].x, points[1].y);
        dst.quadTo((points[1].x + points[2].x) / 2.0f, points[1].y, points[2].x, points[2].y);
        dst.quadTo((points[2].x + points[3].x) / 2.0f, points[3].y, points[3].x, points[3].y);
        dst.quadTo((points[3].x + points[0].x) / 2.0f, points[3].y, points[0].x, points[0].y);
    }

	public void getNoseBox(RectF dst) {
		RectF leftEyeBox = new RectF();
		getEyeBox(leftEyeBox,true);
		RectF rightEyeBox = new RectF();
		getEyeBox(rightEyeBox,false);
		RectF mouthBox = new RectF();
		getOuterLipBox(mouthBox);
		
		// The nose box spans from 40% into the left eye box to 60% into the right eye box. Its top
		// is the mean eye top plus half the mean eye height, and its bottom is half the mean eye
		// height above the mouth. With both eye boxes at top 100 and height 20, and the mouth top
		// at 200, top = 110 and bottom = 190.
		dst.left = leftEyeBox.left + leftEyeBox.width()*.4f;
        dst.top = (leftEyeBox.top + rightEyeBox.top) / 2f + ((leftEyeBox.height() + rightEyeBox.height()) / 2f) * .5f;

        dst.right = rightEyeBox.left + rightEyeBox.width()*.6f;
        dst.bottom = mouthBox.top - ((leftEyeBox.height() + rightEyeBox.height()) / 2f) * .5f;
	}
	
	public void getOuterLipBox(RectF dst) {
        Vector2D[] points = getOuterLip();
        MFRect mfRect = new MFRect(points);

        mfRect.convertTo(dst);
	}

    public void getOuterLipPath(Path dst) {
        final float ONE_THIRD = 1.0f / 3.0f;
        final float TWO_THIRDS = 2.0f / 3.0f;

        Vector2D[] points = getOuterLip();

        dst.rewind();
        dst.moveTo(points[0].x, points[0].y);
        dst.quadTo((points[0].x + points[1].x) / 2.0f, points[1].y, points[1].x, points[1].y);
        // The control points for the two segments touching point 2 are weighted two thirds toward
        // point 2, which shapes the dip at the middle of the upper lip.
        dst.quadTo((points[1].x * ONE_THIRD + points[2].x * TWO_THIRDS), points[1].y, points[2].x, points[2].y);
        dst.quadTo((points[2].x * TWO_THIRDS + points[3].x * ONE_THIRD), points[3].y, points[3].x, points[3].y);
        dst.quadTo((points[3].x + points[4].x) / 2.0f, points[3].y, points[4].x, points[4].y);
        dst.quadTo((points[4].x + points[5].x) / 2.0f, points[5].y, points[5].x, points[5].y);
        // The lower edge between points 5 and 6 is a straight line; the final quad closes back to
        // corner 0.
        dst.lineTo(points[6].x, points[6].y);
        dst.quadTo((points[6].x + points[0].x) / 2.0f, points[6].y, points[0].x, points[0].y);
    }

    ////////////////// setters ////////////////////////////////////////////////////////

    public void scalePoints(float scale) {
        // Scales all 25 points and both iris centres and radii, but leaves the detected face box
        // coordinates as they are.
        Vector2DUtils.scale(mAllFacePoints, scale);

        mIris[0].scale(scale);
        mIris[1].scale(scale);

    }

    /**
     * Hard copy over everything from other FacePoints.
     * @param newFacePoints  FacePoints object
     */
    public void set(FacePoints newFacePoints) {
        // Counts are compared first so the copy loop can index both arrays up to
        // mTotalNumFacePoints.
        if (mTotalNumFacePoints != newFacePoints.mTotalNumFacePoints) {
            throw new IllegalArgumentException("Total number of face points should be the same.");
        }
        for (int i=0;i<mTotalNumFacePoints;i++) {
            mAllFacePoints[i].set(newFacePoints.mAllFacePoints[i]);
        }
        mIsMouthOpen = newFacePoints.mIsMouthOpen;
        mIris[0].set(newFacePoints.mIris[0]);
        mIris[1].set(newFacePoints.mIris[1]);
        // The detected box goes through the setter, which copies its four values rather than
        // sharing the other object's array.
        setDetectedFaceboxCoordinates(newFacePoints.mDetectedFaceboxCoords);
    }

	public void setFacePoints(String[] strPoints) {
        // The string array needs exactly one entry per point, in index-constant order; each is
        // parsed in place by Vector2D.fromString.
        if (strPoints.length != mTotalNumFacePoints) {
            throw new RuntimeException("FacePoints object expects "+ mTotalNumFacePoints + " face points but received " + strPoints.length);
        }
        for (int i = 0; i < mTotalNumFacePoints; i++) {
            mAllFacePoints[i].fromString(strPoints[i]);
        }
	}

    public void setFacePoints(String strPoint, int index) {
        mAllFacePoints[index].fromString(strPoint);
    }

    public void setFacePoint(Vector2D newPoint, int index) {
        mAllFacePoints[index].set(newPoint);
    }

    /**
     * Writes newPoints[0..length) to consecutive slots from startIndex with no range check. A
     * range running past index 24 throws ArrayIndexOutOfBoundsException after the earlier slots
     * have already been written.
     */
    public void setFacePoints(Vector2D[] newPoints, int startIndex, int length) {
        for (int i=0;i<length;i++) {
            setFacePoint(newPoints[i], startIndex+i);
        }
    }

    public void setIsMouthOpen(boolean isOpen) {  mIsMouthOpen = isOpen; }

    public void setIris(Vector2D center, int r, boolean isLeft) {
        setIris(center.x, center.y, r, isLeft);
    }

    /**
     * Radius and centre are independent fields, so the order of the two calls does not matter.
     */
    public void setIris(float x, float y, int r, boolean isLeft) {
        setIrisRadius(r, isLeft);
        setIrisCenter(x, y, isLeft);
    }

    public void setIrisCenter(float x, float y, boolean isLeft) {
        if(isLeft) {
            mIris[0].center.x = x;
            mIris[0].center.y = y;
        } else {
            mIris[1].center.x = x;
            mIris[1].center.y = y;
        }

    }

    public void setIrisRadius(int r, boolean isLeft) {
        if(isLeft) {
            mIris[0].radius = r;
        } else {
            mIris[1].radius = r;
        }

    }

    /**
     * Assumes we are cutting out a region defined by rect and shifting all facepoint
     * coordinates accordingly.  ex. if point x is 123, y is 456 and rect.x=100, rect.y=300,
     * then a result x=23, y=156 should be expected
     * @param rect
     */
    public void cropTo(Rect rect) {
        // Shifts first so the clamp bounds are in the crop's own coordinates; clamping happens
        // before any scaling.
        shiftAllPoints(-rect.left, -rect.top);
        clampPoints(rect.width(), rect.height());
    }

    /**
     * Points outside [0,w] x [0,h] are pulled onto the nearest edge, including w and h themselves.
     * Iris centres are clamped but their radii are not.
     */
    public void clampPoints (int w, int h) {
        clampPoints(mAllFacePoints, w, h);
        clampPoint(mIris[0].center, w, h);
        clampPoint(mIris[1].center, w, h);
    }

    /**
     * x and y are clamped independently, so (-5, 300) with w = 100, h = 200 becomes (0, 200).
     */
    private static void clampPoint(Vector2D point, int w, int h) {
        if (point.x < 0) {
            point.x = 0;
        }
        if (point.y < 0) {
            point.y = 0;
        }
        if (point.x > w) {
            point.x = w;
        }
        if (point.y > h) {
            point.y = h;
        }
    }

    private static void clampPoints (Vector2D[] points, int w, int h) {
        for (Vector2D point : points) {
            clampPoint(point, w, h);
        }
    }

    /**
     * Clear current inner lip points, i.e. set all to zero.
     */
    public void clearInnerLipPoints() {
        // Zeroes a copy and writes it back; zero points are what getFaceBox's isZero check treats
        // as unset.
        Vector2D[] innerLip = getInnerLip();
        for (int i=0;i<innerLip.length;i++) {
            innerLip[i].set(0,0);
        }
        setFacePoints(innerLip, IL_INDEX, innerLip.length);
    }

    public void shiftAllPoints(float dx, float dy) {
        for (Vector2D point : mAllFacePoints) {
            point.move(dx, dy);
        }

        // Iris centres move with the landmarks; the detected face box coordinates are not shifted.
        for (IrisData iris:mIris) {
            iris.move(dx, dy);
        }
    }

    /** Save this FacePoints object to DataOutputStream.
     * @param dataStream  DataOutputStream object
     * @throws java.io.IOException, NullPointerException
     * */
    public void save (DataOutputStream dataStream, float scale) throws IOException {
        if (dataStream == null) {
            throw new NullPointerException("Output Data stream is null.");
        }
        // facepoints
        Log.d(TAG, "Save face points "+mAllFacePoints[0].x+" x "+mAllFacePoints[0].y);
        for (int i=0;i<mAllFacePoints.length;i++) {
            dataStream.writeFloat(mAllFacePoints[i].x*scale);
            dataStream.writeFloat(mAllFacePoints[i].y*scale);
        }

        // mouth open 
        dataStream.writeBoolean(mIsMouthOpen);
        
        // iris
        dataStream.writeFloat(mIris[0].center.x*scale);
        dataStream.writeFloat(mIris[0].center.y*scale);
        dataStream.writeInt(Math.round(mIris[0].radius*scale));
        
        dataStream.writeFloat(mIris[1].center.x*scale);
        dataStream.writeFloat(mIris[1].center.y*scale);
        dataStream.writeInt(Math.round(mIris[1].radius*scale));
    }

    public void setDetectedFaceboxCoordinates(int[] coords) {
        if (coords.length < 4) {
            throw new IllegalArgumentException("Coordinates must contain 4 elements or more");
        }
        for (int i=0;i<4;i++) {
            mDetectedFaceboxCoords[i] = coords[i];
        }
    }

    /**
     * Reads back exactly what save wrote: 25 float pairs, the mouth flag, then left and right
     * iris. A short stream ends with an EOFException from DataInputStream partway through, leaving
     * the fields read so far already overwritten.
     */
    public void load (DataInputStream dataStream) throws IOException {
        if (dataStream == null)
            throw new IOException("Input Data stream is null.");

        // facepoints
        for (int i=0;i< mTotalNumFacePoints;i++) {
            float x = dataStream.readFloat();
            float y = dataStream.readFloat();
            mAllFacePoints[i].set(x, y);
        }

        // mouth open
        mIsMouthOpen = dataStream.readBoolean();

        // iris
        float cx = dataStream.readFloat();
        float cy = dataStream.readFloat();
        int radius = dataStream.readInt();
        setIris(cx, cy, radius, true);

        cx = dataStream.readFloat();
        cy = dataStream.readFloat();
        radius = dataStream.readInt();
        setIris(cx, cy, radius, false);
    }

    /** Load data from Plist.
     * @param plistPath  Path to the Plist file.
     * @param modelIndex  Index to choose model (shape parameters).  A negative index
     * will cause no model to load.
     * @return true for successful loading; Otherwise false.
     * */
    public boolean load (String plistPath, int modelIndex) {

        boolean loaded = false;

        // A negative index only logs and returns false. An index at or past the number of entries
        // makes ArrayList.get throw IndexOutOfBoundsException instead.
        if (modelIndex < 0) {
            Log.e(TAG,"Model index out of bound: "+modelIndex);
        } else {
            ArrayList<Object> dataArray = PListParser.parseToArray(plistPath);
            // the entry at modelIndex holds all the data for the current face
            ArrayList<Object> data = null;

            if (dataArray == null) {
                Log.e(TAG, "Could not parse plist: " + plistPath);
            } else {
                // Each top-level plist entry is one face's list; the cast is unchecked, so an
                // entry of another type fails here with ClassCastException.
                data = (ArrayList<Object>)dataArray.get(modelIndex);
                setupFacePointsFromPlistData (data);
                loaded = true;
            }
        }

        return loaded;
    }

    /**
     * Set up using the ArrayList of plist data generated from PListParser.
     * @param data
     */
    private void setupFacePointsFromPlistData (ArrayList<Object> data ) {
        // The feature points for one face are data[1] to data[25], and data[26] is mouth open.
        for (int i=1;i<=mTotalNumFacePoints;i++) {
            // Index 0 of the entry is skipped, and slot i-1 receives entry i.
            String pointStr = data.get(i).toString();
            // Ignore "{" and "}"
            pointStr = pointStr.substring(1, pointStr.length() - 1);
            setFacePoints(pointStr, i-1);
        }
        String isOpenStr = data.get(mTotalNumFacePoints+1).toString();

        // Boolean.parseBoolean yields true only for "true" in any letter case; anything else,
        // including a missing word, counts as closed.
        setIsMouthOpen(Boolean.parseBoolean(isOpenStr));
        // A closed mouth gets an inner lip derived from the outer lip just loaded, so this must
        // follow the point loop.
        if (!mIsMouthOpen) {
            setDefaultInnerLip();
        }
        
        // Irises are always re-derived from the loaded eye points; the plist supplies no iris
        // data.
        setDefaultIris(true); 
        setDefaultIris(false); 
    }

    ////////////////// static helpers ///////////////////////////////////////////////

    public static double calculateSeparation(Vector2D[] points, int start, int length) {
        Vector2D center = getCenterPoint(points, start, length);
        int end = start+length;
        double distance = 0;
        double subd;

        for (int i=start;i<end;i++) {
            subd = center.dis2(points[i]);
            distance += subd;
        }

        return (distance / length);
    }

    /**
     * Sums the run of points and divides by length, giving their mean; with points (0,0), (4,0)
     * and (2,6) the centre is (2,2).
     */
    public static Vector2D getCenterPoint(Vector2D[] points, int start, int length) {
        Vector2D center = new Vector2D();
        int end = start+length;
        for (int i=start;i<end;i++) {
            center.add(points[i]);
        }
        center.divide(length);

        return center;
    }

    /**
     * The new object has the same 25-point layout, so set never hits its count mismatch here.
     */
    public FacePoints copy(){
        FacePoints points =  new FacePoints();
        points.set(this);

        return points;
    }

    ////////////////// inner classes ////////////////////////////////////////////////////////

    public static class IrisData implements Serializable {
        private static final long serialVersionUID = 1L;
        public Vector2D center;
        public int radius;

        public IrisData() {
            this(0, 0, 0);
        }

        /**
         * Coordinates are taken as ints; the default constructor uses it for a zero centre and
         * zero radius.
         */
        public IrisData(int x, int y, int r) {
            center = new Vector2D(x, y);
            radius = r;
        }

        public void set(IrisData newData) {
            center.set(newData.center);
            radius = newData.radius;
        }

        public void scale(float scale) {
            center.scale(scale);
            // The compound assignment narrows back to int, so the radius truncates: 13 scaled by
            // 0.5 becomes 6.
            radius *= scale;
        }

        /**
         * Only the centre moves; the radius is unaffected by translation.
         */
        public void move(float dx, float dy) {
            center.move(dx, dy);
        }

        public IrisData copy(){
            IrisData irisData =  new IrisData();
            irisData.set(this);

            return irisData;
        }
    }
}
