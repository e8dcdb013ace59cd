/*
 * FragmentActivity counterpart of BaseActivity: it declares the same four abstract setup hooks,
 * and its onCreate only calls the superclass, leaving each subclass to call the hooks itself.
 */
package com.selverel.core.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void initData();

    /**
     * 获取视图对象
     */
    protected abstract void getViews();

    /**
     * 为控件添加点击事件
     */
    protected abstract void setListeners();

    /**
     * 填充数据
     */
    protected abstract void setViewsValue();

}
