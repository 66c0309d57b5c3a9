/*
 * An image-loading listener that fades an image in only the first time its address finishes
 * loading anywhere in the app. The static synchronized set records every address already shown, so
 * recycled rows and cached images appear at once.
 */
package cn.brimetor.find.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片加载监听: 一个图片地址第一次显示时渐显, 之后再显示(如列表复用、缓存命中)直接显示.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    /** 已经显示过的图片地址, 全应用共用 */
    static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

    private ImageView imageView;

    /**
     * The animation is applied to this view, not the view the loader passes back.
     */
    public AnimateFirstDisplayListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A failed load gives no bitmap, so nothing is recorded and a later success still fades
        // in.
        if (loadedImage != null) {
            // add 返回true说明是第一次显示
            if (displayedImages.add(imageUri)) {
                FadeInBitmapDisplayer.animate(imageView, 500);
            }
        }
    }
}
