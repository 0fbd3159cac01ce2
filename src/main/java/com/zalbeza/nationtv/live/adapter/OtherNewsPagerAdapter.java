/*
 * Pages through related news items in groups, one group per page, where the group size is the
 * number of child slots in the view_other_news layout. getCount inflates that layout only to count
 * its children and derives the page count from it. instantiateItem inflates a fresh layout for the
 * page, fills each slot from the matching item through setContent, and adds the page to the pager
 * container. Clicks on a slot's image go to the listener type that RelateContentPagerAdapter
 * declares.
 */
package com.zalbeza.nationtv.live.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.connection.ImageDownloader;
import com.zalbeza.nationtv.live.data.RelateContentItem;

import java.util.ArrayList;

public class OtherNewsPagerAdapter extends PagerAdapter {


    private FragmentActivity activity;
    private ArrayList<RelateContentItem> contents = new ArrayList<>();
    private RelateContentPagerAdapter.OnClickRelateContentListener listener;

    public OtherNewsPagerAdapter(FragmentActivity pActivity, ArrayList<RelateContentItem> pContents, RelateContentPagerAdapter.OnClickRelateContentListener pListener) {
        activity = pActivity;
        // Copies the given list, so later changes to the caller's list do not alter the pages.
        contents = new ArrayList<>(pContents);
        listener = pListener;
    }

    @SuppressLint("InflateParams")
    @Override
    public int getCount() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.view_other_news, null, false);


        int childCount = view.getChildCount();
        int size = contents.size();
        // Rounds the page count up: with 7 items and 3 slots, 7 / 3 is 2 with remainder 1, so
        // there are 3 pages.
        int remainder = size % childCount;
        return (size / childCount) + (remainder != 0 ? 1 : 0);
    }

    @Override
    public View instantiateItem(ViewGroup pContainer, int pPosition) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.view_other_news, pContainer, false);


        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i ++) {
            // Slot i of page p shows item p * slots + i; with 3 slots, page 2 covers items 6, 7
            // and 8, and slots past the last item are emptied.
            int index = ((pPosition * childCount) + i);
            View news = view.getChildAt(i);
            if (index < contents.size()) {
                RelateContentItem item = contents.get(index);
                setContent(item, news);
            } else {
                setContent(null, news);
            }
        }

        pContainer.addView(view);

        return view;
    }

    public void setContent(final RelateContentItem item, View pParent) {
        ImageView imageContent = (ImageView) pParent.findViewById(R.id.image_news);
        TextView textContentTitle = (TextView) pParent.findViewById(R.id.text_news_title);
        View progress = pParent.findViewById(R.id.view_photo_loading);
        if (item != null) {
            new ImageDownloader(activity).download(item.getPhoto(), imageContent, progress);

            textContentTitle.setText(Html.fromHtml(item.getTitle()));

            imageContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    if (listener != null) {
                        listener.onClickContent(item);
                    }
                }
            });
        } else {
            // An empty slot drops any click handler and becomes INVISIBLE, which hides it but
            // keeps its space so the filled slots stay in place.
            imageContent.setOnClickListener(null);
            pParent.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
        pContainer.removeView((View) pObject);

    }

    @Override
    public boolean isViewFromObject(View pView, Object pObject) {
        return pView == pObject;
    }
}
