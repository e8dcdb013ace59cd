/*
 * Shows a sorted brand list in which the first row of each index letter also shows that letter as
 * a header. Letters come from PinyinComparator.getSortLetter and are cached in mLetters, one per
 * row; notifyDataSetChanged rebuilds the cache before redrawing, so list changes must go through
 * it. Sections are the letters' char codes: getSectionForPosition gives a row's code and
 * getPositionForSection finds the first row with it, which places the headers and lets an index
 * bar jump to a letter.
 */
package com.selverel.app.aeon.brand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.model.ShopBrand;

import java.util.List;

/**
 * 品牌列表适配器：列表需已按 PinyinComparator 排好序，每个字母的第一项上方显示该字母。
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private List<ShopBrand> list = null;
	private Context mContext;
	/** 每项的索引字母，与 list 一一对应 */
	private String[] mLetters = new String[0];

	/**
	 * The list must already be sorted by PinyinComparator, otherwise a letter's header appears
	 * only at its first row.
	 */
	public SortAdapter(Context mContext, List<ShopBrand> list) {
		this.mContext = mContext;
		this.list = list;
		initLetters();
	}

	private void initLetters() {
		int count = getCount();
		mLetters = new String[count];
		for (int i = 0; i < count; i++) {
			mLetters[i] = PinyinComparator.getSortLetter(list.get(i));
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilt before super so rows drawn by the redraw see the new letters.
		initLetters();
		super.notifyDataSetChanged();
	}

	private String getLetter(int position) {
		if (position < mLetters.length) {
			return mLetters[position];
		}
		// Rows past the cache, present when the list grew without notifyDataSetChanged, get their
		// letter computed directly.
		return PinyinComparator.getSortLetter(list.get(position));
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ShopBrand getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final ShopBrand brand = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_list_brand, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.iv_brandlist_name);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 该字母的第一项显示字母标题
		int section = getSectionForPosition(position);
		// Example: letters A, A, B give row 1 section 65, first found at row 0, so its header is
		// hidden; row 2's B first appears at 2, so its header is shown.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(getLetter(position));
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(brand.getShopname());
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 根据位置取得索引字母的 char 值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The section is the letter's char code, for example 65 for A and 35 for #.
		return getLetter(position).charAt(0);
	}

	/**
	 * 根据索引字母的 char 值取得该字母第一次出现的位置，没有时返回 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan, so each header check in getView walks the rows from the top.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = getLetter(i).charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
