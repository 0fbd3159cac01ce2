/*
 * Lists programme entries and lets the user toggle a reminder for each one. Reminder state lives
 * in the default shared preferences, keyed by the programme's notification id as a string. getView
 * reads that key on every bind to set the alert icon's selected state, and the click handler
 * writes it when it starts or cancels an alarm through AlarmService. The programme travels in the
 * icon's tag, so the single listener set at inflation acts on whichever programme the recycled row
 * currently shows.
 */
package com.zalbeza.nationtv.live.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.data.EPGItem;
import com.zalbeza.nationtv.live.utility.AlarmService;

import java.util.ArrayList;

public class EPGAdapter extends BaseAdapter {
    /**
     * setPrograms replaces this reference with the caller's list rather than copying it.
     */
    ArrayList<EPGItem.Program> mPrograms = new ArrayList<EPGItem.Program>();

    /**
     * Scans from the start and returns the index of the first programme whose isInTime is true. It
     * returns 0 both when none matches and when the list is empty.
     */
    public int getItemInTime() {
        for(int index = 0;index < mPrograms.size();index ++) {
            if(mPrograms.get(index).isInTime()) {
                return index;
            }
        }
        return 0;
    }

    public void setPrograms(ArrayList<EPGItem.Program> programs) {
        mPrograms = programs;
    }

    @Override
    public int getCount() {
        return mPrograms.size();
    }

    @Override
    public Object getItem(int position) {
        return mPrograms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EPGProgramHolder mHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.epg_item, parent, false);
            // Declared final so the click listener can use it. It is the context of the inflated
            // view.
            final Context context = convertView.getContext();

            mHolder = new EPGProgramHolder();
            mHolder.textName = (TextView) convertView.findViewById(R.id.text_epg_name);
            mHolder.textTime = (TextView) convertView.findViewById(R.id.text_epg_time);

            mHolder.imageSetAlert = (ImageView) convertView.findViewById(R.id.image_set_alert);
            mHolder.imageSetAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the programme most recently bound to this row, which getView stores in
                    // the tag below.
                    EPGItem.Program program = (EPGItem.Program) v.getTag();
                    int notificationId = program.getNotificationId();

                    // Toggle the alarm and remember its state by notification id
                    SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = pre.edit();
                    // A selected icon means an alarm is set, so the alarm is cancelled and the key
                    // removed. Otherwise the alarm is scheduled and true is stored under the key.
                    if(v.isSelected()) {
                        new AlarmService(context).cancelAlarm(notificationId);
                        editor.remove(notificationId+"");
                    } else {
                        new AlarmService(context).startAlarm(program.getNotificationTimeMillis(), R.mipmap.ic_launcher,
                                program.getName(), program.getProgramTime(), notificationId);
                        editor.putBoolean(notificationId+"", true);
                    }

                    // The icon flips before the commit, so the view and the stored preference
                    // agree once the click is handled.
                    v.setSelected(!v.isSelected());

                    // commit writes the change synchronously, so a rebind straight afterwards
                    // reads the new value.
                    editor.commit();
                }
            });

            convertView.setTag(mHolder);
        } else {
            mHolder = (EPGProgramHolder) convertView.getTag();
        }
        EPGItem.Program program = mPrograms.get(position);
        mHolder.textName.setText(program.getName());
        mHolder.textTime.setText(program.getProgramTime());
        // The tag is refreshed on each bind, so a recycled row's listener acts on its current
        // programme.
        mHolder.imageSetAlert.setTag(program);

        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(convertView.getContext());
        // A missing key defaults to false, so a programme with no stored reminder shows
        // unselected. Both branches set the state because the row may have been recycled from a
        // selected one.
        boolean remember = pre.getBoolean(program.getNotificationId()+"", false);
        if(remember) {
            mHolder.imageSetAlert.setSelected(true);
        } else {
            mHolder.imageSetAlert.setSelected(false);
        }

        return convertView;
    }

    private class EPGProgramHolder {
        public TextView textName;
        public TextView textTime;
        public ImageView imageSetAlert;
    }
}
