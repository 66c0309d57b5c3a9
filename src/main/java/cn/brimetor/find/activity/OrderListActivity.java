/*
 * Shows the user's orders in a pull-to-refresh list, loaded one page at a time by POST to the
 * order-list URL, with an optional status filter set from the "orderType" intent extra. onCreate
 * maps that type to a status string and builds the views. Resume and pull-down reload page 0, and
 * pull-up appends the next page; the shared page field holds the last page whose items arrived.
 * Row actions reach operateOrderTask through a callback, and a successful action reloads the list.
 * A two-page selector view is built for a popup opened from the operate icon, with categories read
 * from a local JSON file.
 */
package cn.brimetor.find.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.adapter.OrderParentAdapter;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.entity.CategoryParentItem;
import cn.brimetor.find.common.entity.OrderParentItem;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonLocalRequest;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.ui.MyViewPager;
import cn.brimetor.find.common.ui.NullDataView2;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.PopWindowUtil;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.stat.StatService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseTopActivity implements
		View.OnClickListener {

	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;

	private View layBack;
	private ImageView imgBack2;
	private TextView btnCancel;
	private Button btnOK;
	private ImageView imgOperate;

	private MyViewPager selectorViewpager;
	private TextView tvAddress;
	private TextView tvBrand;
	private TextView tvCategory;
	private TextView tvColor;
	private View lay1;
	private View lay2;
	private View lay3;
	private View lay4;

	private View popView;
	private View filterView1;
	private View filterView2;
	private ListView filterListView;

	/**
	 * Order kind: 0 all, 1 waiting for payment, 2 waiting for receipt. It picks both the title and
	 * the status filter.
	 */
	private int orderType = 0;
	/**
	 * Sent as the "status" parameter only when non-empty. For example, orderType 2 gives "[1,2]",
	 * while orderType 0 sends no status at all.
	 */
	private String status = "";

	private PopupWindow mPopupWindow;
	private LayoutInflater mInflater;

	private List<OrderParentItem> mListItems;
	private OrderParentAdapter mAdapter;

	private NullDataView2 nullDataView2;
	private List<View> mPageViews;

	private List<CategoryParentItem> mCategoryParentList;

	/**
	 * Category highlighted in the filter list, matched by cid. It is cleared each time the
	 * category page opens.
	 */
	private CategoryParentItem curCategory;

	static final int MENU_SET_MODE = 0;

	/**
	 * Any orderType other than 0, 1 or 2 yields an empty title. Types 1 and 2 also log a stats
	 * event on every call.
	 */
	@Override
	public String getTopTitle() {
		String title = "";
		switch (orderType) {
		case 0:
			title = "全部订单";
			break;
		case 1:
			title = "待支付";
			StatService.trackCustomKVEvent(self, "unpaid", null);
			break;
		case 2:
			title = "待收货";
			StatService.trackCustomKVEvent(self, "paid", null);
			break;
		}
		return title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		StatService.trackCustomKVEvent(self, "order_page", null);

		// A missing extra counts as 0. Type 0 and any unlisted value leave status empty, so those
		// requests carry no status filter.
		orderType = getIntent().getIntExtra("orderType", 0);
		switch (orderType) {
		case 1:
			status = "0";
			break;
		case 2:
			status = "[1,2]";
			break;
		default:
			break;
		}

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 0 on every resume, so returning from another screen refreshes the list. A
		// pull-down does the same; both reset the page counter to 0.
		page = 0;
		getOrderListTask(true, status, 0);
	}

	private void initViews() {
		imgOperate = (ImageView) findViewById(R.id.imgOperate);
		imgOperate.setVisibility(View.GONE);

		// The empty view starts in its loading state. The request paths turn that off when a first
		// load fails, finds no network, or returns no orders.
		nullDataView2 = new NullDataView2(self);
		nullDataView2.setLoadStat(true);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.orderListview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// The first argument is false and the second true, so these labels apply only to the
		// bottom (pull-up) loading layout, not the top one.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.pull_to_refresh));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(getString(R.string.refreshing));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.load_more));
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 0;
						getOrderListTask(true, status, 0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Asks for the page after the last one shown. The counter moves on only
						// when that page's items arrive, so a failed or unsent page is asked again.
						getOrderListTask(false, status, page + 1);
					}
				});
		mPullToRefreshListView.setEmptyView(nullDataView2);

		popView = getPopView();

		imgOperate.setOnClickListener(this);
	}

	/**
	 * Builds the popup content: a header with back, cancel and OK, over a two-page pager. Page 0
	 * has four rows and page 1 a category list. Pages change only through setCurrentItem calls
	 * here. The returned view is kept in popView and reused by every popup created later.
	 */
	private View getPopView() {
		View v = mInflater.inflate(R.layout.layout_pop_selector, null);

		layBack = v.findViewById(R.id.layBack);
		imgBack2 = (ImageView) v.findViewById(R.id.imgBack2);
		btnOK = (Button) v.findViewById(R.id.btnOK);
		btnCancel = (TextView) v.findViewById(R.id.btnCancel);
		selectorViewpager = (MyViewPager) v.findViewById(R.id.selectorViewpager);
		selectorViewpager.setScrollable(false);

		layBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = selectorViewpager.getCurrentItem();
				switch (index) {
				case 0:
					// From the first page, back closes the popup; from the category page, it
					// returns to the first page.
					mPopupWindow.dismiss();
					break;
				case 1:
					selectorViewpager.setCurrentItem(0);
					break;
				}
			}
		});

		// OK takes the same steps as back, by page.
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = selectorViewpager.getCurrentItem();
				switch (index) {
				case 0:
					mPopupWindow.dismiss();
					break;
				case 1:
					selectorViewpager.setCurrentItem(0);
					break;
				}
			}
		});

		filterView1 = mInflater.inflate(R.layout.layout_filter1, null);
		filterView2 = mInflater.inflate(R.layout.layout_filter2, null);

		lay1 = filterView1.findViewById(R.id.lay1);
		lay2 = filterView1.findViewById(R.id.lay2);
		lay3 = filterView1.findViewById(R.id.lay3);
		lay4 = filterView1.findViewById(R.id.lay4);

		tvAddress = (TextView) filterView1.findViewById(R.id.tvAddress);
		tvBrand = (TextView) filterView1.findViewById(R.id.tvBrand);
		tvCategory = (TextView) filterView1.findViewById(R.id.tvCategory);
		tvColor = (TextView) filterView1.findViewById(R.id.tvColor);

		filterListView = (ListView) filterView2.findViewById(R.id.listView);

		// All four rows open the same category page.
		lay1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseType();
			}
		});
		lay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseType();
			}
		});
		lay3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseType();
			}
		});
		lay4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseType();
			}
		});

		mPageViews = new ArrayList<View>();
		mPageViews.add(filterView1);
		mPageViews.add(filterView2);

		selectorViewpager.setAdapter(new MyPagerAdapter(mPageViews));
		// Swaps the header control by page: the first page shows the cancel text, the category
		// page shows the back arrow.
		selectorViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					imgBack2.setVisibility(View.GONE);
					btnCancel.setVisibility(View.VISIBLE);
					break;
				case 1:
					imgBack2.setVisibility(View.VISIBLE);
					btnCancel.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		return v;
	}

	/**
	 * Switches to the category page, clears the highlight, and reads the category file again on
	 * every open. The adapter is replaced only when the file's result arrives.
	 */
	private void chooseType() {
		selectorViewpager.setCurrentItem(1);
		curCategory = null;
		getFilterTask();
	};

	private void getFilterTask() {
		// The anonymous subclass supplies the full generic type through getDefineType, because a
		// TypeToken keeps type arguments that erasure would otherwise lose at runtime.
		new GsonLocalRequest<ReturnResult<List<CategoryParentItem>>>(self,
				"category.json",
				new GsonLocalRequest.LocalRequestListener<ReturnResult<List<CategoryParentItem>>>() {

					@Override
					public void onResponse(
							ReturnResult<List<CategoryParentItem>> result) {
						// A fresh list on each load keeps repeated opens from piling up duplicate
						// categories.
						mCategoryParentList = new ArrayList<CategoryParentItem>();
						mCategoryParentList.addAll(result.data);

						filterListView.setAdapter(new FilterAdapter(self,
								mCategoryParentList));
					}

				}) {

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult<List<CategoryParentItem>>>() {
				}.getType();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgOperate:
			// Each tap creates a new popup around the same popView. mPopupWindow keeps only the
			// latest one, which the header buttons dismiss.
			mPopupWindow = PopWindowUtil.createPopupWindow(popView, false,
					false);
			break;
		}
	}

	public void onQueryClick(View v) {
	}

	/**
	 * Serves a fixed list of views. instantiateItem adds a view to the pager and returns the view
	 * itself as the page key, which isViewFromObject matches by identity; destroyItem removes it
	 * again. POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyPagerAdapter() {
		}

		public MyPagerAdapter(List<View> views) {
			mListViews = views;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public Object instantiateItem(View container, int position) {
			mListViews.get(position).setTag(position);
			((ViewPager) container).addView(mListViews.get(position), 0);// 添加页卡

			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);

		}

		@Override
		public int getItemPosition(Object object) {

			return POSITION_NONE;
		}

	}

	/**
	 * Rows pass an order number and an action type. In operateOrderTask, 1 means cancel and 2
	 * means confirm receipt.
	 */
	OrderParentAdapter.CallBack callback = new OrderParentAdapter.CallBack() {

		@Override
		public void handle(String ordersn, int type) {
			operateOrderTask(ordersn, type);
		}
	};

	/**
	 * Last page number whose orders were appended. Resume, pull-down and a successful order action
	 * reset it to 0; a page that arrives with items advances it.
	 */
	protected int page = 0;

	/**
	 * Reads orders from the local "orderlist.json" instead of the server. A first run replaces the
	 * list with a new adapter; otherwise the items are appended and the refresh indicator is
	 * ended.
	 */
	private void getOrdersTask(final boolean firstRun) {
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
		} else {

			new GsonLocalRequest<ReturnResult<List<OrderParentItem>>>(self,
					"orderlist.json",
					new GsonLocalRequest.LocalRequestListener<ReturnResult<List<OrderParentItem>>>() {

						@Override
						public void onResponse(
								ReturnResult<List<OrderParentItem>> result) {

							if (firstRun) {
								mListItems = new ArrayList<OrderParentItem>();
								mListItems.addAll(result.data);
								mAdapter = new OrderParentAdapter(self,
										mListItems, callback);
								mListView.setAdapter(mAdapter);
							} else {

								mAdapter.addAll(result.data);
								mAdapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
							}

						}
					}) {

				@Override
				public Type getDefineType() {
					return new TypeToken<ReturnResult<List<OrderParentItem>>>() {
					}.getType();
				}
			};

		}
	}

	/**
	 * 订单列表
	 */
	private void getOrderListTask(final boolean firstRun, final String status,
			final int page) {
		// Without a network, no request is sent. The refresh indicator stops, the empty view
		// leaves its loading state, and the shown list stays as it is.
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
			mPullToRefreshListView.onRefreshComplete();
			nullDataView2.setLoadStat(false);
		} else {
			GsonRequest<ReturnResult<List<OrderParentItem>>> req = new GsonRequest<ReturnResult<List<OrderParentItem>>>(
					self, Method.POST, Urls.orderDetailList_url,
					new Response.Listener<ReturnResult<List<OrderParentItem>>>() {
						@Override
						public void onResponse(
								ReturnResult<List<OrderParentItem>> result) {

							// Ending the refresh first means the indicator stops on success and on
							// a reported failure alike.
							mPullToRefreshListView.onRefreshComplete();

							if (result.isSucceed()) {
								// On a first run with empty data the old items leave the list and
								// the empty view shows no data.
								if (firstRun) {

									// A fresh list and adapter replace everything shown, so
									// earlier pages are dropped.
									if (result.data != null
											&& result.data.size() > 0) {
										mListItems = new ArrayList<OrderParentItem>();
										mListItems.addAll(result.data);
										mAdapter = new OrderParentAdapter(self,
												mListItems, callback);
										mListView.setAdapter(mAdapter);
									} else {
										// With no adapter, the pull-to-refresh view shows
										// nullDataView2, its empty view.
										mListView.setAdapter(mAdapter = null);
										nullDataView2.setLoadStat(false);
									}
								} else {
									if (result.data != null
											&& result.data.size() > 0) {
										// With no list shown yet, this page starts one.
										if (mAdapter == null) {
											mListItems = new ArrayList<OrderParentItem>();
											mListView.setAdapter(mAdapter = new OrderParentAdapter(self, mListItems, callback));
										}
										mAdapter.addAll(result.data);
										mAdapter.notifyDataSetChanged();
										// Qualified because the parameter named page shadows the
										// field. Example: the field is 2 and pull-up asks for 3;
										// once items arrive, the field becomes 3.
										OrderListActivity.this.page = page;
									} else {
										// The page counter stays where it was, so the next pull-up
										// asks for the same page again.
										ToastHelper.ToastSht("没有更多数据了.", self);
									}

								}
							} else {
								// On a reported failure, a first load also takes the empty view
								// out of its loading state. A later page leaves the shown items
								// alone.
								result.showPromptAndSkip(self);
								if (firstRun) {

									nullDataView2.setLoadStat(false);

								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mPullToRefreshListView.onRefreshComplete();

							// A transport error is handled like a reported failure: the indicator
							// stops, and only a first load changes the empty view.
							if (firstRun) {

								nullDataView2.setLoadStat(false);

							}
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {

					// Page is always sent; status only when non-empty. For example, orderType 1 on
					// resume sends page 0 with status "0", while "all orders" sends only the page.
					RequestParameters params = new RequestParameters();
					params.put("page", page);
					if (!TextUtils.isEmpty(status)) {
						params.put("status", status);
					}

					return params.getParams();
				}

				@Override
				public Type getDefineType() {
					return new TypeToken<ReturnResult<List<OrderParentItem>>>() {
					}.getType();
				}
			};
			// A 30-second timeout with zero retries, so Volley never resends this POST on its own.
			req.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mQueue.add(req);
		}
	}

	/**
	 * 订单操作
	 */
	private void operateOrderTask(final String ordersn, int type) {
		// Asks the server to cancel or confirm one order. The no-network branch shows only a toast
		// and opens no dialog.
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
		} else {
			// Both the success and the error listener close this dialog, so it never outlives the
			// request.
			showRequestDialog("操作中...");
			String url = "";

			// Only types 1 and 2 select a URL.
			switch (type) {
			case 1:// 取消
				url = Urls.cancelOrder_url;
				break;
			case 2:// 确认收货
				url = Urls.confirmOrder_url;
				break;
			}

			GsonRequest<ReturnResult> req = new GsonRequest<ReturnResult>(self,
					Method.POST, url, new Response.Listener<ReturnResult>() {
						@Override
						public void onResponse(ReturnResult result) {
							cancelRequestDialog();
							if (result.isSucceed()) {
								// On success the whole list reloads from page 0 with the current
								// filter, and the page field starts again from 0.
								page = 0;
								getOrderListTask(true, status, 0);
							} else {
								result.showPromptAndSkip(self);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							cancelRequestDialog();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					RequestParameters params = new RequestParameters();
					// Only the order number is sent; the action itself is chosen by the URL.
					params.put("ordersn", ordersn);
					return params.getParams();
				}

				@Override
				public Type getDefineType() {
					return new TypeToken<ReturnResult>() {
					}.getType();
				}
			};
			req.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mQueue.add(req);
		}
	}

	/**
	 * Lists categories for the selector. A tap stores the item in the activity's curCategory and
	 * redraws, so getView can highlight the matching row.
	 */
	class FilterAdapter extends BaseAdapter {

		private LogUtil mylogger = LogUtil.getLogger();
		private Context mContext;
		private LayoutInflater mInflater;
		private List<CategoryParentItem> mList;

		public FilterAdapter(Context context, List<CategoryParentItem> list) {
			this.mContext = context;
			this.mList = list;
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				holder = new ViewHolder();
				// 根据自定义的Item布局加载布局
				convertView = mInflater.inflate(R.layout.item_common_choose,
						parent, false);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				// 将holder与convertView进行绑定
				convertView.setTag(holder);
			} else { // 否则直接从缓存中获取holder
				holder = (ViewHolder) convertView.getTag();
			}

			final CategoryParentItem item = mList.get(position);
			holder.tvContent.setText(item.name);

			final int index = position;
			// The listener is reset on every bind because recycled rows must act on their current
			// position, not the one they were first built for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					curCategory = (CategoryParentItem) getItem(index);
					notifyDataSetChanged();
				}
			});

			// Both colours are set in each branch because a recycled row would otherwise keep the
			// highlight of the row it last showed.
			if (curCategory != null && item.cid.equals(curCategory.cid)) {
				convertView.setBackgroundColor(mContext.getResources().getColor(
						R.color.white));
				holder.tvContent.setTextColor(mContext.getResources().getColor(
						R.color.cengse));
			} else {
				convertView
						.setBackgroundColor(mContext.getResources().getColor(
								R.color.huise2));
				holder.tvContent.setTextColor(mContext.getResources().getColor(
						R.color.black));
			}

			convertView.setTag(holder);

			return convertView;
		}

		public class ViewHolder {
			// 自定义布局中包含的控件
			public TextView tvContent;
		}

	}
}
