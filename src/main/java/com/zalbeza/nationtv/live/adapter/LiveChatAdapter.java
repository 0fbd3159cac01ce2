/*
 * Shows chat messages in the order addMessage appends them, using one recycled row layout for
 * every message. LiveChatHolder keeps the row's views and stores itself in the view tag. On each
 * bind it loads the sender's image into both image views, trims the name and sets the alignment by
 * whether the message is the user's own.
 */
package com.zalbeza.nationtv.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.connection.ImageDownloader;
import com.zalbeza.nationtv.live.data.ChatItem;

import java.util.ArrayList;

public class LiveChatAdapter extends BaseAdapter {
    /**
     * The list only grows, as nothing here removes a message. The caller must notify the list
     * after adding one.
     */
    private ArrayList<ChatItem> mMessage = new ArrayList<ChatItem>();

    public void addMessage(ChatItem item) {
        mMessage.add(item);
    }

    @Override
    public int getCount() {
        return mMessage.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveChatHolder mHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_live_chat, parent, false);
            mHolder = new LiveChatHolder(convertView);
        } else {
            mHolder = (LiveChatHolder) convertView.getTag();
        }
        // The holder resets every field on each bind, including visibility and gravity, so a
        // recycled row keeps nothing from the message it showed before.
        mHolder.assignData(parent.getContext(), mMessage.get(position));
        return convertView;
    }

    class LiveChatHolder {
        private ImageView image;
        private ImageView imageOwner;
        private TextView name;
        private TextView message;
        private TextView timestamp;

        public LiveChatHolder(View parent) {
            image = (ImageView) parent.findViewById(R.id.image_live_chat);
            imageOwner = (ImageView) parent.findViewById(R.id.image_live_chat_owner);
            name = (TextView) parent.findViewById(R.id.text_live_chat_name);
            message = (TextView) parent.findViewById(R.id.text_live_chat_message);
            timestamp = (TextView) parent.findViewById(R.id.text_live_chat_time);
            parent.setTag(this);
        }

        @SuppressLint("RtlHardcoded")
        public void assignData(Context context, ChatItem item) {
            // Both image views load the same image, falling back to the default avatar drawable.
            // The owner branch below hides the first one.
            new ImageDownloader(context).download(item.getImage(), image, R.drawable.icon_avatar_default);
            new ImageDownloader(context).download(item.getImage(), imageOwner , R.drawable.icon_avatar_default);
            String chatName = item.getName();
            // Names longer than five characters are cut to five, so "abcdefg" shows as "abcde".
            name.setText(chatName.length() > 5 ? chatName.substring(0, 5) : chatName);
            message.setText(item.getMessage());
            timestamp.setText(item.getTimestamp());
            // Own messages are right-aligned without avatar and name
            if(item.isOwner()) {
                image.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                name.setGravity(Gravity.RIGHT);
                message.setGravity(Gravity.RIGHT);
                timestamp.setGravity(Gravity.RIGHT);
            } else {
                // Every property the owner branch changes is set back here, because rows are
                // recycled between both kinds of message.
                image.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                name.setGravity(Gravity.LEFT);
                message.setGravity(Gravity.LEFT);
                timestamp.setGravity(Gravity.LEFT);
            }
        }
    }
}
