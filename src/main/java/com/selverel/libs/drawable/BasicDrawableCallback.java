package com.selverel.libs.drawable;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

/**
 * This is a basic callback that can be used for any drawable. If the individual
 * behavior is hazy then this is just going to invalidate the view or the
 * drawable. Here is an example:
 *   BasicDrawableCallback bdc = new BasicDrawableCallback(this);
 *   dr = context.getResources().getDrawable(R.drawable.browse_fullscreen);
 *	 dr.setCallback(bdc);
 *
 */
public class BasicDrawableCallback implements Drawable.Callback
{
	Drawable drawable;
	View view;
	Handler handler = new Handler();
	
	/**
	 * Construct this with a drawable. Invalidation of the drawable results in 
	 * invalidation of the drawable.
	 * @param dr
	 */
	public BasicDrawableCallback(Drawable dr)
	{
		drawable = dr;
	}
	
	/**
	 * Construct this with a view. Views can invalidate children so I propogate
	 * invalidations up to them.
	 * @param v
	 */
	public BasicDrawableCallback(View v)
	{
		view = v;
	}
	
	@Override
	public void unscheduleDrawable(Drawable who, Runnable what)
	{
		handler.removeCallbacks(what, who);
	}
	
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when)
	{
		handler.postAtTime(what, who, when);
	}
	
	@Override
	public void invalidateDrawable(Drawable who)
	{
		if (view != null)
			view.invalidate();
		if (drawable != null)
			drawable.invalidateSelf();
	}

}
