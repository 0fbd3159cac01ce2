package com.zalbeza.nationtv.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.EPGItem;
import com.zalbeza.nationtv.live.fragment.EPGFragment;

import java.util.HashMap;

public class EPGPagerAdapter extends FragmentPagerAdapter {
    private final int DAYS_OF_WEEK = 7;

    public EPGPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The fragment shown on each page. Kept per adapter: a fragment belongs to one activity, and a
     * second MainActivity (a reminder's notification opens the app over a running one) must not
     * take the first one's pages.
     */
    private HashMap<Integer,EPGFragment> map = new HashMap<Integer,EPGFragment>();
    @Override
    public Fragment getItem(int position) {
        EPGFragment fragment = map.get(position);
        if(fragment == null) {
            // Page positions 0 to 6 map to days 1 to 7.
            fragment = EPGFragment.newInstance(position + 1);
            map.put(position, fragment);
        }
        return fragment;
    }

    /**
     * After a rotation the pages are the fragments the FragmentManager restored, not ones from
     * getItem: the map keeps the one shown, so setFocusCurrentTime reaches it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EPGFragment fragment = (EPGFragment) super.instantiateItem(container, position);
        map.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return DAYS_OF_WEEK;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        EPGItem item = AccountInformation.getInstance().getEpgItem();
        // The title is empty until an EPG item is available.
        return item == null ? "" : item.getDayOfWeek(position + 1);
    }
    
    public void setFocusCurrentTime(int position) {
        // getItem returns the cached fragment for this page, or creates one and caches it.
        final EPGFragment fragment = (EPGFragment)getItem(position);
        fragment.setFocusTime();
    }
}
