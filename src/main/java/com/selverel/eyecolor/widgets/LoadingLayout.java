package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.drawable.LoadingDrawable;
import com.selverel.eyecolor.utils.LayoutSizes;
import com.selverel.libs.utils.FontUtils;

public class LoadingLayout extends RelativeLayout
{

	private static String TAG = LoadingLayout.class.getSimpleName();

	public static interface Delegate
	{
		public abstract void onLoadingFinished(LoadingLayout loadingLayout);
	}
	
	Delegate delegate;
	
	Animation mAnimeFadeIn;
	Animation mAnimeFadeOut;
	TextView mText;
	LoadingImageView mImage;
	
	int mTextIdBackup;
	boolean mIsFull;
	int mCounter;
	
	public LoadingLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	
	private void init()
	{
		// Inflate layout
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.loading_layout, this);

		mAnimeFadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		mAnimeFadeIn.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation)
			{
				LoadingLayout.this.setVisibility(VISIBLE);
			}
		});
		
		mAnimeFadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		mAnimeFadeOut.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{
				// The delegate hears about it when the fade-out starts, before the layout turns
				// invisible.
				if (delegate != null)
				{
					delegate.onLoadingFinished(LoadingLayout.this);
				}
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation)
			{
				LoadingLayout.this.setVisibility(INVISIBLE);
				
				// The text is cleared only after the fade-out, so it stays readable while fading.
				mText.setText("");
			}
		});
		
		// Setup the text view properly
		mText = (TextView) findViewById(R.id.loading_text);
		mText.setTypeface(FontUtils.getRobotoBlackTypeFace());
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.textMainMenu);
		
		// Setup the image view properly
		mImage = (LoadingImageView) findViewById(R.id.loading_image);
		mImage.setBlockTime(150L);
		mImage.setNumberOfBlocks(6);
		mImage.setShape(LoadingDrawable.EShape.CIRCLE);
		mImage.setColors(getResources().getColor(R.color.background_white), getResources().getColor(R.color.background_blue));
		
		mCounter = 0;
		setVisibility(INVISIBLE);
	}
	
	public void setDelegate(Delegate del)
	{
		delegate = del;
	}
	
	public void show()
	{
		show(0);
	}

	public void show(int resId)
	{
		// Kept so hideFull() can put this text back while show() calls are still pending.
		mTextIdBackup = resId;
		
		// If the loading text is not overridden
		if (!mIsFull)
		{
			// While full mode is on, its text wins; this text only comes back after hideFull().
			mText.setText(resId == 0 ? "" : getResources().getText(resId));
		}
		
		// Set the visibility if not full and if counter is at 0
		if (!mIsFull && mCounter == 0)
		{
			startAnimation(mAnimeFadeIn);
			mImage.start();
		}
		mCounter++;
	}
	
	public void showFull()
	{
		showFull(0);
	}
	
	public void showFull(int resId)
	{
		mText.setText(resId == 0 ? "" : getResources().getText(resId));
		setBackgroundColor(getResources().getColor(R.color.background_gray_faint));
		
		// Set the visibility if not full and if counter is at 0
		if (!mIsFull && mCounter == 0)
		{
			// Fades in only if nothing is showing yet; otherwise only the text and background
			// change.
			startAnimation(mAnimeFadeIn);
			mImage.start();
		}
		// showFull() leaves mCounter alone, so it is undone by a single hideFull() no matter how
		// many hide() calls follow.
		mIsFull = true;
	}
	
	public void hide()
	{
		// Each show() is balanced by one hide(); the layout fades out only when the last pending
		// show() is released and full mode is off.
		mCounter--;
		// Hide if not full and counter is at 0
		if (mCounter == 0)
		{
			if (!mIsFull)
			{
				startAnimation(mAnimeFadeOut);
			}
		}
		else if (mCounter < 0)
		{
			Log.d(TAG, "Extra hide() call?");
			// Extra hide() calls are clamped so a later show() still sees zero and fades in.
			mCounter = 0;
		}
	}
	
	public void hideFull()
	{
		if (!mIsFull)
		{
			Log.d(TAG, "Extra hideFull() call?");
		}
		else
		{
			mIsFull = false;
			setBackgroundColor(getResources().getColor(R.color.background_clear));
	
			// If we still have hide() calls going we need to reset our original text
			if (mCounter > 0)
			{
				mText.setText(mTextIdBackup == 0 ? "" : getResources().getText(mTextIdBackup));
			}
			else // Else we can actually hide the whole layout
			{
				startAnimation(mAnimeFadeOut);
			}
		}
	}
	
	public boolean isLoading()
	{
		// onTouchEvent uses this to swallow touches while any loading is active.
		return mCounter > 0 || mIsFull;
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		// If we are loading, we are consuming all the touch events else we let them pass through
		return isLoading();
	}
	
}
