/*
 * Feeds a staggered grid in which each position pairs an image URL, from the array given to
 * ArrayAdapter, with a map in listdata holding the title, height and width. getView reuses rows
 * through a tagged ViewHolder. It copies the map's height and width into the STGVImageView's size
 * fields, sets the title, and then loads the image from the URL.
 */
package com.selverel.app.aeon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.ui.view.STGVImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述: 瀑布流
 */
public class MallStaggeredAdapter extends ArrayAdapter<String> {
    // 图片的名称，高度，宽度，id
    static final String LIST_KEY_TITLE = "title";
    static final String LIST_KEY_HEIGHT = "height";
    static final String LIST_KEY_WIDTH = "width";
    static final String LIST_KEY_ID = "id";
    private String imgUrl;
    private HashMap<String, String> map = new HashMap<>();
    private Context context;

    /**
     * objects and listdata are read at the same position. listdata must therefore hold at least as
     * many maps as objects has URLs, or data.get throws IndexOutOfBoundsException.
     */
    public MallStaggeredAdapter(Context context, int resource, String[] objects, ArrayList<HashMap<String, String>> listdata) {
        super(context, resource, objects);
        data = listdata;
        this.context = context;
    }

    private ArrayList<HashMap<String, String>> data;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // holder stays null for a recycled row, so the tag lookup below fills it; for a new row it
        // is already set.
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_item_stgv, null);
            holder = new ViewHolder();
            holder.imageView = (STGVImageView) convertView.findViewById(R.id.img_content);
            holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        }
        if (null == holder) {
            holder = (ViewHolder) convertView.getTag();
        }
        // map and imgUrl are fields overwritten on each bind, so they only reflect the last bound
        // row.
        map = data.get(position);
        imgUrl = getItem(position);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.tv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        // Height and width are stored as strings. A missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        holder.imageView.mHeight = Integer.parseInt(map.get(LIST_KEY_HEIGHT));
        holder.imageView.mWidth = Integer.parseInt(map.get(LIST_KEY_WIDTH));
        holder.tv_info.setText(map.get(LIST_KEY_TITLE));
        // A fresh ImageLoader is created on each bind instead of one being shared across rows.
        new ImageLoader(context).DisplayImage(getItem(position), holder.imageView);
        return convertView;
    }

    static class ViewHolder {
        STGVImageView imageView;
        TextView tv_info;
    }

}
