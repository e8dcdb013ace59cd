/*
 * Fills the city rows of the address picker, showing each BeanCity by its getCityName through the
 * shared AddressAdapter row layout.
 */
package com.selverel.app.aeon.login.adapter;

import android.content.Context;

import com.selverel.app.aeon.db.bean.BeanCity;

import java.util.List;

/**
 * 地址选择：城市列表适配器
 */
public class CityAdapter extends AddressAdapter<BeanCity> {

	public CityAdapter(Context context, List<BeanCity> data) {
		super(context, data);
	}

	@Override
	protected String nameOf(BeanCity item) {
		return item.getCityName();
	}
}
