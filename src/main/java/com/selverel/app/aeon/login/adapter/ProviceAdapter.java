/*
 * Shows provinces in the address picker: it passes the base AddressAdapter each province's name
 * through nameOf.
 */
package com.selverel.app.aeon.login.adapter;

import android.content.Context;

import com.selverel.app.aeon.db.bean.BeanProvince;

import java.util.List;

/**
 * 地址选择：省份列表适配器
 */
public class ProviceAdapter extends AddressAdapter<BeanProvince> {

	public ProviceAdapter(Context context, List<BeanProvince> data) {
		super(context, data);
	}

	@Override
	protected String nameOf(BeanProvince item) {
		return item.getProvinceName();
	}
}
