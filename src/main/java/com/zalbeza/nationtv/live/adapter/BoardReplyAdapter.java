/*
 * Supplies reply rows to a list view from an in-memory list that callers fill with addContent and
 * empty with clearContent. Each row view is inflated once and then recycled: BoardReplyHolder
 * finds the row's two text views, stores itself as the view's tag, and on each bind sets the
 * message and a shortened post date.
 */
package com.zalbeza.nationtv.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.data.BoardReplyItem;

import java.util.ArrayList;

public class BoardReplyAdapter extends BaseAdapter {
    /**
     * Insertion order is display order. Neither clearContent nor addContent calls
     * notifyDataSetChanged, so the caller does that after changing the list.
     */
    private ArrayList<BoardReplyItem> contents = new ArrayList<BoardReplyItem>();

    public void clearContent(){
        contents.clear();
    }

    public void addContent(BoardReplyItem entry) {
        contents.add(entry);
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public BoardReplyItem getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the message id read as a number. A non-numeric id such as "abc", or a null
        // one, makes parseLong throw NumberFormatException, so the row gets -1.
        long value = -1;
        try {
            value = Long.parseLong(contents.get(position).getMessageId());
        } catch(NumberFormatException e){
            value = -1;
        }
        return value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoardReplyHolder mHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reply_board, parent, false);
            mHolder = new BoardReplyHolder(convertView);
        } else {
            // A recycled view already carries its holder in the tag, because the BoardReplyHolder
            // constructor set it when the view was inflated.
            mHolder = (BoardReplyHolder) convertView.getTag();
        }
        mHolder.setContent(getItem(position));
        return convertView;
    }

    class BoardReplyHolder {
        TextView textReplyMessage;
        TextView textReplyDate;

        public BoardReplyHolder(View v) {
            textReplyMessage = (TextView) v.findViewById(R.id.text_reply_message);
            textReplyDate = (TextView) v.findViewById(R.id.text_reply_date);
            v.setTag(this);
        }

        public void setContent(BoardReplyItem entry) {
            textReplyMessage.setText(entry.getPostMessage());

            String date = entry.getPostDate();
            // Only the first 16 characters are shown, so "2024-05-13 21:40:00" becomes
            // "2024-05-13 21:40". A shorter value throws here and is shown whole.
            try{
                 date = date.substring(0, 16);
            } catch(Exception e){
                e.printStackTrace();
            }
            textReplyDate.setText(date);
        }
    }
}
