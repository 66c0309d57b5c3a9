/*
 * Builds Universal Image Loader display options with memory and disk caching, RGB_565 bitmaps,
 * EXIF-based orientation and exact stretched scaling. Passing -1 for a drawable id swaps in a
 * project default. The two-argument form sets no loading placeholder.
 */
package cn.brimetor.find.common.utils;

import android.graphics.Bitmap;

import cn.brimetor.find.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * @Description 设置图片属性工具类
 */
public class OptionsUtils {

	/**
	 * ImageLoader加载图片的类
	 */
	public static DisplayImageOptions getImgOptions(
										int loadingImg,
										int emptyImg,
										int failImg){
		// -1 is the only sentinel for "use the default"; any other value, including 0, goes to the
		// builder unchanged.
		if(-1==loadingImg){
			loadingImg = R.drawable.shape_bg14;
		}
		if(-1==emptyImg){
			emptyImg = R.drawable.no_pic;
		}
		if(-1==failImg){
			failImg = R.drawable.no_pic;
		}
		// RGB_565 drops alpha and uses two bytes per pixel, half of ARGB_8888, so transparent
		// images lose their transparency.
		return new DisplayImageOptions.Builder()
			.showImageOnLoading(loadingImg)//正在加载图片时
			.showImageForEmptyUri(emptyImg) // 当图片为空时
			.showImageOnFail(failImg) //加载失败时
			.cacheInMemory(true) // 开启内存缓存
			.cacheOnDisc(true) // 开启SDCard缓存
			.bitmapConfig(Bitmap.Config.RGB_565)//设置图片加载的bitmap
			.considerExifParams(true)//首先确认这个图片要不要调整方向
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//加载图片的样式
			.build();
	}
	
	public static DisplayImageOptions getImgOptions(
			int emptyImg,
			int failImg){
		if(-1==emptyImg){
			emptyImg = R.drawable.no_pic;
		}
		if(-1==failImg){
			failImg = R.drawable.no_pic;
		}
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(emptyImg) // 当图片为空时
		.showImageOnFail(failImg) //加载失败时
		.cacheInMemory(true) // 开启内存缓存
		.cacheOnDisc(true) // 开启SDCard缓存
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片加载的bitmap
		.considerExifParams(true)//首先确认这个图片要不要调整方向
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//加载图片的样式
		.build();
	}
	
}
