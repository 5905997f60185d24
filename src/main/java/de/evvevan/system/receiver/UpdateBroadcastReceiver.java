/*
 * Runs when the app's own package is replaced. It compares the version code stored in shared
 * preferences with a fixed new code, migrates when the stored one is lower, refreshes the
 * upcoming-matches widget and stores the new code for the next comparison.
 */
package de.evvevan.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import de.evvevan.App;
import de.evvevan.sync.SyncAccount;
import de.evvevan.widget.UpcommingMatchesWidgetProvider;

/**
 * BroadcastReceiver that receives broadcast if the app was updated.
 *
 */
public class UpdateBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = UpdateBroadcastReceiver.class.getName();

    /**
     * An update that reaches target version code 16 or 17 from an older code recreates the sync
     * account and requests a sync.
     */
    private void migrateData(int versionOld, int versionNew, Context context) {
        // This is called only with versionNew 29, so in practice any stored code below 17 triggers
        // it: 16 → 29 recreates the account, while 17 → 29 does not.
        if(versionOld < 17 && versionNew >= 16) {
            SyncAccount.createAccount(context);
            SyncAccount.requestManualSync(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Log.d(TAG,"App install/update event catched");
            SharedPreferences sp = context.getSharedPreferences(App.class.getPackage().getName(), Context.MODE_PRIVATE);
            // With no stored value the old code reads as 1, so 1 < 29 passes and migrateData runs
            // (1 < 17, 29 >= 16).
            int versionOld = sp.getInt("app.version_code",1);
            int versionNew = 29;
            if(versionOld < versionNew) {
                Log.d(TAG,"Updated from version-code "+versionOld+" to "+versionNew);
                migrateData(versionOld,versionNew,context);
            }
            UpcommingMatchesWidgetProvider.sendUpdateBroadcast(context);
            // The new code is written even when no migration ran, so a later replace with the same
            // code skips migration.
            sp.edit().putInt("app.version_code",versionNew).apply();
        }
    }

}
