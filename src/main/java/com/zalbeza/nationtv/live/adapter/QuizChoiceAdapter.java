/*
 * Lists the text choices of a quiz question and marks at most one of them as selected with an
 * image. setItems loads the choices and setPositionSelected records which row is chosen. When
 * binding, getView compares each row's position with that record, and getAnswer returns the chosen
 * position as text.
 */
package com.zalbeza.nationtv.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;

import java.util.ArrayList;

public class QuizChoiceAdapter extends BaseAdapter {

    ArrayList<String> mItems = new ArrayList<>();

    public void setItems(String[] pItems) {
        // Clears first so that loading a new question replaces the old choices instead of adding
        // to them.
        mItems.clear();
        for (int i = 0; i < pItems.length; i++) {
            mItems.add(pItems[i]);
        }
    }

    /**
     * Position of the chosen row, or -1 when none is chosen.
     */
    int selected = -1;

    public void setPositionSelected(int pPosition) {
        selected = pPosition;
    }


    public String getAnswer() {
        // Returns the index as a string, for example "2" for the third choice, or "-1" when
        // nothing was selected.
        return selected+"";
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int pPosition) {
        return mItems.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        return 0;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        ChoiceHolder holder;
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(pParent.getContext()).inflate(R.layout.row_quiz_choice, pParent, false);
            // The holder constructor stores itself as the view's tag, which the else branch reads
            // back.
            holder = new ChoiceHolder(pConvertView);
        } else {
            holder = (ChoiceHolder) pConvertView.getTag();
        }

        holder.setContent(getItem(pPosition), pPosition == selected);

        return pConvertView;
    }


    class ChoiceHolder {
        TextView mTextChoice;
        ImageView mImageSelect;

        public ChoiceHolder(View pParent) {
            mTextChoice = (TextView) pParent.findViewById(R.id.text_quiz_choice);
            mImageSelect = (ImageView) pParent.findViewById(R.id.image_choice_select);
            pParent.setTag(this);
        }

        public void setContent(String pChoice, boolean pIsSelected) {
            mTextChoice.setText(pChoice);

            if (pIsSelected) {
                mImageSelect.setVisibility(View.VISIBLE);
            } else {
                mImageSelect.setVisibility(View.GONE);
            }
        }
    }
}
