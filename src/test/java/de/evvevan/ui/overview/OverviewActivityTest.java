/*
 * Tests OverviewActivity against MyTtStandIn. Each test starts the server on a fresh sample copy,
 * may rewrite that JSON, stores teams through TestSupport.addTeam in open, and builds the
 * activity. It then drives the activity with clicks, menu items, broadcasts and looper idling.
 * Lists are checked by binding every adapter position into a fresh row, dialogs are found by their
 * class name used as fragment tag, and started activities are read back one at a time with next.
 * Expected dates are built from today's date with format, since the sample gives match days as
 * offsets from today. The spinner property is set before each test and cleared after, so other
 * tests keep the default behaviour.
 */
package de.evvevan.ui.overview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import de.evvevan.TestSupport;
import de.evvevan.ui.dialogs.ErrorInternetDialogFragment;
import de.evvevan.ui.info.InfoActivity;
import de.evvevan.ui.overview.list.TeamFilterAdapter;
import de.evvevan.ui.teams.TeamsActivity;
import de.evvevan.ui.teams.search.TeamSearchWizardActivity;
import de.tischtennis_kalender.R;
import mytt.MyTtStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2, 5, 6, 7, 8, 9 and 13: the overview, its lists, filter, match dialogs, drawer and sync bar. */
@RunWith(RobolectricTestRunner.class)
public class OverviewActivityTest {

    /**
     * Base URL of the server from the mytt.url system property; T4711 and T5811 are the team pages
     * the link buttons are expected to open.
     */
    private static final String MYTT = System.getProperty("mytt.url");
    private static final String T4711 = MYTT + "/clicktt/ByTTV/24-25/ligen/Bezirksliga-Nord/gruppe/123/mannschaft/4711/TSV_Musterstadt";
    private static final String T5811 = MYTT + "/clicktt/ByTTV/24-25/ligen/Bezirksliga-Nord/gruppe/123/mannschaft/5811/SV_Beispielhausen";

    private Path data;
    private HttpServer server;
    private ActivityController<OverviewActivity> controller;

    @Before
    public void startMyTt() throws Exception {
        // the spinner reports a selection after layout as on a device, not on every setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        data = TestSupport.sampleCopy();
        server = TestSupport.startMyTt(data);
    }

