package com.selverel.libs.facebook;

import java.io.Serializable;

public class FBPhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String fullImage; // image source to fetch
	public String thumb; // image preview to display
}
