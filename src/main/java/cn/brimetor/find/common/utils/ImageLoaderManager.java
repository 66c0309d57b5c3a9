/*
 * Routes every picture load through the single ImageLoader instance. The first call configures it
 * with a lowered thread priority, MD5-named disk cache files up to 50 MB, one cached size per
 * image in memory and last-in-first-out task order. The three LoadImg overloads differ only in
 * which listeners they pass on to displayImage.
 */
package cn.brimetor.find.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 图片加载管理: displays pictures through universal-image-loader's ImageLoader, which is
 * configured on first use.
 */
public class ImageLoaderManager {

	/**
	 * 初始化ImageLoader, once per process.
	 */
	private static synchronized ImageLoader getImageLoader(Context context) {
		// synchronized keeps two first calls on different threads from both running init.
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The configuration is built only once, so the contexts and settings of later calls never
		// change it.
		if (!imageLoader.isInited()) {
			// The application context is used so the long-lived loader holds no reference to an
			// Activity. LIFO order loads the newest request first, which favours pictures just
			// scrolled into view.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(50 * 1024 * 1024) // 50 Mb
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	/**
	 * 加载图片到imageView
	 */
	public static void LoadImg(Context context, String url, ImageView imageView,
			DisplayImageOptions options) {
		getImageLoader(context).displayImage(url, imageView, options);
	}

	/**
	 * 加载图片到imageView, reporting start, failure, completion and cancel to listener.
	 */
	public static void LoadImg(Context context, String url, ImageView imageView,
			DisplayImageOptions options, ImageLoadingListener listener) {
		getImageLoader(context).displayImage(url, imageView, options, listener);
	}

	/**
	 * 加载图片到imageView, with a loading listener and a download progress listener (either may
	 * be null).
	 */
	public static void LoadImg(Context context, String url, ImageView imageView,
			DisplayImageOptions options, ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		getImageLoader(context).displayImage(url, imageView, options, listener, progressListener);
	}

}
