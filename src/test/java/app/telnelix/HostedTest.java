/*
 * Base for the hosted tests. Before each test it starts a panel and the VPN servers listed in
 * stubs/servers.json, puts the panel's URL in the telnelix.panel system property and makes a new
 * Host. After each test it stops the VPN through host.service and shuts down the panel and every
 * server.
 */
package app.telnelix;

import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.PanelStub;
import stubs.VpnServerStub;

// The panel and VPN server stand-ins on this machine, and Robolectric as the app's host.
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
    /**
     * An ISO date 30 days ahead, used for accounts that must count as paid.
     */
    protected static final String FUTURE = LocalDate.now().plusDays(30).toString();

    protected PanelStub panel;
    protected List<VpnServerStub> servers;
    protected Host host;

    @Before
    public void startStandIns() throws IOException {
        panel = new PanelStub(0, Paths.get("stubs/servers.json"));
        servers = VpnServerStub.startAll(Paths.get("stubs/servers.json"));
        System.setProperty("telnelix.panel", panel.url());
        host = new Host();
    }

    @After
    public void stopStandIns() throws IOException {
        // The VPN is stopped before the servers, so a live connection does not outlast the test.
        host.service.stopVPN();
        panel.stop();
        for (VpnServerStub server : servers) {
            server.stop();
        }
    }

    /**
     * Returns a TextView's text on the home screen as a String, for comparison with expected
     * labels.
     */
    public static String text(MainActivity2 home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
