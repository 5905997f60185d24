/*
 * Reads and writes the match table through the DAO of the app's session, which is fetched on every
 * call. save keeps one row per season, round, home team and guest team by reusing the id of a
 * stored match. The list methods split matches by their date relative to now. whereTeamPlays
 * narrows any query to matches where one of the given teams plays, matched by myTT team number.
 * Results are sorted in memory with MatchDateComparator after the database query returns.
 */
package de.evvevan.repository;

import de.evvevan.App;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.MatchEntityDao;
import de.evvevan.db.entities.MatchEntityDao.Properties;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.db.entities.comparators.MatchDateComparator;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stored matches. A match is upcoming while it has no date or its date is not yet reached, and
 * recent once its date has passed. Upcoming lists are sorted by date with undated matches last,
 * the recent list newest first.
 */
public class MatchRepository {

    /** Like the sync, a match is treated as running for six hours after its start. */
    private static final long RUNNING_MILLIS = 6 * 60 * 60 * 1000L;

    private static final MatchRepository INSTANCE = new MatchRepository();

    private MatchRepository() {
    }

    public static MatchRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The DAO is looked up on each call, so the repository always uses the session App holds at
     * that moment.
     */
    private MatchEntityDao getDao() {
        return App.getInstance().getDaoSession().getMatchEntityDao();
    }

    /**
     * Stores the match over the row with the same season, round, home and guest team (the unique
     * index), so a changed copy without id from the sync, or a match another stored team already
     * has, replaces that row instead of failing.
     */
    public void save(MatchEntity match) {
        MatchEntity existingMatch = getDao().queryBuilder()
                .where(Properties.Season.eq(match.getSeason()),
                        Properties.Round.eq(match.getRound()),
                        Properties.HomeTeamMyTtId.eq(match.getHomeTeamMyTtId()),
                        Properties.GuestTeamMyTtId.eq(match.getGuestTeamMyTtId()))
                .unique();
        if (existingMatch != null) {
            // With the stored id, insertOrReplace overwrites that row; a match without an id and
            // with no stored twin is inserted as a new row.
            match.setId(existingMatch.getId());
        }
        getDao().insertOrReplace(match);
    }

    public void update(MatchEntity match) {
        // A plain update by primary key, so the match must already carry the id of a stored row.
        getDao().update(match);
    }

    /**
     * The season is not part of the lookup; if several seasons hold such a match, the one of the
     * latest season is returned.
     */
    public MatchEntity findMatch(Long homeTeamMyTtId, Long guestTeamMyTtId, String round) {
        // limit(1) stops unique() from seeing several rows. The descending order makes that one
        // row the latest season, with seasons compared as stored strings, so 24-25 comes before
        // 23-24.
        return getDao().queryBuilder()
                .where(Properties.HomeTeamMyTtId.eq(homeTeamMyTtId),
                        Properties.GuestTeamMyTtId.eq(guestTeamMyTtId),
                        Properties.Round.eq(round))
                .orderDesc(Properties.Season)
                .limit(1)
                .unique();
    }

    /** Deletes the team's matches, home or away, of the given round. */
    public void deleteMatches(TeamEntity team, String round) {
        QueryBuilder<MatchEntity> queryBuilder = getDao().queryBuilder();
        queryBuilder.where(Properties.Round.eq(round));
        whereTeamPlays(queryBuilder, Collections.singletonList(team));
        // The rows are loaded first and then deleted in one transaction; when no row matches,
        // nothing is deleted.
        getDao().deleteInTx(queryBuilder.list());
    }

    public List<MatchEntity> getUpcomingMatches() {
        return findUpcomingMatches(null);
    }

    /** Matches whose date has passed, newest first. */
    public List<MatchEntity> getRecentMatches() {
        // Undated matches never pass lt, so the recent list leaves them out.
        List<MatchEntity> matches = getDao().queryBuilder()
                .where(Properties.Date.lt(new Date()))
                .list();
        // reverseOrder flips MatchDateComparator, which puts older dates first, so the newest
        // match comes first.
        Collections.sort(matches, Collections.reverseOrder(new MatchDateComparator()));
        return matches;
    }

    /** Matches that started less than six hours ago. */
    public List<MatchEntity> findActiveMatches() {
        Date now = new Date();
        return getDao().queryBuilder()
                .where(Properties.Date.between(new Date(now.getTime() - RUNNING_MILLIS), now))
                .list();
    }

    /** The upcoming matches of the given teams, as for the widget. */
    public List<MatchEntity> findMatchesForTeams(List<TeamEntity> teams) {
        // Returns early so that no query is built with an empty id list.
        if (teams.isEmpty()) {
            return new ArrayList<>();
        }
        return findUpcomingMatches(teams);
    }

    /** Counts all stored matches of the team, home or away. */
    public long countMatches(TeamEntity team) {
        QueryBuilder<MatchEntity> queryBuilder = getDao().queryBuilder();
        whereTeamPlays(queryBuilder, Collections.singletonList(team));
        return queryBuilder.count();
    }

    /**
     * Upcoming matches of the given teams, or of all teams for null: the dated ones sorted by date,
     * then the undated ones.
     */
    private List<MatchEntity> findUpcomingMatches(List<TeamEntity> teams) {
        // ge keeps a match starting right now in the upcoming list, while getRecentMatches uses
        // lt, so each dated match is in exactly one of the two lists.
        QueryBuilder<MatchEntity> datedQuery = getDao().queryBuilder();
        datedQuery.where(Properties.Date.ge(new Date()));
        // Undated matches are queried separately and appended afterwards, so they always come
        // after the dated ones, whatever order the database gives nulls.
        QueryBuilder<MatchEntity> undatedQuery = getDao().queryBuilder();
        undatedQuery.where(Properties.Date.isNull());
        if (teams != null) {
            whereTeamPlays(datedQuery, teams);
            whereTeamPlays(undatedQuery, teams);
        }

        List<MatchEntity> matches = datedQuery.list();
        Collections.sort(matches, new MatchDateComparator());
        // Undated matches follow in the order the database returns them.
        matches.addAll(undatedQuery.list());
        return matches;
    }

    /** Restricts the query to matches where one of the teams is home or guest. */
    private void whereTeamPlays(QueryBuilder<MatchEntity> queryBuilder, List<TeamEntity> teams) {
        // Matches are linked to teams by myTT number, not by row id, so the ids collected here are
        // myTT numbers.
        List<Long> teamIds = new ArrayList<>();
        for (TeamEntity team : teams) {
            teamIds.add(team.getMyTTid());
        }
        // whereOr adds one OR condition, which is ANDed with the conditions already on the
        // builder, such as the round or the date.
        queryBuilder.whereOr(Properties.HomeTeamMyTtId.in(teamIds), Properties.GuestTeamMyTtId.in(teamIds));
    }
}
