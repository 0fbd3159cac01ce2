/*
 * Shows a list of tweet strings, one text row each, and setTweets swaps the whole list at once.
 * Rows are inflated with the context given to the constructor and reuse a TweetHolder kept in the
 * view tag.
 */
package com.zalbeza.nationtv.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;

import java.util.ArrayList;

public class Nation22TweetsAdapter extends BaseAdapter {
    private ArrayList<String> mTweets = new ArrayList<String>();

    private Context mContext;

    public Nation22TweetsAdapter(Context context) {
        mContext = context;
    }

    public void setTweets(ArrayList<String> tweets) {
        // Keeps the caller's list itself, not a copy. Changes to it appear once the list view is
        // notified.
        mTweets = tweets;
    }

    @Override
    public int getCount() {
        return mTweets.size();
    }

    @Override
    public String getItem(int position) {
        return mTweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TweetHolder mHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_tweets, parent, false);
            mHolder = new TweetHolder(convertView);
        } else{
            mHolder = (TweetHolder) convertView.getTag();
        }
        mHolder.setItem(getItem(position));
        return convertView;
    }

    class TweetHolder {
        Context context;
        TextView text;
        ImageView image;

        public TweetHolder(View v) {
            context = v.getContext();
            // Storing the holder in the tag lets getView fetch it back when the row is recycled.
            v.setTag(this);

            text = (TextView) v.findViewById(R.id.text_tweet);
        }

        public void setItem(String message) {
            text.setText(message);
        }
    }
}
