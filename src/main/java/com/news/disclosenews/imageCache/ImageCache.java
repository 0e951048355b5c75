/*
 * Keeps one shared set of Universal Image Loader display options, general, avatar and news, each
 * with its own placeholder for loading, empty address and failure, and with caching in memory and
 * on disk. The instance is created on first request and its options are built once, so every
 * caller gets the same objects.
 */
package com.news.disclosenews.imageCache;

import com.news.disclosenews.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示选项：加载中、地址为空和加载失败时的占位图，缓存在内存和磁盘
 */
public class ImageCache {

	private static ImageCache instance;

	private DisplayImageOptions options;
	private DisplayImageOptions userOptions;
	private DisplayImageOptions newsOptions;

	private ImageCache() {
		options = build(R.drawable.default_bg);
		userOptions = build(R.drawable.head_def);
		newsOptions = build(R.drawable.newsdeflaut);
	}

	public static ImageCache getInstance() {
		// Locking on the class keeps two threads from each building an instance.
		synchronized (ImageCache.class) {
			if (instance == null) {
				instance = new ImageCache();
			}
		}
		return instance;
	}

	private DisplayImageOptions build(int placeholder) {
		return new DisplayImageOptions.Builder()
				.showStubImage(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	/** Author icons and other images. */
	public DisplayImageOptions getOptions() {
		return options;
	}

	/** User avatars. */
	public DisplayImageOptions getUserOptions() {
		return userOptions;
	}

	/** Article images in the news lists. */
	public DisplayImageOptions getNewsOptions() {
		return newsOptions;
	}
}
