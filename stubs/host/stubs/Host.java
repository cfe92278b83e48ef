/*
 * The host's part of the start and the tests, done as Android would under Robolectric: the launcher
 * activity from the manifest, the user's typing and taps, the VPN service bound and started, and the
 * main looper run while the app waits for the panel and its service.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.telnelix.MainActivity2;
import app.telnelix.R;
import app.telnelix.core.OpenVpnService;

public class Host {
    public static final long TIMEOUT_MILLIS = 20000;

    public final Application app = RuntimeEnvironment.getApplication();
    public final OpenVpnService service;

    // The service exists and is bindable before the home screen asks for it.
    public Host() {
        service = Robolectric.buildService(OpenVpnService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class),
                service.onBind(new Intent(app, OpenVpnService.class)));
    }

    // Opens the launcher activity that the manifest names.
    public Activity launch() throws ReflectiveOperationException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    // Types the login in, taps login and opens the home screen that it starts, once the panel has answered.
    public MainActivity2 login(String name, String password, boolean remember) throws ReflectiveOperationException {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.user)).setText(name);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(remember);
        login.findViewById(R.id.loginbtn).performClick();
        return open(shadowOf(login).getNextStartedActivity());
    }

    public MainActivity2 open(Intent intent) {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        TextView expiry = home.findViewById(R.id.textView23);
        waitFor(() -> expiry.getText().length() > 0);
        shadowOf(app).clearNextStartedActivities(); // what the home screen starts from here on
        shadowOf(app).clearStartedServices();
        return home;
    }

    // Grants the VPN permission that the home screen asked for and starts the service it asks to start.
    public void grantVpnAndStart(Activity home) {
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    // Opens the location list as the user does and waits for its rows.
    public static RecyclerView openList(Activity home) {
        RecyclerView list = home.findViewById(R.id.rv);
        home.findViewById(R.id.location_view).performClick();
        tickUntil(() -> list.getChildCount() > 0);
        return list;
    }

    // Runs what is due on the main looper until the condition holds; the app's clock stands still.
    public static void waitFor(BooleanSupplier condition) {
        runUntil(condition, Duration.ZERO);
    }

    // Runs the main looper until the condition holds, moving the app's clock a second at a time.
    public static void tickUntil(BooleanSupplier condition) {
        runUntil(condition, Duration.ofSeconds(1));
    }

    private static void runUntil(BooleanSupplier condition, Duration step) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(100);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
