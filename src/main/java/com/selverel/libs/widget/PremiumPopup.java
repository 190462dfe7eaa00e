package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;

/**
 * A popup over the screen that offers the premium app: one button opens its app store page, another closes the popup,
 * as do a tap outside it and the back key. Hidden until show().
 */
public class PremiumPopup extends FrameLayout {
	String mPremiumPackageName;

	public PremiumPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0x99000000);
		setVisibility(View.GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		int pad = DeviceInfo.dpToPixels(16);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		box.setPadding(pad, pad, pad, pad);
		box.setClickable(true); // taps on the box do not close it
		addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		TextView message = new TextView(context);
		message.setText(R.string.premium_popup_message);
		message.setTextColor(Color.BLACK);
		message.setGravity(Gravity.CENTER);
		box.addView(message);

		Button get = new Button(context);
		get.setText(R.string.premium_popup_get);
		get.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppKeys.gotoAppStore(getContext(), mPremiumPackageName);
				hide();
			}
		});
		box.addView(get);

		Button close = new Button(context);
		close.setText(R.string.premium_popup_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		box.addView(close);
	}

	public void setPremiumPackageName(String packageName) {
		mPremiumPackageName = packageName;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/** Hides the popup if it is showing; returns whether it was (the back press is used up). */
	public boolean onBackPressed() {
		if (getVisibility() != View.VISIBLE)
			return false;
		hide();
		return true;
	}
}
