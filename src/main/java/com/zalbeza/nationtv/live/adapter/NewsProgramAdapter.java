/*
 * Supplies rows for a list of news programs, each showing the program name and, when it has unread
 * items, a count badge. A caller passes the list through setValues, and the list widget then calls
 * getCount, getItem, getItemId and getView for each row. getView inflates a row only when no
 * recycled view is offered, and keeps the row's text views in a holder stored as the view's tag.
 */
package com.zalbeza.nationtv.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.data.NewsProgramItem;

import java.util.ArrayList;
import java.util.Locale;

public class NewsProgramAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NewsProgramItem> mValues = new ArrayList<>();

    public NewsProgramAdapter(Context pContext) {
        mContext = pContext;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list change what
     * getCount and getView read.
     */
    public void setValues(ArrayList<NewsProgramItem> pValues) {
        mValues = pValues;
    }

    public void setSelectedAtPosition(int pPosition) {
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
        // Stays -1 when the id is not a number; an id of "abc" makes parseLong throw, and -1 is
        // returned.
        long itemId = -1;
        try {
            itemId = Long.parseLong(mValues.get(pPosition).getId());
        } catch (NumberFormatException ignored) {
        }
        return itemId;
    }


    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        NewsCategoryHolder holder;
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(mContext).inflate(R.layout.row_category_name, pParent, false);
            holder = new NewsCategoryHolder();
            holder.textCategoryName = (TextView) pConvertView.findViewById(R.id.text_category_name);
            holder.textBadge = (TextView) pConvertView.findViewById(R.id.text_badge_menu);

            pConvertView.setTag(holder);
        } else {
            holder = (NewsCategoryHolder) pConvertView.getTag();
        }

        NewsProgramItem item = mValues.get(pPosition);

        holder.textCategoryName.setText(item.getName());

        // The badge view may be absent from the row layout, so it is only touched when found. An
        // unread count of 3 shows "3", while 0 or less hides it with GONE so it takes no space.
        if (holder.textBadge != null) {
            if (item.getUnread() > 0) {
                holder.textBadge.setVisibility(View.VISIBLE);
                holder.textBadge.setText(String.format(Locale.getDefault(), "%d", item.getUnread()));
            } else {
                holder.textBadge.setVisibility(View.GONE);
            }
        }

        return pConvertView;
    }

    public class NewsCategoryHolder {

        public TextView textCategoryName;
        public TextView textBadge;

    }

}
