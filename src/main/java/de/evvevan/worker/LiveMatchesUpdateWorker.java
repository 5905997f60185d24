/*
 * Schedules and runs a periodic background check of active matches. schedulePeriodicWork enqueues
 * a unique job that WorkManager runs every 15 minutes while a network is connected. doWork reads
 * the active matches, finds a stored team for each, scrapes that team's matches for the match's
 * round and compares the entry with the same date and team ids; a changed score is saved to the
 * repository before its notification is built. A failure on one match is logged and recorded, and
 * the loop moves on to the next.
 */
package de.evvevan.worker;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.evvevan.App;
import de.evvevan.repository.MatchRepository;
import de.evvevan.repository.TeamRepository;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.mapping.Round;
import de.evvevan.scraping.MatchScraper;
import de.evvevan.notifications.NotificationFactory;
import de.evvevan.rest.my_tt.dtos.MyTtMatchDto;
import de.evvevan.sync.pairs.TeamMatchResultChanged;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Checks live match results, posts a notification for each score change and sends a
 * broadcast when matches were updated.
 */
public class LiveMatchesUpdateWorker extends Worker {

    private static final String logTag = LiveMatchesUpdateWorker.class.getName();

    public LiveMatchesUpdateWorker(@NonNull Context appContext,
                                   @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * The home team is tried first, so when both teams are stored the home team is used; the
     * exception is caught in doWork and skips only that match.
     */
    private TeamEntity findManagedTeam(MatchEntity match) {
        TeamEntity managedTeam = TeamRepository.getInstance().findByMyTtId(
                match.getHomeTeamMyTtId());
        if (managedTeam == null) {
            managedTeam = TeamRepository.getInstance().findByMyTtId(
                    match.getGuestTeamMyTtId());
        }
        if (managedTeam == null) {
            throw new IllegalStateException(String.format(
                    "No managed team found for match '%s'", match.toString()));
        }
        return managedTeam;
    }

    public static void schedulePeriodicWork(Context context) {
        Log.d(logTag, "Initialize " + LiveMatchesUpdateWorker.class.getName());

        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);

        Constraints constraints = constraintsBuilder.build();
        PeriodicWorkRequest updateWork = new PeriodicWorkRequest.Builder(
                LiveMatchesUpdateWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(constraints).build();

        // KEEP leaves an existing schedule untouched, so calling this on every start does not
        // reset the 15-minute period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                LiveMatchesUpdateWorker.class.getSimpleName(), ExistingPeriodicWorkPolicy.KEEP, updateWork);
    }

    /**
     * A side counts as changed only when its stored score is non-null and differs: stored 5 and
     * scraped 6 gives true, stored null and scraped 3 gives false, so a first score is never
     * picked up here.
     */
    private boolean hasScoreChanged(MatchEntity oldMatch, MyTtMatchDto newMatch) {
        boolean homeTeamScoreChanged = oldMatch.getResultHomeTeamPoints() != null &&
                !oldMatch.getResultHomeTeamPoints().equals(
                        newMatch.getResultHomeTeamPoints());
        boolean guestTeamScoreChanged = oldMatch.getResultGuestTeamPoints() != null &&
                !oldMatch.getResultGuestTeamPoints().equals(
                        newMatch.getResultGuestTeamPoints());
        return homeTeamScoreChanged || guestTeamScoreChanged;
    }

    private boolean isSameMatch(MatchEntity existingMatch, MyTtMatchDto newMatch) {
        // A stored match without a date never matches; team ids are compared with the scraped
        // teams' numbers.
        return existingMatch.getDate() != null &&
                existingMatch.getDate().equals(newMatch.getDate()) &&
                existingMatch.getHomeTeamMyTtId().equals(
                        newMatch.getHomeTeam().getTeamNr()) &&
                existingMatch.getGuestTeamMyTtId().equals(
                        newMatch.getGuestTeam().getTeamNr());
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.d(logTag, "Job started");
        NotificationManager notificationManager = App.getInstance().getNotifications().getNotificationManager();

        int updateCount = 0;
        List<MatchEntity> runningMatches = MatchRepository.getInstance().findActiveMatches();

        for (MatchEntity existingMatch : runningMatches) {
            try {
                TeamEntity managedTeam = findManagedTeam(existingMatch);

                Round round = Round.fromDbValue(existingMatch.getRound());

                // Scrapes once per active match, so two active matches of one team fetch the same
                // list twice.
                for (MyTtMatchDto scrapedMatch : MatchScraper.getInstance().fetchMatches(
                        managedTeam, round)) {
                    // There is no break; after an update the entity holds the scraped score, so a
                    // second equal entry finds no change.
                    if (isSameMatch(existingMatch, scrapedMatch)) {

                        if (hasScoreChanged(existingMatch, scrapedMatch)) {
                            Log.e(logTag, String.format("Update detected for match '%s'",
                                    existingMatch.toString()));
                            existingMatch.setResultHomeTeamPoints(scrapedMatch.getResultHomeTeamPoints());
                            existingMatch.setResultGuestTeamPoints(scrapedMatch.getResultGuestTeamPoints());
                            MatchRepository.getInstance().update(existingMatch);

                            // notify for score update
                            TeamMatchResultChanged updatedTeamMatch = new TeamMatchResultChanged(managedTeam,
                                    existingMatch);
                            // updateCount doubles as the notification id: the first change in a
                            // run gets 0 and the next 1, so they do not replace each other, while
                            // the next run starts at 0 again.
                            notificationManager.notify(updateCount++,
                                    NotificationFactory.buildScoreUpdateNotification(
                                            getApplicationContext(),
                                            updatedTeamMatch));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, String.format("Error handling live-update for match '%s'",
                        existingMatch.toString()),
                        e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // send update broadcast
        if (updateCount > 0) {
            // Sent only when at least one score changed, as an implicit broadcast with this action
            // name.
            Intent updateIntent = new Intent("MATCHES_UPDATED");
            getApplicationContext().sendBroadcast(updateIntent);
        }

        // Success is returned even when matches failed, so WorkManager does not retry; the next
        // period tries again.
        return ListenableWorker.Result.success();
    }
}
