/*
 * Checks the parsers on small hand-made JSON: AutoLoginItem's category rows and ChatItem's two
 * record shapes. The JSON uses unquoted keys and single quotes, which org.json's parser accepts.
 */
package com.zalbeza.nationtv.live.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parsers' own rules (the board and chat jobs cover the shapes the servers send). */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Ids joined by spaces, and "" for an empty list, so row order is checked in one string.
     */
    private static String ids(ArrayList<NewsProgramItem> items) {
        StringBuilder b = new StringBuilder();
        for (NewsProgramItem i : items) b.append(i.getId()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void autoLoginPutsTheNotificationRowWithTheUnreadCountFirstAndSkipsBadItems() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the item is built, so the count shows on the row with id -2.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("unread", 3).commit();
        // The bare 5 among the news entries is not an object, and the expected ids show it is
        // skipped.
        AutoLoginItem item = new AutoLoginItem(app, new JSONObject(
                "{status:'success', category_update:{news:[{id:'11',name:'N'}, 5, {id:'12',name:'M'}]}}"));
        assertEquals("-2 11 12", ids(item.getNewsCategory()));
        assertEquals(3, item.getNewsCategory().get(0).getUnread());
        assertEquals("", ids(item.getProgramCategory()));
        assertEquals("-1", ids(item.getOptions()));
    }

    @Test
    public void chatItemReadsALiveMessageDirectlyAndAHistoryRecordWithoutJsonKeepsOnlyItsWrapper() throws Exception {
        // isOwner compares the message's name with this shared account's email.
        AccountInformation.getInstance().setEmail("me@example.com");
        ChatItem live = new ChatItem(new JSONObject("{name:'me@example.com', message:'hi', image:'', timestamp:'t'}"));
        assertEquals("hi t", live.getMessage() + " " + live.getTimestamp());
        assertTrue(live.isOwner());
        // Its message is not JSON, so only the id and created survive, and there is no message and
        // no owner.
        ChatItem old = new ChatItem(new JSONObject("{_id:'7', created:'c', message:'not json'}"));
        assertEquals("7 c", old.getId() + " " + old.getCreated());
        assertNull(old.getMessage());
        assertFalse(old.isOwner());
    }
}
