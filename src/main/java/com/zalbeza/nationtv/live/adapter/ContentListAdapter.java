/*
 * Feeds a list whose position 0 is a detail header for the selected content and whose later
 * positions are related-content rows. List positions are therefore offset by one against the
 * contents list. Two view types keep the header layout and the row layout apart when views are
 * recycled. The header is bound through ContentInformationHolder after the selected item's rating
 * has been copied from a matching related item; the rows are bound through ContentRowHolder. The
 * menu listener is handed to the header holder and also answers clicks on the header's buttons.
 */
package com.zalbeza.nationtv.live.adapter;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.ContentRowHolder;
import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.core.CoreActivity;
import com.zalbeza.nationtv.live.data.ContentDetailItem;
import com.zalbeza.nationtv.live.data.ContentItem;
import com.zalbeza.nationtv.live.data.RelateContentItem;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

public class ContentListAdapter extends BaseAdapter {
    /**
     * Copied into the header holder only when the header view is inflated. The mButtonTwitter
     * listener reads this field at click time, so it sees later changes.
     */
    private OnMenuClickListener mListener;
    private CoreActivity activity;
    private ArrayList<RelateContentItem> contents = new ArrayList<RelateContentItem>();

    /**
     * The selected content shown in the header. While it is null, the header view is inflated but
     * its holder is never bound.
     */
    private ContentDetailItem entry;

    public ContentListAdapter(CoreActivity parent) {
        activity = parent;
    }

    /**
     * Expects an integer string such as "4". entry must already have been set through
     * setContentSelectedDetail.
     */
    public void updateRating(String rating){
        entry.setRating(Integer.parseInt(rating));
    }

    public void setContents(ArrayList<RelateContentItem> values) {
        // Keeps the caller's list itself, so later addContents calls append to that same list.
        contents = values;
    }

    public void addContents(ArrayList<RelateContentItem> values) {
        contents.addAll(values);
    }

    public void setContentSelectedDetail(ContentDetailItem detail){
        entry = detail;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }

    // The first row is the content information header
    @Override
    public int getCount() {
        return contents.size()+1;
    }

    @Override
    public RelateContentItem getItem(int position) {
        // Position p maps to contents index p - 1. Position 0 is the header and has no item here,
        // so callers must not pass it.
        return contents.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        // The header keeps -1. Row p uses the numeric video id of contents index p - 1, and a
        // non-numeric id also gives -1.
        long value = -1;
        try {
            if(position > 0) {
                value = Long.parseLong(contents.get(position-1).getVideoId());
            }
        } catch(NumberFormatException e){
            value = -1;
        }
        return value;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 the related rows. This matches the count of 2 above, so
        // each layout is only recycled into its own kind.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position == 0) {
            ContentInformationHolder mHolder;
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_content_information, parent, false);

                mHolder = new ContentInformationHolder();
                mHolder.mImageThumb = (ImageView) convertView.findViewById(R.id.image_content_thumbnail);
                mHolder.mTextTitle = (TextView) convertView.findViewById(R.id.text_content_title);
                mHolder.mTextDate = (TextView) convertView.findViewById(R.id.text_content_date);
                mHolder.mTextViews = (TextView) convertView.findViewById(R.id.text_content_views);
                mHolder.mTextDescription = (TextView) convertView.findViewById(R.id.text_content_description);
                mHolder.mViewPager = (ViewPager) convertView.findViewById(R.id.pager_relate_content);

                mHolder.mButtonFacebook = (ImageView) convertView.findViewById(R.id.button_facebook);
                mHolder.mButtonTwitter = (ImageView) convertView.findViewById(R.id.button_twitter);

                mHolder.mImageRating[0] = (ImageView) convertView.findViewById(R.id.image_rating_1);
                mHolder.mImageRating[1] = (ImageView) convertView.findViewById(R.id.image_rating_2);
                mHolder.mImageRating[2] = (ImageView) convertView.findViewById(R.id.image_rating_3);
                mHolder.mImageRating[3] = (ImageView) convertView.findViewById(R.id.image_rating_4);
                mHolder.mImageRating[4] = (ImageView) convertView.findViewById(R.id.image_rating_5);

                mHolder.mImageRight = (ImageView) convertView.findViewById(R.id.button_relate_right);

                // The ad is requested only when the header view is inflated, not on each rebind.
                PublisherAdView mAdView = (PublisherAdView) convertView.findViewById(R.id.adView);
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                mHolder.mListener = mListener;

                convertView.setTag(mHolder);
            } else {
                mHolder = (ContentInformationHolder) convertView.getTag();
            }
            if(entry != null) {
                // Take the rating of the selected content from the matching list item
                for(RelateContentItem rate : contents) {
                    String contentId = entry.getId();
                    String rateId = rate.getId();
                    // Ids are compared ignoring case and the first match wins. A rate of "3.7" is
                    // truncated by the int cast to 3, and a non-numeric rate sets 0.
                    if(contentId.equalsIgnoreCase(rateId)){
                        try{
                            entry.setRating((int) Double.parseDouble(rate.getRate()));
                        } catch(NumberFormatException e) {
                            entry.setRating(0);
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                // The holder advances its related pager on every bind after its first fetch, so
                // each header getView call moves that pager one page on.
                mHolder.setContent(activity, entry);
            }
            // These listeners are attached again on every header bind, each replacing the one
            // before.
            mHolder.mButtonFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            mHolder.mButtonTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        mListener.onClickTwitter();
                    }
                }
            });
        } else {
            ContentRowHolder mHolder;
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_content_list, parent, false);

                mHolder = new ContentRowHolder();
                mHolder.mImageThumb = (ImageView) convertView.findViewById(R.id.image_content_thumbnail);
                mHolder.mTextTitle = (TextView) convertView.findViewById(R.id.text_content_title);
                mHolder.mTextDate = (TextView) convertView.findViewById(R.id.text_content_date);
                mHolder.mTextViews = (TextView) convertView.findViewById(R.id.text_content_views);
                mHolder.mViewLoading = convertView.findViewById(R.id.view_photo_loading);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ContentRowHolder) convertView.getTag();
            }
            // Rows are offset by the header, so list position 2 shows contents index 1. This local
            // variable hides the entry field within this branch.
            ContentItem entry = contents.get(position-1);
            mHolder.setContent(parent.getContext(), entry);
        }
        return convertView;
    }

    final static private int[] ITEM_DRAWABLES = { R.drawable.icon_mb, R.drawable.icon_rt };
    final private static String[] ITEM_MENUS = {"Board", "Rating"};

    /**
     * Extends the related-content click listener, so a single object can serve both the header's
     * buttons and the pager inside the header.
     */
    public interface OnMenuClickListener extends RelateContentPagerAdapter.OnClickRelateContentListener {
        public void onClickBoard();
        public void onClickRating();
        public void onClickTwitter();
    }
}
