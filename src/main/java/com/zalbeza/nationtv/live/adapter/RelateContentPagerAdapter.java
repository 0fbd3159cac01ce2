/*
 * Shows one page per related content item, each with a thumbnail, an HTML-rendered title and a
 * click handler. instantiateItem inflates the page, starts the thumbnail download with a progress
 * view, binds the title and adds the page to the container. destroyItem removes the page, and
 * isViewFromObject matches pages because instantiateItem returns the view itself as the page key.
 * OnClickRelateContentListener, which OtherNewsPagerAdapter also uses, receives the clicked item.
 */
package com.zalbeza.nationtv.live.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.connection.ImageDownloader;
import com.zalbeza.nationtv.live.data.RelateContentItem;

import java.util.ArrayList;

public class RelateContentPagerAdapter extends PagerAdapter {


    private FragmentActivity activity;
    private ArrayList<RelateContentItem> contents = new ArrayList<>();
    private OnClickRelateContentListener listener;

    public RelateContentPagerAdapter(FragmentActivity pActivity, ArrayList<RelateContentItem> pContents, OnClickRelateContentListener pListener) {
        activity = pActivity;
        // Keeps the caller's list by reference, so getCount follows that list's current size.
        contents = pContents;
        listener = pListener;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public View instantiateItem(ViewGroup pContainer, int pPosition) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.fragment_relate_content, pContainer, false);


        ImageView imageContent = (ImageView) view.findViewById(R.id.image_content_thumbnail);
        View progress = view.findViewById(R.id.view_photo_loading);
        // Declared final so the click handler below can capture this page's item.
        final RelateContentItem item = contents.get(pPosition);
        new ImageDownloader(activity).download(item.getPhoto(), imageContent, progress);

        TextView textContentTitle = (TextView) view.findViewById(R.id.text_content_title);
        // The title is parsed as HTML, so tags and entities in it are rendered rather than shown
        // as text.
        textContentTitle.setText(Html.fromHtml(item.getTitle()));

        // The whole page is clickable; with no listener set, a click does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                if (listener != null) {
                    listener.onClickContent(item);
                }
            }
        });

        pContainer.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
        pContainer.removeView((View) pObject);
    }

    @Override
    public boolean isViewFromObject(View pView, Object pObject) {
        return pView == pObject;
    }


    public interface OnClickRelateContentListener {
        void onClickContent(RelateContentItem pItem);
    }
}
