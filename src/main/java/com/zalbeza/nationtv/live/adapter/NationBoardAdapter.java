/*
 * Lists board posts by title. addContents appends a batch and clear empties the list, and neither
 * one notifies the list view. Each row reuses a NationBoardHolder kept in the view tag and rebinds
 * only the title.
 */
package com.zalbeza.nationtv.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.data.NationBoardItem;

import java.util.ArrayList;

public class NationBoardAdapter extends BaseAdapter {
    /**
     * Batches are appended in the order they are added, and the list shows posts in that order.
     */
    private ArrayList<NationBoardItem> mContents = new ArrayList<NationBoardItem>();

    public void addContents(ArrayList<NationBoardItem> contents) {
        mContents.addAll(contents);
    }

    public void clear(){
        mContents.clear();
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public Object getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the post id read as a number. A non-numeric or null id makes parseLong
        // throw NumberFormatException, so the row gets 0.
        long value = 0;
        try {
            value = Long.parseLong(mContents.get(position).getPostId());
        } catch(NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NationBoardHolder mHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nation_board_main, parent, false);
            mHolder = new NationBoardHolder(convertView);
        } else {
            mHolder = (NationBoardHolder) convertView.getTag();
        }
        mHolder.setData(mContents.get(position));
        return convertView;
    }

    public class NationBoardHolder {
        private TextView mTextPostTitle;

        public NationBoardHolder(View v) {
            mTextPostTitle = (TextView) v.findViewById(R.id.text_post_title);
            // Keeps this holder in the tag so getView can reuse it when the row is recycled.
            v.setTag(this);
        }

        public void setData(NationBoardItem item) {
            mTextPostTitle.setText(item.getPostTitle());
        }
    }
}
