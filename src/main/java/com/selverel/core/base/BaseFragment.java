/*
 * Abstract support Fragment base declaring the same four setup hooks; it calls none of them, so
 * subclasses invoke them.
 */
package com.selverel.core.base;

import android.support.v4.app.Fragment;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment {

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
