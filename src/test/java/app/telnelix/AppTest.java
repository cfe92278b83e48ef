/*
 * Robolectric tests of the login screen, the home screen's start-up, its contact and rating
 * actions, and the crash report shown when a VPN permission request throws. Each test logs in
 * through the Host from HostedTest and then checks the views, the started intents and the stored
 * preferences.
 */
package app.telnelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;

import stubs.Host;

public class AppTest extends HostedTest {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=app.telnelix";

    @Test
    public void launcherLoginOpensTheHomeScreenAndCountsOpens() throws Exception {
        assertTrue(host.launch() instanceof LoginMainActivity);
        MainActivity2 home = host.login("alice", "secret", false);

        // A first login shows the home screen with its status bar colour set, the loading dialog
        // already closed, both dialogs built, four server rows and an open count of 1 in app_data.
        assertEquals(ContextCompat.getColor(home, R.color.my_statusbar_color), home.getWindow().getStatusBarColor());
        assertFalse(home.loadDia.isShowing());
        assertNotNull(home.RateDialog);
        assertNotNull(home.ConnectedDialog);
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals(1, new PrefManager(home, "app_data", "read").ReadInt("open_count"));

        // Opening the home screen again raises the stored count to 2, so the count grows by one on
        // each open.
        host.open(new Intent(host.app, MainActivity2.class));
        assertEquals(2, new PrefManager(home, "app_data", "read").ReadInt("open_count"));
    }

    @Test
    public void rememberedLoginIsStoredFilledInAndLoadedByTheHomeScreen() throws Exception {
        host.login("alice", "secret", true);
        SharedPreferences user = host.app.getSharedPreferences("user", 0);
        assertEquals("alice", user.getString("email", null));
        assertEquals("secret", user.getString("key", null));

        // A new launch of the login screen fills the user field from the saved preferences.
        assertEquals("alice", ((EditText) host.launch().findViewById(R.id.user)).getText().toString());
        // With the static credentials cleared, opening the home screen directly must restore both
        // from the "user" preferences.
        DataManager.username = null;
        DataManager.password = null;
        host.open(new Intent(host.app, MainActivity2.class));
        assertEquals("alice", DataManager.username);
        assertEquals("secret", DataManager.password);
    }

    @Test
    public void loginWithoutRememberStoresNothing() throws Exception {
        host.login("bob", "pw", false);
        assertEquals("bob", DataManager.username);
        // With remember unchecked the credentials live only in DataManager, and neither preference
        // key is written.
        assertFalse(host.app.getSharedPreferences("user", 0).contains("email"));
        assertFalse(host.app.getSharedPreferences("user", 0).contains("key"));
    }

    @Test
    public void contactUsOpensAnEmailChooserToSupport() throws Exception {
        MainActivity2 home = host.login("alice", "secret", false);
        home.findViewById(R.id.contactus).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The tap starts a chooser whose wrapped intent carries the support address and the
        // feedback subject.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("feedback For Tufan Pro VPN", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backShowsTheRatingDialog() throws Exception {
        MainActivity2 home = host.login("alice", "secret", false);
        home.onBackPressed();
        assertTrue(home.RateDialog.isShowing());

        // Tapping the third star marks it selected, leaves the fourth plain and opens the store
        // web page.
        home.RateDialog.findViewById(R.id.star_3).performClick();
        assertEquals(R.drawable.star_slected, starImage(home, R.id.star_3));
        assertEquals(R.drawable.star, starImage(home, R.id.star_4));
        assertEquals(STORE_PAGE, shadowOf(home).getNextStartedActivity().getDataString());

        home.RateDialog.findViewById(R.id.btn_rt).performClick();
        // The rate button stores 420 under rate_index, opens the market link and closes the
        // dialog; the later button then finishes the activity.
        assertEquals(420, new PrefManager(home, "app_data", "read").ReadInt("rate_index"));
        assertEquals("market://details?id=app.telnelix", shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(home.RateDialog.isShowing());

        home.RateDialog.findViewById(R.id.btn_later).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateOpensTheWebPageWhenNoMarketAppAnswers() throws Exception {
        MainActivity2 home = host.login("alice", "secret", false);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // Only a browser for https VIEW intents is registered, and unresolved activities are
        // checked, so the market intent fails and the rate button must fall back to the store web
        // page.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(host.app).checkActivities(true);

        home.onBackPressed();
        home.RateDialog.findViewById(R.id.btn_rt).performClick();
        assertEquals(STORE_PAGE, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void aVpnRequestThatThrowsIsReportedAsABadRom() throws Exception {
        // ACRA keeps the first Application of the JVM, and Robolectric makes one a test: init it anew for this one.
        for (String name : new String[]{"mApplication", "configProxy"}) {
            Field field = ACRA.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Running onCreate again sets up ACRA for this test's application with the usual dialog
        // configuration.
        host.app.onCreate();
        panel.addAccount("alice", FUTURE);
        MainActivity2 home = host.login("alice", "secret", false);
        Host.tickUntil(() -> home.OpenService != null);
        shadowOf(host.app).checkActivities(true); // this ROM has no VPN permission dialog

        // Tapping play with a paid account asks for VPN permission. The failing request must
        // switch ACRA's dialog to the bad ROM text and prompt and then start ACRA's crash report
        // dialog.
        home.findViewById(R.id.play).performClick();
        assertEquals(R.string.bad_rom_text, ACRA.getConfig().resDialogText());
        assertEquals(R.string.bad_rom_comment_prompt, ACRA.getConfig().resDialogCommentPrompt());
        Host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        assertEquals(CrashReportDialog.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads which drawable resource the star with the given id in the rating dialog was created
     * from.
     */
    private static int starImage(MainActivity2 home, int id) {
        return shadowOf(((ImageView) home.RateDialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
