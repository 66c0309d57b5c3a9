/*
 * Shows the shopping cart kept in the local database as a swipe-to-delete list, where the user can
 * tick rows singly or all at once and change quantities while a footer shows the selected count
 * and total. Each resume runs an AsyncTask that reloads the notes, builds a fresh adapter over
 * mList and computes the total. Each row tick, quantity change, select-all or delete ends in
 * dataChange, which rebuilds choosedList from the isCheck flags, writes every note back to the
 * database and recomputes the total. The adapter keeps a position-keyed map of check states and
 * also replaces the fragment's choosedList when it initialises. Tapping the balance bar, when no
 * re-login is required, hands choosedList to the order confirmation screen.
 */
package cn.brimetor.find.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.ClothDetailActivity;
import cn.brimetor.find.activity.FirmOrderActivity;
import cn.brimetor.find.common.db.DBUtil;
import cn.brimetor.find.common.db.entity.PurchaseNote;
import cn.brimetor.find.common.events.PurchaseEvent;
import cn.brimetor.find.common.ui.SelectorView;
import cn.brimetor.find.common.utils.AmountUtils;
import cn.brimetor.find.common.utils.ImageLoaderManager;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.OptionsUtils;
import cn.brimetor.find.common.utils.ReLoginHelper;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener {
	private static final long serialVersionUID = -4883965818498197886L;
	private View layoutView;
	// 标题
	private TextView tvTitle;
	private View layBalance;
	// 如果有记录
	private View layNotNull;
	// 如果没有记录
	private View layNull;
	// 展示列表
	private SwipeMenuListView listView;
	private PurchaseNoteAdapter adapter;
	/**
	 * Holds the notes the adapter reads, by the same reference; each load replaces both this list
	 * and the adapter, so list positions from callbacks index into this list.
	 */
	private List<PurchaseNote> mList = new ArrayList<PurchaseNote>();
	Activity activity;
	private View toptitle;
	/**
	 * Checked notes, which are sent to the order screen; rebuilt by dataChange and replaced
	 * outright by the adapter's initData.
	 */
	private ArrayList<PurchaseNote> choosedList = new ArrayList<PurchaseNote>();
	/**
	 * When this is "1", the top title bar is hidden.
	 */
	private String poType = "";// 来自哪一页:1首页
	private View layCheckAll;
	private CheckBox ckbAll;
	private TextView tvTotalFee;// 合计
	private TextView tvOrderNum;// 订单数
	/**
	 * Passed to each new adapter so row events reach dataChange.
	 */
	private Callback mCallback;

	private LogUtil mylogger = LogUtil.getLogger();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.main_order, container, false);
		if (getArguments() != null) {
			// The key may be absent, leaving null, which the "1".equals check in initViews
			// tolerates.
			poType = getArguments().getString("poType");
		}
		initViews();
		getOperateView();
		return layoutView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears only the select-all box; the rows' own check states come from the reloaded notes.
		ckbAll.setChecked(false);
		// Reloads on every resume so the list reflects the database whenever the fragment returns
		// to the foreground.
		new GetPurchaseNoteTask().execute();
	}

	private void initViews() {
		tvTitle = (TextView) layoutView.findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.tab_order);
		toptitle = layoutView.findViewById(R.id.toptitle);
		if ("1".equals(poType)) {
			toptitle.setVisibility(View.GONE);
		} else {
			toptitle.setVisibility(View.VISIBLE);
		}
		layNull = layoutView.findViewById(R.id.layNull);
		layNotNull = layoutView.findViewById(R.id.layNotNull);
		layBalance = layoutView.findViewById(R.id.layBalance);
		listView = (SwipeMenuListView) layoutView.findViewById(R.id.listView);
		// Builds one red delete item per row, which therefore arrives as menu index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem
						.setWidth((int) getResources().getDimension(R.dimen.dimen_160_dip));
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				deleteItem.setTitleSize(15);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position indexes mList, the same list the adapter displays.
				final PurchaseNote item = mList.get(position);
				switch (index) {
				case 0:
					delete(item);
					break;
				default:
					break;
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// 滑动的一些事件
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		// The index is ignored; any row event recomputes the whole selection and total.
		mCallback = new Callback() {
			@Override
			public void handleEvent(int index) {
				dataChange();
			}
		};
		layBalance.setOnClickListener(this);
	}

	private void getOperateView() {
		layCheckAll = layoutView.findViewById(R.id.layCheckAll);
		tvTotalFee = (TextView) layoutView.findViewById(R.id.tvTotalFee);
		tvOrderNum = (TextView) layoutView.findViewById(R.id.tvOrderNum);
		ckbAll = (CheckBox) layoutView.findViewById(R.id.ckbAll);
		// Toggles first, then copies the new state into every note and into a fresh position map,
		// e.g. three rows checked gives {0:true, 1:true, 2:true}, which replaces the adapter's map
		// before dataChange.
		layCheckAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ckbAll.toggle();
				int count = mList.size();
				boolean flag = ckbAll.isChecked();
				HashMap<Integer, Boolean> checkStatMap = new HashMap<Integer, Boolean>();
				if (flag) {
					for (int i = 0; i < count; i++) {
						mList.get(i).isCheck = true;
						checkStatMap.put(i, true);
					}
				} else {
					for (int i = 0; i < count; i++) {
						mList.get(i).isCheck = false;
						checkStatMap.put(i, false);
					}
				}
				adapter.setCheckStatMap(checkStatMap);
				dataChange();
			}
		});

	}

	/**
	 * The item leaves the in-memory list and the screen before the database row is deleted; the
	 * check states by position are rebuilt for the rows that moved up.
	 * PurchaseEvent(0) is then posted so listeners can lower their cart count.
	 */
	private void delete(PurchaseNote item) {
		mList.remove(item);
		adapter.initData();
		dataChange();
		DBUtil.delPurchaseNoteById(mContext, item.id);
		//通知减少
		EventBus.getDefault().post(new PurchaseEvent(0));
	}

	/**
	 * 只要有点击一类的事件，都需要重新初始化，界面一些数据选项!
	 */
	private void dataChange() {
		// Writes every note back on each call, so one tap costs one database update per cart row.
		choosedList.clear();
		for (PurchaseNote item : mList) {
			if (item.isCheck) {
				choosedList.add(item);
			}
			DBUtil.updatePurchaseNote(mContext, item);
		}
		adapter.notifyDataSetChanged();

		String totalfee = "0.00";
		int count = choosedList.size();
		float total = 0;
		if (count > 0) {
			tvOrderNum.setText("去结算(" + count + ")");
			for (PurchaseNote item : choosedList) {
				// skutype "1" adds nothing to the total, "0" uses price and "2" uses sprice, each
				// times num; e.g. num 3 with price "1250" adds 3750.
				int num = item.num;
				if ("1".equals(item.skutype)) {
				} else if ("0".equals(item.skutype)) {
					float price = Float.parseFloat(item.price);
					total += num * price;
				} else if ("2".equals(item.skutype)) {
					float price = Float.parseFloat(item.sprice);
					total += num * price;
				}

			}

			// The float sum is truncated to a whole number, e.g. 3750.0 becomes 3750, before
			// AmountUtils.changeF2Y formats it.
			long ltotal = (long) total;
			// If changeF2Y throws, the footer shows "0" rather than "0.00".
			totalfee = "0";
			try {
				totalfee = AmountUtils.changeF2Y(ltotal);
			} catch (NumberFormatException e) {
			} catch (Exception e) {
			}
		} else {
			totalfee = "0.00";
			tvOrderNum.setText("去结算");
		}
		tvTotalFee.setText("合计:￥" + totalfee);
	}

	/**
	 * 只要有点击一类的事件，都需要重新初始化，界面一些数据选项!
	 */
	private void initAmount() {
		String totalfee = "0.00";
		int count = choosedList.size();
		float total = 0;
		if (count > 0) {
			tvOrderNum.setText("去结算(" + count + ")");
			for (PurchaseNote item : choosedList) {
				int num = item.num;
				if ("1".equals(item.skutype)) {
				} else if ("0".equals(item.skutype)) {
					float price = Float.parseFloat(item.price);
					total += num * price;
					DBUtil.updatePurchaseNote(mContext, item);
				} else if ("2".equals(item.skutype)) {
					float price = Float.parseFloat(item.sprice);
					total += num * price;
					DBUtil.updatePurchaseNote(mContext, item);
				}
			}
			long ltotal = (long) total;
			totalfee = "0";
			try {
				totalfee = AmountUtils.changeF2Y(ltotal);
			} catch (NumberFormatException e) {
			} catch (Exception e) {
			}
		} else {
			totalfee = "0.00";
			tvOrderNum.setText("去结算");
		}
		tvTotalFee.setText("合计:￥" + totalfee);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layBalance:
			// 判断是否需要登录
			if (!ReLoginHelper.mustReLogin(mContext)) {
				if (choosedList.size() <= 0) {
					ToastHelper.ToastSht("请选择商品", mContext);
				} else {
					Intent intent = new Intent(mContext,
							FirmOrderActivity.class);
					// The list travels as a Serializable extra, so each note must serialize.
					intent.putExtra("orderList", choosedList);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	class GetPurchaseNoteTask extends AsyncTask<String, Void, List<PurchaseNote>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<PurchaseNote> doInBackground(String... params) {
			// Runs off the main thread; the result reaches onPostExecute on the main thread.
			return DBUtil.getPurchaseNotes(mContext);
		}

		@Override
		protected void onPostExecute(List<PurchaseNote> result) {
			super.onPostExecute(result);
			// A new list and a new adapter are made each load, so positions held by older
			// callbacks no longer apply.
			mList = new ArrayList<PurchaseNote>();
			mList.addAll(result);
			if (mList != null && mList.size() > 0) {
				layNull.setVisibility(View.GONE);
				Handler handler = new Handler();
				// layNull is hidden at once and layNotNull shown 100 ms later; the empty branch
				// does the reverse.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						layNotNull.setVisibility(View.VISIBLE);
					}
				}, 100);
				// The adapter constructor's initData fills choosedList from the notes' isCheck
				// flags before initAmount sums it.
				adapter = new PurchaseNoteAdapter(mContext, mList, mCallback);
				listView.setAdapter(adapter);
				initAmount();
			} else {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						layNull.setVisibility(View.VISIBLE);
					}
				}, 100);
				layNotNull.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds notes to rows, keeps a position-to-checked map, and reports quantity and check changes
	 * through the Callback.
	 */
	class PurchaseNoteAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<PurchaseNote> list;
		private Callback callback;
		/**
		 * Keyed by row position; getView unboxes get(position), so every position needs an entry.
		 */
		private HashMap<Integer, Boolean> checkStatMap;

		public PurchaseNoteAdapter(Context context, List<PurchaseNote> list,
				Callback callback) {
			this.mContext = context;
			this.list = list;
			this.callback = callback;
			this.mInflater = LayoutInflater.from(context);
			initData();
		}

		/**
		 * Rebuilds the map from each note's isCheck and, as a side effect, gives the fragment a
		 * new choosedList holding the checked notes.
		 */
		private void initData() {
			checkStatMap = new HashMap<Integer, Boolean>();
			choosedList = new ArrayList<PurchaseNote>();
			int count = list.size();
			for (int i = 0; i < count; i++) {
				getCheckStatMap().put(i, list.get(i).isCheck());
				if (list.get(i).isCheck()) {
					choosedList.add(list.get(i));
				}
			}
		}

		/**
		 * Clears the list shared with the fragment's mList, not a copy.
		 */
		public void clearData() {
			list.clear();
			checkStatMap.clear();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change when a row above is deleted.
			return position;
		}

		public HashMap<Integer, Boolean> getCheckStatMap() {
			return checkStatMap;
		}

		public void setCheckStatMap(HashMap<Integer, Boolean> checkStatMap) {
			this.checkStatMap = checkStatMap;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			mylogger.i("位置 position == " + position);
			final PurchaseNote item = (PurchaseNote) getItem(position);
			final int index = position;
			final ViewHolder mHolder;
			// Recycled rows reuse their cached ViewHolder, so every field below must be reset on
			// each bind.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.item_purchase_note, null);
				mHolder.imgPic = (ImageView) convertView
						.findViewById(R.id.imgPic);
				mHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				mHolder.tvColor = (TextView) convertView
						.findViewById(R.id.tvColor);
				mHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvPrice);
				mHolder.selectorView = (SelectorView) convertView
						.findViewById(R.id.selectorView);
				mHolder.imgCheck = (ImageView) convertView
						.findViewById(R.id.imgCheck);
				mHolder.layCheck = convertView.findViewById(R.id.layCheck);
				mHolder.layInfo = convertView.findViewById(R.id.layInfo);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			String priceStr = "";
			// skutype sets the selector: "1" shows price 0, min 1 and cannot be changed; "0" can
			// be changed with min 101 when property is "0", otherwise 21; "2" can be changed
			// within 1 to 100.
			if ("1".equals(item.skutype)) {
				priceStr = "0";
				mHolder.selectorView.setMinVal(1);
				mHolder.selectorView.setMaxVal(-1);
				mHolder.selectorView.setCanOperate(false);
			} else if ("0".equals(item.skutype)) {
				priceStr = item.price;
				mHolder.selectorView.setCanOperate(true);
				mHolder.selectorView.setMaxVal(-1);
				if ("0".equals(item.property)) {
					mHolder.selectorView.setMinVal(101);
				} else {
					mHolder.selectorView.setMinVal(21);
				}
			} else if ("2".equals(item.skutype)) {
				priceStr = item.sprice;
				mHolder.selectorView.setCanOperate(true);
				mHolder.selectorView.setMinVal(1);
				mHolder.selectorView.setMaxVal(100);
			}
			// Set on every bind because recycled views would otherwise keep the callback of the
			// row they showed before; each change is saved before the callback runs dataChange.
			mHolder.selectorView.setCallback(new SelectorView.Callback() {
				@Override
				public void doSub() {
					item.num--;
					DBUtil.updatePurchaseNote(mContext, item);
					if (callback != null) {
						callback.handleEvent(index);
					}
				}

				@Override
				public void doAdd() {
					item.num++;
					DBUtil.updatePurchaseNote(mContext, item);
					if (callback != null) {
						callback.handleEvent(index);
					}
				}

				@Override
				public void doChange(int num) {
					item.num = num;
					DBUtil.updatePurchaseNote(mContext, item);
					if (callback != null) {
						callback.handleEvent(index);
					}
				}
			});
			// Flips the image's current selected state, mirrors it into the note, then setCheck
			// stores it in the map and triggers a recompute.
			mHolder.layCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean flag = mHolder.imgCheck.isSelected();
					if (flag) {
						mHolder.imgCheck.setSelected(false);
						list.get(index).isCheck = false;
					} else {
						mHolder.imgCheck.setSelected(true);
						list.get(index).isCheck = true;
					}
					setCheck(index, mHolder);
				}
			});
			// The price string must parse as a whole number, e.g. "1250" goes to changeF2Y(1250);
			// a decimal or empty string falls back to "0".
			try {
				priceStr = AmountUtils
						.changeF2Y(Long.parseLong(priceStr));
			} catch (NumberFormatException e) {
				priceStr = "0";
			} catch (Exception e) {
				priceStr = "0";
			}

			mHolder.tvTitle.setText(item.title);
			mHolder.tvPrice.setText("￥" + priceStr);
			mHolder.selectorView.setTextNum(item.num + "");
			// Driven from the map rather than the note, so select-all and delete must keep the map
			// in step with the list.
			if (getCheckStatMap().get(position)) {
				mHolder.imgCheck.setSelected(true);
			} else {
				mHolder.imgCheck.setSelected(false);
			}
			// 图片点击
			mHolder.imgPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ClothDetailActivity.class);
					// The note's skuid is sent under the "spuId" key.
					intent.putExtra("spuId", item.skuid);
					startActivity(intent);
				}
			});
			// 只能是固定的大小
			ImageLoaderManager.LoadImg(
					mContext,
					item.spuimageUrl
							+ Utils.getPicSize("150", "150"), mHolder.imgPic,
					OptionsUtils.getImgOptions(-1, -1, -1));
			return convertView;
		}

		/**
		 * Records the row's checked state by position, then lets the callback recompute the
		 * selection and total.
		 */
		private void setCheck(int position, ViewHolder holder) {
			getCheckStatMap().put(position, holder.imgCheck.isSelected());
			if (callback != null) {
				callback.handleEvent(position);
			}
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView imgPic;// 图片
		public TextView tvTitle;// 标题
		public TextView tvColor;// 颜色
		public TextView tvPrice;// 价格
		public SelectorView selectorView;// 选择加减进度条
		public ImageView imgCheck;// 对号
		public View layCheck;// 触摸层
		public View layInfo;// 中部
	}

	// 利用监听器实现动态的更新!
	public interface Callback {
		/**
		 * Receives the row position whose state changed.
		 */
		public void handleEvent(int index);
	}
}
