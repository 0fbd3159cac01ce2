/*
 * Checks RelateContentPagerAdapter inside a plain FragmentActivity. The adapter counts items
 * appended to the list after construction. A page instantiated at a position shows that item's
 * title, and clicking the page hands that same item object to the listener.
 */
package com.zalbeza.nationtv.live.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.view.View;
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

/** Rules of the content detail's related-contents pager. */
@RunWith(RobolectricTestRunner.class)
public class PagerAdaptersTest {
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    /**
     * A one-slot array, so the click lambda can record the item it receives.
     */
    private final RelateContentItem[] clicked = new RelateContentItem[1];

    /**
     * Builds n items whose ids are "0", "1", … and whose titles are "t0", "t1", ….
     */
    private static ArrayList<RelateContentItem> items(int n) throws Exception {
        ArrayList<RelateContentItem> list = new ArrayList<>();
        for (int i = 0; i < n; i++)
            list.add(new RelateContentItem(new JSONObject().put("id", "" + i).put("title", "t" + i)));
        return list;
    }

    @Test
    public void relatedPagerHasOnePageAnItemFollowsItsListAndClicks() throws Exception {
        ArrayList<RelateContentItem> list = items(2);
        RelateContentPagerAdapter pager = new RelateContentPagerAdapter(activity, list, p -> clicked[0] = p);
        list.addAll(items(3));
        // Two initial plus three added items make 5.
        assertEquals(5, pager.getCount());
        View page = pager.instantiateItem(new FrameLayout(activity), 1);
        assertEquals("t1", ((TextView) page.findViewById(R.id.text_content_title)).getText().toString());
        page.performClick();
        assertSame(list.get(1), clicked[0]);
    }
}
