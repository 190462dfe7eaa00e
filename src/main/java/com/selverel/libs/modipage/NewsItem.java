package com.selverel.libs.modipage;

import android.text.TextUtils;

/**
 * One entry of the news feed; an item without url is not a link.
 */
public class NewsItem {
	String date;
	String title;
	String url;

	public NewsItem() {
	}

	public NewsItem(String date, String title, String url) {
		this.date = date;
		this.title = title;
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** true if both items are the same news entry */
	public boolean sameAs(NewsItem other) {
		return TextUtils.equals(date, other.date)
				&& TextUtils.equals(title, other.title)
				&& TextUtils.equals(url, other.url);
	}
}
