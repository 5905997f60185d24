/*
 * Runs the background match sync. For each stored team setting and each Round, it scrapes matches,
 * compares them with the stored ones, saves new or differing matches and collects the relevant
 * changes as pairs. Progress and the outcome go out as plain-string broadcasts: SYNC_STARTED,
 * SYNC_UPDATE, SYNC_FINISHED and MATCHES_UPDATED. After a successful pass, the collected pairs
 * become notifications. A 404 for one round is handled inside that round, while any other
 * exception ends the pass with a failure broadcast.
 */
package de.evvevan.sync;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.evvevan.App;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.db.entities.TeamSettingsEntity;
import de.evvevan.helper.ConnectivityUtils;
import de.evvevan.notifications.NotificationFactory;
import de.evvevan.repository.MatchRepository;
import de.evvevan.repository.TeamSettingsRepository;
import de.evvevan.mapping.EntityMapper;
import de.evvevan.mapping.Round;
import de.evvevan.scraping.MatchScraper;
import de.evvevan.rest.my_tt.dtos.MyTtMatchDto;
import de.evvevan.rest.my_tt.exceptions.MyTtHttp404Exception;
import de.evvevan.sync.pairs.FinalResultPair;
import de.evvevan.sync.pairs.TeamMatchAdded;
import de.evvevan.sync.pairs.TeamMatchChanged;
import de.evvevan.sync.pairs.TeamMatchPair;
import de.evvevan.sync.pairs.TeamMatchResultChanged;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

