/*
 * Shows fabric search results in a pull-to-refresh grid, for one of four search modes read from
 * the launching intent. onCreate reads opType, keyWord and cid, sets up the views, then
 * searchByType sends the first page. Pull-down reloads page one and pull-up appends the next page,
 * and every request goes through searchClothListTask, which posts to Urls.search_url with Volley.
 * Responses switch between the loading/empty view and the grid layout and fill the adapter, while
 * the page field records the last page appended.
 */
package cn.brimetor.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import cn.brimetor.find.R;
import cn.brimetor.find.adapter.ClothAdapter;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.entity.SearchItem;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.ui.NullDataView;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.stat.StatService;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Properties;

public class ClothListActivity extends BaseTopActivity {

	/**
	 * Used only as the default for the opType extra, so a missing extra gives a category search
	 * (0).
	 */
	static final int MENU_SET_MODE = 0;
	private LogUtil mylogger = LogUtil.getLogger();

	@Override
	public String getTopTitle() {
		return "面料列表";
	}

	private String cid = ""; // 类别的id
	private int opType = 0; // 操作类型 0:类别查询 1:文字查询 2:图片查询 3:语音查询 通过页面获取到
	/**
	 * Search text, or for a picture search the value sent as imgname; also logged as the
	 * statistics value for modes 1 to 3.
	 */
	private String keyWord;

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private ClothAdapter mAdapter;
	private NullDataView nullDataView;
	private View layData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloth_list);

		// Counts each opening of the list as a search_list event, with no extra properties.
		StatService.trackCustomKVEvent(self, "search_list", null);

		// Extras must be read before initViews and searchByType, which both use them through these
		// fields.
		opType = getIntent().getIntExtra("opType", MENU_SET_MODE);
		keyWord = getIntent().getStringExtra("keyWord");
		cid = getIntent().getStringExtra("cid");
		initViews();
		searchByType();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sends the first page (firstRun true, page 1) for the current opType. Only category search
	 * (0) passes cid, and only picture search (2) sets isPicSearch. Modes 1 to 3 also log keyWord
	 * to stat_search under a mode-specific key. Any other opType sends nothing, leaving the
	 * loading view up.
	 */
	private void searchByType() {
		switch (opType) {
		case 0:
			// 类别查询
			searchClothListTask(true, keyWord, 1, cid, "", "", "", "", "", "",
					"", false);

			break;
		case 1:
			// 文字查询
			searchClothListTask(true, keyWord, 1, "", "", "", "", "", "", "",
					"", false);
			Properties prop = new Properties();
			prop.setProperty("keyword_search", keyWord);
			StatService.trackCustomKVEvent(self, "stat_search", prop);
			break;
		case 2:
			// 图片查询
			searchClothListTask(true, keyWord, 1, "", "", "", "", "", "", "",
					"", true);
			prop = new Properties();
			prop.setProperty("photo_search", keyWord);
			StatService.trackCustomKVEvent(self, "stat_search", prop);
			break;
		case 3:
			// 语音查询
			searchClothListTask(true, keyWord, 1, "", "", "", "", "", "", "",
					"", false);
			prop = new Properties();
			prop.setProperty("voice_search", keyWord);
			StatService.trackCustomKVEvent(self, "stat_search", prop);
			break;
		}
	}

	private void initViews() {
		nullDataView = (NullDataView) findViewById(R.id.layNull);
		// Starts in the loading state with the grid hidden; the response handlers later switch to
		// the grid or to the non-loading empty state.
		nullDataView.setLoadStat(true);
		nullDataView.setVisibility(View.VISIBLE);
		nullDataView.btnRrtry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty view's button closes the list rather than retrying the search.
				finish();
			}
		});
		layData = findViewById(R.id.layData);
		layData.setVisibility(View.GONE);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.cloth_grid);

		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setCacheColorHint(android.R.color.transparent);
		mGridView.setSelector(android.R.color.transparent);
		// getLoadingLayoutProxy(false, true) returns only the end (bottom) indicator, so these
		// labels apply to pull-up loading.
		mPullRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh));
		mPullRefreshGridView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(getString(R.string.refreshing));
		mPullRefreshGridView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.load_more));

		// 下拉刷新与上拉加载事件
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Resetting page means later pull-ups continue from 2. The request below
						// is a first run, so its items replace the adapter contents rather than
						// being appended.
						page = 1;
						switch (opType) {
						case 0:
							// 类别查询
							searchClothListTask(true, keyWord, 1, cid, "", "",
									"", "", "", "", "", false);
							break;
						case 1:
							// 文字查询
							searchClothListTask(true, keyWord, 1, "", "", "",
									"", "", "", "", "", false);
							break;
						case 2:
							// 图片查询
							searchClothListTask(true, keyWord, 1, "", "", "",
									"", "", "", "", "", true);
							break;
						case 3:
							// 语音查询
							searchClothListTask(true, keyWord, 1, "", "", "",
									"", "", "", "", "", false);
							break;
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Asks for the page after the last one shown. The counter moves on only
						// when that page's items arrive, so a failed or unsent page is asked again.
						mylogger.w("当前页 == " + (page + 1));

						switch (opType) {
						case 0:
							// 类别查询
							searchClothListTask(false, keyWord, page + 1, cid, "",
									"", "", "", "", "", "", false);
							break;
						case 1:
							// 文字查询
							searchClothListTask(false, keyWord, page + 1, "", "",
									"", "", "", "", "", "", false);
							break;
						case 2:
							// 图片查询
							searchClothListTask(false, keyWord, page + 1, "", "",
									"", "", "", "", "", "", true);
							break;
						case 3:
							// 语音查询
							searchClothListTask(false, keyWord, page + 1, "", "",
									"", "", "", "", "", "", false);
							break;
						}

					}
				});

		mAdapter = new ClothAdapter(self);
		mGridView.setAdapter(mAdapter);

	}

	/**
	 * Leaves the list for the keyword search screen, finishing this one so Back does not return to
	 * the old results.
	 */
	public void onQueryClick(View v) {
		startActivity(new Intent(self, KeyWordFindActivity.class));
		finish();
	}

	/**
	 * Last page shown; pull-up asks for the one after it. This field is shadowed inside
	 * searchClothListTask by the page parameter.
	 */
	int page = 1;

	/**
	 * 搜索面料
	 */
	private void searchClothListTask(final boolean firstRun,
			final String keyword, final int page, final String category,
			final String place, final String technology, final String color,
			final String purpose, final String pattern, final String prices,
			final String pricee, final boolean isPicSearch) {
		// Without a network no request is queued. On a first load the empty view is switched to
		// its non-loading state. A pull only shows a toast and ends its refresh indicator.
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
			mPullRefreshGridView.onRefreshComplete();

			if (firstRun) {
				nullDataView.setLoadStat(false);
				nullDataView.setVisibility(View.VISIBLE);
				layData.setVisibility(View.GONE);
			}

		} else {

			String url = Urls.search_url;

			GsonRequest<ReturnResult<SearchItem>> request = new GsonRequest<ReturnResult<SearchItem>>(
					self, Request.Method.POST, url,
					new Response.Listener<ReturnResult<SearchItem>>() {

						@Override
						public void onResponse(ReturnResult<SearchItem> result) {

							// The refresh indicator is ended for every response, succeeded or not.
							mPullRefreshGridView.onRefreshComplete();
							if (result.isSucceed()) {

								if (firstRun) {

									// A null data or an empty s_data on a first load shows the
									// empty view instead of the grid.
									if (result.data != null
											&& result.data.s_data.size() > 0) {
										nullDataView.setVisibility(View.GONE);
										layData.setVisibility(View.VISIBLE);
										mAdapter.setItems(result.data.s_data);
									} else {

										nullDataView.setLoadStat(false);
										nullDataView
												.setVisibility(View.VISIBLE);
										layData.setVisibility(View.GONE);
									}
								} else {

									if (result.data != null
											&& result.data.s_data.size() > 0) {
										mAdapter.addItems(result.data.s_data);
										// Writes the outer field, because the parameter shadows
										// it. Only a non-empty page advances it: with page 1
										// shown, a pull-up asks for 2, and page becomes 2 only if
										// page 2 has items. An empty page 2 leaves page at 1 and
										// shows a toast.
										ClothListActivity.this.page = page;
									} else {
										ToastHelper.ToastSht("没有更多数据了.",
												self);
									}
								}

							} else {
								// A failed result on a pull leaves the grid as it is, while on a
								// first load it shows the empty view. In both cases
								// showPromptAndSkip reports the result.
								if (firstRun) {
									nullDataView.setLoadStat(false);
									nullDataView.setVisibility(View.VISIBLE);
									layData.setVisibility(View.GONE);
								}

								result.showPromptAndSkip(self);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							// Network or parse errors end the refresh; for a pull the current
							// items stay and no message is shown.
							mPullRefreshGridView.onRefreshComplete();

							if (firstRun) {
								nullDataView.setLoadStat(false);
								nullDataView.setVisibility(View.VISIBLE);
								layData.setVisibility(View.GONE);
							}

						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {

					RequestParameters params = new RequestParameters();
					// A picture search sends its value as imgname instead of keyword; page is
					// always sent.
					if (isPicSearch) {
						// 图片搜索
						params.put("imgname", keyword);
					} else {
						// 文字搜索
						params.put("keyword", keyword);
					}

					params.put("page", page);

					// Each filter is sent only when non-null and non-empty. Callers here pass
					// empty strings for all but category, so at most cid is added.
					if (!TextUtils.isEmpty(category)) {
						params.put("cid", category);
					}

					if (!TextUtils.isEmpty(place)) {
						params.put("place", place);
					}

					if (!TextUtils.isEmpty(technology)) {
						params.put("technology", technology);
					}

					if (!TextUtils.isEmpty(color)) {
						params.put("color", color);
					}

					if (!TextUtils.isEmpty(purpose)) {
						params.put("purpose", purpose);
					}

					if (!TextUtils.isEmpty(pattern)) {
						params.put("pattern", pattern);
					}

					if (!TextUtils.isEmpty(prices)) {
						params.put("prices", prices);
					}

					if (!TextUtils.isEmpty(pricee)) {
						params.put("pricee", pricee);
					}

					return params.getParams();
				}

				@Override
				public Type getDefineType() {
					// An anonymous TypeToken subclass keeps the full generic type
					// ReturnResult<SearchItem>, which a plain Class object cannot carry because of
					// erasure.
					return new TypeToken<ReturnResult<SearchItem>>() {
					}.getType();
				}
			};

			// A 30-second timeout with zero retries, so each POST is attempted once.
			request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mQueue.add(request);

		}
	}

}
