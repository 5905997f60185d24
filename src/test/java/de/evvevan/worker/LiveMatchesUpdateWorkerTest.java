/*
 * Runs LiveMatchesUpdateWorker twice against a local HTTP server fed from an editable copy of the
 * sample JSON, and checks what each run leaves behind: notifications shown, MATCHES_UPDATED
 * broadcasts and the scores stored in the database. Two rr matches of team 4711 are first made to
 * look as if they started one and two hours ago. The first run is a baseline. Both results are
 * then changed on disk and the worker runs again. The server reads the file on every request, so
 * edits between runs take effect without a restart.
 */
package de.evvevan.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import de.evvevan.App;
import de.evvevan.TestSupport;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.repository.MatchRepository;
import mytt.MyTtStandIn;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveMatchesUpdateWorkerTest {

    /**
     * The Robolectric application of the running test; its shadow records broadcast intents, which
     * updateBroadcasts() counts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Also the score rule: a running match without a stored score is never reported. */
    @Test
    public void workerStoresAndNotifiesChangedScoresOfRunningMatches() throws Exception {
        Path data = TestSupport.sampleCopy();
        // The server is not started yet, so every worker run sees both matches as already running;
        // only match 0 starts with a score.
        edit(data, root -> {
            startedHoursAgo(match(root, 0), 2).put("result", "3:2"); // 4711 - 5811, running
            startedHoursAgo(match(root, 1), 1); // 5811 - 4711, running, no score yet
        });
        HttpServer server = TestSupport.startMyTt(data);
        try {
            TestSupport.addTeam("TSV Musterstadt", 4711);

            // Unchanged data on the first run must produce neither a notification nor a broadcast.
            assertEquals(ListenableWorker.Result.success(), doWork()); // nothing changed
            assertTrue(notifications().isEmpty());
            assertEquals(0, updateBroadcasts());

            // Both results change, but match 1 never had a score, so by the score rule only match
            // 0 may be notified and stored; the last assertion checks that match 1 stays without
            // points.
            edit(data, root -> {
                match(root, 0).put("result", "5:2");
                match(root, 1).put("result", "1:0");
            });
            assertEquals(ListenableWorker.Result.success(), doWork());

            // The notification list spans both runs, so this single entry also proves the first
            // run showed nothing.
            assertEquals(Collections.singletonList("TSV Musterstadt - SV Beispielhausen: Aktueller Spielstand: 5:2"),
                    notifications());
            // The recorded broadcasts also span both runs, so exactly one came from the second
            // run.
            assertEquals(1, updateBroadcasts());
            App.getInstance().getDaoSession().getMatchEntityDao().detachAll(); // read the rows, not the cached entities
            MatchEntity updated = MatchRepository.getInstance().findMatch(4711L, 5811L, "RR");
            // The result "5:2" is stored as 5 home points and 2 guest points.
            assertEquals(Integer.valueOf(5), updated.getResultHomeTeamPoints());
            assertEquals(Integer.valueOf(2), updated.getResultGuestTeamPoints());
            assertNull(MatchRepository.getInstance().findMatch(5811L, 4711L, "RR").getResultHomeTeamPoints());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            MyTtStandIn.stop(server);
        }
    }

    /** Creates the worker the way WorkManager's default factory does and runs it. */
    private ListenableWorker.Result doWork() {
        // doWork() is called directly, so the worker runs synchronously on the test thread and its
        // effects can be asserted right after it returns.
        WorkerFactory factory = WorkerFactory.getDefaultWorkerFactory();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, factory, null, null);
        return ((Worker) factory.createWorkerWithDefaultFallback(app, LiveMatchesUpdateWorker.class.getName(), params))
                .doWork();
    }

    private long updateBroadcasts() {
        // Counts every matching intent since the application started, not only those from the
        // latest run.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "MATCHES_UPDATED".equals(i.getAction())).count();
    }

    private List<String> notifications() {
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // These are the standard title and text extras of a notification, joined into one
            // string so the whole notification can be compared at once.
            shown.add(n.extras.getCharSequence("android.title") + ": " + n.extras.getCharSequence("android.text"));
        }
        return shown;
    }

    /**
     * The tree is changed in place by the callback and written back over the same file that the
     * server reads.
     */
    private static void edit(Path data, Consumer<JsonNode> change) throws Exception {
        ObjectMapper json = new ObjectMapper();
        JsonNode root = json.readTree(data.toFile());
        change.accept(root);
        json.writeValue(data.toFile(), root);
    }

    /** A match of team 4711's "rr" round in the data. */
    private static ObjectNode match(JsonNode root, int index) {
        // at() takes a JSON Pointer; for an index that does not exist it returns a missing node,
        // and the cast then throws ClassCastException.
        return (ObjectNode) root.at("/clubs/0/teams/0/matches/rr/" + index);
    }

    /** Day offset and time as the stand-in reads them, the given hours before now. */
    private static ObjectNode startedHoursAgo(ObjectNode match, int hours) {
        // Example: with hours 2 at 01:30, start is 23:30 on the previous day, so "day" becomes -1
        // and "time" "23:30". Taking the offset from the start date keeps matches near midnight on
        // the right date.
        LocalDateTime start = LocalDateTime.now().minusHours(hours);
        return match.put("day", ChronoUnit.DAYS.between(LocalDate.now(), start.toLocalDate()))
                .put("time", start.format(DateTimeFormatter.ofPattern("HH:mm")));
    }
}