public class MatchesSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = MatchesSyncAdapter.class.getName();
    
    public MatchesSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }
    
    /**
     * True when either side has a new non-zero score. Example: stored 3:0 and scraped 6:3 gives
     * true; scraped null:0 gives false; a score going back to 0 or null is never reported here.
     */
    private boolean hasResultChanged(MatchEntity updatedMatch, MatchEntity existingMatch) {
        return (updatedMatch.getResultHomeTeamPoints() != null && updatedMatch.getResultHomeTeamPoints() != 0 &&
                !updatedMatch.getResultHomeTeamPoints().equals(existingMatch.getResultHomeTeamPoints())) ||
               (updatedMatch.getResultGuestTeamPoints() != null && updatedMatch.getResultGuestTeamPoints() != 0 &&
                !updatedMatch.getResultGuestTeamPoints().equals(existingMatch.getResultGuestTeamPoints()));
    }
    
    /**
     * Handles null on both sides. A scraped null against a stored date gives true, and both null
     * gives false. A scraped date against a stored null gives true through equals.
     */
    private boolean hasDateChanged(MatchEntity updatedMatch, MatchEntity existingMatch) {
        if (updatedMatch.getDate() != null) {
            return !updatedMatch.getDate().equals(existingMatch.getDate());
        }
        
        return existingMatch.getDate() != null;
    }
    
    /**
     * A match counts as past only from six hours after its start. Example: for a start at 18:00,
     * it is not past at 23:59 but is past at 00:01 the next day; a match without a date is never
     * past.
     */
    private boolean isMatchInPast(MatchEntity match) {
        if (match.getDate() == null) return false;
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(match.getDate());
        calendar.add(Calendar.HOUR, 6);
        
        return new Date().after(calendar.getTime());
    }
    
    /**
     * Tells listeners that the stored matches changed; it is sent only when the pass found pairs.
     */
    private void broadcastMatchesUpdated() {
        getContext().sendBroadcast(new Intent("MATCHES_UPDATED"));
    }
    
    /**
     * Turns the pass's changes into notifications: additions are grouped into one notification per
     * team, and every other pair gets its own. Grouping uses TeamEntity equals and hashCode as map
     * keys.
     */
    private void notifyChanges(List<TeamMatchPair> matchPairs) {
        NotificationManager notificationManager = App.getInstance().getNotifications().getNotificationManager();
        
        Map<TeamEntity, List<TeamMatchAdded>> newMatchesMap = new HashMap<>();
        List<TeamMatchPair> singleNotifications = new ArrayList<>();
        
        for (TeamMatchPair matchPair : matchPairs) {
            if (matchPair instanceof TeamMatchAdded) {
                if (!newMatchesMap.containsKey(matchPair.getTeam())) {
                    newMatchesMap.put(matchPair.getTeam(), new ArrayList<>());
                }
                
                newMatchesMap.get(matchPair.getTeam()).add((TeamMatchAdded) matchPair);
            } else {
                singleNotifications.add(matchPair);
            }
        }
        
        // Ids restart at 0 on every call, so each sync's notifications replace those with the same
        // id from the previous one; HashMap order decides which team gets which id.
        int notificationId = 0;
        
        for (Map.Entry<TeamEntity, List<TeamMatchAdded>> entry : newMatchesMap.entrySet()) {
            Notification notification = NotificationFactory.buildNewMatchNotification(getContext(), entry);
            
            notificationManager.notify(notificationId, notification);
            notificationId++;
        }
        
        for (TeamMatchPair matchPair : singleNotifications) {
            Notification notification;
            
            if (matchPair instanceof TeamMatchResultChanged) {
                notification = NotificationFactory.buildScoreUpdateNotification(getContext(), (TeamMatchResultChanged) matchPair);
            } else if (matchPair instanceof FinalResultPair) {
                notification = NotificationFactory.buildFinalResultNotification(getContext(), (FinalResultPair) matchPair);
            } else if (matchPair instanceof TeamMatchChanged) {
                notification = NotificationFactory.buildDateChangedNotification(getContext(), (TeamMatchChanged) matchPair);
            } else {
                // Pairs of any other type are skipped and use up no id.
                continue;
            }
            
            notificationManager.notify(notificationId, notification);
            notificationId++;
        }
    }
    
    /**
     * Failure shares the SYNC_FINISHED action with success; receivers tell them apart by the
     * success extra.
     */
    private void broadcastSyncFailed() {
        Intent intent = new Intent("SYNC_FINISHED");
        intent.putExtra("SYNC_FINISHED__EXTRA_SUCCESS", false);
        getContext().sendBroadcast(intent);
    }
    
    private void broadcastSyncStarted() {
        Intent intent = new Intent("SYNC_STARTED");
        getContext().sendBroadcast(intent);
    }
    
    /**
     * The count is the number of reported pairs, not of saved matches, so saves with irrelevant
     * changes are not counted; ANY_UPDATES is just count > 0.
     */
    private void broadcastSyncFinished(int updatedMatchesCount) {
        Intent intent = new Intent("SYNC_FINISHED");
        intent.putExtra("SYNC_FINISHED__EXTRA_SUCCESS", true);
        intent.putExtra("SYNC_FINISHED__EXTRA_ANY_UPDATES", updatedMatchesCount > 0);
        intent.putExtra("SYNC_FINISHED__EXTRA_UPDATED_MATCHES_COUNT", updatedMatchesCount);
        getContext().sendBroadcast(intent);
    }
    
    /**
     * teamSettings is passed only for its size, which is sent as the team count.
     */
    private void broadcastSyncProgress(int progress, int currentTeamNumber, List<TeamSettingsEntity> teamSettings) {
        Intent intent = new Intent("SYNC_UPDATE");
        intent.putExtra("SYNC_UPDATE__EXTRA_PROGRESS", progress);
        intent.putExtra("SYNC_UPDATE__EXTRA_TEAM_COUNT", teamSettings.size());
        intent.putExtra("SYNC_UPDATE__EXTRA_CURRENT_TEAM_NUMBER", currentTeamNumber);
        getContext().sendBroadcast(intent);
    }
    
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.d(TAG, "sync - started");
        
        // Either skip ends the run quietly: no start, finish or failure broadcast is sent.
        if (!ConnectivityUtils.isNetworkAvailable()) {
            Log.d(TAG, "sync - skipped: no internet connection");
        } else if (TeamSettingsRepository.getInstance().getDao().count() == 0) {
            Log.d(TAG, "sync - skipped: no addresses");
        } else {
            try {
                // Sent before any fetching, so listeners see the start even if the pass then
                // fails.
                broadcastSyncStarted();
                
                final List<TeamMatchPair> matchPairs = new ArrayList<>();
                
                final List<TeamSettingsEntity> teamSettings = TeamSettingsRepository
                        .getInstance()
                        .getTeamSettings();
                
                // Integer division: 3 teams give a step of 33, so progress ends at 99, and 7 teams
                // give 14, ending at 98. An empty list would throw ArithmeticException, which is
                // handled below as a failed sync.
                int progressStep = 100 / teamSettings.size();
                
                int currentProgress = 0;
                int currentTeamNumber = 0;
                
                for (TeamSettingsEntity teamSetting : teamSettings) {
                    // Every team is fetched once per Round value, so a pass makes teams times
                    // rounds requests.
                    for (Round round : Round.values()) {
                        try {
                            List<MyTtMatchDto> matchDtos = MatchScraper
                                    .getInstance()
                                    .fetchMatches(teamSetting.getTeam(), round);
                            
                            // ObjectUtils.isEmpty covers both null and an empty list; either way,
                            // all stored matches of this team and round are deleted.
                            if (ObjectUtils.isEmpty(matchDtos)) {
                                MatchRepository.getInstance().deleteMatches(
                                        teamSetting.getTeam(),
                                        round.getDbValue());
                                
                                continue;
                            }
                            
                            for (MyTtMatchDto matchDto : matchDtos) {
                                MatchEntity match = EntityMapper.toMatchEntity(matchDto);
                                // A stored match is identified by the home id, guest id and round
                                // together.
                                MatchEntity existingMatch = MatchRepository
                                        .getInstance()
                                        .findMatch(
                                                match.getHomeTeamMyTtId(),
                                                match.getGuestTeamMyTtId(),
                                                match.getRound());
                                
                                // A new match is saved and always reported as an addition.
                                if (existingMatch == null) {
                                    MatchRepository.getInstance().save(match);
                                    
                                    matchPairs.add(new TeamMatchAdded(teamSetting.getTeam(), match));
                                } else if (!match.equals(existingMatch)) {
                                    // A date change takes priority: when both the date and the
                                    // result changed, only a TeamMatchChanged is reported. Each
                                    // match yields at most one pair.
                                    if (hasDateChanged(match, existingMatch)) {
                                        matchPairs.add(new TeamMatchChanged(teamSetting.getTeam(), match));
                                    } else if (hasResultChanged(match, existingMatch)) {
                                        // A score on a match more than six hours past its start is
                                        // reported as a final result, otherwise as a running score
                                        // update.
                                        if (isMatchInPast(match)) {
                                            matchPairs.add(new FinalResultPair(teamSetting.getTeam(), match));
                                        } else {
                                            matchPairs.add(new TeamMatchResultChanged(teamSetting.getTeam(), match));
                                        }
                                    } else {
                                        // The match is still saved below, but it adds no pair, so
                                        // it neither counts in the finish broadcast nor triggers a
                                        // notification.
                                        Log.w(TAG, "Match has irrelevant changes");
                                    }
                                    
                                    // Runs for every differing match, so the stored copy follows
                                    // the scraped one even when nothing is reported.
                                    MatchRepository.getInstance().save(match);
                                }
                            }
                        } catch (MyTtHttp404Exception e) {
                            // A 404 affects only this team and round: its stored matches are
                            // deleted and the loop moves on to the next round.
                            Log.w(TAG, "Error synchronizing matches", e);
                            FirebaseCrashlytics.getInstance().recordException(e);
                            
                            MatchRepository.getInstance().deleteMatches(teamSetting.getTeam(), round.getDbValue());
                        }
                    }
                    
                    // Progress advances once per team, after all its rounds, whether they
                    // succeeded or hit a 404.
                    currentProgress += progressStep;
                    currentTeamNumber++;
                    
                    broadcastSyncProgress(currentProgress, currentTeamNumber, teamSettings);
                }
                
                // The finish broadcast goes out before notifications are built, with success true
                // even when no pairs were found.
                broadcastSyncFinished(matchPairs.size());
                
                if (matchPairs.size() > 0) {
                    broadcastMatchesUpdated();
                    notifyChanges(matchPairs);
                }
            } catch (Exception e) {
                // Any other exception ends the whole pass, so no finish broadcast, matches-updated
                // broadcast or notifications follow; saves and deletes already done are not undone
                // here.
                Log.e(TAG, "Error synchronizing matches", e);
                FirebaseCrashlytics.getInstance().recordException(e);
                
                broadcastSyncFailed();
            }
        }
        
        Log.d(TAG, "sync - finished");
    }
}
