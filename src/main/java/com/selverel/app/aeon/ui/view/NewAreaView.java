/*
 * Two-column area picker: the left list shows regions and the right list shows the neighbourhoods
 * of the region selected on the left. Both adapters read lists held here. A region click refills
 * mNeighbourData in place and refreshes both lists, and a neighbourhood click reports the chosen
 * neighbourhood together with its region. The first region starts selected, with its
 * neighbourhoods already shown.
 */
package com.selverel.app.aeon.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.adapter.BlockAdapter;
import com.selverel.app.aeon.adapter.NewAreaAdapter;
import com.selverel.app.aeon.net.json.NeighbourData;
import com.selverel.app.aeon.net.json.RegionData;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选弹出层：地区选择。左边为区域列表，右边为所选区域的商圈列表。
 */
public class NewAreaView extends LinearLayout implements ViewBaseAction {

	private ListView regionListView;
	private ListView plateListView;
	private List<RegionData> mRegionData;
	/**
	 * The same list object is handed to the right adapter, so it is only ever cleared and
	 * refilled, never replaced.
	 */
	private List<NeighbourData> mNeighbourData = new ArrayList<NeighbourData>();
	private NewAreaAdapter earaListViewAdapter;
	private BlockAdapter plateListViewAdapter;
	private OnSelectListener mOnSelectListener;
	/**
	 * Index of the selected region; neighbourhood clicks use it to find their region.
	 */
	private int tEaraPosition = 0;

	public NewAreaView(Context context, List<RegionData> regionData) {
		super(context);
		// A null list becomes empty, so the size checks and get calls below stay valid.
		mRegionData = regionData != null ? regionData : new ArrayList<RegionData>();
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_area, this, true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);

		earaListViewAdapter = new NewAreaAdapter(context, mRegionData);
		earaListViewAdapter.setTextSize(17);
		if (mRegionData.size() > 0) {
			earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
			// Runs before the right adapter exists; it only fills the shared list, which the
			// adapter later receives already filled.
			fillNeighbour(tEaraPosition);
		}
		regionListView.setAdapter(earaListViewAdapter);
		earaListViewAdapter.setmOnItemClickListener(new NewAreaAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				tEaraPosition = position;
				earaListViewAdapter.setSelectedPosition(position);
				earaListViewAdapter.notifyDataSetChanged();
				RegionData region = mRegionData.get(position);
				fillNeighbour(position);
				// plateListViewAdapter is assigned further down in init, but a click can only come
				// after init has finished.
				plateListViewAdapter.notifyDataSetChanged();
				// 没有商圈的区域直接作为选择结果
				if (mNeighbourData.isEmpty() && mOnSelectListener != null) {
					mOnSelectListener.getValue(region.getName(), region.getId(), "0");
				}
			}
		});

		plateListViewAdapter = new BlockAdapter(context, mNeighbourData, R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		plateListViewAdapter.setTextSize(15);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter.setmOnItemClickListener(new BlockAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				plateListViewAdapter.setSelectedPosition(position);
				if (mOnSelectListener != null) {
					// For example, with region 2 selected and neighbourhood 0 clicked, the
					// listener gets that neighbourhood's name, region 2's id and the
					// neighbourhood's id.
					RegionData region = mRegionData.get(tEaraPosition);
					NeighbourData neighbour = mNeighbourData.get(position);
					mOnSelectListener.getValue(neighbour.getName(), region.getId(), neighbour.getId());
				}
			}
		});
	}

	/** 右边列表换成指定区域的商圈 */
	private void fillNeighbour(int regionPosition) {
		mNeighbourData.clear();
		// A region whose neighbour list is null leaves the right column empty.
		List<NeighbourData> neighbours = mRegionData.get(regionPosition).getNeighbour();
		if (neighbours != null) {
			mNeighbourData.addAll(neighbours);
		}
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String showText, String region_id, String neighbour_id);
	}

	@Override
	public void hide() {
	}

	@Override
	public void show() {
	}
}
