/*
 * Sort list pop-up that reuses CategoryView unchanged and only reads each entry's text and value
 * from other keys.
 */
package com.selverel.app.aeon.ui.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 筛选弹出层：排序列表。每项 "key" 为取值，"text" 为显示文字。
 */
public class SortView extends CategoryView {

	public SortView(Context context, ArrayList<HashMap<String, String>> dataList) {
		super(context, dataList, "text", "key");
	}
}
