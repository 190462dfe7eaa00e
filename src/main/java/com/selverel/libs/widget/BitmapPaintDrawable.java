/*
 * Keeps an offscreen bitmap that touch points are stroked onto, and draws that bitmap stretched
 * into its bounds. allocate must run first: until it creates a canvas, onTouchEvent ignores every
 * point. Each move point goes into pointHistory, a smoothed copy goes into smoothedPoints, and
 * each new smoothed point draws one cubic segment whose start control point is carried over from
 * the previous segment. Drawing sets mChanged, which hasChanged reads and clears.
 */
package com.selverel.libs.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.math.Graph;
import com.selverel.math.Vector2D;

/**
 * A surface from which a user can draw.
 * 
 * 
 */
class BitmapPaintDrawable extends Drawable {
	private static final String TAG = "BitmapPaintDrawable";

	// painting surface
	Bitmap bitmap;

	// graphics objects
	Paint brushPaint = new Paint();
	Paint bitmapPaint = new Paint();
	Rect bitmapRect = new Rect();
	Canvas canvas = null;

	// brush record
	BitmapPaintView.Brush brush = new BitmapPaintView.Brush();

	// transfer mode used when drawing (null for default)
	PorterDuffXfermode drawXfermode = null;

	boolean mChanged = false;
	Vector2D prevPoint = new Vector2D();
	int linePoints;
	Vector2D controlDirection = new Vector2D();
	Vector2D controlPoint = new Vector2D();
	Vector2D controlPoint2 = new Vector2D(); // for spline
	Vector2D nextDirection = new Vector2D();
	Vector2D[] cubicPoints = new Vector2D[3];
	Path qpath = new Path();
	Graph pointHistory = new Graph(5);
	Graph smoothedPoints = new Graph(5);

	Paint dPaint = new Paint();

	public BitmapPaintDrawable() {
		// required graphics settings for brush
		brushPaint.setAntiAlias(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);

		// required graphics settings for bitmap
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);

