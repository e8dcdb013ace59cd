/*
 * Shows AdvertiseData items in inc_product rows and uses getIs_prize to show either a price layout
 * or a lucky-draw layout in each row. Child views found once are cached in a ViewHolder on the
 * row's tag. The price layout, the draw layout and the time text are looked up again on every
 * bind. Each row also gets its title, place name, date and an icon loaded through ImageLoader.
 */
package com.selverel.app.aeon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.model.AdvertiseData;

import java.util.ArrayList;

public class DiscountEventListAdatpter extends BaseAdapter {
    private ArrayList<AdvertiseData> mData;
    /**
     * Static, so each constructor call replaces the inflater that all instances share.
     */
    private static LayoutInflater mInflater;
    /**
     * Reassigned at the start of every getView call and used only within that call.
     */
    private ViewHolder mHolder;
    private Context mContext;
    private ImageLoader mImageLoader;

    public DiscountEventListAdatpter(Context context, ArrayList<AdvertiseData> list) {
        mData = list;
        mContext = context;
        mImageLoader = new ImageLoader(mContext);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AdvertiseData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdvertiseData item = getItem(position);

        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.inc_product, null);
        	mHolder = new ViewHolder();
        	mHolder.tvTitle = (TextView)convertView.findViewById(R.id.tv_quan_name);                                        // 标题
        	mHolder.tvArea = (TextView)convertView.findViewById(R.id.tv_location);                                          // 地点
        	mHolder.tvPrice = (TextView)convertView.findViewById(R.id.tv_price);                                            // 价格
        	mHolder.currencyType = (TextView)convertView.findViewById(R.id.currency_type);                                  // 货币类型
        	mHolder.currencyTypeIcon = (TextView)convertView.findViewById(R.id.currency_type_icon);                         // 货币图标
        	mHolder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_mall_logo);    
        	
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Only the value 1 marks a draw item; any other value, 0 included, is shown as a priced
        // item, and the currency icon is made visible in both cases.
        if(1 == item.getIs_prize()){                                                                                    // 抽奖商品
        	mHolder.currencyTypeIcon.setVisibility(View.VISIBLE);
        	// GONE removes the currency text and price from the layout for draw items, so the else
        	// branch must make them visible again, because a recycled row may have shown a draw
        	// item.
        	mHolder.currencyType.setVisibility(View.GONE);
        	mHolder.tvPrice.setVisibility(View.GONE);
        }else{                                                                                                          // 非抽奖商品
        	mHolder.currencyTypeIcon.setVisibility(View.VISIBLE);
        	mHolder.currencyType.setVisibility(View.VISIBLE);
        	mHolder.tvPrice.setVisibility(View.VISIBLE);
        }
        
        // These two views and tvTime below are not in the holder, so findViewById runs for them on
        // every bind.
        View priceLayout = convertView.findViewById(R.id.price_layout); // 团购视图
        View luckLayout = convertView.findViewById(R.id.luck_layout);   // 抽奖界面

        mHolder.tvTitle.setText(item.getTitle());
        mHolder.tvArea.setText(item.getName());
        // Same test as above; here it picks which whole layout is visible.
        if(1 == item.getIs_prize())
        {
        	luckLayout.setVisibility(View.VISIBLE);
        	priceLayout.setVisibility(View.GONE);
        }
        else
        {
        	luckLayout.setVisibility(View.GONE);
        	priceLayout.setVisibility(View.VISIBLE);
        	priceLayout.setVisibility(View.VISIBLE);
        	// The price is set only for non-draw items, so a draw row keeps the hidden price text
        	// from whatever item it showed before.
        	mHolder.tvPrice.setText(item.getTeam_price());
        }
        
        TextView tvTime = (TextView)convertView.findViewById(R.id.tv_time);
        
        tvTime.setText(item.getDate());
        mImageLoader.DisplayImage(item.getIcon(), mHolder.ivIcon);

        return convertView;
    }
    
    /**
     * Child views looked up once per inflated row and reused through the row's tag.
     */
    static class ViewHolder {
    	//商品
    	public TextView currencyTypeIcon;
    	public TextView currencyType;
    	public TextView tvTitle;
    	public TextView tvArea;
    	public TextView tvPrice;
    	public TextView tvCount;
        public ImageView ivIcon;
    }

}
