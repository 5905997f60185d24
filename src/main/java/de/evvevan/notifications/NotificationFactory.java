/*
 * Builds the app's notifications: pushed Firebase messages go to the message channel, while sync
 * events about matches go through buildNotification to the sync channel. Every notification has
 * maximum priority, default sound and vibration, dismisses itself when tapped and opens
 * OverviewActivity. The sync variants take a title from the home and guest team names and a
 * message resource filled with scores, a new date or new-match details.
 */
package de.evvevan.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import de.tischtennis_kalender.R;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.sync.pairs.FinalResultPair;
import de.evvevan.sync.pairs.TeamMatchAdded;
import de.evvevan.sync.pairs.TeamMatchChanged;
import de.evvevan.sync.pairs.TeamMatchPair;
import de.evvevan.sync.pairs.TeamMatchResultChanged;
import de.evvevan.ui.overview.OverviewActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class NotificationFactory {

    /**
     * Title and body come straight from the remote notification; the body is also set as big text
     * so long messages can be expanded.
     */
    public static Notification buildMessageNotification(RemoteMessage.Notification notification, Context context){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelHelper.MESSAGE_CHANNEL_ID);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(buildContentIntent(context));

        builder.setContentTitle(notification.getTitle());
        builder.setContentText(notification.getBody());

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notification.getBody());
        builder.setStyle(bigTextStyle);

        return builder.build();
    }

    /**
     * Fills the score-update message with home and guest points; buildFinalResultNotification
     * passes the same arguments to a different message resource.
     */
    public static Notification buildScoreUpdateNotification(Context context, TeamMatchResultChanged match) {
        MatchEntity matchEntity = match.getMatch();

        return buildNotification(
                context,
                context.getString(R.string.sync_notification__match_update__title,
                        matchEntity.getHomeTeamName(),
                        matchEntity.getGuestTeamName()),
                context.getString(R.string.sync_notification__match_update__current_scorce__message,
                        matchEntity.getResultHomeTeamPoints(),
                        matchEntity.getResultGuestTeamPoints())
        );
    }

    /**
     * A match without a date shows the fixed text "unbekannt" in place of a date; otherwise the
     * date is formatted day.month.year - hour:minute in the device's default locale and time zone.
     */
    public static Notification buildDateChangedNotification(Context context, TeamMatchChanged match) {
        MatchEntity matchEntity = match.getMatch();

        return buildNotification(
                context,
                context.getString(R.string.sync_notification__match_update__title,
                        matchEntity.getHomeTeamName(),
                        matchEntity.getGuestTeamName()),
                context.getString(R.string.sync_notification__match_update__date_changed__message,
                        matchEntity.getDate() == null ? "unbekannt" : new SimpleDateFormat("dd.MM.yyyy - HH:mm").format(matchEntity.getDate()))
        );
    }

    public static Notification buildFinalResultNotification(Context context, FinalResultPair match) {
        MatchEntity matchEntity = match.getMatch();

        return buildNotification(
                context,
                context.getString(R.string.sync_notification__match_update__title,
                        matchEntity.getHomeTeamName(),
                        matchEntity.getGuestTeamName()),
                context.getString(R.string.sync_notification__match_update__final_result__message,
                        matchEntity.getResultHomeTeamPoints(),
                        matchEntity.getResultGuestTeamPoints())
        );
    }

    /**
     * Shared builder for every sync notification; the content is repeated as big text so the full
     * message shows when expanded.
     */
    public static Notification buildNotification(Context context, String title, String content){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelHelper.SYNC_CHANNEL_ID);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(buildContentIntent(context));
        builder.setContentTitle(title);
        builder.setContentText(content);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(content);
        builder.setStyle(bigTextStyle);

        return builder.build();
    }

    /**
     * Announces matches added for one team, titled "club name - team name". The list must hold at
     * least one match: more than one gives a count message, e.g. three added matches format 3 into
     * the multiple-match resource; exactly one names the opponent and, if known, the date.
     */
    public static Notification buildNewMatchNotification(Context context, Map.Entry<TeamEntity, List<TeamMatchAdded>> pair) {
        TeamEntity team = pair.getKey();
        String title = team.getClub().getName() + " - " + team.getName();

        if(pair.getValue().size() > 1) {
            return buildNotification(
                    context,
                    title,
                    context.getString(R.string.sync_notification__new_match__message_multiple, pair.getValue().size()));
        }

        TeamMatchPair match = pair.getValue().get(0);
        // The opponent is whichever side is not this team: if the team's myTT id equals the home
        // team's, the guest name is shown, otherwise the home name.
        String toTeam = team.getMyTTid().equals(match.getMatch().getHomeTeamMyTtId())
                ? match.getMatch().getGuestTeamName()
                : match.getMatch().getHomeTeamName();


        StringBuilder message = new StringBuilder();
        // Without a date a separate resource is used that takes only the opponent.
        if(match.getMatch().getDate() == null){
            message.append(
                    context.getString(
                            R.string.sync_notification__new_match__message_single_without_date,
                            toTeam
                    )
            );
        } else {
            message.append(
                    context.getString(
                            R.string.sync_notification__new_match__message_single,
                            new SimpleDateFormat("dd.MM.yyyy - HH:mm").format(match.getMatch().getDate()),
                            toTeam
                    )
            );
        }

        return buildNotification(context, title, message.toString());
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent,
     * each call updating it; all of them open OverviewActivity.
     */
    private static PendingIntent buildContentIntent(Context context) {
        return PendingIntent.getActivity(
                context,
                0,
                new Intent(context, OverviewActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

}
