/*
 * Supplies rows for a notification list showing each notification's title, release date and
 * picture, and highlights the ones not yet read. setValues hands in the list. getView reuses a
 * recycled row through the holder kept in its tag and starts the picture download into the row's
 * image. It then checks the notification's id against the read ids held by the AccountInformation
 * instance to pick the row background.
 */
package com.zalbeza.nationtv.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.connection.ImageDownloader;
import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.NotificationItem;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    private ArrayList<NotificationItem> mValues = new ArrayList<>();

    public void setValues(ArrayList<NotificationItem> pValues) {
        // Stores the given list by reference; it is not copied.
        mValues = pValues;
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public Object getItem(int pPosition) {
        return mValues.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        // Falls back to -1 when the notification id does not parse as a long.
        long itemId = -1;
        try {
            itemId = Long.parseLong(mValues.get(pPosition).getId());
        } catch (NumberFormatException ignored) {
        }
        return itemId;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        NotificationHolder holder;
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(pParent.getContext()).inflate(R.layout.row_notifications, pParent, false);

            holder = new NotificationHolder();
            holder.title = (TextView) pConvertView.findViewById(R.id.text_notification_title);
            holder.time = (TextView) pConvertView.findViewById(R.id.text_notification_time);
            holder.picture = (ImageView) pConvertView.findViewById(R.id.image_notification);

            pConvertView.setTag(holder);
        } else {
            holder = (NotificationHolder) pConvertView.getTag();
        }

        NotificationItem item = mValues.get(pPosition);

        holder.title.setText(item.getTitle());
        holder.time.setText(item.getReleaseDate());
        // A new ImageDownloader is made for each bind, using the row's context, and the row's
        // image view is handed to it.
        ImageDownloader downloader = new ImageDownloader(pConvertView.getContext());
        downloader.download(item.getPhoto(), holder.picture);

        AccountInformation ai = AccountInformation.getInstance();
        ArrayList<String> readId = ai.getReadNotifications();
        // Both branches set a color because the row may be recycled from another notification. An
        // id found in the read list gets a transparent background, and any other id gets the
        // unread color.
        if (readId.contains(item.getId())) {
            pConvertView.setBackgroundColor(pConvertView.getResources().getColor(android.R.color.transparent));
        } else {
            pConvertView.setBackgroundColor(pConvertView.getResources().getColor(R.color.unread));
        }


        return pConvertView;
    }

        private class NotificationHolder {
            public TextView time;
            public TextView title;
            ImageView picture;
        }
    }
