/*
 * End-to-end tests of a VPN connection started from the home screen. A paid login, choosing a row,
 * tapping play and granting permission start OpenVpnService against that row's server. The tests
 * then check the status text, the timer and byte counters, disconnecting with play or log out, and
 * how a refused connection or login is reported. The last test checks OpenVpnService's time and
 * byte formatting on its own.
 */
package app.telnelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.telnelix.HostedTest;
import app.telnelix.LoginMainActivity;
import app.telnelix.MainActivity2;
import app.telnelix.R;
import stubs.Host;

public class VpnTest extends HostedTest {

    // alice, with a paid account, chooses the row and taps play; the host grants the VPN and starts the service.
    private MainActivity2 connect(String password, int row) throws Exception {
        panel.addAccount("alice", FUTURE);
        MainActivity2 home = host.login("alice", password, false);
        Host.openList(home).getChildAt(row).performClick();
        home.findViewById(R.id.play).performClick();
        host.grantVpnAndStart(home);
        return home;
    }

    private static MainActivity2 connected(MainActivity2 home) {
        // Returns the same screen once tickUntil's condition holds, the status reading Connected,
        // so it can wrap connect.
        Host.tickUntil(() -> text(home, R.id.statusvpn).equals("Connected"));
        return home;
    }

    private static long bytes(MainActivity2 home, int id) {
        // Takes the first space-separated token as a whole number, so a counter shown as, say, 1.5
        // KiB would not parse.
        return Long.parseLong(text(home, id).split(" ")[0]);
    }

    @Test
    public void playConnectsToTheChosenRowsServerAndCountsTimeAndBytes() throws Exception {
        MainActivity2 home = connected(connect("secret", 2));
        // Only the chosen row's server sees a login, from the loopback address, and the connected
        // dialog opens.
        assertTrue(servers.get(2).log.get(0).startsWith("login alice from /127.0.0.1:"));
        assertTrue(servers.get(1).log.isEmpty());
        assertTrue(home.ConnectedDialog.isShowing());

        String time = text(home, R.id.timeconn);
        long down = bytes(home, R.id.textView7);
        long up = bytes(home, R.id.textView22);
        // Time strings of equal width sort in time order, so 00:05 sorts after 00:04. Both byte
        // counters must also grow while connected.
        Host.tickUntil(() -> text(home, R.id.timeconn).compareTo(time) > 0
                && bytes(home, R.id.textView7) > down && bytes(home, R.id.textView22) > up);
    }

    @Test
    public void playWhileConnectedDisconnects() throws Exception {
        MainActivity2 home = connected(connect("secret", 2));
        // Play while connected disconnects, and the server logs the close for alice.
        home.findViewById(R.id.play).performClick();
        Host.tickUntil(() -> text(home, R.id.statusvpn).equals("Disconnected"));
        Host.waitFor(() -> servers.get(2).log.contains("close alice"));
    }

    @Test
    public void logOutStopsTheVpnAndOpensTheLoginScreen() throws Exception {
        MainActivity2 home = connected(connect("secret", 1));
        // Log out must stop the VPN as well as return to the login screen: the service reaches
        // DISCONNECTED and server 1 logs the close.
        home.findViewById(R.id.logout).performClick();
        assertEquals(LoginMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        Host.waitFor(() -> host.service.getConnectionState() == OpenVpnService.STATE_DISCONNECTED);
        Host.waitFor(() -> servers.get(1).log.contains("close alice"));
    }

    @Test
    public void bothConnectedDialogButtonsCloseIt() throws Exception {
        MainActivity2 home = connected(connect("secret", 2));
        home.ConnectedDialog.findViewById(R.id.btn_actv).performClick();
        assertFalse(home.ConnectedDialog.isShowing());
        // ShowConnectedDialog reopens the dialog so that the second button can be checked too.
        home.ShowConnectedDialog();
        home.ConnectedDialog.findViewById(R.id.btn_skp).performClick();
        assertFalse(home.ConnectedDialog.isShowing());
    }

    @Test
    public void aServerThatIsNotListeningEndsDisconnectedWithTheError() throws Exception {
        // Stopping server 3 first leaves nothing listening at its address, so the connection fails
        // with Connection refused.
        servers.get(3).stop();
        MainActivity2 home = connect("secret", 3);
        assertFailureShown(home, "Connection refused");
    }

    @Test
    public void anEmptyPasswordIsRefusedByTheServer() throws Exception {
        // The empty password reaches the server, which logs a refusal, and the service reports
        // Login refused.
        MainActivity2 home = connect("", 1);
        assertFailureShown(home, "Login refused");
        assertTrue(servers.get(1).log.get(0).startsWith("refused alice from "));
    }

    private void assertFailureShown(MainActivity2 home, String message) {
        // The latest AlertDialog must carry the error message. The service and the screen must
        // both show disconnected, and the connected dialog must not be showing.
        Host.tickUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains(message));
        assertEquals(OpenVpnService.STATE_DISCONNECTED, host.service.getConnectionState());
        assertEquals("Disconnected", text(home, R.id.statusvpn));
        assertFalse(home.ConnectedDialog.isShowing());
    }

    @Test
    public void elapsedTimeAndByteCountsAcrossTheirUnits() {
        long now = System.currentTimeMillis();
        assertEquals("00:59", OpenVpnService.formatElapsedTime(now - 59_000));
        assertEquals("01:00", OpenVpnService.formatElapsedTime(now - 60_000));
        // Under an hour the format is minutes:seconds; at one hour it gains an hours field.
        assertEquals("1:00:00", OpenVpnService.formatElapsedTime(now - 3_600_000));

        // Values below the unit stay in plain bytes. At the unit they switch to one decimal with K
        // or k, and 2,000,000,000 with si gives 2.0 GB.
        assertEquals("1023 B", OpenVpnService.humanReadableByteCount(1023, false));
        assertEquals("1.0 KiB", OpenVpnService.humanReadableByteCount(1024, false));
        assertEquals("1.5 MiB", OpenVpnService.humanReadableByteCount(1536 * 1024, false));
        assertEquals("999 B", OpenVpnService.humanReadableByteCount(999, true));
        assertEquals("1.0 kB", OpenVpnService.humanReadableByteCount(1000, true));
        assertEquals("2.0 GB", OpenVpnService.humanReadableByteCount(2_000_000_000L, true));
    }
}
