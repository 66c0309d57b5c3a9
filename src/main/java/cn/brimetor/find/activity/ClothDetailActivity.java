/*
 * Shows one cloth product: onCreate reads the "spuId" extra, binds the page and the purchase popup
 * views, then POSTs for the product detail, and a successful response flows into initData, which
 * fills the page, the image pager with its dot row, the popup and the SKU grid before selecting
 * the regular-price mode with changeSku(3). The popup's radio group switches among three purchase
 * modes that set the displayed price, the type code and the quantity limits of the selector.
 * Submitting writes a PurchaseNote built from curClothItem, curSku and curSkuType to the local
 * database, after which changeCount refreshes the cart badge. curClothItem and curSku stay null
 * until a response arrives. Separately, touches on the scroll view fade the back bar's background
 * in with scroll distance.
 */
package cn.brimetor.find.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.adapter.AnimateFirstDisplayListener;
import cn.brimetor.find.adapter.SkuAdapter;
import cn.brimetor.find.adapter.SkuAdapter.CallBack;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.db.DBUtil;
import cn.brimetor.find.common.db.entity.PurchaseNote;
import cn.brimetor.find.common.entity.ClothDetailItem;
import cn.brimetor.find.common.entity.ClothDetailItem.SkuItem;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonLocalRequest;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.ui.AutoScrollViewPager;
import cn.brimetor.find.common.ui.MyAutoFitGridView;
import cn.brimetor.find.common.ui.SelectorView;
import cn.brimetor.find.common.utils.AmountUtils;
import cn.brimetor.find.common.utils.ImageLoaderManager;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.OptionsUtils;
import cn.brimetor.find.common.utils.PopWindowUtil;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.tencent.stat.StatService;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener only for the customer-service entry; every other click handler is an
 * anonymous listener or a public method taking a View.
 */
public class ClothDetailActivity extends BaseTopActivity implements OnClickListener {

	private AutoScrollViewPager clothViewPager;
	private LinearLayout layDot;
	/**
	 * The dot currently drawn as selected; onPageSelected resets it before marking the new one,
	 * and it is null until the first page change.
	 */
	private View mPreSelectedView;

	private ScrollView scrollview;
	private View layBack;

	/**
	 * Visible only while changeCount finds a positive count in the local purchase database.
	 */
	public View layBottomTip;
	public TextView tvPurchaseCount;

	private TextView tvClothTitle, tvPrice;
	private TextView tvCategory;
	private TextView tvBuffon;
	private TextView tvCraft;
	private TextView tvWeight;
	private TextView tvUse;
	private TextView tvElement;
	private TextView tvStandard;
	private TextView tvStructure;
	private TextView tvUnits;

	private View layKefu;

	// 弹出框控件
	private PopupWindow mPopupWindow;
	/**
	 * Widgets inside the purchase popup; getPopView binds them once, and initData and changeSku
	 * update them.
	 */
	private TextView tvClothTitle2, tvPrice2, tvSkuId, tvPrickle;
	private ImageView imgClothPic, imgClose;
	private SelectorView selectorView;
	private View laySubmit;

	private MyAutoFitGridView gridviewPic;

	private RadioGroup rgType;
	private RadioButton rb1, rb2, rb3;

	private View popView;
	private LayoutInflater mInflater;
	private LogUtil mylogger = LogUtil.getLogger();
	// spuId, 系列商品ID
	private String spuId = "";

	/** 当前商品规格以及价格 **/
	private ClothDetailItem curClothItem;
	/**
	 * Stays null until a detail response is loaded, and the submit button refuses to add anything
	 * while it is null.
	 */
	private SkuItem curSku;
	private SkuAdapter mSkuAdapter;

