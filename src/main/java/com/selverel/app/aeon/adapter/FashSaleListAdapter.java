/*
 * Drives a flash-sale list that mixes header rows with product rows: an item with a null id is a
 * disabled header, and any other item is a selectable product. A header shows its title, in orange
 * when the title equals the in-progress label and in grey otherwise. A product row shows the
 * title, purchase limit, market price and icon, and starts a Counter that writes a countdown to
 * the item's target time into the time text. Counters are kept per position, and when one finishes
 * the adapter calls refresh on the hosting Act_Fash_Sale if more than five seconds have passed
 * since the previous finish.
 */
package com.selverel.app.aeon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.net.json.FashSale;
import com.selverel.app.aeon.ui.activity.Act_Fash_Sale;
import com.selverel.app.aeon.util.Counter;

import java.util.ArrayList;
import java.util.List;

/**
 * 限时抢购列表适配器
 */
public class FashSaleListAdapter extends BaseAdapter implements Counter.OnCountFinishedListener {

    private static LayoutInflater mInflater;
    /**
     * Replaced by the list passed to the constructor, so clear and addAll change the caller's list
     * directly.
     */
    private List<FashSale> mData = new ArrayList<FashSale>();
    private static final int VIEW_TYPE_POINT = 0;//小标题
    private static final int VIEW_TYPE_DATA = 1;//列表内容数据
    /**
     * Starts at construction time, so a counter that finishes within five seconds of the adapter
     * being created triggers no refresh.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    /**
     * Keyed by list position; binding a position again replaces its counter and cancels the old
     * one.
     */
    private SparseArray<Counter> mCounters = new SparseArray<Counter>();//每行正在走的倒计时
    private ImageLoader mImageLoader;
    private Context mContex;
    public FashSaleListAdapter(Context context,List<FashSale> list) {
        super();
        mData = list;
        mContex = context;
        mImageLoader = new ImageLoader(context);
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {

        return mData.size();
    }

    @Override
    public FashSale getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null id marks a header row, which also makes the row unclickable through isEnabled.
        return getItem(position).getId() == null ? VIEW_TYPE_POINT : VIEW_TYPE_DATA;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_DATA;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
          FashSale item = getItem(position);

          if (getItemViewType(position)==VIEW_TYPE_POINT) {
              // Both branches inflate a new view on every bind instead of reusing convertView.
              convertView = mInflater.inflate(R.layout.fash_sale_item_point, null);
              TextView tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
              View leftLine = convertView.findViewById(R.id.v_line_left);
              View rightLine = convertView.findViewById(R.id.v_line_right);
              tvPoint.setText(item.getTitle());

              if ("进行中".equals(item.getTitle())) {
                  tvPoint.setTextColor(Color.parseColor("#fc4702"));
                  leftLine.setBackgroundColor(Color.parseColor("#fbccc2"));
                  rightLine.setBackgroundColor(Color.parseColor("#fbccc2"));
              } else {
                  tvPoint.setTextColor(Color.parseColor("#666666"));
                  leftLine.setBackgroundColor(Color.parseColor("#ededed"));
                  rightLine.setBackgroundColor(Color.parseColor("#ededed"));
              }

          } else {
              convertView = mInflater.inflate(R.layout.inc_product, null);
              TextView item_title = (TextView) convertView.findViewById(R.id.tv_quan_name);
              TextView item_area = (TextView) convertView.findViewById(R.id.tv_location);
              TextView listview_item_current_price = (TextView) convertView.findViewById(R.id.tv_price);
              TextView listview_item_buy_count = (TextView) convertView.findViewById(R.id.tv_time);
              ImageView thumb_image = (ImageView) convertView.findViewById(R.id.iv_mall_logo);
              ImageView ivLocation = (ImageView) convertView.findViewById(R.id.tv_icon_location);
              ImageView ivTime = (ImageView) convertView.findViewById(R.id.tv_icon_time);
              ivLocation.setImageResource(R.drawable.icon_limit);
              ivTime.setImageResource(R.drawable.downcounter);
              View priceLayout = convertView.findViewById(R.id.price_layout);

              String title = item.getTitle();
              item_title.setText(title);//名称

              String limit = item.getLimit();
              item_area.setText(limit);//限购

              String timeStamp = item.getTargettime();//时间戳
              try {
                  // The target time is taken as seconds and multiplied by 1000, with a tick every
                  // 1000 ms; for example "90" gives 90000. A null or non-numeric value makes
                  // parseLong throw, and the catch shows the raw string instead.
                  Counter counter = new Counter(Long.parseLong(timeStamp)*1000,1000);
                  counter.setOnCountFinishedLisener(this);
                  counter.setTextView(listview_item_buy_count);
                  counter.start();
                  // The new counter is already running when the old counter for this position is
                  // cancelled, and then it takes that position's slot in the map.
                  if (mCounters.get(position) != null) {
                      mCounters.get(position).cancel();
                  }
                  mCounters.put(position, counter);
              }catch (Exception e) {
                  listview_item_buy_count.setText(timeStamp);
              }

              String price = item.getMarket_price();//原价
              priceLayout.setVisibility(View.VISIBLE);
              listview_item_current_price.setText(price);
              mImageLoader.DisplayImage(item.getIcon(), thumb_image);
          }
        return convertView;
    }

    /**
     * Neither clear nor addAll calls notifyDataSetChanged, so the caller has to do that after
     * changing the data.
     */
    public void clear() {
        mData.clear();
    }

    public void addAll(List<FashSale> list) {
        mData.addAll(list);
    }

    @Override
    public void onFinish() {
        long refreshTime = System.currentTimeMillis();
       if(refreshTime -lastRefreshTime>5000){
           ((Act_Fash_Sale)mContex).refresh();
       }
       lastRefreshTime = System.currentTimeMillis();
    }
}
