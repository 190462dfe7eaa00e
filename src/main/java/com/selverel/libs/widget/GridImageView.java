package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Divides itself into a grid and draws its drawable in one cell of it.
 * Only touches inside that cell reach it, so the views under the rest of the grid stay usable.
 */
public class GridImageView extends View {
	Drawable mDrawable;
	int mRows = 1, mColumns = 1;
	int mRow = 0, mColumn = 0;
	Rect mCell = new Rect();

	public GridImageView(Context context) {
		super(context);
	}

	public void formatGrid(int rows, int columns) {
		mRows = rows;
		mColumns = columns;
		invalidate();
	}

	/** Chooses the cell the drawable is drawn in, counted from the top left. */
	public void setDisplayIndices(int row, int column) {
		mRow = row;
		mColumn = column;
		invalidate();
	}

	public void setDrawable(Drawable dr) {
		if (mDrawable != null)
			mDrawable.setCallback(null);
		mDrawable = dr;
		if (dr != null)
			dr.setCallback(this);
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mDrawable || super.verifyDrawable(who);
	}

	void computeCell() {
		int cellW = (getWidth() - getPaddingLeft() - getPaddingRight()) / mColumns;
		int cellH = (getHeight() - getPaddingTop() - getPaddingBottom()) / mRows;
		int left = getPaddingLeft() + mColumn * cellW;
		int top = getPaddingTop() + mRow * cellH;
		mCell.set(left, top, left + cellW, top + cellH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable == null)
			return;

		// fit the drawable in the cell, keeping its aspect ratio
		computeCell();
		int w = mDrawable.getIntrinsicWidth();
		int h = mDrawable.getIntrinsicHeight();
		if (w > 0 && h > 0) {
			float scale = Math.min(mCell.width() / (float) w, mCell.height() / (float) h);
			int dw = Math.round(w * scale), dh = Math.round(h * scale);
			int left = mCell.left + (mCell.width() - dw) / 2;
			int top = mCell.top + (mCell.height() - dh) / 2;
			mDrawable.setBounds(left, top, left + dw, top + dh);
		} else {
			mDrawable.setBounds(mCell);
		}
		mDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			computeCell();
			if (!mCell.contains((int) event.getX(), (int) event.getY()))
				return false;
		}
		return super.onTouchEvent(event);
	}
}
