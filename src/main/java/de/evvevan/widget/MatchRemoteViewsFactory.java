/*
 * Supplies the rows of the upcoming-matches widget list. onCreate creates the match list and fills
 * it through onDataSetChanged, which rebuilds it from the matches of all stored teams; getCount
 * and getViewAt then read that list. Each row shows date and time, both team names and a league,
 * with a name shown bold when its team id belongs to a stored team.
 */
package de.evvevan.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.tischtennis_kalender.R;
import de.evvevan.repository.MatchRepository;
import de.evvevan.repository.TeamRepository;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class MatchRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Null until onCreate runs; only onDataSetChanged adds to it.
     */
    private LinkedList<MatchEntity> matches;

    /**
     * Throws if the intent has no data or its scheme-specific part is not an integer, even though
     * the value is discarded.
     */
    public MatchRemoteViewsFactory(Context context, Intent intent) {
        // the widget id is parsed from the data uri but not kept
        Integer.valueOf(intent.getData().getSchemeSpecificPart());
    }

    @Override
    public void onCreate() {
        matches = new LinkedList<>();
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // The list is cleared and rebuilt in full each time, in the order the repository returns.
        matches.clear();
        List<TeamEntity> teams = TeamRepository.getInstance().findAll();
        List<MatchEntity> upcommingMatches = MatchRepository.getInstance().findMatchesForTeams(
                teams);
        matches.addAll(upcommingMatches);
    }

    @Override
    public void onDestroy() {
        matches.clear();
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // position must lie in 0 to getCount()-1; get on a LinkedList walks the nodes to reach it.
        MatchEntity match = matches.get(position);

        // Construct a remote views item based on the app widget item XML file
        RemoteViews rv = new RemoteViews("de.tischtennis_kalender",
                R.layout.widget_upcomming_matches_item);

        // Set the match content
        if (match.getDate() != null) {
            // Example: a match on 7 March at 9:05 gives "07.03." and "9:05", since H has no
            // padding; both use the default locale and time zone.
            rv.setTextViewText(R.id.tv_date,
                    new SimpleDateFormat("dd.MM.").format(match.getDate()));
            rv.setTextViewText(R.id.tv_time,
                    new SimpleDateFormat("H:mm").format(match.getDate()));
            rv.setViewVisibility(R.id.tv_time, View.VISIBLE);
        } else {
            rv.setTextViewText(R.id.tv_date, "?");
            // The host reuses row views, so the dated branch shows the time again.
            rv.setViewVisibility(R.id.tv_time, View.GONE);
        }

        // A null result means the team is not stored, so the plain name is shown and no league is
        // set for it.
        TeamEntity homeTeam = TeamRepository.getInstance().findByMyTtId(
                match.getHomeTeamMyTtId());
        if (homeTeam != null) {
            SpannableString matchHomeTeamName = new SpannableString(
                    match.getHomeTeamName());
            matchHomeTeamName.setSpan(new StyleSpan(Typeface.BOLD), 0, match.getHomeTeamName().length(),
                    0);
            rv.setTextViewText(R.id.tv_home_team_name, matchHomeTeamName);
            rv.setTextViewText(R.id.tv_league, homeTeam.getLeague());
        } else {
            rv.setTextViewText(R.id.tv_home_team_name, match.getHomeTeamName());
        }
        TeamEntity guestTeam = TeamRepository.getInstance().findByMyTtId(
                match.getGuestTeamMyTtId());
        if (guestTeam != null) {
            SpannableString matchGuestTeamName = new SpannableString(
                    match.getGuestTeamName());
            matchGuestTeamName.setSpan(new StyleSpan(Typeface.BOLD), 0, match.getGuestTeamName().length(),
                    0);
            rv.setTextViewText(R.id.tv_guest_team_name, matchGuestTeamName);
            // When both teams are stored, the guest team's league replaces the home team's; when
            // neither is, tv_league is left unset.
            rv.setTextViewText(R.id.tv_league, guestTeam.getLeague());
        } else {
            rv.setTextViewText(R.id.tv_guest_team_name, match.getGuestTeamName());
        }

        // Empty fill-in intent; the click is handled by the pending intent template
        final Intent fillInIntent = new Intent();
        // Merged with the template the provider sets on the list, so every row opens the same
        // screen.
        rv.setOnClickFillInIntent(R.id.rl_wrapper, fillInIntent);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Treat all items in the ListView the same
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and declared stable, so an id names whichever match is at that
        // position after a refresh.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