	// 当前的价格字符串
	private String curPriceStr = "0";
	// 当前规格的分单位的价格
	private String curPrice = "0";
	// 当前商品的规格类型
	private String curSkuType = "0";
	// 当前商品属性
	private String curProperty = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloth_detail);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Reports a "goods_details" custom event to the stats service each time the screen is
		// created.
		StatService.trackCustomKVEvent(self, "goods_details", null);
		// A missing extra leaves spuId null, and it is passed unchanged as the request's "id"
		// parameter.
		spuId = getIntent().getStringExtra("spuId");

		// 初始化控件
		initView();

		getClothDetailTask(spuId);

	}

	@Override
	public boolean showTopBar() {
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {

		// 客服
		layKefu = findViewById(R.id.layKefu);
		layKefu.setVisibility(View.VISIBLE);

		tvClothTitle = (TextView) findViewById(R.id.tvClothTitle);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		tvBuffon = (TextView) findViewById(R.id.tvBuffon);
		tvCraft = (TextView) findViewById(R.id.tvCraft);
		tvWeight = (TextView) findViewById(R.id.tvWeight);
		tvUse = (TextView) findViewById(R.id.tvUse);
		tvElement = (TextView) findViewById(R.id.tvElement);
		tvStandard = (TextView) findViewById(R.id.tvStandard);
		tvStructure = (TextView) findViewById(R.id.tvStructure);
		tvUnits = (TextView) findViewById(R.id.tvUnits);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		layBack = findViewById(R.id.layBack);
		layBottomTip = findViewById(R.id.layBottomTip);
		tvPurchaseCount = (TextView) findViewById(R.id.tvPurchaseCount);

		clothViewPager = (AutoScrollViewPager) findViewById(R.id.clothViewPager);
		layDot = (LinearLayout) findViewById(R.id.layDot);

		clothViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (mPreSelectedView != null) {
					mPreSelectedView.setBackgroundResource(R.drawable.shape_dot_normal);
				}
				// The dots in layDot are created one per image by ImagePagerAdapter, so child
				// index and page position match.
				View currentView = layDot.getChildAt(position);
				currentView.setBackgroundResource(R.drawable.shape_dot_selected);
				mPreSelectedView = currentView;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The back bar starts fully transparent and only becomes opaque as the content scrolls
		// under it.
		layBack.getBackground().setAlpha(0);

		// The scroll distance in pixels at which the back bar reaches full opacity.
		final float fHeight = getResources().getDimension(R.dimen.dimen_100_dip);
		scrollview.setOnTouchListener(new View.OnTouchListener() {

			private int lastY = 0;
			// Tags the polling messages so handleMessage reacts only to them.
			private int touchEventId = -9983761;

			// After a finger lift, polls every 5 ms. If scrollY equals the value seen at the
			// previous poll, the fling has ended and handleStop applies the final alpha; otherwise
			// it records scrollY and schedules the next poll.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						if (lastY == scroller.getScrollY()) {
							// 停止滚动
							handleStop(scroller);
						} else {
							handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
							lastY = scroller.getScrollY();
						}
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Alpha grows linearly over 20..fHeight. For example, with fHeight of 300 px and
				// scrollY of 150, progress = (int)(0.5 * 255) = 127; below 20 the bar stays at 0,
				// and above fHeight it is 255.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					int scrollY = scrollview.getScrollY();

					mylogger.w("滚动距离 == " + scrollY);

					if (scrollY < 20) {
						layBack.getBackground().setAlpha(0);
					} else if (scrollY >= 20 && scrollY <= fHeight) {
						int progress = (int) ((scrollY / fHeight) * 255);
						layBack.getBackground().setAlpha(progress);
					} else {
						layBack.getBackground().setAlpha(255);
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// A fling keeps moving after ACTION_UP without further touch events, so
					// polling is needed to catch where it finally stops.
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
				}

				// Returns false so the ScrollView still performs its own scrolling.
				return false;
			}

			// 处理停止的事件
			private void handleStop(Object view) {
				ScrollView scroller = (ScrollView) view;
				int scrollY = scroller.getScrollY();

				mylogger.w("滚动距离 == " + scrollY);

				if (scrollY < 20) {
					layBack.getBackground().setAlpha(0);
				} else if (scrollY >= 20 && scrollY <= fHeight) {
					int progress = (int) ((scrollY / fHeight) * 255);
					layBack.getBackground().setAlpha(progress);
				} else {
					layBack.getBackground().setAlpha(255);
				}
			}
		});

		layKefu.setOnClickListener(this);

		// The popup content is inflated once and reused as the content of each PopupWindow that
		// onAddClick creates.
		popView = getPopView();

	}

	public void onBackClick(View v) {
		finish();
	}

	/**
	 * Refreshes the badge whenever the screen returns to the foreground, so changes made on other
	 * screens show up.
	 */
	protected void onResume() {
		super.onResume();
		changeCount();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void changeCount() {
		long count = DBUtil.getTotalCount(self);
		// A zero or negative total hides the badge entirely rather than showing 0.
		if (count > 0) {
			layBottomTip.setVisibility(View.VISIBLE);
			tvPurchaseCount.setText(count + "");
		} else {
			layBottomTip.setVisibility(View.GONE);
		}
	}

	private View getPopView() {
		View view = mInflater.inflate(R.layout.layout_pop_buy, null);

		tvClothTitle2 = (TextView) view.findViewById(R.id.tvClothTitle2);
		tvPrice2 = (TextView) view.findViewById(R.id.tvPrice2);
		tvSkuId = (TextView) view.findViewById(R.id.tvSkuId);
		tvPrickle = (TextView) view.findViewById(R.id.tvPrickle);
		imgClothPic = (ImageView) view.findViewById(R.id.imgClothPic);
		imgClose = (ImageView) view.findViewById(R.id.imgClose);
		rgType = (RadioGroup) view.findViewById(R.id.rgType);
		rb1 = (RadioButton) view.findViewById(R.id.rb1);
		rb2 = (RadioButton) view.findViewById(R.id.rb2);
		rb3 = (RadioButton) view.findViewById(R.id.rb3);
		selectorView = (SelectorView) view.findViewById(R.id.selectorView);
		laySubmit = view.findViewById(R.id.laySubmit);
		gridviewPic = (MyAutoFitGridView) view.findViewById(R.id.gridviewPic);

		imgClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mPopupWindow is assigned by onAddClick, which has already run by the time this
				// close button is visible.
				mPopupWindow.dismiss();
			}
		});

		laySubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// curSku is null before the detail loads; once it is set, the note takes title,
				// both prices and property from the product, and id, image and stock from the
				// chosen SKU.
				if (curSku == null) {
					ToastHelper.ToastSht("请选择商品.", self);
				} else {
					int num = selectorView.getNum();

					mPurchaseNote = new PurchaseNote();
					mPurchaseNote.num = num;
					mPurchaseNote.title = curClothItem.title;
					mPurchaseNote.price = curClothItem.price;
					mPurchaseNote.sprice = curClothItem.sprice;
					mPurchaseNote.spuid = curClothItem.spuid;
					mPurchaseNote.skuid = curSku.skuid;
					mPurchaseNote.spuimageUrl = curSku.img;
					mPurchaseNote.stock = curSku.stock;
					// Records which purchase mode was active: "1", "2" or "0", as set by
					// changeSku.
					mPurchaseNote.skutype = curSkuType;
					mPurchaseNote.property = curClothItem.property;

					DBUtil.addPurchaseNote(self, mPurchaseNote);

					// Updates the badge immediately, without waiting for onResume.
					changeCount();

					mPopupWindow.dismiss();
				}

			}
		});

		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					changeSku(1);
					break;

				case R.id.rb2:
					changeSku(2);
					break;

				case R.id.rb3:
					changeSku(3);
					break;

				default:
					break;
				}
			}
		});

		return view;
	}

	public void onAddClick(View v) {
		// Builds a new PopupWindow around the same popView on every click.
		mPopupWindow = PopWindowUtil.createPopupWindow(popView, false, true);
	}

	private PurchaseNote mPurchaseNote;

	public void onPOClick(View v) {
		startActivity(new Intent(self, POActivity.class));
	}

	/**
	 * 切换规格;
	 * 
	 * type 对应 rb1、rb2、rb3
	 * 
	 * */
	private void changeSku(int type) {
		// Reads the adapter's current item, so mSkuAdapter must already have been created by
		// initData.
		curSku = mSkuAdapter.curSkuItem;
		switch (type) {
		case 1:
			// Mode 1 shows price "0" and locks the quantity at 1 meter.
			curPriceStr = "0";
			curPrice = "0";
			curSkuType = "1";

			selectorView.setMinVal(1);
			selectorView.setMaxVal(-1);
			selectorView.setTextNum("1");
			selectorView.setCanOperate(false);
			tvPrickle.setText("米");
			break;
		case 2:

			try {
				// sprice is a price in fen, converted for display. A null or non-numeric value
				// makes parseLong throw, and the display falls back to "0".
				curPriceStr = AmountUtils.changeF2Y(Long.parseLong(curClothItem.sprice));
			} catch (NumberFormatException e) {
				curPriceStr = "0";
			} catch (Exception e) {
				curPriceStr = "0";
			}
			curSkuType = "2";
			curPrice = curClothItem.sprice;

			// Mode 2 allows an editable quantity from 1 to 100 meters.
			selectorView.setCanOperate(true);
			selectorView.setMinVal(1);
			selectorView.setMaxVal(100);
			selectorView.setTextNum("1");
			tvPrickle.setText("米");
			break;
		case 3:

			try {
				curPriceStr = AmountUtils.changeF2Y(Long.parseLong(curClothItem.price));
			} catch (NumberFormatException e) {
				curPriceStr = "0";
			} catch (Exception e) {
				curPriceStr = "0";
			}
			// Mode 3 is the regular price. Its minimum quantity depends on property: "0" means
			// meters with a minimum of 101, and any other value means kilograms with a minimum of
			// 21. The starting number equals that minimum.
			curSkuType = "0";
			curPrice = curClothItem.price;

			selectorView.setCanOperate(true);
			selectorView.setMaxVal(-1);
			if ("0".equals(curClothItem.property)) {
				// 米单位
				selectorView.setMinVal(101);
				selectorView.setTextNum("101");
				tvPrickle.setText("米");
			} else {
				// 公斤单位
				selectorView.setMinVal(21);
				selectorView.setTextNum("21");
				tvPrickle.setText("公斤");
			}
			break;
		default:
			break;
		}

		// Only the popup price changes here; the main page price keeps the value set by initData.
		tvPrice2.setText(curPriceStr);

	}

	/**
	 * Must run after initView, because it writes into both the page views and the popup views
	 * bound there.
	 */
	private void initData(ClothDetailItem item) {

		curClothItem = item;

		try {
			curPriceStr = AmountUtils.changeF2Y(Long.parseLong(item.price));
		} catch (NumberFormatException e) {
			curPriceStr = "0";
		} catch (Exception e) {
			curPriceStr = "0";
		}

		String mTitle = "";
		// An empty title is replaced on the page by cname + technology + "布"; the popup title
		// below still uses item.title as given.
		if (TextUtils.isEmpty(item.title)) {
			mTitle = item.cname + item.technology + "布";
		} else {
			mTitle = item.title;
		}
		tvClothTitle.setText(mTitle);
		tvPrice.setText(curPriceStr);

		tvCategory.setText(item.cpname + "、" + item.cname);
		tvBuffon.setText(item.width + " cm");
		tvCraft.setText(item.technology);
		tvWeight.setText(item.weight);
		tvUse.setText(item.purpose);
		tvElement.setText(item.component);
		tvStandard.setText(item.quality);
		tvStructure.setText(item.structure);
		// The same rule as changeSku: property "0" prices per meter, and any other value prices
		// per kilogram.
		if ("0".equals(item.property)) {
			tvUnits.setText("/" + "米");
		} else {
			tvUnits.setText("/" + "公斤");
		}

		if (item.sku != null && item.sku.size() > 0) {
			List<String> imgs = new ArrayList<String>();
			for (SkuItem skuItem : item.sku) {
				imgs.add(skuItem.img);
			}
			// The pager shows the image of every SKU. Constructing the adapter also appends the
			// matching dots to layDot.
			clothViewPager.startAutoScroll(3000);
			clothViewPager.setAdapter(new ImagePagerAdapter(imgs));
		}

		// 初始化弹出窗口控件
		tvClothTitle2.setText(item.title);
		tvPrice2.setText(curPriceStr);

		// The first SKU is the default selection. With no SKUs, curSku keeps its previous value
		// and the thumbnail is loaded with an empty URL.
		if (item.sku != null && item.sku.size() > 0) {
			curSku = item.sku.get(0);
			tvSkuId.setText(curSku.skuid);
		}

		String imgUrl = "";
		if (item.sku != null && item.sku.size() > 0) {
			imgUrl = item.sku.get(0).img + Utils.getPicSize("150", "150");
		}

		ImageLoaderManager.LoadImg(self, imgUrl, imgClothPic, OptionsUtils.getImgOptions(-1, -1, -1),
				new AnimateFirstDisplayListener(imgClothPic), null);

		mSkuAdapter = new SkuAdapter(self);
		// Picking a SKU in the grid replaces curSku, the displayed SKU id and the 150x150
		// thumbnail; a null image gives an empty URL.
		mSkuAdapter.setCallback(new CallBack() {

			@Override
			public void handle(SkuItem curSkuItem) {

				curSku = curSkuItem;
				tvSkuId.setText(curSkuItem.skuid);

				String imgUrl = "";
				if (curSkuItem.img != null) {
					imgUrl = curSkuItem.img + Utils.getPicSize("150", "150");
				}

				ImageLoaderManager.LoadImg(self, imgUrl, imgClothPic, OptionsUtils.getImgOptions(-1, -1, -1),
						new AnimateFirstDisplayListener(imgClothPic), null);
			}
		});
		mSkuAdapter.setItems(item.sku);

		gridviewPic.setAdapter(mSkuAdapter);

		// Applies the regular-price mode directly; the radio group's checked state is not changed
		// here.
		changeSku(3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layKefu:

			// The stored "username" serves as both the customer id and the "tel" field of the chat
			// session, with "游客" used when nobody is logged in.
			String phone = (String) SharedPreferencesUtils.getParam(self, "username", "");

			if (TextUtils.isEmpty(phone)) {
				phone = "游客";
			}

			HashMap<String, String> clientInfo = new HashMap<String, String>();
			clientInfo.put("tel", phone);
			// Sends the current SKU id, or an empty string before any SKU is known, along with an
			// empty order number.
			clientInfo.put("skuid", curSku != null ? curSku.skuid : "");
			clientInfo.put("ordersn", "");

			Intent intent = new MQIntentBuilder(this).setCustomizedId(phone).setClientInfo(clientInfo).build();
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	/**
	 * 图片循环滚动Adapter
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private List<String> imgItems;
		private LayoutInflater inflater;

		/**
		 * Besides keeping the URLs, adds one 20dip dot with 3dip side margins to layDot per image,
		 * all unselected until onPageSelected runs.
		 */
		public ImagePagerAdapter(List<String> images) {

			imgItems = images;
			inflater = getLayoutInflater();

			for (int i = 0; i < images.size(); i++) {

				View view = new View(self);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						(int) getResources().getDimension(R.dimen.dimen_20_dip),
						(int) getResources().getDimension(R.dimen.dimen_20_dip));
				layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.dimen_3_dip);
				layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.dimen_3_dip);
				view.setLayoutParams(layoutParams);
				view.setBackgroundResource(R.drawable.shape_dot_normal);
				layDot.addView(view);
			}

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imgItems.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			final int index = position;
			View imageLayout = inflater.inflate(R.layout.item_pager_image2, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(self, ImagePagerActivity.class);
					// The cast works because initData passes an ArrayList, which is Serializable.
					intent.putExtra("IMG_LIST", (Serializable) imgItems);
					intent.putExtra("IMG_POSITION", index);
					startActivity(intent);
				}
			});

			// Appends a 300x300 size suffix from Utils.getPicSize to the stored URL.
			ImageLoaderManager.LoadImg(self, imgItems.get(position) + Utils.getPicSize("300", "300"), imageView, OptionsUtils.getImgOptions(-1, -1, -1));

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself as the key, so the key matches a view
			// only when it is that same layout.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null means there is no pager state to save; restoreState is likewise empty.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * 离线读取本地的数据，方便测试(Gson方式)
	 */
	private void getLocalClothDetailTask() {
		// Reads "detail.json" through GsonLocalRequest and feeds the same initData path as the
		// network request; unsuccessful results are ignored.
		new GsonLocalRequest(self, "detail.json", new GsonLocalRequest.LocalRequestListener<ReturnResult<ClothDetailItem>>() {

			@Override
			public void onResponse(ReturnResult<ClothDetailItem> response) {
				if (response.isSucceed()) {
					initData(response.data);
				}
			}
		}) {
			@Override
			public Type getDefineType() {
				// The TypeToken keeps the generic ReturnResult<ClothDetailItem> type, which
				// erasure would otherwise lose, so the parser knows the target type.
				return new TypeToken<ReturnResult<ClothDetailItem>>() {
				}.getType();
			}
		};
	}

	/**
	 * 请求服务器的数据(Gson方式)
	 */
	private void getClothDetailTask(final String spuid) {

		// Without a network the screen only shows a toast; no request is queued, so the page stays
		// unfilled.
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
		} else {
			GsonRequest<ReturnResult<ClothDetailItem>> request = new GsonRequest<ReturnResult<ClothDetailItem>>(self,
					Method.POST, Urls.sku_url, new Response.Listener<ReturnResult<ClothDetailItem>>() {

						@Override
						public void onResponse(ReturnResult<ClothDetailItem> result) {
							if (result.isSucceed()) {
								initData(result.data);
							} else {
								// A failed result hands control to showPromptAndSkip instead of
								// filling the page.
								result.showPromptAndSkip(self);
							}
						}

					}, new Response.ErrorListener() {

						// Network and parse errors are not handled here, so the page simply stays
						// empty.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					RequestParameters params = new RequestParameters();
					// The product id is sent under the parameter name "id".
					params.put("id", spuid);
					return params.getParams();
				}

				@Override
				public Type getDefineType() {
					return new TypeToken<ReturnResult<ClothDetailItem>>() {
					}.getType();
				}
			};

			// Sets a 30-second timeout with zero retries, so a timed-out POST is not sent again.
			request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mQueue.add(request);
		}
	}

}
