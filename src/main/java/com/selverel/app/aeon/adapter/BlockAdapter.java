/*
 * Backs a list of NeighbourData rows, each shown as one TextView inflated from choose_item and
 * labelled with the row's name. One name at a time counts as selected: setSelectedPosition records
 * the chosen row's name and redraws, and getView gives the selected background to every row with
 * that name and the normal background to all others. A click on a row is passed, with its
 * position, to the OnItemClickListener set through setmOnItemClickListener, so that listener has
 * to be set before the rows can be clicked.
 */
package com.selverel.app.aeon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.net.json.NeighbourData;

import java.util.List;

public class BlockAdapter extends BaseAdapter {

    /**
     * Drawable resource ids for the two row backgrounds, fixed by the constructor.
     */
    private Context mContext;
    private List<NeighbourData> mNeighbourData;
    private OnItemClickListener mOnItemClickListener;

    private int selectedDrawbleId = -1;
    private int normalDrawbleId = -1;
    private String selectedText ="";
    public BlockAdapter(Context context, List<NeighbourData> neighbourData, int sId,
            int nId) {
        mContext = context;
        mNeighbourData = neighbourData;
        selectedDrawbleId = sId;
        normalDrawbleId = nId;
    }
    
    public OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public void setSelectedPosition(int pos) {
        // A position at or past the list size leaves the selection unchanged and triggers no
        // redraw.
        if(mNeighbourData!=null && pos<mNeighbourData.size()){
            selectedText = mNeighbourData.get(pos).getName();
            notifyDataSetChanged();
        }
        
    }
    private float textSize;
    public void setTextSize(float tSize){
        textSize = tSize;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NeighbourData item = getItem(position);
        TextView view;
        if (convertView == null) {
            view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.choose_item, parent, false);
        } else {
            view = (TextView) convertView;
        }
        // The tag is reset on every bind because a recycled view may have shown a different
        // position before.
        view.setTag(position);
        view.setText(item.getName());
        view.setPadding(20, 0, 0, 0);
        // A new listener is attached on each bind, so the position it captures always matches the
        // row now shown.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        // Selection is compared by name, not by index, so several rows with the same name are
        // highlighted together.
        if(selectedText!=null && selectedText.equals(item.getName()))
            view.setBackgroundResource(selectedDrawbleId);
        else
            view.setBackgroundResource(normalDrawbleId);
        return view;
    }

    @Override
    public int getCount() {
        return mNeighbourData.size();
    }

    @Override
    public NeighbourData getItem(int position) {
        return mNeighbourData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    };

}
