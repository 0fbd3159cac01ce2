/*
 * Shows a closable list of tweet texts. onCreate builds the list on a Nation22TweetsAdapter and
 * calls getTweets. getTweets shows the progress overlay and requests the feed from
 * API.getTwitterFeed. The response must be a JSON array, and the "text" of each element is handed
 * to the adapter on the UI thread. On a connection error the overlay is hidden and a try-again
 * alert is shown instead.
 */
package com.zalbeza.nationtv.live;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalbeza.nationtv.live.adapter.Nation22TweetsAdapter;
import com.zalbeza.nationtv.live.connection.HttpConnection;
import com.zalbeza.nationtv.live.core.CoreActivity;
import com.zalbeza.nationtv.live.data.API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NationTwitterFeedActivity extends CoreActivity {
    private Nation22TweetsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_feed);

        mViewProgress = findViewById(R.id.view_progress_feed);
        // Hidden until getTweets starts the request; while shown it swallows touches, so the list
        // underneath cannot be used.
        mViewProgress.setVisibility(View.GONE);
        mViewProgress.setOnTouchListener(onBlockTouch);

        findViewById(R.id.button_nav_close_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdapter = new Nation22TweetsAdapter(this);
        ListView listTweets = (ListView) findViewById(R.id.list_tweets);
        listTweets.setAdapter(mAdapter);

        getTweets();
    }

    private void getTweets() {
        setProgressView(mViewProgress, View.VISIBLE);

        HttpConnection connection = new HttpConnection();
        connection.setOnConnectionListener(new HttpConnection.OnConnectionListener() {
            @Override
            public void onReceiveResponse(HttpConnection connection) {
                final ArrayList<String> tweets = new ArrayList<String>();
                try {
                    // If the whole response is not a JSON array, tweets stays empty and the
                    // adapter is given an empty list.
                    JSONArray array = new JSONArray(connection.getResponse());
                    for (int i = 0; i < array.length(); i++) {
                        // An element that is not an object or has no "text" is skipped on its own,
                        // so [{"text":"a"},{"id":1},{"text":"b"}] gives ["a", "b"].
                        try {
                            tweets.add(array.getJSONObject(i).getString("text"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is changed and notified only on the UI thread, with the list built
                // above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setTweets(tweets);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                setProgressView(mViewProgress, View.GONE);
            }

            @Override
            public void onConnectionError(int errCode, String errMessage) {
                setProgressView(mViewProgress, View.GONE);
                showAlertDialog(R.string.sorry_th, R.string.please_try_again_th);
            }
        });
        connection.get(new API().getTwitterFeed());
    }
}
