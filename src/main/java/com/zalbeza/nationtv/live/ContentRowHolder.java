/*
 * Holds the views of one content row so an adapter can bind a ContentItem without looking the
 * views up again; setContent fills in the title and publish date and starts a thumbnail download
 * into the image view, passing the loading view along.
 */
package com.zalbeza.nationtv.live;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.connection.ImageDownloader;
import com.zalbeza.nationtv.live.data.ContentItem;

public class ContentRowHolder {
	public TextView mTextTitle;
	public TextView mTextDate;
	public TextView mTextViews;
	public ImageView mImageThumb;
	public View mViewLoading;
	
	public void setContent(final Context context, ContentItem entry) {
		mTextTitle.setText(entry.getTitle());
		mTextDate.setText(entry.getPublishDate());
		new ImageDownloader(context).download(entry.getPhoto(), mImageThumb, mViewLoading);
	}

}