		// set current brush options
		onBrushChanged(brush);

	}

	/**
	 * A bitmap of the same size and config is reused; any other existing bitmap is recycled first.
	 * The canvas is always cleared to transparent. A non-positive size leaves no bitmap and no
	 * canvas, so later touches draw nothing.
	 */
	public void allocate(int width, int height, Bitmap.Config conf) {
		if (bitmap != null && (bitmap.getHeight() != height
				|| bitmap.getWidth() != width || bitmap.getConfig() != conf)) {
			// too many changes, kill the bitmap
			bitmap.recycle();
			bitmap = null;
		}

		if (width <= 0 || height <= 0) {
			// invalid size
			bitmap = null;
			canvas = null;
		} else {
			if (bitmap == null) {
				bitmap = BitmapUtils.createBitmap(width, height, conf);
			}
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			Log.d(TAG, "cleared painting");

		}

	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// The whole bitmap is scaled into getBounds(); bitmapRect is reused so drawing
			// allocates nothing.
			canvas.drawBitmap(bitmap, bitmapRect, getBounds(), bitmapPaint);
		}
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	public void recycle() {
		if (bitmap != null) {
			canvas = null;
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Only this drawable's own brush instance is accepted; any other object throws. The eraser
	 * uses CLEAR so strokes cut back to transparent; otherwise drawXfermode applies, where null
	 * means normal blending.
	 */
	public void onBrushChanged(BitmapPaintView.Brush save) {
		if (save != brush) {
			throw new RuntimeException("WTTT");
		}
		brushPaint.setColor(save.color);
		brushPaint.setStrokeWidth(save.size);

		if (save.isEraser) {
			brushPaint.setXfermode(new PorterDuffXfermode(
					android.graphics.PorterDuff.Mode.CLEAR));
		} else {
			brushPaint.setXfermode(drawXfermode);
		}
	}

	/**
	 * Reading also clears the flag, so each batch of changes is reported once.
	 */
	public boolean hasChanged() {
		boolean r = mChanged;
		mChanged = false;
		return r;
	}

	/**
	 * MERGE weights both control points: a blend gives MERGE to the middle point (middle (0,0) and
	 * last (10,0) give (6,0)), and handle lengths are MERGE times a segment length.
	 */
	static final float MERGE = 0.4f, IMERGE = 1 - MERGE;

	Vector2D leftV = new Vector2D(), rightV = new Vector2D();

	public boolean onTouchEvent(Vector2D point, int action) {

		boolean changed = false;
		if (canvas == null) {
			// nothing to draw on
			return false;
		}

		if (cubicPoints[0] == null) {
			// create vector objects
			for (int i = 0; i < cubicPoints.length; i++) {
				cubicPoints[i] = new Vector2D();
			}
		}

		// DOWN starts a new stroke. linePoints counts accepted points since then.
		if (action == MotionEvent.ACTION_DOWN) {
			linePoints = 1;
			prevPoint.set(point);
			controlDirection.zero();
			pointHistory.clear();
			pointHistory.add(point.x, point.y);
			smoothedPoints.clear();
			smoothedPoints.add(point.x, point.y);
			controlPoint.zero();
		} else if (action == MotionEvent.ACTION_UP && linePoints == 1) {
			// click
			brushPaint.setStyle(Paint.Style.FILL);
			// An UP after only the down point draws a dot of the brush diameter; the style is
			// switched back so later strokes stay outlines.
			canvas.drawCircle(point.x, point.y, brush.size * .5f, brushPaint);
			brushPaint.setStyle(Paint.Style.STROKE);
			mChanged = true;
		} else if (prevPoint.equals(point, 2)) {
			// most likely a duplicate event, ignore
		} else {
			pointHistory.add(point.x, point.y);

			linePoints++;

			// From the third accepted point on, one smoothed point is appended per event. A
			// segment needs three smoothed points and ends at the middle one, so the drawn line
			// trails the finger by one smoothed point.
			if (linePoints >= 3) {
				smoothedPoints.add(pointHistory.getSmoothedX(-2),
						pointHistory.getSmoothedY(-2));

				if (smoothedPoints.getRecordedPoints() < 3) {
					// not enough points
				} else {
					qpath.rewind();

					cubicPoints[0].set((float) smoothedPoints.getX(-3),
							(float) smoothedPoints.getY(-3));
					cubicPoints[1].set((float) smoothedPoints.getX(-2),
							(float) smoothedPoints.getY(-2));
					cubicPoints[2].set((float) smoothedPoints.getX(-1),
							(float) smoothedPoints.getY(-1));

					// A zero control point marks the first segment of a stroke, so its start
					// control is blended from the middle and last points.
					if (controlPoint.dis2() < .1) {
						controlPoint.set(cubicPoints[1].x * MERGE
								+ cubicPoints[2].x * IMERGE, cubicPoints[1].y
								* MERGE + cubicPoints[2].y * IMERGE);
					}

					leftV.diff(cubicPoints[1], cubicPoints[0]);
					rightV.diff(cubicPoints[1], cubicPoints[2]);

					// Angle between the two arms at the middle point. Below PI/4 the tangent
					// follows the last segment; otherwise it averages the two arm directions, each
					// scaled by the other arm's length.
					float angleCos = rightV.dot(leftV)
							/ (rightV.length() * leftV.length());
					float angle = (float) Math.acos(angleCos);

					qpath.moveTo(cubicPoints[0].x, cubicPoints[0].y);

					if (angle < (float) Math.PI / 4) {
						// follow the last segment
						nextDirection.diff(cubicPoints[2], cubicPoints[1]);
					} else {
						// split the difference between them

						float leftM = leftV.length();
						float rightM = rightV.length();

						rightV.normalize();
						leftV.normalize();

						// scale by the other vector
						rightV.scale(-1);
						leftV.scale(rightM);
						rightV.scale(leftM);

						// average them
						nextDirection.set(leftV);
						nextDirection.add(rightV);
						nextDirection.scale(.5f);
					}

					// draw the cubic
					controlPoint2.set(cubicPoints[1]);
					controlPoint2.sub(cubicPoints[0]);

					float distance = controlPoint2.length();

					controlPoint2.set(cubicPoints[1]);
					nextDirection.normalize();
					nextDirection.scale(-distance * MERGE);
					controlPoint2.add(nextDirection);
					qpath.cubicTo(controlPoint.x, controlPoint.y,
							controlPoint2.x, controlPoint2.y, cubicPoints[1].x,
							cubicPoints[1].y);
					canvas.drawPath(qpath, brushPaint);

					changed = true;
					mChanged = true;

					dPaint.setColor(Color.BLACK);

					prevPoint.set(point);
					controlDirection.set(point);
					controlDirection.sub(controlPoint);

					// Recomputes the same tangent; in the else branch leftV and rightV already
					// hold the scaled arms.
					if (angle < (float) Math.PI / 4) {
						nextDirection.diff(cubicPoints[2], cubicPoints[1]);
					} else {
						nextDirection.set(leftV);
						nextDirection.add(rightV);
						nextDirection.scale(.5f);
					}
					// control point for the start of the next segment
					nextDirection.normalize();
					// The next segment's start control leaves the middle point along that tangent
					// by MERGE times the second segment's length, so joined segments share a
					// direction at the joint.
					controlPoint.diff(cubicPoints[2], cubicPoints[1]);
					distance = controlPoint.length();
					controlPoint.set(cubicPoints[1]);
					nextDirection.scale(distance * MERGE);
					controlPoint.add(nextDirection);
				}
			}

		}

		return changed;
	}

}
