/*
 * A RelativeLayout that shows a selectable list of category names and reports the chosen one. The
 * category-taking constructors store a list of maps and call init, which splits each map's "name"
 * and "id" into the parallel arrays items and itemsVaule, inflates view_distance into this view
 * and feeds the names to a PopMenuAdapter. A tapped row updates showText and passes its id and
 * name to the registered OnSelectListener.
 */
package com.selverel.app.aeon.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.ui.view.ViewBaseAction;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuView extends RelativeLayout implements ViewBaseAction {

    /**
     * Text of the last chosen row; keeps this default until init finds a preset match or a row is
     * tapped with a listener registered.
     */
    private String showText = "item1";
    private ArrayList<HashMap<String, String>> categoryDataList;
    private String[] items;
    private String[] itemsVaule;
    private ListView mListView;
    private String mDistance;
    public PopMenuAdapter adapter;
    private OnSelectListener mOnSelectListener;

    /**
     * Constructors without a category list skip init, so nothing is inflated until
     * setCategoryDataList and then init are called.
     */
    public MenuView(Context context) {
        super(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle, ArrayList<HashMap<String, String>> category) {
        super(context, attrs, defStyle);
        categoryDataList = category;
        init(context);
    }

    public MenuView(Context context, AttributeSet attrs, ArrayList<HashMap<String, String>> category) {
        super(context, attrs);
        categoryDataList = category;
        init(context);
    }

    public MenuView(Context context, ArrayList<HashMap<String, String>> category) {
        super(context);
        categoryDataList = category;
        init(context);
    }

    public String getShowText() {
        return showText;
    }

    public ArrayList<HashMap<String, String>> getCategoryDataList() {
        return categoryDataList;
    }

    public void setCategoryDataList(ArrayList<HashMap<String, String>> categoryDataList) {
        this.categoryDataList = categoryDataList;
    }

    /**
     * Requires a non-null categoryDataList; an empty list gives empty arrays and an empty list
     * view. Index i in items and itemsVaule comes from the same map, which the click handler
     * relies on.
     */
    public void init(Context context) {
        int size = categoryDataList.size();
        items = new String[size];
        itemsVaule = new String[size];
        for (int i = 0; i < size; i++) {
            items[i] = categoryDataList.get(i).get("name");
            itemsVaule[i] = categoryDataList.get(i).get("id");
        }
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInflater.inflate(R.layout.view_distance, this, true);

        mListView = (ListView) findViewById(R.id.listView);

        adapter = new PopMenuAdapter(context, items);

        adapter.setTextSize(17f);// 设置字体大小
        // Preselects the first row whose id equals mDistance, e.g. ids ["1","5"] with mDistance
        // "5" selects row 1, without notifying because the adapter is not yet attached.
        if (mDistance != null) {
            for (int i = 0; i < itemsVaule.length; i++) {
                if (itemsVaule[i].equals(mDistance)) {
                    adapter.setSelectedPositionNoNotify(i);// 设置默认option 不刷新界面
                    showText = items[i];
                    break;
                }
            }
        }
        mListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new PopMenuAdapter.OnItemClickListener() {//设置adapter里面的OnItemClickListener接口变量

            @Override
            public void onItemClick(View view, int position) {
                // Without a listener a tap neither changes showText nor reports anything.
                if (mOnSelectListener != null) {
                    showText = items[position];
                    mOnSelectListener.getValue(itemsVaule[position], items[position]);
                }
            }
        });
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        /**
         * Receives the chosen row's id first and its display name second.
         */
        public void getValue(String distance, String showText);
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
