/*
 * Supplies rows for a related news list, each showing a thumbnail, an HTML-rendered title and,
 * when the layout has a date view, a publish date. setContents hands in the list. getView reuses a
 * recycled row through the holder kept in its tag and lets the holder bind the item, which
 * includes starting the thumbnail download.
 */
package com.zalbeza.nationtv.live.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.connection.ImageDownloader;
import com.zalbeza.nationtv.live.data.RelateContentItem;

import java.util.ArrayList;

public class RelatedNewsAdapter extends BaseAdapter {

    private ArrayList<RelateContentItem> mContents = new ArrayList<>();

    public void setContents(ArrayList<RelateContentItem> pContents) {
        // Stores the given list by reference without copying it.
        mContents = pContents;
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public RelateContentItem getItem(int pPosition) {
        return mContents.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        // Uses the item's video id, parsed as a long, as the row id; a video id that is not a
        // number makes parseLong throw NumberFormatException out of this call.
        return Long.parseLong(mContents.get(pPosition).getVideoId());
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        RelatedNewsHolder holder;
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(pParent.getContext()).inflate(R.layout.row_related_news, pParent, false);
            holder = new RelatedNewsHolder(pConvertView);
            pConvertView.setTag(holder);
        } else {
            holder = (RelatedNewsHolder) pConvertView.getTag();
        }

        holder.createContent(pParent.getContext(), mContents.get(pPosition));

        return pConvertView;
    }

    private class RelatedNewsHolder {
        ImageView imageNews;
        View progress;

        TextView textTitle;
        TextView textDate;

        /**
         * Looks up the row's views once, so later binds of a recycled row skip findViewById.
         */
        RelatedNewsHolder(View pParent) {
            imageNews = (ImageView) pParent.findViewById(R.id.image_related_news);
            progress = pParent.findViewById(R.id.view_photo_loading);
            textTitle = (TextView) pParent.findViewById(R.id.text_related_news_title);
            textDate = (TextView) pParent.findViewById(R.id.text_related_news_date);
        }

        void createContent(Context pContext, RelateContentItem pRelatedNews) {
            new ImageDownloader(pContext).download(pRelatedNews.getPhoto(), imageNews, progress);
            textTitle.setText(Html.fromHtml(pRelatedNews.getTitle()));

            // The date view may be missing from the row layout, in which case only the picture and
            // title are set.
            if (textDate != null) {
                textDate.setText(pRelatedNews.getPublishDate());
            }
        }
    }
}
