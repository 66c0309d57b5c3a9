/*
 * Shows a swipeable gallery of image URLs taken from the launching intent, with a "current /
 * total" counter. onCreate reads the list and start index, lets a saved position override the
 * index, builds the views and page listener, then sets the display options before attaching the
 * adapter. The page listener keeps the counter in step with the pager, and onSaveInstanceState
 * stores the page for the next onCreate. Each page inflates a gesture image view and loads its URL
 * through the image loader, with a progress bar driven by the load callbacks.
 */
package cn.brimetor.find.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.common.utils.ImageLoaderManager;
import cn.brimetor.find.common.utils.LogUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.polites.android.GestureImageView;

import java.util.List;

public class ImagePagerActivity extends BaseTopActivity implements View.OnClickListener{

	private Button btn_right;
	private DisplayImageOptions options;

	private ViewPager pager;
	private List<String> images;
	private LogUtil mylogger = LogUtil.getLogger();

	/**
	 * Total image count, set from images.size() in onCreate before initViews writes it into
	 * tvTotalPic.
	 */
	private int picCount = 0;
	/**
	 * Zero-based page to open; the counter shows it plus one.
	 */
	private int pagerPosition = 0;

	private TextView tvCurPic;
	private TextView tvTotalPic;

	private static final String STATE_POSITION = "STATE_POSITION";

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry IMG_LIST as a serializable list of URL strings, because
        // its size is read right after.
        images = (List<String>) bundle.getSerializable("IMG_LIST");

		pagerPosition = bundle.getInt("IMG_POSITION", 0);

		picCount = images.size();
		mylogger.i("图片数量==" + picCount);

		// A recreated activity reopens on the saved page rather than the intent's index: if the
		// intent said 2 and the user had swiped to 4, it reopens at 4.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// initViews needs picCount and pagerPosition already set for the counters, and
		// initListeners needs the pager that initViews finds, so this order is required.
		initViews();
		initListeners();

		// Empty or failed URLs show the same placeholder drawable. Images are cached on disk,
		// scaled exactly and decoded as RGB_565 (2 bytes per pixel). They follow EXIF orientation
		// and fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.shape_bg14)
				.showImageOnFail(R.drawable.shape_bg14)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager.setAdapter(new ImagePagerAdapter(images));
		pager.setCurrentItem(pagerPosition);
	}

	private void initViews() {

		// The counter is one-based: position 0 shows "1". It stays "0" when the list is empty.
		int pagerposition = 0;
		if (images != null && images.size() > 0) {
			pagerposition = pagerPosition + 1;
		}

		btn_right = (Button) findViewById(R.id.btn_right);

		tvCurPic = (TextView) findViewById(R.id.tvCurPic);
		tvCurPic.setText(pagerposition + "");

		tvTotalPic = (TextView) findViewById(R.id.tvTotalPic);
		tvTotalPic.setText(picCount + "");

		pager = (ViewPager) findViewById(R.id.pagerImg);
	}

	private void initListeners() {

		btn_right.setOnClickListener(this);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mIndex = position;

				if (images == null || images.size() <= 0) {
					return;
				}

				// Selecting page 3 shows "4", matching the one-based counter set in initViews.
				int pagerposition = position + 1;
				tvCurPic.setText(pagerposition + "");

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Last page index reported by onPageSelected.
	 */
	private int mIndex = 0;

	/**
	 * Writes the zero-based current item into the counter and attaches a fresh adapter over the
	 * same list, so every page is inflated and loaded again.
	 */
	private void reSetData() {
		int curPosition = pager.getCurrentItem();

		tvCurPic.setText(curPosition+"");
		tvTotalPic.setText(picCount+"");
		pager.setAdapter(new ImagePagerAdapter(images));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back under STATE_POSITION in onCreate to restore the page.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Each page is a freshly inflated layout that also serves as the page key, which is why
	 * isViewFromObject compares the view with the key.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private List<String> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(List<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching so it can be inserted explicitly into the container
			// below.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			assert imageLayout != null;
			final GestureImageView imageView = (GestureImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			mylogger.w("图片url == " + images.get(position));

			// The callbacks show the progress bar when loading starts and hide it on completion,
			// failure or cancellation.
			ImageLoaderManager.LoadImg(self,
					images.get(position), imageView, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							String message = null;
							// The failure type only chooses the text written to the error log.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}

							mylogger.e("出错了：：" + message);
							progressBar.setVisibility(View.GONE);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							progressBar.setVisibility(View.GONE);
						}
					}, null);

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * The adapter keeps no state; the activity bundle restores the page position instead.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

}
