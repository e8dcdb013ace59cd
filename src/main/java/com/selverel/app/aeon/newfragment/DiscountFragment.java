/*
 * Shows a paged list of discount entries for the current mall, filtered by search text, a category
 * and a discount type. Every trigger calls loadingDiscountData after setting the shared filter
 * fields and the page counter. Those triggers are view creation, the two refresh methods, the
 * search key, pull gestures and the two popup pickers. That method posts the filters as JSON
 * through the application's Volley queue. On success, showDiscountData replaces mDatas for page 1
 * or appends to it for later pages. initData runs in onCreate, so the picker views and popups
 * already exist when onCreateView calls setListeners, which dereferences them.
 */
package com.selverel.app.aeon.newfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.adapter.DiscountAdatpter;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bean.BeanRespHomeRecomme;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.ui.view.CategoryView;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseFragment;
import com.selverel.core.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 优惠列表界面
 */
public class DiscountFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The queue comes from the application object, and loadingDiscountData calls start() on it
     * after every add.
     */
    private RequestQueue mRequestQueue = HuibaoApplication.getVolleyReqQueue();
    private LayoutInflater mInflater; // 设置Inflater
    private Context mContext; // 上下文
    private View mView;
    private ImageLoader mImageLoader;

    /**
     * 优惠离散列表数据
     */
    private List<BeanRespHomeRecomme> mDatas = null;

    /**
     * The adapter wraps mDatas; showDiscountData replaces it with a new instance whenever page 1
     * arrives.
     */
    private DiscountAdatpter mAdapter = null;

    /**
     * Set by a pull-from-end load so that a failed next page keeps the rows already shown; it is
     * cleared when that page's answer or failure arrives.
     */
    private boolean isPullDown = false; // 是否为加载更多
    /**
     * This value is sent as currPageNum. Every new query resets it to 1, a pull from the end
     * increments it, and a network failure on that page decrements it again.
     */
    private int paramPage = 1; // 请求参数页数
    /**
     * "0" means all categories, and loadingDiscountData then leaves cateId out of the request.
     */
    private String paramCateId = "0"; // 请求参数,分类ID
    /**
     * "0" means all types, and loadingDiscountData then leaves type out of the request.
     */
    private String paramType = "0"; // 请求参数,优惠类型

    /**
     * The search text is sent as title on every request, including later pages and filter changes.
     * It changes only when the search key is pressed.
     */
    private String mSearchContent = "";

    private EditText et_search;
    private TextView tview_category; // 分类
    private TextView tview_discount; // 优惠
    private CategoryView categoryView;
    private CategoryView typeView;
    private PopupWindow pop;
    private PopupWindow popType;

    private ArrayList<HashMap<String, String>> categoryDataList;
    private ArrayList<HashMap<String, String>> typeDataList;
    /**
     * The screen size is also used as the width and height of both popups.
     */
    private int displayWidth, displayHeight; // 屏幕宽度、高度

    private RelativeLayout loading_view; // 加载等待框

    private View vTitle; // title, pop在其下方弹出

    private PullToRefreshListView lv_discount;

    /**
     * 分类
     */
    private String[] strCateNames = {"全部分类", "餐饮美食", "服饰鞋帽", "文娱电影", "家居用品", "珠宝手表", "亲子母婴", "丽人美妆"};
    /**
     * These ids pair with strCateNames by index; the loop in initData reads both arrays up to
     * strCateNames.length.
     */
    private String[] strCateIds = {"0", "8", "18", "9", "10", "13", "17", "14"};

    /**
     * 优惠
     */
    private String[] strTypeNames = {"全部优惠", "店铺优惠", "商品折扣"};
    /**
     * These ids pair with strTypeNames by index; for example, "店铺优惠" maps to "event" and is sent
     * as the type parameter.
     */
    private String[] strTypeIds = {"0", "event", "coupon"};

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext is the host activity. The search listener later casts it to MainActivity, and
        // it is used for toasts and system services.
        mContext = this.getActivity();
        mImageLoader = new ImageLoader(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so categoryView, typeView and both popups exist when
        // setListeners attaches listeners to them.
        initData();
    }

    /**
     * Restarts from page 1 with the current search and filters. It empties the shown list at once,
     * and the null checks let it run before the view has been created.
     */
    public void refresh() {
        paramPage = 1;
        mDatas.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (loading_view != null) {
            loading_view.setVisibility(View.VISIBLE);
        }
        loadingDiscountData(mSearchContent, paramPage, paramCateId, paramType);
    }

    /**
     * Unlike refresh(), this dereferences mAdapter and tview_category without checks, so it needs
     * the view to exist. It also clears the stored category so that setViewsValue will not apply
     * it again.
     */
    public void refresh(String cateName, String cateId) {
        paramPage = 1;
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        tview_category.setText(cateName);
        paramCateId = cateId;
        SpfsUtil.setCategoryId("");
        SpfsUtil.setCategoryName("");
        if (loading_view != null) {
            loading_view.setVisibility(View.VISIBLE);
        }
        loadingDiscountData(mSearchContent, paramPage, paramCateId, paramType); // 取得优惠数据
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discount, container, false);
        // Order matters: getViews fills the view fields, setViewsValue reads them, then
        // setListeners attaches listeners and the first page is requested.
        getViews();
        setViewsValue();
        setListeners();

        loading_view.setVisibility(View.VISIBLE);
        paramPage = 1;
        loadingDiscountData(mSearchContent, paramPage, paramCateId, paramType); // 取得优惠离散数据

        return mView;
    }

    /**
     * 初始化--数据
     */
    @Override
    protected void initData() {
        // 获取屏幕的高度、宽度
        displayWidth = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        displayHeight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();

        mDatas = new ArrayList<BeanRespHomeRecomme>();

        categoryDataList = new ArrayList<HashMap<String, String>>();
        typeDataList = new ArrayList<HashMap<String, String>>();

        categoryDataList.clear();
        typeDataList.clear();

        // Each picker entry is a map with keys "id" and "name", built from the parallel arrays.
        // For example, index 1 gives {id="8", name="餐饮美食"}.
        for (int i = 0; i < strCateNames.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", strCateIds[i]);
            map.put("name", strCateNames[i]);
            categoryDataList.add(map);
        }

        for (int i = 0; i < strTypeNames.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", strTypeIds[i]);
            map.put("name", strTypeNames[i]);
            typeDataList.add(map);
        }

        // The null checks mean a repeated initData keeps the existing picker views and popups
        // instead of building new ones.
        if (null == categoryView) {
            categoryView = new CategoryView(getActivity(), categoryDataList);
        }
        if (null == pop) {
            pop = new PopupWindow(categoryView, displayWidth, displayHeight);
            pop.setAnimationStyle(R.style.PopupWindowAnimation);
            pop.setFocusable(false);
            pop.setOutsideTouchable(true);
        }

        if (null == typeView) {
            typeView = new CategoryView(getActivity(), typeDataList);
        }
        if (null == popType) {
            popType = new PopupWindow(typeView, displayWidth, displayHeight);
            popType.setAnimationStyle(R.style.PopupWindowAnimation);
            popType.setFocusable(false);
            popType.setOutsideTouchable(true);
        }

    }

    /**
     * 取得界面上的元素
     */
    @Override
    protected void getViews() {
        vTitle = mView.findViewById(R.id.inc_title);
        tview_category = (TextView) mView.findViewById(R.id.tview_category);
        tview_discount = (TextView) mView.findViewById(R.id.tview_discount);

        et_search = (EditText) mView.findViewById(R.id.et_search);

        loading_view = (RelativeLayout) mView.findViewById(R.id.loading_view);
        lv_discount = (PullToRefreshListView) mView.findViewById(R.id.lv_discount);
        // 获取屏幕的高度、宽度
        displayWidth = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        displayHeight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 设置数据
     */
    @Override
    protected void setViewsValue() {
        loading_view.setVisibility(View.VISIBLE);
        tview_category.setVisibility(View.VISIBLE);
        // A category id stored in preferences overrides the default label and filter once. It is
        // cleared right after reading, so only one view creation picks it up.
        if (StringUtils.isNotBlank(SpfsUtil.getCategoryId())) {
            tview_category.setText(SpfsUtil.getCategoryName());
            paramCateId = SpfsUtil.getCategoryId();
            SpfsUtil.setCategoryId("");
            SpfsUtil.setCategoryName("");
        } else {
            tview_category.setText("全部分类");
        }

        // The adapter is given the same mDatas list that refresh() and showDiscountData later
        // clear and fill.
        mAdapter = new DiscountAdatpter(getActivity(), mDatas);
        lv_discount.setAdapter(mAdapter);
    }

    /**
     * 设置监听器
     */
    @Override
    protected void setListeners() {
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's search action or on an Enter key event; event is null
                // when the action comes from the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((MainActivity)
                            mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mSearchContent = et_search.getText().toString();
                    paramPage = 1;
                    loading_view.setVisibility(View.VISIBLE);
                    loadingDiscountData(mSearchContent, paramPage, paramCateId, paramType);
                    return true;
                } else {
                    return false;
                }
            }
        });

        lv_discount.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
                // Pulling from the end and manual-refresh-only mode both load the next page. Any
                // other mode, such as pulling from the start, reloads page 1 with the current
                // filters.
                switch (currentMode) {
                case PULL_FROM_END: // 加载更多
                case MANUAL_REFRESH_ONLY:
                    paramPage++;
                    // Marks this request as a next-page load, so a failure keeps the rows already
                    // shown.
                    isPullDown = true;
                    loadingDiscountData(mSearchContent, paramPage, paramCateId, paramType);
                    break;
                default:
                    paramPage = 1;
                    loadingDiscountData(mSearchContent, paramPage, paramCateId, paramType);
                    break;
                }
            }
        });

        lv_discount.setOnItemClickListener(this);
        tview_category.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the category popup: it opens below the title bar when hidden, and a tap
                // while it is shown dismisses it.
                if (null != pop && !pop.isShowing()) {
                    pop.showAsDropDown(vTitle);
                } else {
                    pop.dismiss();
                }
                // No request is made, and the page counter kept, until a picker item is chosen.
            }
        });

        tview_discount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != popType && !popType.isShowing()) {
                    popType.showAsDropDown(vTitle);
                } else {
                    popType.dismiss();
                }
            }
        });

        categoryView.setOnSelectListener(new CategoryView.OnSelectListener() {

            // Choosing a category keeps the search text and the type filter, restarts at page 1,
            // and updates the label after the request is queued.
            public void getValue(String id, String showText) {
                if (null != pop && pop.isShowing()) {
                    pop.dismiss();
                }
                paramCateId = id;
                paramPage = 1;
                loading_view.setVisibility(View.VISIBLE);
                loadingDiscountData(mSearchContent, paramPage, paramCateId, paramType);
                tview_category.setText(showText);
            }

        });

        typeView.setOnSelectListener(new CategoryView.OnSelectListener() {

            // Choosing a type keeps the search text and the category filter and restarts at page
            // 1.
            public void getValue(String id, String showText) {
                if (null != popType && popType.isShowing()) {
                    popType.dismiss();
                }
                paramType = id;
                paramPage = 1;
                loading_view.setVisibility(View.VISIBLE);
                loadingDiscountData(mSearchContent, paramPage, paramCateId, paramType);
                tview_discount.setText(showText);
            }

        });
    }

    /**
     * 获取优惠离散数据
     */
    private void loadingDiscountData(String content, int page, String cateId, String type) {
        // 保存请求参数
        Map<String, String> params = new HashMap<String, String>();
        // A blank or "0" id means no category filter, so the key is omitted rather than sent as
        // "0".
        if (StringUtils.isNotBlank(cateId) && !"0".equalsIgnoreCase(cateId)) {// 分类id
            params.put("cateId", cateId);
        }
        params.put("mallid", SpfsUtil.getMallId());
        // The page is sent as a decimal string; for example, paramPage 3 becomes "3".
        params.put("currPageNum", page + ""); // 分页
        // title is always present and is an empty string when nothing has been searched.
        params.put("title", content); // 输入内容
        if (StringUtils.isNotBlank(type) && !"0".equalsIgnoreCase(type)) {// 优惠种类
            params.put("type", type);
        }
        // userId is added only when a non-blank one is stored.
        if (StringUtils.isNotBlank(SpfsUtil.getUserId())) {
            params.put("userId", SpfsUtil.getUserId());
        }
        // The map becomes the JSON body of the POST.
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://app.mall.example:8080/mallapi/searchEvents?", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The pull indicator is stopped for every outcome, whether data, a server
                        // failure or a null response.
                        lv_discount.onRefreshComplete();
                        loading_view.setVisibility(View.GONE);
                        if (response == null) {
                            ToastUtil.show(getResources().getString(R.string.net_work_error));
                        } else {
                            String result = response.optString("result");
                            // A result of "1" marks success, and msg then carries the entries as a
                            // JSON array string.
                            if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
                                isPullDown = false;
                                String msg = response.optString("msg");
                                if (StringUtils.isBlank(msg)) {
                                    ToastUtil.show(getResources().getString(R.string.net_work_error));
                                } else {
                                    // fastjson parses the array into beans, and showDiscountData
                                    // decides from paramPage whether to replace or append.
                                    List<BeanRespHomeRecomme> respDiscount = JSON.parseArray(msg, BeanRespHomeRecomme.class);
                                    showDiscountData(respDiscount);
                                }
                            } else {
                                if (isPullDown) { // 加载更多失败时保留列表
                                    isPullDown = false;
                                } else { // 否则清空列表并提示
                                    loading_view.setVisibility(View.GONE);
                                    if (null != mDatas) {
                                        mDatas.clear();
                                    }
                                    lv_discount.setVisibility(View.GONE);
                                    String msg = response.optString("msg");
                                    DialogHelper.showToastShort(mContext, msg);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        lv_discount.onRefreshComplete();
                        ToastUtil.show(mContext.getResources().getString(R.string.net_work_error));
                        loading_view.setVisibility(View.GONE);
                        // On a network failure during a next-page load, the page counter steps
                        // back. For example, if page 3 fails, paramPage returns to 2 and the next
                        // pull asks for page 3 again.
                        if (isPullDown) { // 加载更多失败时保留列表，该页稍后重新加载
                            isPullDown = false;
                            paramPage--;
                        } else {
                            // A failed first page or filter change empties the data and hides the
                            // list; refresh() or a later success makes the list visible again.
                            if (null != mDatas) {
                                mDatas.clear();
                            }
                            lv_discount.setVisibility(View.GONE);
                        }
                    }
                });
        mRequestQueue.add(mJsonObjectRequest);
        mRequestQueue.start();
    }

    /**
     * Page 1 replaces the contents and sets a fresh adapter; later pages append and notify the
     * existing adapter. A null list leaves page 1 empty and later pages unchanged.
     */
    private void showDiscountData(List<BeanRespHomeRecomme> datas) {
        loading_view.setVisibility(View.GONE);
        if (paramPage == 1) {
            mDatas.clear();
            if (null != datas) {
                mDatas.addAll(datas);
            }
            mAdapter = new DiscountAdatpter(mContext, mDatas);
            lv_discount.setAdapter(mAdapter);
            // The list is shown again here because a failed load may have hidden it.
            lv_discount.setVisibility(View.VISIBLE);
        } else {
            if (null != datas) {
                mDatas.addAll(datas);
            }
            mAdapter.notifyDataSetChanged();
            lv_discount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping a row has no effect, since this handler is empty.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
    }

}
