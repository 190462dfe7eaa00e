package com.selverel.libs.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.utils.FilePaths;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The images in an asset folder, as square image views of a given size.
 * Items are the "asset://" paths of the images.
 */
public class AssetImageAdapter extends BaseAdapter {
	private static final String TAG = "AssetImageAdapter";

	Context mContext;
	ArrayList<String> mPaths = new ArrayList<String>();
	int mSize;

	public AssetImageAdapter(Context context, String assetDir, int size) {
		mContext = context;
		mSize = size;
		try {
			for (String name : context.getAssets().list(assetDir)) {
				if (FilePaths.isImageFile(name))
					mPaths.add("asset://" + assetDir + "/" + name);
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot list asset folder " + assetDir, e);
		}
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView instanceof ImageView) {
			image = (ImageView)convertView;
		} else {
			image = new ImageView(mContext);
			image.setScaleType(ScaleType.FIT_CENTER);
		}
		image.setLayoutParams(new ViewGroup.LayoutParams(mSize, mSize));
		image.setImageDrawable(new ReloadableBitmapDrawable(mPaths.get(position)));
		return image;
	}
}
