/*
 * Shows top-level categories read from the bundled category.json in a list and the chosen one's
 * children in a grid. onCreate sets the layout, binds both adapters in initViews, then
 * getCategoryTask fills the list that ParentAdapter shares and chooses the first entry.
 * chooseCategory is the only place curCategory changes: it refreshes the list so the highlight
 * moves and hands the grid a new child list. Tapping a child starts ClothListActivity with opType
 * 0 and that child's cid.
 */
package cn.brimetor.find.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.adapter.EBBaseAdapter;
import cn.brimetor.find.common.entity.CategoryItem;
import cn.brimetor.find.common.entity.CategoryParentItem;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonLocalRequest;
import cn.brimetor.find.common.utils.ImageLoaderManager;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.OptionsUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类查找: 左侧一级分类 (listView1), 右侧为所选一级分类的二级分类 (gridviewCategory).
 * Categories come from the bundled category.json; tapping a second-level category opens the
 * cloth list as a category query (opType 0) with its cid.
 */
public class CategoryActivity extends BaseTopActivity {

	private LogUtil mylogger = LogUtil.getLogger();

	private ListView listView1;
	private GridView gridviewCategory;

	private List<CategoryParentItem> mCategoryParentList = new ArrayList<CategoryParentItem>();
	private ParentAdapter mParentAdapter;
	private ChildAdapter mChildAdapter;

	/**
	 * 当前选中的一级分类
	 */
	private CategoryParentItem curCategory;

	/**
	 * A fixed title; BaseTopActivity reads it in onPostCreate and puts it in the top bar.
	 */
	@Override
	public String getTopTitle() {
		return "分类";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initViews, since BaseTopActivity wraps this layout under the top bar
		// and the views are only found after that.
		setContentView(R.layout.activity_category);

		initViews();
		getCategoryTask();
	}

	private void initViews() {
		listView1 = (ListView) findViewById(R.id.listView1);
		gridviewCategory = (GridView) findViewById(R.id.gridviewCategory);

		// The adapter keeps mCategoryParentList itself, not a copy, so the addAll in
		// getCategoryTask is what fills the left list.
		mParentAdapter = new ParentAdapter(self, mCategoryParentList);
		listView1.setAdapter(mParentAdapter);

		mChildAdapter = new ChildAdapter(self);
		gridviewCategory.setAdapter(mChildAdapter);
	}

	/**
	 * 读取本地category.json中的分类; the first category, if any, is chosen at once.
	 */
	private void getCategoryTask() {
		new GsonLocalRequest<ReturnResult<List<CategoryParentItem>>>(self,
				"category.json",
				new GsonLocalRequest.LocalRequestListener<ReturnResult<List<CategoryParentItem>>>() {

					@Override
					public void onResponse(
							ReturnResult<List<CategoryParentItem>> result) {
						// There is no notifyDataSetChanged here: chooseCategory sends it when the
						// list is non-empty, and an empty list has nothing to show.
						mCategoryParentList.addAll(result.data);
						mylogger.i("一级分类数量 == " + mCategoryParentList.size());
						if (mCategoryParentList.size() > 0) {
							// Picks the first category so the grid is not blank, e.g. three
							// categories read leaves the first highlighted with its children in
							// the grid.
							chooseCategory(mCategoryParentList.get(0));
						}
					}

				}) {

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult<List<CategoryParentItem>>>() {
				}.getType();
			}
		};
	}

	/**
	 * 选中一级分类, 右侧显示其二级分类 (none when it has no children)
	 */
	private void chooseCategory(CategoryParentItem item) {
		curCategory = item;
		// Redraws every row, so the old choice loses its highlight and the new one gains it.
		mParentAdapter.notifyDataSetChanged();

		// A copy: EBBaseAdapter.setItems empties the list it held before.
		List<CategoryItem> children = new ArrayList<CategoryItem>();
		// A category with null children leaves an empty copy, and the grid shows nothing.
		if (item.item != null) {
			children.addAll(item.item);
		}
		mChildAdapter.setItems(children);
	}

	/**
	 * 进入面料列表, 按类别查询
	 */
	private void startAct(CategoryItem item) {
		Intent intent = new Intent(self, ClothListActivity.class);
		// opType 0 asks ClothListActivity for a category query; VoiceSearchActivity sends 3 with a
		// keyword.
		intent.putExtra("opType", 0);
		intent.putExtra("cid", item.cid);
		startActivity(intent);
	}

	/**
	 * 一级分类列表; the chosen row is highlighted like the order list's category filter.
	 */
	class ParentAdapter extends EBBaseAdapter<CategoryParentItem> {

		public ParentAdapter(Context context, List<CategoryParentItem> list) {
			super(context);
			mItemList = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_common_choose,
						parent, false);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is set again on each bind because rows are recycled; the captured item
			// is the one at this position.
			final CategoryParentItem item = mItemList.get(position);
			holder.tvContent.setText(item.name);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseCategory(item);
				}
			});

			// Identity compare works because curCategory is always one of the objects in this same
			// list.
			if (item == curCategory) {
				convertView.setBackgroundColor(mContext.getResources().getColor(
						R.color.white));
				holder.tvContent.setTextColor(mContext.getResources().getColor(
						R.color.cengse));
			} else {
				convertView.setBackgroundColor(mContext.getResources().getColor(
						R.color.huise2));
				holder.tvContent.setTextColor(mContext.getResources().getColor(
						R.color.black));
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView tvContent;
		}
	}

	/**
	 * 二级分类表格: 图片和名称, 点击进入该类别的面料列表
	 */
	class ChildAdapter extends EBBaseAdapter<CategoryItem> {

		public ChildAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_category, parent, false);
				holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is replaced on each bind, so a recycled cell opens the category it now
			// shows.
			final CategoryItem item = mItemList.get(position);
			holder.tvName.setText(item.name);
			ImageLoaderManager.LoadImg(mContext, item.image, holder.imgPic,
					OptionsUtils.getImgOptions(-1, -1, -1));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAct(item);
				}
			});
			return convertView;
		}

		class ViewHolder {
			public ImageView imgPic;
			public TextView tvName;
		}
	}
}
