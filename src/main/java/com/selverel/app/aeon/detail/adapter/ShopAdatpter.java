/*
 * Gives the shop detail list its own adapter type, while all row building and data handling stay
 * in RecommeAdatpter; the constructor passes the context and list on unchanged.
 */
package com.selverel.app.aeon.detail.adapter;

import android.content.Context;

import com.selverel.app.aeon.adapter.RecommeAdatpter;
import com.selverel.app.aeon.bean.BeanRespHomeRecomme;

import java.util.List;

/**
 * 店铺详情页的优惠、活动列表适配器：与首页推荐列表相同的行（可申请的优惠显示“申请”按钮）
 */
public class ShopAdatpter extends RecommeAdatpter {

	public ShopAdatpter(Context context, List<BeanRespHomeRecomme> data) {
		super(context, data);
	}
}
