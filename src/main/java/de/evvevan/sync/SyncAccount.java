/*
 * Static helpers for one sync account built from string resources. createAccount registers it and
 * switches on automatic and daily periodic sync, requestManualSync asks for an immediate run, and
 * isSyncActive reports whether a sync is running. Each call rebuilds the same Account, so all of
 * them address the same account and authority.
 */
package de.evvevan.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import de.tischtennis_kalender.R;

import java.util.concurrent.TimeUnit;

public class SyncAccount {
    private final static String TAG = SyncAccount.class.getName();
    
    public static void requestManualSync(Context context) {
        Account account = getAccount(context);
        
        Bundle settingsBundle = new Bundle();
        // The manual flag makes the framework run the sync regardless of the automatic-sync
        // setting, and the expedited flag puts it ahead of queued syncs.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        
        ContentResolver.requestSync(account, context.getString(R.string.sync_auth_key), settingsBundle);
    }
    
    private static Account getAccount(Context context) {
        String accountName = context.getString(R.string.sync_provider_name);
        String accountType = context.getString(R.string.sync_type_key);
        
        // Account equality depends on name and type, so a fresh instance on each call still
        // matches the registered one.
        return new Account(accountName, accountType);
    }
    
    public static void createAccount(Context context) {
        Account newAccount = getAccount(context);
        
        AccountManager accountManager = AccountManager.get(context);
        
        // Add the account and account type.
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            Log.d(TAG, "Account added");
        } else {
            // addAccountExplicitly also returns false when adding fails, so this message covers
            // that case too.
            Log.d(TAG, "Account already exists");
        }
        
        // The settings below are applied whether the account was just added or already existed.
        if (newAccount != null) {
            ContentResolver.setIsSyncable(newAccount,
                    context.getString(R.string.sync_auth_key),
                    1);
            ContentResolver.setSyncAutomatically(newAccount,
                    context.getString(R.string.sync_auth_key),
                    true);
            // 24 hours is 86400 seconds; a repeat call with the same empty extras updates this
            // periodic sync instead of adding another one.
            ContentResolver.addPeriodicSync(newAccount,
                    context.getString(R.string.sync_auth_key),
                    new Bundle(),
                    TimeUnit.HOURS.toSeconds(24));
            
            Log.d(TAG, "ContentResolver set periodic sync");
        }
        
    }
    
    public static boolean isSyncActive(Context context) {
        return ContentResolver.isSyncActive(getAccount(context), context.getString(R.string.sync_auth_key));
    }
}
