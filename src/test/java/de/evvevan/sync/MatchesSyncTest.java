/*
 * Tests the sync run end to end. Each test starts MyTtStandIn on a fresh copy of the sample data
 * and stores teams through TestSupport.addTeam. It then rewrites the JSON copy with edit, so the
 * server returns changed data, and calls sync. sync builds MatchesSyncService, takes the adapter
 * that create puts in the static syncAdapter field, and runs onPerformSync directly. Results are
 * read back from MatchRepository, from the broadcasts the application sent, and from the posted
 * notifications. Edits meant to show up as changes must come after addTeam, since addTeam stores
 * whatever the server returns at that moment.
 */
package de.evvevan.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import de.evvevan.TestSupport;
import de.evvevan.repository.MatchRepository;
import de.tischtennis_kalender.R;
import mytt.MyTtStandIn;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class MatchesSyncTest {

    /**
     * Taken when the test instance is created; sync reads the sync account and its strings from
     * this same application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The per-test JSON copy that edit rewrites and the server serves.
     */
    private Path data;
    private HttpServer server;

    @Before
    public void startMyTt() throws Exception {
        data = TestSupport.sampleCopy();
        server = TestSupport.startMyTt(data);
    }

    @After
    public void stopMyTt() {
        MyTtStandIn.stop(server);
    }

    @Test
    public void syncStoresNewMatchesDropsMissingRoundAndNotifies() throws Exception {
        // Runs before any team exists. The assert after the offline run expects no sync broadcast
        // at all, so this run must send none either.
        sync(); // no team stored yet: skipped
        TestSupport.addTeam("TSV Musterstadt", 4711);
        TestSupport.addTeam("TSV Musterstadt", 4713);
        // These edits come after both teams are stored, so the sync sees them as changes. Two new
        // VR matches are added for 4711, its whole RR list is removed, and one new RR match is
        // added at teams/2 with 4713 at home.
        edit(root -> {
            ArrayNode vr = (ArrayNode) root.at("/clubs/0/teams/0/matches/vr");
            vr.addObject().put("day", 20).put("time", "19:30").put("home", 4711).put("guest", 5815).put("venue", 1);
            vr.addObject().put("day", 27).put("time", "18:00").put("home", 5814).put("guest", 4711).put("venue", 1);
            ((ObjectNode) root.at("/clubs/0/teams/0/matches")).remove("rr"); // the round now gives 404
            ((ArrayNode) root.at("/clubs/0/teams/2/matches/rr")).addObject()
                    .put("day", 8).put("time", "15:00").put("home", 4713).put("guest", 5811).put("venue", 1);
        });
        // Shadow of the same system service. The active network is saved first so it can be put
        // back after the offline run.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the sync must store nothing and send no broadcast, as the two
        // asserts below check.
        connectivity.setActiveNetworkInfo(null);
        sync(); // no network: skipped
        MatchRepository matches = MatchRepository.getInstance();
        assertNull(matches.findMatch(4711L, 5815L, "VR"));
        assertTrue(syncBroadcasts().isEmpty());

        connectivity.setActiveNetworkInfo(online);
        sync();

        assertNotNull(matches.findMatch(4711L, 5815L, "VR"));
        assertNotNull(matches.findMatch(5814L, 4711L, "VR"));
        assertNotNull(matches.findMatch(4713L, 5811L, "RR"));
        // The RR matches of 4711 that addTeam stored are gone after the sync, because the round
        // now answers 404. The VR matches of 4711 and the RR matches of 4713 stay.
        assertNull(matches.findMatch(4711L, 5811L, "RR"));
        assertNull(matches.findMatch(5811L, 4711L, "RR"));
        assertNotNull(matches.findMatch(4711L, 5811L, "VR"));
        assertNotNull(matches.findMatch(5814L, 4713L, "RR"));

        List<Intent> sent = syncBroadcasts();
        // Expects exactly this order: one start, one update per stored team, the finish, then
        // MATCHES_UPDATED.
        assertEquals(Arrays.asList("SYNC_STARTED", "SYNC_UPDATE", "SYNC_UPDATE", "SYNC_FINISHED", "MATCHES_UPDATED"),
                sent.stream().map(Intent::getAction).collect(Collectors.toList()));
        // Indexes 1 and 2 are the two SYNC_UPDATE intents. With 2 teams, progress is 50 after team
        // 1 and 100 after team 2.
        for (int team = 1; team <= 2; team++) {
            Intent progress = sent.get(team);
            assertEquals(50 * team, progress.getIntExtra("SYNC_UPDATE__EXTRA_PROGRESS", -1));
            assertEquals(2, progress.getIntExtra("SYNC_UPDATE__EXTRA_TEAM_COUNT", -1));
            assertEquals(team, progress.getIntExtra("SYNC_UPDATE__EXTRA_CURRENT_TEAM_NUMBER", -1));
        }
        Intent finished = sent.get(3);
        assertTrue(finished.getBooleanExtra("SYNC_FINISHED__EXTRA_SUCCESS", false));
        assertTrue(finished.getBooleanExtra("SYNC_FINISHED__EXTRA_ANY_UPDATES", false));
        // The 3 are the two new VR matches of 4711 plus the new RR match of 4713; the removed RR
        // matches are not counted.
        assertEquals(3, finished.getIntExtra("SYNC_FINISHED__EXTRA_UPDATED_MATCHES_COUNT", -1));

        // One notification per team. The two new matches of 4711 are summed into one line, while
        // the single match of 4713 is spelled out with date, time and opponent. Both lists are
        // sorted, so posting order does not matter.
        assertEquals(sorted("TSV Musterstadt - TSV Musterstadt: 2 neue Spiele",
                "TSV Musterstadt - TSV Musterstadt Damen: Neues Spiel am " + day(8) + " - 15:00 gegen SV Beispielhausen"),
                notifications());
    }

    /** Date before result, final result after six hours, score update before, 0 points no change. */
    @Test
    public void changeDetectionRules() throws Exception {
        // Runs before addTeam: the first RR match is moved to two hours ago with 3:2, so the
        // stored copy already has that start time and score.
        edit(root -> startedHoursAgo(match(root, "rr", 0), 2).put("result", "3:2"));
        TestSupport.addTeam("TSV Musterstadt", 4711);
        edit(root -> {
            // Date and result both change here, and only the new date is notified, as the class
            // comment's rule says.
            match(root, "vr", 0).put("day", -5).put("result", "9:7"); // date and result changed
            // Seventeen days past is well over six hours, so the new result is reported as a final
            // result.
            match(root, "vr", 1).put("result", "8:9"); // played 17 days ago
            match(root, "rr", 0).put("result", "5:2"); // started two hours ago
            // The stored 4:9 becomes 4:0. A result with 0 points is not reported, which is why
            // four edits give three notifications.
            match(root, "vr", 2).put("result", "4:0"); // 4:9 stored, the 0 is skipped
        });

        sync();

        assertEquals(sorted("TSV Musterstadt - SV Beispielhausen: Neuer Termin: " + day(-5) + " - 19:30",
                "SV Beispielhausen - TSV Musterstadt: Endergebnis: 8:9",
                "TSV Musterstadt - SV Beispielhausen: Aktueller Spielstand: 5:2"), notifications());
        // Index 2 is SYNC_FINISHED: STARTED, then one UPDATE for the single team, then FINISHED.
        assertEquals(3, syncBroadcasts().get(2).getIntExtra("SYNC_FINISHED__EXTRA_UPDATED_MATCHES_COUNT", -1));
    }

    /** Binds the service as the system does and runs its adapter for the app's sync account. */
    private void sync() throws Exception {
        // Reflection reaches the static syncAdapter field, which the service's create fills.
        Field field = MatchesSyncService.class.getDeclaredField("syncAdapter");
        field.setAccessible(true);
        field.set(null, null); // an earlier test's adapter holds that test's application
        MatchesSyncService service = Robolectric.buildService(MatchesSyncService.class).create().get();
        MatchesSyncAdapter adapter = (MatchesSyncAdapter) field.get(null);
        // Checks that onBind hands out the binder of that same adapter, as it would when the
        // system binds the service.
        assertSame(adapter.getSyncAdapterBinder(), service.onBind(new Intent("android.content.SyncAdapter")));
        // Uses the first account of the app's sync type. The app must already have added it;
        // otherwise index 0 throws.
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_type_key))[0];
        // Called on the test thread with null as provider client and an empty bundle. The tests
        // read their results as soon as this returns.
        adapter.onPerformSync(account, new Bundle(), app.getString(R.string.sync_auth_key), null, new SyncResult());
    }

    private List<Intent> syncBroadcasts() {
        // The shadow keeps every broadcast the application sent during this test. The regex keeps
        // the SYNC_ actions and MATCHES_UPDATED and drops the rest.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction() != null && i.getAction().matches("SYNC_.*|MATCHES_UPDATED"))
                .collect(Collectors.toList());
    }

    private List<String> notifications() {
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Joins the title and text from the standard notification extras as "title: text".
            shown.add(n.extras.getCharSequence("android.title") + ": " + n.extras.getCharSequence("android.text"));
        }
        // Sorting makes the comparison independent of posting order.
        Collections.sort(shown);
        return shown;
    }

    private static List<String> sorted(String... texts) {
        // Arrays.asList gives a fixed-size list, which can still be sorted in place.
        List<String> list = Arrays.asList(texts);
        Collections.sort(list);
        return list;
    }

    private static String day(int offset) {
        // Today plus offset in dd.MM.yyyy; for example, day(-5) is the date five days before
        // today.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    private void edit(Consumer<JsonNode> change) throws Exception {
        ObjectMapper json = new ObjectMapper();
        // Reads the whole JSON tree, lets the change mutate it in place, and writes it back over
        // the same file.
        JsonNode root = json.readTree(data.toFile());
        change.accept(root);
        json.writeValue(data.toFile(), root);
    }

    /** A match of team 4711 in the data. */
    private static ObjectNode match(JsonNode root, String round, int index) {
        // A JSON Pointer into the first team of the first club, with round "vr" or "rr" and a
        // zero-based index.
        return (ObjectNode) root.at("/clubs/0/teams/0/matches/" + round + "/" + index);
    }

    private static ObjectNode startedHoursAgo(ObjectNode match, int hours) {
        // Day is written as an offset in days from today. For example, at 01:00 minus 2 hours
        // gives 23:00 on the day before, so day becomes -1 and time 23:00.
        LocalDateTime start = LocalDateTime.now().minusHours(hours);
        return match.put("day", ChronoUnit.DAYS.between(LocalDate.now(), start.toLocalDate()))
                .put("time", start.format(DateTimeFormatter.ofPattern("HH:mm")));
    }
}
