/*
 * Sends Firebase Analytics events with fixed names for user actions. Every public method goes
 * through log, and only the match-details event carries a parameter.
 */
package de.evvevan.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    public static void logScoreboardLinkClicked(Context context) {
        log(context, "scoreboard_link_clicked", new Bundle());
    }

    public static void logTeamInfoLinkClicked(Context context) {
        log(context, "team_info_link_clicked", new Bundle());
    }

    public static void logSyncTriggered(Context context) {
        log(context, "sync_triggered", new Bundle());
    }

    public static void logMatchDetailsOpened(Context context, boolean upcoming) {
        Bundle params = new Bundle();
        // The flag lets one event name count the upcoming and the other match-details cases apart.
        params.putBoolean("upcoming", upcoming);
        log(context, "match_details_opened", params);
    }

    public static void logMatchLocationOpened(Context context) {
        log(context, "match_location_opened", new Bundle());
    }

    private static void log(Context context, String event, Bundle params) {
        // FirebaseAnalytics.getInstance is looked up on every event instead of being kept; it
        // relies on Firebase having been initialised, as App.onCreate ensures.
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}
