package com.torralia.viewer.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

	/** Loads the picture at url into imageView through Glide, showing placeholderRes meanwhile. */
	public static void load(Context context, String url, ImageView imageView, int placeholderRes) {
		Glide.with(context).load(url).placeholder(placeholderRes).into(imageView);
	}
}
