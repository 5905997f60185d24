/*
 * Runs the main overview: a team filter fragment in the top container, plus upcoming, recent and
 * no-teams fragments stacked in one container and switched by hide/show transactions. onCreate
 * sets up the action bar, the bottom navigation (upcoming or recent) and the side drawer (teams,
 * manual sync, share, rate, info). It then reuses fragments found by tag after recreation, or adds
 * new ones hidden. onResume counts the stored teams to pick the no-teams layout or reselect the
 * saved bottom tab. Match updates refresh both list fragments, and a tapped match opens a recent
 * or an upcoming info dialog.
 */
package de.evvevan.ui.overview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import de.tischtennis_kalender.R;
import de.evvevan.repository.TeamSettingsRepository;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.helper.AnalyticsLogger;
import de.evvevan.helper.ConnectivityUtils;
import de.evvevan.helper.DialogUtils;
import de.evvevan.helper.FragmentDialogs;
import de.evvevan.sync.SyncAccount;
import de.evvevan.ui.AbstractBaseActivity;
import de.evvevan.ui.info.InfoActivity;
import de.evvevan.ui.overview.list.MatchListAdapter;
import de.evvevan.ui.teams.TeamsActivity;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class OverviewActivity extends AbstractBaseActivity implements MatchListAdapter.OnMatchClickListener{
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private BottomNavigationView bottomNavigationView;
    /**
     * Defaults to the upcoming tab. It is saved in onSaveInstanceState, restored in onCreate and
     * reapplied to the bottom navigation in onResume.
     */
    private int selectedNavItemId = R.id.nav_overview__upcomming_matches;
    /**
     * These references are set in onCreate, either from fragments found by tag after recreation or
     * from new ones, and each show method below relies on all three list fragments being set.
     */
    private TeamFilterFragment topFilterFragment;
    private NoTeamsFragment noTeamsFragment;
    private UpcomingMatchesFragment matchesFragment;
    private RecentMatchesFragment recentMatchesFragment;

    /**
     * Each of the three show methods hides the other two container fragments and shows one, in a
     * single transaction, so they never overlap in R.id.fragment.
     */
    private void showNoTeamsLayout() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.hide(recentMatchesFragment);
        transaction.hide(matchesFragment);
        transaction.show(noTeamsFragment);

        transaction.commit();
    }

    /**
     * Shows only the recent matches fragment, in one transaction.
     */
    private void showRecentLayout() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.hide(noTeamsFragment);
        transaction.hide(matchesFragment);
        transaction.show(recentMatchesFragment);

        transaction.commit();
    }

    /**
     * Shows only the upcoming matches fragment, in one transaction.
     */
    private void showUpcomingLayout() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.hide(noTeamsFragment);
        transaction.hide(recentMatchesFragment);
        transaction.show(matchesFragment);

        transaction.commit();
    }

    /**
     * Each list fragment is refreshed. A visible one refreshes behind the progress indicator after
     * a delay of TimeUnit.SECONDS.toMillis(1), which is 1000 ms, and a hidden one refreshes at
     * once without progress.
     */
    @Override
    public void onMatchesUpdated() {
        // Refresh Upcoming Matches
        if (matchesFragment != null) {
            if (matchesFragment.isVisible()) {
                showProgress();

                // A Handler made this way posts to the calling thread's Looper, so the delayed
                // refresh runs on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read again when the runnable fires, a second after posting.
                        if (matchesFragment != null) {
                            matchesFragment.refreshMatches();
                        }

                        hideProgress();
                    }
                }, TimeUnit.SECONDS.toMillis(1));
            } else {
                matchesFragment.refreshMatches();
            }
        }

        // Refresh Recent Matches
        if (recentMatchesFragment != null) {
            if (recentMatchesFragment.isVisible()) {
                showProgress();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recentMatchesFragment != null) {
                            recentMatchesFragment.refreshMatches();
                        }

                        hideProgress();
                    }
                }, TimeUnit.SECONDS.toMillis(1));
            } else {
                recentMatchesFragment.refreshMatches();
            }
        }
    }

    @Override
    public void onMatchClick(MatchEntity match) {
        // Recent details need three things: a date, a date before now, and a result URL. Anything
        // else, such as a null date, a future match, or yesterday's match without a result URL,
        // opens the upcoming dialog.
        if (match.getDate() != null && match.getDate().before(new Date()) && match.getResultInfosUrl() != null) {
            RecentMatchInfoFragment.newInstance(match).show(getSupportFragmentManager(), RecentMatchInfoFragment.class.getName());
        } else {
            UpcomingMatchInfoFragment.newInstance(match).show(getSupportFragmentManager(), UpcomingMatchInfoFragment.class.getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show action bar and menu button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);

        // Prepare bottom navigation view
        this.bottomNavigationView = findViewById(R.id.bottom_navigation_view);
        this.bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The id is stored before the switch, so even an id that returns false here ends
                // up in the saved state.
                selectedNavItemId = item.getItemId();
                switch (selectedNavItemId) {
                    // Returning true marks the item selected. Any other id returns false and
                    // leaves the selection unchanged.
                    case R.id.nav_overview__upcomming_matches:
                        showUpcomingLayout();
                        return true;
                    case R.id.nav_overview__recent_matches:
                        showRecentLayout();
                        return true;
                }

                return false;
            }
        });

        // Prepare side navigation drawer
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // Every item, known or not, closes the drawer and returns true.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_teams:
                        Intent settingsIntent = new Intent(getApplicationContext(), TeamsActivity.class);
                        startActivity(settingsIntent);
                        break;
                    case R.id.action_sync:
                        // A manual sync is requested and logged only when the network is
                        // available. Otherwise the dialog from FragmentDialogs.showDialog is
                        // shown, with false passed.
                        if (ConnectivityUtils.isNetworkAvailable()) {
                            SyncAccount.requestManualSync(getApplicationContext());
                            AnalyticsLogger.logSyncTriggered(getApplicationContext());
                        } else {
                            FragmentDialogs.showDialog(getSupportFragmentManager(),false);
                        }
                        break;
                    case R.id.action_share:
                        // Sends the store page link as plain text through a chooser, so the user
                        // picks the receiving app.
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=de.tischtennis_kalender");
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent
                               , getString(R.string.share_chooser_title)));
                        break;
                    case R.id.action_rate:
                        // The market: scheme needs an app that handles it. If none does,
                        // startActivity throws ActivityNotFoundException, and a titled dialog with
                        // hard-coded text is shown instead.
                        Uri marketUri = Uri.parse("market://details?id=de.tischtennis_kalender");
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            DialogUtils.createTitledDialog(OverviewActivity.this,"Mist")
                                    .setMessage("App nicht mehr im Play-Store")
                                    .show();
                        }
                        break;
                    case R.id.action_info:
                        Intent infoIntent = new Intent(getApplicationContext(), InfoActivity.class);
                        startActivity(infoIntent);
                        break;
                }

                drawerLayout.closeDrawers();
                return true;
            }
        });

        // Initialize fragments
        if (savedInstanceState != null) {
            // Uses the same key that onSaveInstanceState writes, and falls back to the upcoming
            // tab if it is absent.
            this.selectedNavItemId = savedInstanceState.getInt("bottomNavigationViewSelectedItemId", R.id.nav_overview__upcomming_matches);
            // The fragment manager restores fragments by itself, so they are looked up by tag
            // rather than created again, which would duplicate them in the containers.
            this.topFilterFragment = (TeamFilterFragment) getSupportFragmentManager().findFragmentByTag(TeamFilterFragment.TAG);
            this.matchesFragment = (UpcomingMatchesFragment) getSupportFragmentManager().findFragmentByTag(UpcomingMatchesFragment.TAG);
            this.recentMatchesFragment = (RecentMatchesFragment) getSupportFragmentManager().findFragmentByTag(RecentMatchesFragment.TAG);
            this.noTeamsFragment = (NoTeamsFragment) getSupportFragmentManager().findFragmentByTag(NoTeamsFragment.TAG);
        }

        // Each new list fragment is added hidden in its own transaction. All three share
        // R.id.fragment, and without hide they would show on top of each other until onResume
        // picks one.
        if (matchesFragment == null) {
            matchesFragment = new UpcomingMatchesFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, matchesFragment, UpcomingMatchesFragment.TAG);

            // Hide on startup to show it later on demand
            transaction.hide(matchesFragment);
            transaction.commit();
        }

        if (recentMatchesFragment == null) {
            recentMatchesFragment = new RecentMatchesFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, recentMatchesFragment, RecentMatchesFragment.TAG);
            // Hide on startup to show it later on demand
            transaction.hide(recentMatchesFragment);
            transaction.commit();
        }

        if (noTeamsFragment == null) {
            noTeamsFragment = new NoTeamsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, noTeamsFragment, NoTeamsFragment.TAG);
            // Hide on startup to show it later on demand
            transaction.hide(noTeamsFragment);
            transaction.commit();
        }

        // Only show team filter
        if (topFilterFragment == null) {
            topFilterFragment = new TeamFilterFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The filter goes into its own top container and stays visible. Whether its content
            // shows is decided inside TeamFilterFragment.
            transaction.add(R.id.fragment_top, topFilterFragment, TeamFilterFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The menu icon set in onCreate arrives as android.R.id.home and opens the drawer from
            // the start edge.
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The sync item is in the drawer, not in the options menu the base class prepares.
        navigationView.getMenu().findItem(R.id.action_sync).setEnabled(!SyncAccount.isSyncActive(getApplicationContext()));
        // The sync item is disabled for as long as SyncAccount reports an active sync.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The team count is read again on every resume, so adding or removing teams elsewhere
        // switches the layout on return.
        long numTeams = TeamSettingsRepository.getInstance().getDao().count();

        // With no teams, the no-teams fragment is shown and sync and the bottom bar are hidden.
        // Otherwise setSelectedItemId fires the bottom navigation listener, which shows the
        // matching layout. For example, a restored recent tab calls showRecentLayout.
        if (numTeams == 0) {
            //No teams available
            //So show overview without team specific matches
            showNoTeamsLayout();

            //Update menu
            navigationView.getMenu().findItem(R.id.action_sync).setVisible(false);
            this.bottomNavigationView.setVisibility(View.GONE);
        } else {
            //Update menu
            navigationView.getMenu().findItem(R.id.action_sync).setVisible(true);
            this.bottomNavigationView.setVisibility(View.VISIBLE);
            this.bottomNavigationView.setSelectedItemId(selectedNavItemId);
        }

        // Update menu
        boolean isSyncOptionActive = (TeamSettingsRepository.getInstance().getDao().count() > 0);
        navigationView.getMenu().findItem(R.id.action_sync).setVisible(isSyncOptionActive);
        // Re-reads the sync state for the drawer's sync item, e.g. for a sync joined on resume.
        invalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one read in onCreate, or the tab falls back to upcoming after
        // recreation.
        outState.putInt("bottomNavigationViewSelectedItemId", this.selectedNavItemId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_overview;
    }

    @Override
    public Integer getMenuResId() {
        // null tells the base class there is no options menu resource; the filter menu comes from
        // TeamFilterFragment.
        return null;
    }

    @Override
    public boolean shouldShowHomeButton() {
        // The base class is told not to show its home button; onCreate sets up the drawer toggle
        // itself.
        return false;
    }
}
