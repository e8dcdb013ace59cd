/*
 * Feeds a staggered grid of malls in which each position pairs an image URL, from the array given
 * to ArrayAdapter, with a map in listdata holding the mall name and id. getView inflates a new
 * cell on every call and shows the name and image. Tapping the image opens the store detail screen
 * for the first cell and, for every other cell, the about screen with that cell's mall id.
 */
package com.selverel.app.aeon.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.detail.activity.Act_AboutMe;
import com.selverel.app.aeon.detail.activity.Act_Store_Detail;
import com.selverel.app.aeon.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述: 瀑布流
 */
public class StaggeredAdapter extends ArrayAdapter<String> {
    // 图片的url，名称，高度
    static final String LIST_KEY_URL = "mallicon";
    static final String LIST_KEY_TITLE = "mallname";
    static final String LIST_KEY_HEIGHT = "height";
    static final String LIST_KEY_WIDTH = "width";
    static final String LIST_KEY_ID = "mallid";
    private ImageLoader mImageLoader;
    private ArrayList<HashMap<String, String>> data;
    private HashMap<String, String> map = new HashMap<>();
    private Context context;
    ViewHolder holder;
    private String imgUrl;

    /**
     * listdata is read at the same positions as objects, so it needs at least one map per URL or
     * data.get throws IndexOutOfBoundsException.
     */
    public StaggeredAdapter(Context context, int resource, String[] objects, ArrayList<HashMap<String, String>> listdata) {
        super(context, resource, objects);
        mImageLoader = new ImageLoader(context);
        data = listdata;
        this.context = context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates the cell and looks up its views again,
        // so holder is only a per-call container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.shop_item_stgv, null);
        holder = new ViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.img_content);
        holder.tv_info = (TextView) view.findViewById(R.id.tv_info);
        // map and imgUrl are fields overwritten on every bind, so they reflect only the last bound
        // cell; the click listener reads data.get(position) again instead.
        map = data.get(position);
        imgUrl = getItem(position);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 第一项打开门店详情，其余打开关于页面
                if (position == 0) {
                    Intent intent = new Intent(context, Act_Store_Detail.class);
                    HashMap<String, String> hashMap = data.get(position);
                    // The detail screen receives the mall id, the mall name and the image URL as
                    // the extras mallid, title and img.
                    intent.putExtra("mallid", hashMap.get(LIST_KEY_ID));
                    intent.putExtra("title", hashMap.get(LIST_KEY_TITLE));
                    intent.putExtra("img", getItem(position));
                    context.startActivity(intent);
                }else{
                    // Any position other than 0 passes only the mall id; a map without a mallid
                    // key passes null.
                    Act_AboutMe.startActivity(context, data.get(position).get(LIST_KEY_ID));
                }
            }
        });
        holder.tv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        holder.tv_info.setText(map.get(LIST_KEY_TITLE));
        // The ImageLoader is created once in the constructor and shared by all cells.
        mImageLoader.DisplayImage(getItem(position), holder.imageView);
        return view;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView tv_info;
    }
}
