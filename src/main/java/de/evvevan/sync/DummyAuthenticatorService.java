/*
 * Bound service that creates a DummyAuthenticator and hands its binder to clients that bind.
 */
package de.evvevan.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DummyAuthenticatorService extends Service {
    private DummyAuthenticator authenticator;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which Android guarantees before onBind.
        return authenticator.getIBinder();
    }
    
    @Override
    public void onCreate() {
        authenticator = new DummyAuthenticator(this);
    }
}
