package com.zalbeza.nationtv.live.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalbeza.nationtv.live.connection.ImageDownloader;

import java.util.ArrayList;

/**
 * Pager of a content's photos (ContentDetailItem.getPhotos), one page per photo URL. Each page is
 * an ImageView filled by ImageDownloader.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private ArrayList<String> photos = new ArrayList<>();

    public PhotoPagerAdapter(ArrayList<String> pPhotos) {
        // Copies the list, so later changes to the caller's list do not change the page count. A
        // null list gives no pages.
        if (pPhotos != null) {
            photos = new ArrayList<>(pPhotos);
        }
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public View instantiateItem(ViewGroup pContainer, int pPosition) {
        ImageView imageView = new ImageView(pContainer.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        new ImageDownloader(pContainer.getContext()).download(photos.get(pPosition), imageView);

        pContainer.addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
        pContainer.removeView((View) pObject);
    }

    @Override
    public boolean isViewFromObject(View pView, Object pObject) {
        // instantiateItem returns the page view itself as the key, so an identity check matches
        // it.
        return pView == pObject;
    }
}
