/*
 * Owns one binding to OpenVpnService for a screen. The constructor binds; the ServiceConnection
 * stores the service and schedules the tick on the main looper; unbind or an unexpected disconnect
 * removes the tick and clears service. Subclasses read service and the reused newStats from
 * onUpdate, and service is null before the first bind and after unbind.
 */
package app.telnelix.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import stubs.VpnEngine;

// Binds OpenVpnService and, once bound, hands it to onUpdate every second with fresh stats.
public abstract class VPNConnector {
    private static final long TICK_MILLIS = 1000;

    public OpenVpnService service;
    /**
     * The same Stats object is filled again on every tick rather than replaced.
     */
    public final VpnEngine.Stats newStats = new VpnEngine.Stats();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            service.getStats(newStats);
            onUpdate(service);
            // Reposting from inside run keeps exactly one tick pending. removeCallbacks in unbind
            // and in onServiceDisconnected cancels it, so the tick never uses service after it is
            // cleared.
            mHandler.postDelayed(this, TICK_MILLIS);
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            mHandler.postDelayed(mTick, TICK_MILLIS);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mHandler.removeCallbacks(mTick);
            service = null;
        }
    };

    // activityContext: bind through the activity itself, else through the application
    public VPNConnector(Context context, boolean activityContext) {
        mContext = activityContext ? context : context.getApplicationContext();
        mContext.bindService(new Intent(mContext, OpenVpnService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    public void stopActiveDialog() {
        if (service != null) {
            service.stopActiveDialog();
        }
    }

    public void unbind() {
        mHandler.removeCallbacks(mTick);
        // onServiceDisconnected is not called for an unbind, so service is cleared here.
        // unbindService throws for a connection that is no longer bound, so call unbind only once
        // per instance.
        mContext.unbindService(mConnection);
        service = null;
    }
}