    @After
    public void stopMyTt() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // server is null when a test has already stopped it, so it is not stopped twice.
        if (server != null) {
            MyTtStandIn.stop(server);
        }
    }

    @Test
    public void withoutTeamsTheNoTeamsViewOpensTheWizard() {
        // No team is stored, so the activity opens on an empty database.
        OverviewActivity a = open();
        View add = a.findViewById(R.id.btn_add_team);
        assertTrue(add.isShown());
        assertFalse(a.findViewById(R.id.rv_content).isShown());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_navigation_view).getVisibility());
        Menu drawer = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        assertFalse(drawer.findItem(R.id.action_sync).isVisible());
        assertTrue(drawer.findItem(R.id.action_teams).isVisible());

        add.performClick();
        // Clicking add starts the wizard; next takes that started intent off the shadow.
        assertEquals(TeamSearchWizardActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void listsShowStoredMatchesWithAdsOrTheEmptyText() throws Exception {
        // team 4713 has not played yet, so its recent list is empty
        Files.writeString(data, Files.readString(data).replace("\"day\": -14", "\"day\": 14").replace("9:5", "8:8"));
        // Only 4713 is stored when the activity opens, so the recent list starts empty.
        OverviewActivity a = open(4713);
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.nav_overview__recent_matches);
        shadowOf(getMainLooper()).idle();
        View recent = a.getSupportFragmentManager().findFragmentByTag(RecentMatchesFragment.TAG).requireView();
        assertTrue(recent.findViewById(R.id.tv_content_empty).isShown());
        assertFalse(recent.findViewById(R.id.rv_content).isShown());

        TestSupport.addTeam("TSV Musterstadt", 4711);
        TestSupport.addTeam("TSV Musterstadt", 4712);
        // Teams added while the activity is open appear only after pause and resume, as the
        // asserts below show.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(recent.findViewById(R.id.rv_content).isShown());
        assertFalse(recent.findViewById(R.id.tv_content_empty).isShown());

        // newest first: -7 (9:2), -10 (4:9), ad, -17 (7:9), -21 (8:8), -24 (8:8)
        List<View> rows = rows(a, RecentMatchesFragment.TAG);
        // Five matches and one ad, with the ad at index 2 as listed in the comment above.
        assertEquals(6, rows.size());
        assertTrue(isAd(rows.get(2)));
        View row = rows.get(0);
        assertEquals(format("EEEE dd.MM. - HH:mm", -7, "19:00"), text(row, R.id.tv_datetime));
        assertEquals("SV Beispielhausen III", text(row, R.id.tv_home_team_name));
        assertEquals("TSV Musterstadt II", text(row, R.id.tv_guest_team_name));
        // The stored team's name is bold. Here the guest is the stored team, so it is bold and the
        // home team is not.
        assertFalse(bold(row, R.id.tv_home_team_name));
        assertTrue(bold(row, R.id.tv_guest_team_name));
        assertEquals("Kreisliga-A", text(row, R.id.tv_league));
        assertEquals("24-25", text(row, R.id.tv_season));
        assertEquals("VR", text(row, R.id.tv_round));
        assertEquals("9", text(row, R.id.tv_home_team_points));
        // Winner's points are green and loser's red: 9 at home against 2.
        assertEquals(color(android.R.color.holo_green_dark), color(row, R.id.tv_home_team_points));
        assertEquals(color(android.R.color.holo_red_dark), color(row, R.id.tv_guest_team_points));
        row = rows.get(1);
        assertEquals("TSV Musterstadt", text(row, R.id.tv_home_team_name));
        assertEquals("Bezirksliga-Nord", text(row, R.id.tv_league));
        assertEquals(color(android.R.color.holo_red_dark), color(row, R.id.tv_home_team_points));
        assertEquals(color(android.R.color.holo_green_dark), color(row, R.id.tv_guest_team_points));
        row = rows.get(5);
        assertEquals("8", text(row, R.id.tv_guest_team_points));
        // An 8:8 draw: both sides use accentTextColorLight instead of green or red.
        assertEquals(color(R.color.accentTextColorLight), color(row, R.id.tv_home_team_points));
        assertEquals(color(R.color.accentTextColorLight), color(row, R.id.tv_guest_team_points));

        // soonest first, undated last: 4, 5, ad, 6, 6, 11, ad, 14, "Termin offen"
        rows = rows(a, UpcomingMatchesFragment.TAG);
        // Seven matches and two ads; the undated match is sorted last and shows "Termin offen".
        assertEquals(9, rows.size());
        assertTrue(isAd(rows.get(2)) && isAd(rows.get(6)));
        row = rows.get(0);
        assertEquals(format("EEEE dd.MM. - HH:mm", 4, "19:30"), text(row, R.id.tv_datetime));
        assertTrue(bold(row, R.id.tv_home_team_name));
        assertEquals("SV Beispielhausen", text(row, R.id.tv_guest_team_name));
        assertEquals("RR", text(row, R.id.tv_round));
        // No result yet, so the result row is GONE rather than showing empty points.
        assertEquals(View.GONE, row.findViewById(R.id.tr_result).getVisibility());
        assertEquals("Termin offen", text(rows.get(8), R.id.tv_datetime));
    }

    @Test
    public void filterNarrowsBothListsToOneTeamAndResetShowsAll() throws Exception {
        // 4713, not 4711, is the guest at 5811 on day 11
        Files.writeString(data, Files.readString(data).replace("\"home\": 5811, \"guest\": 4711, \"venue\": 1, \"result\": null",
                "\"home\": 5811, \"guest\": 4713, \"venue\": 1, \"result\": null"));
        // Only 4711 is stored at first, so the filter item stays hidden with a single team.
        OverviewActivity a = open(4711);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_overview_filter).isVisible());

        TestSupport.addTeam("TSV Musterstadt", 4712);
        TestSupport.addTeam("TSV Musterstadt", 4713);
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        // With three teams the filter item is visible, but the spinner itself appears only after
        // the item is clicked.
        assertTrue(toolbar.getMenu().findItem(R.id.action_overview_filter).isVisible());
        Spinner spinner = a.findViewById(R.id.sp_content_filter);
        assertFalse(spinner.isShown());
        shadowOf(a).clickMenuItem(R.id.action_overview_filter);
        shadowOf(getMainLooper()).idle();
        assertTrue(spinner.isShown());
        // The unfiltered upcoming list has eight rows.
        assertEquals(8, rows(a, UpcomingMatchesFragment.TAG).size());

        // Selects the spinner position whose team has myTT id 4713; entries without a team are
        // skipped.
        for (int i = 0; i < spinner.getCount(); i++) {
            TeamFilterAdapter.TeamFilterItem item = (TeamFilterAdapter.TeamFilterItem) spinner.getItemAtPosition(i);
            if (item.getTeam() != null && item.getTeam().getMyTTid() == 4713) {
                spinner.setSelection(i);
            }
        }
        // idleFor advances the clock so that the selection the spinner reports after layout
        // reaches the lists.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // 4713 plays three times ahead (as guest) and once behind (at home); an ad stays after three matches
        List<View> rows = rows(a, UpcomingMatchesFragment.TAG);
        // Three matches of 4713, with ads at 0 and 4.
        assertEquals(5, rows.size());
        assertTrue(isAd(rows.get(0)) && isAd(rows.get(4)));
        assertEquals("TSV Musterstadt Damen", text(rows.get(1), R.id.tv_guest_team_name));
        assertEquals("TSV Musterstadt Damen", text(rows.get(3), R.id.tv_guest_team_name));
        rows = rows(a, RecentMatchesFragment.TAG);
        // Two recent rows for 4713, with its home match at index 1.
        assertEquals(2, rows.size());
        assertEquals("TSV Musterstadt Damen", text(rows.get(1), R.id.tv_home_team_name));

        a.findViewById(R.id.ibtn_content_filter_reset).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reset sets the spinner back to position 0 and both lists back to their full length.
        assertEquals(0, spinner.getSelectedItemPosition());
        rows = rows(a, UpcomingMatchesFragment.TAG);
        assertEquals(8, rows.size());
        assertTrue(isAd(rows.get(2)) && isAd(rows.get(6)));
        assertEquals(8, rows(a, RecentMatchesFragment.TAG).size());
    }

    @Test
    public void upcomingMatchDialogShowsTheVenueOrThatItIsNotAvailable() {
        // Row 0 of the upcoming list is 4711 at home, on day 4 at 19:30.
        OverviewActivity a = open(4711);
        tap(a, UpcomingMatchesFragment.TAG, 0);
        DialogFragment dialog = dialog(a, UpcomingMatchInfoFragment.class);
        View v = dialog.requireView();
        // title also checks that the home team name fits on one line.
        assertEquals(format("EEE dd.MM.yyyy - HH:mm", 4, "19:30"), title(dialog));
        assertEquals("TSV Musterstadt", text(v, R.id.tv_home_team_name));
        assertEquals("SV Beispielhausen", text(v, R.id.tv_guest_team_name));
        v.findViewById(R.id.ibtn_home_team_mytt_link).performClick();
        // Each team link opens that team's player balance page under the server URL.
        assertEquals(Uri.parse(T4711 + "/spielerbilanzen/gesamt"), next(a).getData());
        v.findViewById(R.id.ibtn_guest_team_mytt_link).performClick();
        assertEquals(Uri.parse(T5811 + "/spielerbilanzen/gesamt"), next(a).getData());

        // The venue is loaded in the background, so the test waits until the view appears.
        awaitShown(v.findViewById(R.id.tv_match_info));
        assertEquals("Sporthalle am See", text(v, R.id.tv_match_info));
        assertFalse(v.findViewById(R.id.tv_match_info_not_available).isShown());
        v.findViewById(R.id.btn_open_in_googlemaps).performClick();
        Intent maps = next(a);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("geo", maps.getData().getScheme());
        // The geo URI carries the venue's street.
        assertTrue(maps.getData().toString(), maps.getData().toString().contains("Seeweg 3"));
        v.findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();
        // OK dismisses the dialog and removes its fragment.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(UpcomingMatchInfoFragment.class.getName()));

        // myTT cannot be reached
        MyTtStandIn.stop(server);
        // Set to null so that stopMyTt skips the already stopped server.
        server = null;
        tap(a, UpcomingMatchesFragment.TAG, 1);
        v = dialog(a, UpcomingMatchInfoFragment.class).requireView();
        // With the server gone the load fails, and the not-available text replaces the venue and
        // the map button.
        awaitShown(v.findViewById(R.id.tv_match_info_not_available));
        assertFalse(v.findViewById(R.id.tv_match_info).isShown());
        assertFalse(v.findViewById(R.id.btn_open_in_googlemaps).isShown());
    }

    @Test
    public void playedMatchDialogShowsTheScoreAndOpensItsLinks() throws Exception {
        // the match of day -10 has no result yet
        Files.writeString(data, Files.readString(data).replace("\"4:9\"", "null"));
        // The 4:9 result was blanked before open, so that match is past but has no result.
        OverviewActivity a = open(4711);
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.nav_overview__recent_matches);
        shadowOf(getMainLooper()).idle();
        tap(a, RecentMatchesFragment.TAG, 1);
        DialogFragment dialog = dialog(a, RecentMatchInfoFragment.class);
        View v = dialog.requireView();
        // Row 1 of the recent list is the day -17 match at 18:00, with 4711 as guest.
        assertEquals(format("EEE dd.MM.yyyy - HH:mm", -17, "18:00"), title(dialog));
        assertEquals("SV Beispielhausen", text(v, R.id.tv_home_team_name));
        assertEquals("TSV Musterstadt", text(v, R.id.tv_guest_team_name));
        assertEquals("7", text(v, R.id.tv_home_team_points));
        assertEquals("9", text(v, R.id.tv_guest_team_points));
        // 7:9, so the home side is red and the guest green.
        assertEquals(color(android.R.color.holo_red_dark), color(v, R.id.tv_home_team_points));
        assertEquals(color(android.R.color.holo_green_dark), color(v, R.id.tv_guest_team_points));
        v.findViewById(R.id.ibtn_home_team_mytt_link).performClick();
        assertEquals(Uri.parse(T5811 + "/spielerbilanzen/gesamt"), next(a).getData());
        v.findViewById(R.id.ibtn_guest_team_mytt_link).performClick();
        assertEquals(Uri.parse(T4711 + "/spielerbilanzen/gesamt"), next(a).getData());
        v.findViewById(R.id.btn_recent_match__open_scoresheet).performClick();
        Intent scoresheet = next(a);
        assertEquals(Intent.ACTION_VIEW, scoresheet.getAction());
        // The score sheet opens a VIEW intent on the report page under T4711's path.
        assertEquals(Uri.parse(T4711 + "/spielbericht/vr/2"), scoresheet.getData());

        v.findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertNull(a.getSupportFragmentManager().findFragmentByTag(RecentMatchInfoFragment.class.getName()));

        // a past match without result link gets the dialog of a match still to be played
        tap(a, RecentMatchesFragment.TAG, 0);
        // Row 0 is the match without result; it gets the upcoming dialog, not the recent one.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(RecentMatchInfoFragment.class.getName()));
        v = dialog(a, UpcomingMatchInfoFragment.class).requireView();
        awaitShown(v.findViewById(R.id.tv_match_info));
    }

    @Test
    public void drawerOpensScreensRequestsSyncSharesAndRates() {
        OverviewActivity a = open(4711);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // android.R.id.home is the toolbar's navigation button, which opens the drawer.
        shadowOf(a).clickMenuItem(android.R.id.home);
        // the host draws no frames here, so the drawer's slide is advanced as its draw passes would
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            // Each pass advances 20 ms and lets computeScroll move the drawer; at most 50 passes,
            // one second in all.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.action_teams, 0);
        assertEquals(TeamsActivity.class.getName(), next(a).getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_info, 0);
        assertEquals(InfoActivity.class.getName(), next(a).getComponent().getClassName());

        menu.performIdentifierAction(R.id.action_sync, 0);
        // The shadow records sync requests per account and authority; account builds the same
        // account the app uses.
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(account(a), a.getString(R.string.sync_auth_key));
        assertEquals(1, sync.syncRequests);
        // A manual request carries SYNC_EXTRAS_MANUAL.
        assertTrue(sync.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));

        menu.performIdentifierAction(R.id.action_share, 0);
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=de.tischtennis_kalender", share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.action_rate, 0);
        Intent rate = next(a);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=de.tischtennis_kalender"), rate.getData());

        // no network: no sync, the no-internet dialog instead
        ConnectivityManager connectivity = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // While offline, another sync click must not add a request, so syncRequests stays 1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu.performIdentifierAction(R.id.action_sync, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, sync.syncRequests);
        DialogFragment noInternet = dialog(a, ErrorInternetDialogFragment.class);
        assertTrue(noInternet.requireDialog().isShowing());

        // no store app: the short dialog
        shadowOf(a.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that no activity resolves fails. The rate
        // action then shows the dialog and nothing is started.
        menu.performIdentifierAction(R.id.action_rate, 0);
        Dialog shortDialog = ShadowDialog.getLatestDialog();
        assertTrue(shortDialog.isShowing());
        assertEquals("App nicht mehr im Play-Store", ((TextView) shortDialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(next(a));
    }

    @Test
    public void syncBroadcastsDriveTheSyncBar() {
        OverviewActivity a = open(4711);
        TextView message = a.findViewById(R.id.tv_sync_message);
        ProgressBar progress = a.findViewById(R.id.pb_sync);
        MenuItem syncItem = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.action_sync);
        // true creates the status if it is absent; the test sets syncRequests itself to mark a
        // sync as running or not.
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(account(a), a.getString(R.string.sync_auth_key), true);
        assertFalse(message.isShown());
        assertTrue(syncItem.isEnabled());

        // Marks a sync as running, matching the SYNC_STARTED that follows, which disables the sync
        // item.
        sync.syncRequests = 1; // the sync adapter runs
        send(a, new Intent("SYNC_STARTED"));
        assertTrue(message.isShown());
        assertEquals(a.getString(R.string.matches_sync__state_initialize), message.getText().toString());
        assertFalse(syncItem.isEnabled());
        send(a, new Intent("SYNC_UPDATE").putExtra("SYNC_UPDATE__EXTRA_PROGRESS", 40)
                .putExtra("SYNC_UPDATE__EXTRA_TEAM_COUNT", 3).putExtra("SYNC_UPDATE__EXTRA_CURRENT_TEAM_NUMBER", 2));
        // The message is built from current team number and team count: 2 and 3 give "Mannschaft 2
        // von 3"; progress takes the PROGRESS extra.
        assertEquals("Mannschaft 2 von 3", message.getText().toString());
        assertEquals(40, progress.getProgress());
        sync.syncRequests = 0;
        send(a, new Intent("SYNC_FINISHED").putExtra("SYNC_FINISHED__EXTRA_SUCCESS", true)
                .putExtra("SYNC_FINISHED__EXTRA_ANY_UPDATES", true).putExtra("SYNC_FINISHED__EXTRA_UPDATED_MATCHES_COUNT", 5));
        assertEquals(a.getString(R.string.matches_sync__state_success__with_updates, 5), message.getText().toString());
        assertTrue(syncItem.isEnabled());
        // Without ANY_UPDATES the without-updates text is shown. The next broadcast has no SUCCESS
        // extra at all, which gives the error text.
        send(a, new Intent("SYNC_FINISHED").putExtra("SYNC_FINISHED__EXTRA_SUCCESS", true));
        assertEquals(a.getString(R.string.matches_sync__state_success__without_updates), message.getText().toString());
        send(a, new Intent("SYNC_FINISHED"));
        assertEquals(a.getString(R.string.matches_sync__state_error), message.getText().toString());
        assertTrue(message.isShown());
        // Five seconds later the message hides again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(message.isShown());

        // a sync already running when the screen comes back
        sync.syncRequests = 1;
        // On resume with a request still counted, the bar shows the join state and the sync item
        // stays disabled.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(message.isShown());
        assertEquals(a.getString(R.string.matches_sync__state_join), message.getText().toString());
        assertFalse(syncItem.isEnabled());
    }

    private OverviewActivity open(long... teamNrs) {
        for (long teamNr : teamNrs) {
            TestSupport.addTeam("TSV Musterstadt", teamNr);
        }
        // setup runs create, start, postCreate, resume and visible; the idle then runs whatever
        // those steps posted.
        controller = Robolectric.buildActivity(OverviewActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private static Account account(Context context) {
        // Account name and type come from the same string resources the app uses.
        return new Account(context.getString(R.string.sync_provider_name), context.getString(R.string.sync_type_key));
    }

    private static void send(OverviewActivity a, Intent broadcast) {
        a.sendBroadcast(broadcast);
        shadowOf(getMainLooper()).idle();
    }

    private static DialogFragment dialog(OverviewActivity a, Class<? extends DialogFragment> type) {
        // Dialogs are shown with their class name as tag; the assert fails with the simple name
        // when none is found.
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(type.getName());
        assertNotNull(type.getSimpleName(), dialog);
        return dialog;
    }

    /** The title the dialog shows, checked to sit above contents wide enough for the team names. */
    private static String title(DialogFragment dialog) {
        // The dialog's own title view, outside the fragment's content view.
        TextView title = dialog.requireDialog().findViewById(android.R.id.title);
        assertTrue(title.isShown());
        assertEquals(1, ((TextView) dialog.requireView().findViewById(R.id.tv_home_team_name)).getLineCount());
        return title.getText().toString();
    }

    /** Taps a row of a list as the user does. */
    private static void tap(OverviewActivity a, String tag, int position) {
        RecyclerView list = a.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.rv_content);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // visible positions can be tapped.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for a view that a background load shows after a delay. */
    private static void awaitShown(View view) {
        try {
            TestSupport.waitFor(() -> {
                // Each check advances the looper clock by 100 ms so that delayed posts run;
                // waitFor gives up after ten seconds.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                return view.isShown();
            });
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent next(OverviewActivity a) {
        // Returns and removes the next started intent, or null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Every row of a list, created and bound by its adapter as the list does. */
    private static List<View> rows(OverviewActivity a, String tag) {
        RecyclerView list = a.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.rv_content);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Builds a fresh holder for each position instead of reading laid-out children, so
            // rows off screen count too. Each holder uses its position's view type, so ads get
            // their own layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static boolean isAd(View row) {
        ViewGroup wrapper = row.findViewById(R.id.ll_ad_wrapper);
        // A row counts as an ad when its ll_ad_wrapper holds an AdView as first child.
        return wrapper != null && wrapper.getChildAt(0) instanceof AdView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean bold(View view, int id) {
        Typeface typeface = ((TextView) view.findViewById(id)).getTypeface();
        // A null typeface counts as not bold.
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    private static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    private static int color(int colorRes) {
        // Resolves a colour resource to the int that getCurrentTextColor returns, so both sides
        // compare as plain ints.
        return RuntimeEnvironment.getApplication().getColor(colorRes);
    }

    private static String format(String pattern, int days, String time) {
        // Builds the expected text in the system zone and default locale. For example,
        // format("EEEE dd.MM. - HH:mm", 4, "19:30") gives the weekday and date four days from
        // today at 19:30.
        Date date = Date.from(LocalDate.now().plusDays(days).atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant());
        return new SimpleDateFormat(pattern).format(date);
    }
}
