package com.zalbeza.nationtv.live.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.data.RelateContentItem;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Paging rules of the content detail's pagers. */
@RunWith(RobolectricTestRunner.class)
public class PagerAdaptersTest {
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    private final RelateContentItem[] clicked = new RelateContentItem[1];

    private static ArrayList<RelateContentItem> items(int n) throws Exception {
        ArrayList<RelateContentItem> list = new ArrayList<>();
        for (int i = 0; i < n; i++)
            list.add(new RelateContentItem(new JSONObject().put("id", "" + i).put("title", "t" + i)));
        return list;
    }

    @Test
    public void otherNewsPutsThreeItemsOnEachPageAndKeepsItsCount() throws Exception {
        ArrayList<RelateContentItem> list = items(7);
        OtherNewsPagerAdapter pager = new OtherNewsPagerAdapter(activity, list, p -> clicked[0] = p);
        assertEquals(3, pager.getCount());
        list.addAll(items(3));
        assertEquals(3, pager.getCount()); // a copy: the pager's count changes only with a new adapter
        assertEquals(0, new OtherNewsPagerAdapter(activity, items(0), null).getCount());
        assertEquals(1, new OtherNewsPagerAdapter(activity, items(3), null).getCount());

        ViewGroup last = (ViewGroup) pager.instantiateItem(new FrameLayout(activity), 2);
        assertEquals("t6", ((TextView) last.getChildAt(0).findViewById(R.id.text_news_title)).getText().toString());
        assertEquals(View.INVISIBLE, last.getChildAt(1).getVisibility());
        assertFalse(last.getChildAt(1).findViewById(R.id.image_news).hasOnClickListeners());
        last.getChildAt(0).findViewById(R.id.image_news).performClick();
        assertSame(list.get(6), clicked[0]);
    }

    @Test
    public void relatedPagerHasOnePageAnItemFollowsItsListAndClicks() throws Exception {
        ArrayList<RelateContentItem> list = items(2);
        RelateContentPagerAdapter pager = new RelateContentPagerAdapter(activity, list, p -> clicked[0] = p);
        list.addAll(items(3));
        assertEquals(5, pager.getCount());
        View page = pager.instantiateItem(new FrameLayout(activity), 1);
        assertEquals("t1", ((TextView) page.findViewById(R.id.text_content_title)).getText().toString());
        page.performClick();
        assertSame(list.get(1), clicked[0]);
        new RelateContentPagerAdapter(activity, list, null).instantiateItem(new FrameLayout(activity), 0)
                .performClick(); // no listener: nothing happens
    }
}
