/*
 * Base for screens that share a toolbar, a progress overlay and a bottom sync bar. onCreate builds
 * the layout from the subclass's resource IDs, attaches the bar hidden and creates four broadcast
 * receivers. onResume registers those receivers and onPause unregisters them. The receivers drive
 * the bar through its states, refresh the options menu so the sync item is disabled while a sync
 * runs, and forward match updates to the subclass. The started, finished and resume paths share
 * one Handler that hides the bar five seconds after a sync ends.
 */
package de.evvevan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import de.tischtennis_kalender.R;
import de.evvevan.helper.DialogUtils;
import de.evvevan.sync.SyncAccount;
import de.evvevan.ui.syncbar.SyncProgressFragment;
import de.evvevan.widget.UpcommingMatchesWidgetProvider;

import java.util.concurrent.TimeUnit;

public abstract class AbstractBaseActivity extends AppCompatActivity {

    /**
     * showProgress fades this to alpha 0.5 and visible; hideProgress fades it to 0 and gone, each
     * over 350 ms.
     */
    private View progressOverlay;
    private SyncProgressFragment syncBarFragment;
    private BroadcastReceiver syncStartedReceiver;
    private BroadcastReceiver syncUpdateReceiver;
    private BroadcastReceiver syncFinishedReceiver;
    private BroadcastReceiver matchesUpdatedReceiver;
    /**
     * The finished receiver posts the delayed hide here. The started receiver and onResume clear
     * it, so an older timer cannot hide a bar that was just shown again.
     */
    private final Handler hideHandler = new Handler();

    public abstract int getLayoutResId();
    public abstract boolean shouldShowHomeButton();
    /**
     * Returning null means no menu is inflated.
     */
    public abstract Integer getMenuResId();
    /**
     * Called after the widget refresh whenever a MATCHES_UPDATED broadcast arrives while the
     * activity is resumed.
     */
    public abstract void onMatchesUpdated();

    public void hideProgress() {
        DialogUtils.animateVisibility(progressOverlay,View.GONE, 0f,350);
    }

    public void showProgress() {
        DialogUtils.animateVisibility(progressOverlay,View.VISIBLE, 0.5f,350);
    }

    @Override
    public void onBackPressed() {
        // Back first pops fragments from this activity's back stack, and leaves the activity only
        // when none remain.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setLogo(R.mipmap.ic_toolbar);
        setSupportActionBar(toolbar);

        if(shouldShowHomeButton()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        progressOverlay = findViewById(R.id.progress_overlay);

        // add sync-progress fragment
        if(savedInstanceState != null) { //rotation
            // After recreation, the fragment manager has already restored the bar under its
            // class-name tag. Reusing it avoids adding a second instance, and a new one is made
            // only if none is found.
            syncBarFragment = (SyncProgressFragment) getSupportFragmentManager().findFragmentByTag(SyncProgressFragment.class.getName());
        }
        if(syncBarFragment == null) {
            syncBarFragment = SyncProgressFragment.newInstance();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The bar is put in place but kept hidden, until a sync broadcast or onResume shows it.
        ft.replace(R.id.fragment_bottom, syncBarFragment,SyncProgressFragment.class.getName());
        ft.hide(syncBarFragment);
        ft.commit();

        //create broadcastReceivers
        this.syncStartedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This makes onPrepareOptionsMenu run again, so the sync item is disabled while
                // the sync is active.
                invalidateOptionsMenu();
                // This cancels a hide still pending from an earlier sync, which would otherwise
                // hide this new bar.
                hideHandler.removeCallbacksAndMessages(null);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.show(syncBarFragment);
                ft.commit();
                syncBarFragment.showInitializingState();
            }
        };
        this.syncUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras read as 0, so the bar then shows 0 progress and team 0 of 0.
                int progress = intent.getIntExtra("SYNC_UPDATE__EXTRA_PROGRESS",0);
                int teamCount = intent.getIntExtra("SYNC_UPDATE__EXTRA_TEAM_COUNT",0);
                int currentTeamNumber = intent.getIntExtra("SYNC_UPDATE__EXTRA_CURRENT_TEAM_NUMBER",0);
                syncBarFragment.showProgressState(progress,teamCount,currentTeamNumber);
            }
        };
        this.syncFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                invalidateOptionsMenu();
                boolean isSuccessful = intent.getBooleanExtra("SYNC_FINISHED__EXTRA_SUCCESS",false);
                if (isSuccessful) {
                    // The update flag is read only on success; any failure shows the error state
                    // regardless of other extras.
                    boolean anyChanges = intent.getBooleanExtra("SYNC_FINISHED__EXTRA_ANY_UPDATES",false);
                    if(anyChanges) {
                        int updatedMatchesCount = intent.getIntExtra("SYNC_FINISHED__EXTRA_UPDATED_MATCHES_COUNT",0);
                        syncBarFragment.showSuccessWithUpdates(updatedMatchesCount);
                    } else {
                        syncBarFragment.showSuccessWithoutUpdates();
                    }
                } else {
                    syncBarFragment.showErrorState();
                }
                // hide after 5 seconds, unless a new sync shows the bar before
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler uses the main looper, where onReceive runs.
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.hide(syncBarFragment);
                        // The timer can fire after onPause, once state may be saved, because
                        // leaving the screen does not remove this callback; the state-loss commit
                        // avoids an exception then.
                        ft.commitAllowingStateLoss();
                    }
                },TimeUnit.SECONDS.toMillis(5));
            }
        };
        matchesUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The widget is refreshed before the subclass hook runs.
                UpcommingMatchesWidgetProvider.sendUpdateBroadcast(getBaseContext());
                onMatchesUpdated();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu resource file is set by overwriting getMenuResId()
        if (getMenuResId() != null) {
            getMenuInflater().inflate(getMenuResId(), menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            //If "Home up" button is clicked (this is NOT the back button)
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These must pair one-to-one with the registrations in onResume, and broadcasts sent while
        // paused are missed. onResume makes up for this by checking whether a sync is active.
        unregisterReceiver(this.syncStartedReceiver);
        unregisterReceiver(this.syncUpdateReceiver);
        unregisterReceiver(this.syncFinishedReceiver);
        unregisterReceiver(this.matchesUpdatedReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_sync);
        if(item != null) {
            // Pressing sync is blocked while a sync runs; this is re-evaluated after each
            // invalidateOptionsMenu.
            if(SyncAccount.isSyncActive(getApplicationContext())) {
                item.setEnabled(false);
            }else {
                item.setEnabled(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The actions are plain strings, so senders must use exactly these names and the extra
        // keys read in the receivers.
        registerReceiver(syncStartedReceiver, new IntentFilter("SYNC_STARTED"));
        registerReceiver(syncUpdateReceiver, new IntentFilter("SYNC_UPDATE"));
        registerReceiver(syncFinishedReceiver, new IntentFilter("SYNC_FINISHED"));
        registerReceiver(matchesUpdatedReceiver, new IntentFilter("MATCHES_UPDATED"));

        // show existing (joined) sync
        if(SyncAccount.isSyncActive(getApplicationContext())) {
            hideHandler.removeCallbacksAndMessages(null);
            // Join state shows only the message, without a progress bar, until the next
            // SYNC_UPDATE arrives.
            syncBarFragment.showJoinState();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(syncBarFragment);
            ft.commit();
        }else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // With no sync running, the bar is hidden at once, even if a finish result was still
            // on screen.
            ft.hide(syncBarFragment);
            ft.commit();
        }
    }
}
