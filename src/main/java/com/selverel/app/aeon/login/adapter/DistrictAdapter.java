/*
 * Fills the district rows of the address picker, showing each BeanDistrict by its getDistrictName
 * through the shared AddressAdapter row layout.
 */
package com.selverel.app.aeon.login.adapter;

import android.content.Context;

import com.selverel.app.aeon.db.bean.BeanDistrict;

import java.util.List;

/**
 * 地址选择：区县列表适配器
 */
public class DistrictAdapter extends AddressAdapter<BeanDistrict> {

	public DistrictAdapter(Context context, List<BeanDistrict> data) {
		super(context, data);
	}

	@Override
	protected String nameOf(BeanDistrict item) {
		return item.getDistrictName();
	}
}
