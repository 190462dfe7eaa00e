package com.selverel.libs.widget.dotview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;

/**
 * Shows curves through control points over the zoomable content and lets the user drag the points.
 * Points are kept in content coordinates; a touch that grabs no point pans and zooms the view.
 */
public class DotView extends ScrollZoomView {
	public interface Delegate {
		/** Called while a point of a curve is dragged; return true when the curve was changed here, so it is redrawn. */
		public boolean curveUpdated(DotView view, int curveIdx, Curve curve, Path curvePath);
	}

	/** Grab points from twice as far. */
	public boolean easyTouch = false;
	/** While dragging, draw a line from the finger to the point. */
	public boolean drawMoveLine = false;
	public Delegate delegate;

	ArrayList<Curve> mCurves = new ArrayList<Curve>();
	Matrix mMatrix = new Matrix();
	Matrix mInverse = new Matrix();

	Paint mDotStroke, mDotStrokeBig, mDotFill, mDotFillBig, mCurveStroke, mCloseFill, mMoveStroke, mMoveFill;
	float mDotRadius, mBigDotRadius, mGrabRadius;

	// the touch owned by a drag, from ACTION_DOWN to the end of the gesture
	boolean mOwnGesture = false;
	int mPointerId;
	int mDragCurve = -1, mDragPoint = -1;
	Vector2D mDragStart = new Vector2D();	// the point at touch down, content coordinates
	float[] mTouchStart = new float[2];	// the finger at touch down, content coordinates
	float[] mTouch = new float[2];		// the finger now, view coordinates
	float[] mTmp = new float[2];
	Path mScreenPath = new Path();

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = DeviceInfo.dpToPixels(2);
		mDotStroke = newPaint(Paint.Style.STROKE, Color.BLACK, stroke);
		mDotStrokeBig = newPaint(Paint.Style.STROKE, Color.WHITE, stroke);
		mDotFill = newPaint(Paint.Style.FILL, Color.BLACK, 0);
		mDotFillBig = newPaint(Paint.Style.FILL, Color.WHITE, 0);
		mCurveStroke = newPaint(Paint.Style.STROKE, Color.WHITE, stroke);
		mCloseFill = newPaint(Paint.Style.FILL, 0x440000FF, 0);
		mMoveStroke = newPaint(Paint.Style.STROKE, Color.WHITE, DeviceInfo.dpToPixels(1));
		mMoveFill = newPaint(Paint.Style.FILL, 0x44FFFFFF, 0);
		mDotRadius = DeviceInfo.dpToPixels(5);
		mBigDotRadius = DeviceInfo.dpToPixels(10);
		mGrabRadius = (float) (DeviceInfo.ppc() * 0.4);
	}

	static Paint newPaint(Paint.Style style, int color, float strokeWidth) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(style);
		p.setColor(color);
		p.setStrokeWidth(strokeWidth);
		return p;
	}

	/** Replaces the default paints; a null keeps the default one. */
	public void setCustomPaints(Paint dotStroke, Paint dotStrokeBig, Paint dotFill, Paint dotFillBig,
			Paint curveStroke, Paint closeFill, Paint moveStroke, Paint moveFill) {
		if (dotStroke != null) mDotStroke = dotStroke;
		if (dotStrokeBig != null) mDotStrokeBig = dotStrokeBig;
		if (dotFill != null) mDotFill = dotFill;
		if (dotFillBig != null) mDotFillBig = dotFillBig;
		if (curveStroke != null) mCurveStroke = curveStroke;
		if (closeFill != null) mCloseFill = closeFill;
		if (moveStroke != null) mMoveStroke = moveStroke;
		if (moveFill != null) mMoveFill = moveFill;
		invalidate();
	}

	/** Adds a curve through the points (content coordinates); the points are copied. */
	public void addCurve(Vector2D[] points, boolean closed) {
		mCurves.add(new Curve(points, closed));
		invalidate();
	}

	/** The control points of a curve as a flat x,y list. */
	public float[] getPoints(int curveIdx) {
		return mCurves.get(curveIdx).getPoints();
	}

	public void clear() {
		performTouchCancel();
		mCurves.clear();
		invalidate();
	}

	/** Ends a drag in progress; the rest of that touch is ignored. */
	public void performTouchCancel() {
		mDragCurve = -1;
		mDragPoint = -1;
		invalidate();
	}

	@Override
	public void onMatrixChanged(Matrix matrix) {
		super.onMatrixChanged(matrix);
		mMatrix.set(matrix);
		mMatrix.invert(mInverse);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			mOwnGesture = grab(event.getX(), event.getY(), event.getPointerId(0));
		if (!mOwnGesture)
			return super.onTouchEvent(event);

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			int index = event.findPointerIndex(mPointerId);
			if (index >= 0 && mDragPoint >= 0)
				drag(event.getX(index), event.getY(index));
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerId(event.getActionIndex()) == mPointerId)
				performTouchCancel();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			performTouchCancel();
			mOwnGesture = false;
			break;
		}
		return true;
	}

	// picks the nearest point within the grab radius (view coordinates)
	boolean grab(float x, float y, int pointerId) {
		float radius = easyTouch ? mGrabRadius * 2 : mGrabRadius;
		float best = radius * radius;
		mDragCurve = -1;
		mDragPoint = -1;
		for (int c = 0; c < mCurves.size(); c++) {
			Curve curve = mCurves.get(c);
			for (int i = 0; i < curve.getPointCount(); i++) {
				Vector2D p = curve.getPoint(i);
				mTmp[0] = p.x;
				mTmp[1] = p.y;
				mMatrix.mapPoints(mTmp);
				float dx = mTmp[0] - x, dy = mTmp[1] - y;
				float d2 = dx * dx + dy * dy;
				if (d2 <= best) {
					best = d2;
					mDragCurve = c;
					mDragPoint = i;
				}
			}
		}
		if (mDragPoint < 0)
			return false;

		mPointerId = pointerId;
		mDragStart.set(mCurves.get(mDragCurve).getPoint(mDragPoint));
		mTouch[0] = x;
		mTouch[1] = y;
		mTouchStart[0] = x;
		mTouchStart[1] = y;
		mInverse.mapPoints(mTouchStart);
		invalidate();
		return true;
	}

	// moves the dragged point by the finger's displacement since touch down
	void drag(float x, float y) {
		mTouch[0] = x;
		mTouch[1] = y;
		mTmp[0] = x;
		mTmp[1] = y;
		mInverse.mapPoints(mTmp);
		Curve curve = mCurves.get(mDragCurve);
		curve.setPoint(mDragPoint, mDragStart.x + mTmp[0] - mTouchStart[0], mDragStart.y + mTmp[1] - mTouchStart[1]);
		if (delegate != null && delegate.curveUpdated(this, mDragCurve, curve, curve.getPath()))
			curve.updatePath();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int c = 0; c < mCurves.size(); c++) {
			Curve curve = mCurves.get(c);
			curve.getPath().transform(mMatrix, mScreenPath);
			if (curve.isClosed())
				canvas.drawPath(mScreenPath, mCloseFill);
			canvas.drawPath(mScreenPath, mCurveStroke);

			for (int i = 0; i < curve.getPointCount(); i++) {
				Vector2D p = curve.getPoint(i);
				mTmp[0] = p.x;
				mTmp[1] = p.y;
				mMatrix.mapPoints(mTmp);
				boolean dragged = c == mDragCurve && i == mDragPoint;
				if (dragged && drawMoveLine) {
					canvas.drawCircle(mTouch[0], mTouch[1], mGrabRadius, mMoveFill);
					canvas.drawLine(mTouch[0], mTouch[1], mTmp[0], mTmp[1], mMoveStroke);
				}
				float r = dragged ? mBigDotRadius : mDotRadius;
				canvas.drawCircle(mTmp[0], mTmp[1], r, dragged ? mDotFillBig : mDotFill);
				canvas.drawCircle(mTmp[0], mTmp[1], r, dragged ? mDotStrokeBig : mDotStroke);
			}
		}
	}
}
