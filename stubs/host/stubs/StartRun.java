/*
 * The start's runner (not part of mvn test; stubs/start.sh runs it): Robolectric is the host. It opens the
 * launcher, types the name and password given to it, taps login, and prints what the home screen shows
 * once the panel has answered.
 */
package stubs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.telnelix.MainActivity2;
import app.telnelix.R;

@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void start() throws ReflectiveOperationException {
        MainActivity2 home = new Host().login(System.getProperty("start.user", ""), System.getProperty("start.pass", ""), false);
        Host.tickUntil(() -> home.OpenService != null);
        View screen = home.getWindow().getDecorView();
        System.out.println("status:   " + text(screen, R.id.statusvpn));
        System.out.println("location: " + text(screen, R.id.location_view));
        System.out.println("address:  " + text(screen, R.id.locationip));
        System.out.println("expiry:   " + text(screen, R.id.textView23));
        RecyclerView list = Host.openList(home);
        for (int row = 0; row < list.getChildCount(); row++) {
            System.out.println("row " + row + ":    " + text(list.getChildAt(row), R.id.server_name) + " | " + text(list.getChildAt(row), R.id.locationip));
        }
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
