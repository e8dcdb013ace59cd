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
 * 筛选弹出层：排序列表。每项 "key" 为取值，"text" 为显示文字。
 */
public class SortView extends RelativeLayout implements ViewBaseAction {

	private ArrayList<HashMap<String, String>> mDataList;
	private String[] items;
	private String[] itemsVaule;
	private ListView mListView;
	private PopMenuAdapter adapter;
	private OnSelectListener mOnSelectListener;

	public SortView(Context context, ArrayList<HashMap<String, String>> dataList) {
		super(context);
		mDataList = dataList;
		init(context);
	}

	private void init(Context context) {
		int size = mDataList == null ? 0 : mDataList.size();
		items = new String[size];
		itemsVaule = new String[size];
		for (int i = 0; i < size; i++) {
			items[i] = mDataList.get(i).get("text");
			itemsVaule[i] = mDataList.get(i).get("key");
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		mListView = (ListView) findViewById(R.id.listView);

		adapter = new PopMenuAdapter(context, items);
		adapter.setTextSize(17f);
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

	@Override
	public void hide() {
	}

	@Override
	public void show() {
	}
}
