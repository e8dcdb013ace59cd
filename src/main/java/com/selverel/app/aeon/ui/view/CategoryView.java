/*
 * Filter pop-up that lists choices from a list of string maps. init copies each map's text and
 * value into two parallel arrays, shows the texts through a PopMenuAdapter and, on a click, passes
 * the value and text at the same index to the OnSelectListener. The first item starts highlighted
 * without notifying the listener. Subclasses choose other key names through the protected
 * constructor, as SortView does.
 */
package com.selverel.app.aeon.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.shop.view.PopMenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 筛选弹出层：分类列表（全部分类、餐饮美食等）。每项 "id" 为取值，"name" 为显示文字。
 */
public class CategoryView extends RelativeLayout implements ViewBaseAction {

	private ArrayList<HashMap<String, String>> mDataList;
	private String[] items;
	/**
	 * Same index as items: itemsVaule[i] is the value of the entry whose text is items[i].
	 */
	private String[] itemsVaule;
	private ListView mListView;
	private PopMenuAdapter adapter;
	private OnSelectListener mOnSelectListener;

	public CategoryView(Context context, ArrayList<HashMap<String, String>> dataList) {
		this(context, dataList, "name", "id");
	}

	/** textKey: the item's key for its shown text; valueKey: for its value. */
	protected CategoryView(Context context, ArrayList<HashMap<String, String>> dataList, String textKey, String valueKey) {
		super(context);
		mDataList = dataList;
		init(context, textKey, valueKey);
	}

	private void init(Context context, String textKey, String valueKey) {
		int size = mDataList == null ? 0 : mDataList.size();
		items = new String[size];
		itemsVaule = new String[size];
		for (int i = 0; i < size; i++) {
			// An entry that lacks a key leaves null in that slot.
			items[i] = mDataList.get(i).get(textKey);
			itemsVaule[i] = mDataList.get(i).get(valueKey);
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		mListView = (ListView) findViewById(R.id.listView);

		adapter = new PopMenuAdapter(context, items);
		adapter.setTextSize(17f);
		// Skipped for an empty list, where position 0 does not exist.
		if (size > 0) {
			adapter.setSelectedPositionNoNotify(0);// 默认选中第一项
		}
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new PopMenuAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(itemsVaule[position], items[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String id, String showText);
	}

	/**
	 * Nothing needs to happen here when the pop-up hides or shows.
	 */
	@Override
	public void hide() {
	}

	@Override
	public void show() {
	}
}
