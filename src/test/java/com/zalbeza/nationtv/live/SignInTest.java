/*
 * Drives the sign-in flows from SplashLoginActivity into MainActivity under Robolectric. Each test
 * fills the email and password fields and clicks a button, or seeds the default SharedPreferences.
 * It then uses TestSupport.waitFor to run the main looper until a next activity or an alert dialog
 * appears. MainActivity is built from the intent the splash started. The tests then check the
 * drawer's profile texts and category list, the AccountInformation instance and the "logged_in",
 * "p_email" and "p_name" preference keys.
 */
package com.zalbeza.nationtv.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.NewsProgramItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in jobs J1-J5 through the launcher, SplashLoginActivity, into MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * An account the backend accepts with password "demo1234"; the drawer tests expect it to carry
     * a fixed display name.
     */
    private static final String DEMO = "demo@example.com";
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Resets the shared AccountInformation instance, including its facebook id and auto-login
        // item, so no account from an earlier test carries over; registerThenSignInOnFreshStart
        // calls this again mid-test.
        AccountInformation.getInstance().clear(app);
        AccountInformation.getInstance().setFacebookId(null);
        AccountInformation.getInstance().setAutoLoginItem(null);
    }

    /**
     * setup() runs create, start and resume, so a kept sign-in starts its automatic request right
     * here.
     */
    private static Activity splash() {
        return Robolectric.buildActivity(SplashLoginActivity.class).setup().get();
    }

    /**
     * Used for both the login and the register button; both fields are set before the click, even
     * when one is left empty on purpose.
     */
    private static void submit(Activity a, String email, String password, int button) {
        ((EditText) a.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) a.findViewById(R.id.edit_text_password)).setText(password);
        a.findViewById(button).performClick();
    }

    /**
     * The one-slot array lets the polling lambda keep the intent it found, because
     * getNextStartedActivity removes the intent from the shadow's queue.
     */
    private static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        TestSupport.waitFor("next activity", () -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /**
     * Starts MainActivity with the very intent the splash sent, so its extras reach it. The reset
     * drops dialogs left over from the splash, so a later dialog() waits for a new one.
     */
    private static MainActivity main(Activity splash) {
        Intent intent = next(splash);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowAlertDialog.reset();
        return m;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits only for a non-null latest dialog and then resets, so each call returns a dialog shown
     * after the previous call or after main().
     */
    private static AlertDialog dialog() {
        TestSupport.waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return d;
    }

    /**
     * The list's first item has id "-2" and the second is a fixed category, so the check covers
     * both a leading special row and the loaded categories.
     */
    private void assertDrawer(MainActivity m, String name, String email) {
        assertEquals(name, text(m, R.id.text_menu_profile_name));
        assertEquals(email, text(m, R.id.text_menu_profile_email));
        ListView list = m.findViewById(R.id.list_news_program);
        assertEquals("-2", ((NewsProgramItem) list.getAdapter().getItem(0)).getId());
        assertEquals("การเมือง", ((NewsProgramItem) list.getAdapter().getItem(1)).getName());
    }

    /**
     * An empty facebook id, rather than null, is what marks an email account here.
     */
    private void assertMember(String email) {
        assertEquals(email, AccountInformation.getInstance().getEmail());
        assertEquals("", AccountInformation.getInstance().getFacebookId());
        assertTrue(prefs.getBoolean("logged_in", false));
        assertEquals(email, prefs.getString("p_email", null));
    }

    @Test
    public void signInOpensMainWithNameEmailAndCategories() {
        Activity s = splash();
        submit(s, DEMO, "demo1234", R.id.button_login);
        assertDrawer(main(s), "สมชาย ใจดี", DEMO);
        assertMember(DEMO);
        // A password sign-in also stores the display name under "p_name".
        assertEquals("สมชาย ใจดี", prefs.getString("p_name", null));
    }

    /**
     * Empty email on login and empty password on register both stop before any request, and the
     * login button stays enabled. A refused password shows the "sorry" title with the server's
     * message and starts nothing.
     */
    @Test
    public void emptyFieldOrRefusedSignInShowsDialogAndStays() {
        Activity s = splash();
        submit(s, "", "demo1234", R.id.button_login);
        assertEquals(app.getString(R.string.login_empty_th), shadowOf(dialog()).getMessage().toString());
        submit(s, DEMO, "", R.id.button_register);
        assertEquals(app.getString(R.string.login_empty_th), shadowOf(dialog()).getMessage().toString());
        assertTrue(s.findViewById(R.id.button_login).isEnabled()); // no request under way

        submit(s, DEMO, "wrong", R.id.button_login);
        AlertDialog d = dialog();
        assertEquals(app.getString(R.string.sorry_th), shadowOf(d).getTitle().toString());
        assertTrue(shadowOf(d).getMessage().toString().contains("wrong password"));
        assertTrue(s.findViewById(R.id.button_login).isEnabled());
        assertNull(shadowOf(s).getNextStartedActivity());

        // A kept sign-in the server no longer knows: its detail, and the form stays.
        prefs.edit().putString("p_email", "gone" + System.nanoTime() + "@example.com")
                .putBoolean("logged_in", true).commit();
        // The nanoTime email is new on every run, so the backend cannot know it, and the kept
        // sign-in fails when the activity starts.
        Activity auto = splash();
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("unknown account"));
        assertTrue(auto.findViewById(R.id.button_login).isEnabled());
        assertNull(shadowOf(auto).getNextStartedActivity());
    }

    @Test
    public void registerThenSignInOnFreshStart() {
        String email = "u" + System.nanoTime() + "@example.com";
        Activity s = splash();
        submit(s, email, "pass1234", R.id.button_register);
        assertDrawer(main(s), email.split("@")[0], email);
        assertMember(email);

        // Clearing the prefs and calling setUp imitates a new install, so the second sign-in
        // depends only on the account the registration created.
        prefs.edit().clear().commit();
        setUp();
        s = splash();
        submit(s, email, "pass1234", R.id.button_login);
        assertDrawer(main(s), email.split("@")[0], email);
    }

    /**
     * A guest gets the app name and the guest status in the drawer, and "logged_in" is never set.
     */
    @Test
    public void guestEntryShowsGuest() {
        Activity s = splash();
        s.findViewById(R.id.button_guest).performClick();
        assertDrawer(main(s), app.getString(R.string.app_name), app.getString(R.string.guest_status));
        assertFalse(prefs.getBoolean("logged_in", false));
    }

    @Test
    public void keptSignInSignsInByItself() {
        // Only "p_email" and "logged_in" are seeded; no form is filled, so MainActivity can only
        // be reached by the splash signing in on its own.
        prefs.edit().putString("p_email", DEMO).putBoolean("logged_in", true).commit();
        assertDrawer(main(splash()), "สมชาย ใจดี", DEMO);
        assertMember(DEMO);
    }

    @Test
    public void logoutShowsTheFormAndEndsAutoSignIn() {
        Activity s = splash();
        submit(s, DEMO, "demo1234", R.id.button_login);
        MainActivity m = main(s);
        m.findViewById(R.id.button_options).performClick();
        ListView list = m.findViewById(R.id.list_news_program);
        // Steps through the adapter to the first row whose item id is -1; that row leads to the
        // logout confirmation.
        int row = 0;
        while (list.getAdapter().getItemId(row) != -1) row++;
        list.performItemClick(null, row, -1);
        AlertDialog confirm = dialog();
        assertEquals(app.getString(R.string.confirm_logout), shadowOf(confirm).getMessage().toString());
        // Accepting the dialog must remove both keys and restart SplashLoginActivity with the form
        // visible.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent intent = next(m);
        assertEquals(SplashLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(m.isFinishing());
        assertFalse(prefs.contains("logged_in"));
        assertFalse(prefs.contains("p_email"));
        Activity again = Robolectric.buildActivity(SplashLoginActivity.class, intent).setup().get();
        assertTrue(again.findViewById(R.id.edit_text_email).isShown());
        assertTrue(again.findViewById(R.id.button_login).isEnabled()); // no auto sign-in under way
    }
}
