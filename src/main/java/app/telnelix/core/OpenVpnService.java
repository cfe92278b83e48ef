/*
 * Android VpnService that runs one connection per start command on its own thread. It looks up the
 * profile by the UUID extra, connects the engine to the profile's host, logs in with DataManager's
 * credentials, builds the tunnel and runs the engine's main loop. Progress goes out through the
 * volatile state and error fields, which bound activities read through LocalBinder together with
 * traffic stats; stopVPN cancels the current engine. A failure's message is kept until an activity
 * shows it with startActiveDialog.
 */
package app.telnelix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.format.DateUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import app.telnelix.DataManager;
import app.telnelix.R;
import stubs.VpnEngine;

public class OpenVpnService extends VpnService {
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_AUTHENTICATED = 4;
    public static final int STATE_CONNECTED = 5;
    public static final int STATE_DISCONNECTED = 6;
    public static final String EXTRA_UUID = "app.openconnect.UUID";

    public Date startTime;
    /**
     * Moves through CONNECTING, AUTHENTICATED and CONNECTED, then back to DISCONNECTED. It is
     * volatile because the connection thread writes it while other threads read it.
     */
    private volatile int mConnectionState = STATE_DISCONNECTED;
    private volatile VpnEngine mEngine;
    private volatile String mError;
    private Dialog mActiveDialog;
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE and must get VpnService's own binder; any other
        // bind, such as VPNConnector's, gets LocalBinder.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A UUID that ProfileManager does not know gives null here; the NullPointerException this
        // causes in runConnection is caught and becomes the error.
        final VpnProfile profile = ProfileManager.get(intent.getStringExtra(EXTRA_UUID));
        final VpnEngine engine = new VpnEngine();
        // The engine is published before the thread starts, so stopVPN can cancel a connection
        // that is still being set up.
        mEngine = engine;
        mError = null;
        mConnectionState = STATE_CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(engine, profile);
            }
        }, "OpenVpnService").start();
        return START_NOT_STICKY;
    }

    private void runConnection(VpnEngine engine, VpnProfile profile) {
        ParcelFileDescriptor tunnel = null;
        try {
            engine.connect(profile.hostname);
            String address = engine.login(DataManager.username, DataManager.password);
            mConnectionState = STATE_AUTHENTICATED;
            tunnel = new Builder().addAddress(address, 32).addRoute("0.0.0.0", 0).establish();
            if (tunnel == null) {
                throw new IOException("The VPN permission was not granted");
            }
            startTime = new Date();
            mConnectionState = STATE_CONNECTED;
            engine.mainloop();
        } catch (IOException | RuntimeException e) {
            // An exception with no message falls back to toString, so mError is never set to null
            // here and the dialog always has text.
            mError = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            engine.close();
            try {
                if (tunnel != null) {
                    tunnel.close();
                }
            } catch (IOException ignored) {
            }
            // This is set last, after the engine and the tunnel are closed, so anyone who sees
            // DISCONNECTED finds both already released.
            mConnectionState = STATE_DISCONNECTED;
        }
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public void stopVPN() {
        VpnEngine engine = mEngine;
        if (engine != null) {
            engine.cancel();
        }
    }

    public void getStats(VpnEngine.Stats stats) {
        VpnEngine engine = mEngine;
        if (engine != null) {
            engine.getStats(stats);
        }
    }

    // Shows a failed connection's message on the activity, once, until the user closes it.
    public void startActiveDialog(Activity activity) {
        if (mError == null || mActiveDialog != null) {
            return;
        }
        mActiveDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.error_connection_failed)
                .setMessage(mError)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button clears the error. A dialog dismissed any other way,
                        // including by stopActiveDialog, keeps it, so the next call shows it
                        // again.
                        mError = null;
                    }
                })
                .create();
        mActiveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mActiveDialog = null;
            }
        });
        mActiveDialog.show();
    }

    public void stopActiveDialog() {
        if (mActiveDialog != null) {
            mActiveDialog.dismiss();
        }
    }

    public static String formatElapsedTime(long startMillis) {
        // Elapsed milliseconds are cut to whole seconds; 59000 gives 00:59 and 3600000 gives
        // 1:00:00.
        return DateUtils.formatElapsedTime((System.currentTimeMillis() - startMillis) / 1000);
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // Example: 1536 * 1024 bytes with si false gives exp 2, prefix "Mi" and 1572864 / 1024^2 =
        // 1.5, so "1.5 MiB". Even Long.MAX_VALUE only reaches exp 6, the last letter of the prefix
        // string.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
