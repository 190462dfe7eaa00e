package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A SeekBar with a text label above it
 */
public class LabelledSeekBar extends LinearLayout {

	public interface OnSeekBarChangeListener {
		public void onStartTrackingTouch(LabelledSeekBar seekBar, int progress);
		public void onProgressChanged(LabelledSeekBar seekBar, int progress, boolean fromUser);
		public void onStopTrackingTouch(LabelledSeekBar seekBar, int progress);
	}

	TextView mLabel;
	SeekBar mSeekBar;
	OnSeekBarChangeListener mListener;

	public LabelledSeekBar(Context context, String label, float textSize) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mLabel = new TextView(context);
		mLabel.setText(label);
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mSeekBar = new SeekBar(context);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mListener != null)
					mListener.onStartTrackingTouch(LabelledSeekBar.this, seekBar.getProgress());
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mListener != null)
					mListener.onProgressChanged(LabelledSeekBar.this, progress, fromUser);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mListener != null)
					mListener.onStopTrackingTouch(LabelledSeekBar.this, seekBar.getProgress());
			}
		});
		addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	/** @return progress as a fraction of the maximum, 0..1 */
	public float getPercentProgress(int progress) {
		return progress / (float) mSeekBar.getMax();
	}

	/** Moves the bar to a fraction (0..1) of the maximum */
	public void setProgressPercent(float percent) {
		mSeekBar.setProgress(Math.round(percent * mSeekBar.getMax()));
	}

	public void setTextColor(int color) {
		mLabel.setTextColor(color);
	}
}
