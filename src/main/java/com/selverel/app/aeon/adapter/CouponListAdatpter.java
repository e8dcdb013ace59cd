/*
 * Shows coupon rows held as string maps in coupon_listview_item views, reading each field through
 * the KEY_ constants. getView fills in the title, the area and the current price with a ¥ sign in
 * front, then has a newly built ImageLoader load the thumbnail from the map's image entry.
 */
package com.selverel.app.aeon.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponListAdatpter extends BaseAdapter {  
 
    private Activity activity;  
    private ArrayList<HashMap<String, String>> data;  
    /**
     * Static, so the inflater set by the most recent constructor call is the one every instance
     * uses.
     */
    private static LayoutInflater inflater=null;  
    static final String KEY_ID = "id";  
    static final String KEY_TITLE = "title";  
    static final String KEY_CURRENTPRICE = "current_price";
    static final String KEY_AREA = "area";
    static final String KEY_IMG = "img";

   
    public CouponListAdatpter(Activity activity, ArrayList<HashMap<String, String>> items) {  
        this.activity = activity;  
        data=items;  
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }  
   
    public int getCount() {  
        return data.size();  
    }  
   
    /**
     * Returns the position itself as an Integer, not the row's map.
     */
    public Object getItem(int position) {  
        return position;  
    }  
   
    public long getItemId(int position) {  
        return position;  
    }  
   
    public View getView(int position, View convertView, ViewGroup parent) {  
        View vi=convertView;  
        // A view is inflated only when convertView is null; a recycled view is reused and its text
        // and image are overwritten below.
        if(convertView==null)  
            vi = inflater.inflate(R.layout.coupon_listview_item, null);  
   
        TextView item_title = (TextView)vi.findViewById(R.id.listview_item_title);  
        TextView item_area = (TextView)vi.findViewById(R.id.listview_item_area);  
        TextView listview_item_current_price = (TextView)vi.findViewById(R.id.listview_item_current_price);    
        TextView listview_item_buy_count = (TextView)vi.findViewById(R.id.listview_item_buy_count);
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image
        
        HashMap<String, String> item_data = data.get(position);  
       
        item_title.setText(item_data.get(CouponListAdatpter.KEY_TITLE));  
        item_area.setText(item_data.get(CouponListAdatpter.KEY_AREA));
        // A missing price entry gives null from the map, and string concatenation turns it into
        // the text null after the ¥ sign.
        listview_item_current_price.setText("¥"+item_data.get(CouponListAdatpter.KEY_CURRENTPRICE));
       
        // A separate ImageLoader is built from the activity on every bind.
        ImageLoader mImageLoader = new ImageLoader(activity);
        mImageLoader.DisplayImage(item_data.get(CouponListAdatpter.KEY_IMG), thumb_image);
        return vi;  
    }  
}
