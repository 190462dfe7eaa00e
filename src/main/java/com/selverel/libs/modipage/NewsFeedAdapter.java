package com.selverel.libs.modipage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.widget.R;

import java.util.ArrayList;

/**
 * Rows of the news page: the title with the date below it.
 * Tapping a row opens its url; an item without url does nothing.
 */
public class NewsFeedAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<NewsItem> mData;
	int mPadding;
	Typeface mDefaultTypeface;
	Typeface mLightTypeface;
	int mHighlightColor = Color.LTGRAY;
	float mTitleSize = 20;
	float mSmallSize = 12;

	static class Row {
		TextView title;
		TextView date;
	}

	public NewsFeedAdapter(Context context, ArrayList<NewsItem> data) {
		mContext = context;
		mData = data;
	}

	public void setData(ArrayList<NewsItem> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public void setDefaultPadding(int padding) {
		mPadding = padding;
	}

	public void setDefaultTypeface(Typeface tf) {
		mDefaultTypeface = tf;
	}

	public void setLightTypeface(Typeface tf) {
		mLightTypeface = tf;
	}

	public void setHighlightColor(int color) {
		mHighlightColor = color;
	}

	/** text sizes in pixels */
	public void setTextSizes(float titleSize, float smallSize) {
		mTitleSize = titleSize;
		mSmallSize = smallSize;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowView = (LinearLayout)convertView;
		Row row;
		if (rowView == null) {
			rowView = new LinearLayout(mContext);
			rowView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			rowView.setOrientation(LinearLayout.VERTICAL);
			rowView.setPadding(mPadding, mPadding, mPadding, mPadding);
			ButtonDrawable bg = new ButtonDrawable();
			bg.baseColor = 0xffffff & mHighlightColor;
			bg.toColor = mHighlightColor;
			rowView.setBackgroundDrawable(bg);

			int textColor = mContext.getResources().getColor(R.color.modipage_default_text);
			row = new Row();
			row.title = new TextView(mContext);
			row.title.setTypeface(mDefaultTypeface);
			row.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
			row.title.setTextColor(textColor);
			row.date = new TextView(mContext);
			row.date.setTypeface(mLightTypeface);
			row.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSmallSize);
			row.date.setTextColor(textColor);
			rowView.addView(row.title);
			rowView.addView(row.date);
			rowView.setTag(row);
		} else {
			row = (Row)rowView.getTag();
		}

		final NewsItem item = mData.get(position);
		row.title.setText(item.title);
		row.date.setText(item.date);
		row.date.setVisibility(TextUtils.isEmpty(item.date) ? View.GONE : View.VISIBLE);

		if (TextUtils.isEmpty(item.url)) {
			rowView.setOnClickListener(null);
			rowView.setClickable(false);
		} else {
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
					mContext.startActivity(intent);
				}
			});
		}
		return rowView;
	}
}
