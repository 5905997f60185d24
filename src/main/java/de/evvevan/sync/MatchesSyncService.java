/*
 * Service that hands the system the binder of one MatchesSyncAdapter shared across the process.
 */
package de.evvevan.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MatchesSyncService extends Service {
    private static final Object lock = new Object();
    
    private static MatchesSyncAdapter syncAdapter = null;
    
    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
    
    @Override
    public void onCreate() {
        // The static field and lock keep a single adapter even if the service is created again,
        // and the adapter holds the application context rather than this service.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new MatchesSyncAdapter(getApplicationContext(), true);
            }
        }
    }
}
