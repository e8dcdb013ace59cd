/*
 * Lists mall shops from BeanRespMallGuideShop items in layout_shop_item rows, showing each shop's
 * name, its address after a door-number label, and its icon loaded through ImageLoader. Child
 * views are looked up once per inflated row and cached in a ViewHolder kept as the row's tag, so a
 * recycled row only has its content reset.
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
import com.selverel.app.aeon.bean.BeanRespMallGuideShop;
import com.selverel.app.aeon.imageloader.ImageLoader;

import java.util.List;

public class HomeShopAdatpter extends BaseAdapter {

    private List<BeanRespMallGuideShop> mData;
    /**
     * Static, so each constructor call replaces the inflater shared by all instances.
     */
    private static LayoutInflater mInflater;
    /**
     * Reassigned at the start of every getView call and used only within that call.
     */
    private ViewHolder mHolder;
    private Context mContext;
    private ImageLoader mImageLoader;
    public HomeShopAdatpter(Context context,List<BeanRespMallGuideShop> list){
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
    public BeanRespMallGuideShop getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means a new row, whose children are found and cached; otherwise the
        // holder cached in the tag is reused.
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.layout_shop_item, null);
            mHolder = new ViewHolder();
            mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.tv_menpai = (TextView) convertView.findViewById(R.id.tv_menpai);
            mHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        
        BeanRespMallGuideShop item = getItem(position);
        
        mHolder.tv_name.setText(item.getName());
        // The fixed label comes before the address, and a null address shows as the text null.
        mHolder.tv_menpai.setText("门牌号："+item.getAddress());
        mImageLoader.DisplayImage(item.getIcon(), mHolder.iv_logo);
        return convertView;
    }

    /**
     * Caches a shop row's child views so findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        public TextView tv_name;
        public TextView tv_menpai;
        public ImageView iv_logo;
    }
}
