/*
 * Binds the detail of one piece of content into header views and drives a pager of related content
 * beneath it. The public view fields must be assigned by whoever creates the holder before
 * setContent is called, and mListener is passed on to the pager adapter. When no related items are
 * held yet, setContent fetches them by keyword; the callback then replaces mRelateContents and
 * sets a new pager adapter on the UI thread. Once items are held, each further setContent moves
 * the pager one page on, wrapping to the start. The left and right arrows step through the pages
 * the same way, with wraparound at both ends.
 */
package com.zalbeza.nationtv.live.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.connection.ImageDownloader;
import com.zalbeza.nationtv.live.core.CoreActivity;
import com.zalbeza.nationtv.live.data.API;
import com.zalbeza.nationtv.live.data.ContentDetailItem;
import com.zalbeza.nationtv.live.data.RelateContentItem;

import java.util.ArrayList;

public class ContentInformationHolder {
    public RelateContentPagerAdapter.OnClickRelateContentListener mListener;
    public FragmentActivity mActivity;

    public TextView mTextTitle;
    public TextView mTextViews;
    public TextView mTextDate;
    public TextView mTextDescription;

    public ImageView mImageThumb;
    public ImageView mButtonFacebook;
    public ImageView mButtonTwitter;

    public ViewPager mViewPager;
    public ImageView mImageLeft;
    public ImageView mImageRight;

    private RelateContentPagerAdapter mPagerAdapter;

    /**
     * Stays empty until the fetch answers. Whether it is empty decides, in setContent, between
     * fetching and advancing the pager.
     */
    private ArrayList<RelateContentItem> mRelateContents = new ArrayList<RelateContentItem>();

    /**
     * Five star images. Index i is selected when i is below the rating, so a rating of 3 lights
     * indexes 0, 1 and 2.
     */
    public ImageView[] mImageRating = new ImageView[5];
    public void setContent(FragmentActivity activity, ContentDetailItem entry) {
        mActivity = activity;
        mTextTitle.setText(entry.getTitle());
        mTextDate.setText(entry.getPublishDate());
        mTextViews.setText(entry.getViews() + " Views");
        mTextDescription.setText(entry.getDetail());

        // Fall back to the first photo when there is no video thumbnail
        String url = entry.getVideoThumb();
        if(url == null && entry.getPhotos().size() > 0){
            url = entry.getPhotos().get(0);
        }
        new ImageDownloader(mActivity).download(url, mImageThumb);

        // With 4 related items and page 3 showing, posit 3 is not below size - 1 = 3, so the pager
        // returns to page 0. Otherwise it moves to the next page.
        if(mRelateContents.isEmpty()) {
            getRelateContents((CoreActivity) activity, entry.getKeywords());
        } else {
            int size = mRelateContents.size();
            int posit = mViewPager.getCurrentItem();
            if(posit < size-1) {
                mViewPager.setCurrentItem(posit+1);
            } else {
                mViewPager.setCurrentItem(0);
            }
        }

        mImageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = mRelateContents.size();
                int posit = mViewPager.getCurrentItem();
                posit--;
                // Going back from page 0 gives -1, which wraps to the last page, size - 1.
                if(posit < 0) {
                    posit = size - 1;
                }
                mViewPager.setCurrentItem(posit);
            }
        });
        mImageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = mRelateContents.size();
                int posit = mViewPager.getCurrentItem();
                posit++;
                // Going forward past the last page wraps to page 0.
                if(posit >= size) {
                    posit = 0;
                }
                mViewPager.setCurrentItem(posit);
            }
        });

        for(int idx = 0;idx < mImageRating.length;idx ++) {
            mImageRating[idx].setSelected(idx < entry.getRating());
        }
    }

    public void getRelateContents(CoreActivity activity, String keyword) {
        new API().getRelateContentAPI(activity, keyword, API.RELATE_LIMIT, new API.OnContentListListener() {
            @Override
            public void onReceivedContentList(ArrayList<RelateContentItem> values) {
                // The list is swapped at once. The pager adapter is built and attached through
                // runOnUiThread, because view changes must happen on the UI thread.
                mRelateContents = values;
                // mActivity is only set by setContent. If a reply arrives while it is still null,
                // the list is stored but no adapter is attached.
                if(mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPagerAdapter = new RelateContentPagerAdapter(mActivity, mRelateContents, mListener);
                            mViewPager.setAdapter(mPagerAdapter);
                        }
                    });
                }
            }
        });
    }
}
