/*
 * Tests of what the home screen shows from the panel. They cover the server list and its toggles,
 * choosing a row and restoring it on the next open, the expiry text for paid, expired and unknown
 * accounts, and what happens when the panel is down or lists no servers.
 */
package app.telnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.PanelStub;

public class PanelTest extends HostedTest {

    @Test
    public void listShowsThePanelsServersAndOpensAndToggles() throws Exception {
        MainActivity2 home = host.login("alice", "secret", false);
        RecyclerView list = Host.openList(home);
        // The rows follow the order in stubs/servers.json after a leading Auto row; the third
        // row's detail is checked as that row's address.
        String[] locations = {"Auto", "Germany", "France", "United States"};
        assertEquals(locations.length, list.getChildCount());
        for (int row = 0; row < locations.length; row++) {
            assertEquals(locations[row], ((TextView) list.getChildAt(row).findViewById(R.id.server_name)).getText().toString());
        }
        assertEquals("192.0.2.30", ((TextView) list.getChildAt(2).findViewById(R.id.locationip)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());

        // openList has shown the list. The first tap on imageView7 leaves it visible, the second
        // hides it, and a tap on the flag shows it again.
        home.findViewById(R.id.imageView7).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        home.findViewById(R.id.imageView7).performClick();
        assertEquals(View.GONE, list.getVisibility());
        home.findViewById(R.id.img_flg).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void choosingARowShowsItAndTheNextOpenRestoresIt() throws Exception {
        MainActivity2 home = host.login("alice", "secret", false);
        // Choosing row 2 sets the location name, the address-and-port text and flag f_2, hides the
        // list, and stores 2 under spiner_index in app_data.
        Host.openList(home).getChildAt(2).performClick();
        assertEquals("France", text(home, R.id.location_view));
        assertEquals("127.0.0.1:17603 - IP", text(home, R.id.locationip));
        ImageView flag = home.findViewById(R.id.img_flg);
        assertEquals(R.drawable.f_2, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, home.findViewById(R.id.rv).getVisibility());
        assertEquals(2, new PrefManager(home, "app_data", "read").ReadInt("spiner_index"));

        // A new home screen must read spiner_index back and show the same location once its
        // service is bound.
        MainActivity2 next = host.open(new Intent(host.app, MainActivity2.class));
        Host.tickUntil(() -> next.OpenService != null);
        assertEquals("France", text(next, R.id.location_view));
        assertEquals("127.0.0.1:17603 - IP", text(next, R.id.locationip));
    }

    @Test
    public void paidAccountShowsItsExpiryDate() throws Exception {
        LocalDate date = LocalDate.now().plusDays(30);
        panel.addAccount("alice", date.toString());
        MainActivity2 home = host.login("alice", "secret", false);
        // The panel's ISO date is shown after EXPIRY DATE, reformatted as day-month-year.
        assertEquals("EXPIRY DATE " + date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(home, R.id.textView23));
    }

    @Test
    public void pastDateOrNoAccountIsOutOfBalanceAndPlayOnlyToasts() throws Exception {
        panel.addAccount("alice", LocalDate.now().minusDays(1).toString());
        // An expired account and a user the panel does not know both count as out of balance. Play
        // then only shows a toast, with no VPN permission request and no service start.
        for (String user : new String[]{"alice", "nobody"}) {
            MainActivity2 home = host.login(user, "secret", false);
            assertEquals("You are out of Balance", text(home, R.id.textView23));
            Host.tickUntil(() -> home.OpenService != null);
            home.findViewById(R.id.play).performClick();
            assertEquals("You are out of Balance", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivityForResult());
            assertNull(shadowOf(host.app).getNextStartedService());
        }
    }

    @Test
    public void panelDownClosesTheLoadingDialogAndIsOutOfBalance() throws Exception {
        // With the panel stopped before login, the loading dialog must still close, the text falls
        // back to out of balance and the list has no rows.
        panel.stop();
        MainActivity2 home = host.login("alice", "secret", false);
        assertFalse(home.loadDia.isShowing());
        assertEquals("You are out of Balance", text(home, R.id.textView23));
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void emptyServerListLeavesPaidPlayWithoutAServerToStart() throws Exception {
        panel.stop();
        // The panel is restarted with a server file holding an empty JSON array, so the account is
        // paid but there is no server.
        Path empty = Files.write(Files.createTempFile("servers", ".json"), "[]".getBytes());
        panel = new PanelStub(0, empty);
        System.setProperty("telnelix.panel", panel.url());
        panel.addAccount("alice", FUTURE);
        MainActivity2 home = host.login("alice", "secret", false);
        Host.tickUntil(() -> home.OpenService != null);
        home.findViewById(R.id.play).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // Granting the VPN permission request still starts no service, because there is no server
        // to connect to.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        assertNull(shadowOf(host.app).getNextStartedService());
    }
}
