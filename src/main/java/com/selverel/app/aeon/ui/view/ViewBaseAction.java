package com.selverel.app.aeon.ui.view;

/**
 * 筛选弹出视图的公共动作：弹出层显示和隐藏时通知视图。
 */
public interface ViewBaseAction {

	/**
	 * 菜单隐藏时调用
	 */
	public void hide();

	/**
	 * 菜单显示时调用
	 */
	public void show();
}
