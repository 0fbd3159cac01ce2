/*
 * Shows one day's programme guide in a list. newInstance stores the day in the arguments, and
 * onCreateView starts a request through the shared AccountInformation instance. When the listener
 * reports the guide is ready, updateEPG runs on the UI thread and fills the list with that day's
 * programs. setFocusTime then scrolls to the row the adapter picks, but it has an effect only
 * after that data has arrived.
 */
package com.zalbeza.nationtv.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.adapter.EPGAdapter;
import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.EPGItem;

public class EPGFragment extends Fragment {
    private ListView mListEPG;
    private EPGAdapter mAdapterEPG;
    /**
     * Set on the first connection error and never cleared, so each fragment instance sends the
     * request at most twice.
     */
    private boolean mRetried;


    /**
     * The day index is kept in the arguments bundle, so updateEPG reads it back from there rather
     * than from a field.
     */
    public static EPGFragment newInstance(int dayOfWeek) {
        EPGFragment f = new EPGFragment();
        Bundle b = new Bundle();
        b.putInt("dayOfWeek", dayOfWeek);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_epg,container, false);
        mListEPG = (ListView) rootView.findViewById(R.id.list_epg);
        getEPGProgram();
        return rootView;
    }

    private void getEPGProgram() {
        AccountInformation.getInstance().getEPG(new AccountInformation.OnInformationListener() {
            @Override
            public void onEPGReady() {
                // A null activity means the fragment is no longer attached, so the result is
                // dropped and no view is touched.
                if (getActivity() != null) {
                    // The listener's thread is not chosen here, so the list update is posted to
                    // the UI thread before the ListView is changed.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateEPG();
                        }
                    });
                }
            }

            @Override
            public void onConnectionError(int status, String detail) {
                // The first connection error sends the request once more; later ones are left. The
                // status and detail are ignored.
                if (!mRetried) {
                    mRetried = true;
                    getEPGProgram();
                }
            }
        });
    }

    private void updateEPG() {
        final int dow = getArguments().getInt("dayOfWeek");
        EPGItem epgItem = AccountInformation.getInstance().getEpgItem();
        // A new adapter is built each time the guide arrives, replacing any earlier one on the
        // list.
        mAdapterEPG = new EPGAdapter();
        mAdapterEPG.setPrograms(epgItem.getPrograms(dow));
        mListEPG.setAdapter(mAdapterEPG);
    }

    public void setFocusTime() {
        // Both fields stay null until the view exists and the first guide has loaded, so an
        // earlier call does nothing.
        if(mListEPG != null && mAdapterEPG != null) {
            mListEPG.setSelection(mAdapterEPG.getItemInTime());
        }
    }
}
