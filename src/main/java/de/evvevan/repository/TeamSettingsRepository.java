/*
 * Reads and writes the settings rows that mark a team as followed; each row points at a stored
 * team and a stored club. save reuses the id of a row for the same team and club. delete removes a
 * followed team in one transaction, together with those of its matches that no remaining team
 * plays. getTeamSettings loads the settings with team and club joined in, ordered by team.
 */
package de.evvevan.repository;

import de.evvevan.App;
import de.evvevan.db.entities.DaoSession;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.MatchEntityDao;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.db.entities.TeamSettingsEntity;
import de.evvevan.db.entities.TeamSettingsEntityDao;
import de.evvevan.db.entities.comparators.TeamComparator;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The followed teams: one settings row links a stored team and its club.
 */
public class TeamSettingsRepository {

    private static final TeamSettingsRepository INSTANCE = new TeamSettingsRepository();

    private TeamSettingsRepository() {
    }

    public static TeamSettingsRepository getInstance() {
        return INSTANCE;
    }

    public TeamSettingsEntityDao getDao() {
        return App.getInstance().getDaoSession().getTeamSettingsEntityDao();
    }

    /**
     * Stores the settings over a stored row for the same team and club (the unique index), so
     * saving them again does not fail. Team and club must already be stored.
     */
    public void save(TeamSettingsEntity teamSettings) {
        TeamSettingsEntity existingSettings = getDao().queryBuilder()
                .where(TeamSettingsEntityDao.Properties.TeamId.eq(teamSettings.getTeamId()),
                        TeamSettingsEntityDao.Properties.ClubId.eq(teamSettings.getClubId()))
                .unique();
        if (existingSettings != null) {
            // Copying the id turns insertOrReplace into an overwrite, so the unique index on team
            // and club raises no constraint error.
            teamSettings.setId(existingSettings.getId());
        }
        getDao().insertOrReplace(teamSettings);
    }

    /**
     * Removes the settings, their team and the team's matches that no other stored team plays, so
     * the team leaves every list and can be added again. The club row stays for other teams.
     */
    public void delete(TeamSettingsEntity teamSettings) {
        DaoSession daoSession = App.getInstance().getDaoSession();
        // The team is resolved before the transaction, so it is still at hand after the settings
        // row that links to it has been deleted.
        TeamEntity team = teamSettings.getTeam();

        // runInTx commits all the deletes together; if any step throws, none of them is kept.
        daoSession.runInTx(() -> {
            getDao().delete(teamSettings);
            daoSession.getTeamEntityDao().delete(team);

            // The team was already deleted above, so this list holds only the teams that remain,
            // and their myTT numbers decide which matches are still needed.
            List<Long> otherTeamIds = new ArrayList<>();
            for (TeamEntity otherTeam : daoSession.getTeamEntityDao().loadAll()) {
                otherTeamIds.add(otherTeam.getMyTTid());
            }

            List<MatchEntity> orphanedMatches = new ArrayList<>();
            for (MatchEntity match : daoSession.getMatchEntityDao().queryBuilder()
                    .whereOr(MatchEntityDao.Properties.HomeTeamMyTtId.eq(team.getMyTTid()),
                            MatchEntityDao.Properties.GuestTeamMyTtId.eq(team.getMyTTid()))
                    .list()) {
                // A match is kept while either side is still a stored team. Example: deleting 4711
                // drops 4711 vs 5811 unless 5811 is stored too.
                if (!otherTeamIds.contains(match.getHomeTeamMyTtId())
                        && !otherTeamIds.contains(match.getGuestTeamMyTtId())) {
                    orphanedMatches.add(match);
                }
            }
            daoSession.getMatchEntityDao().deleteInTx(orphanedMatches);
        });
    }

    public List<TeamSettingsEntity> getAll() {
        return getTeamSettings();
    }

    /** All settings with team and club loaded in one query, sorted by their team. */
    public List<TeamSettingsEntity> getTeamSettings() {
        // queryDeep with an empty where clause loads every row joined with its team and club in
        // one query, instead of one lazy load per relation.
        List<TeamSettingsEntity> teamSettings = getDao().queryDeep("");
        TeamComparator teamComparator = new TeamComparator();
        // The comparison is made on the loaded teams, so settings come out in the same order as
        // TeamRepository.findAll.
        Collections.sort(teamSettings, (left, right) -> teamComparator.compare(left.getTeam(), right.getTeam()));
        return teamSettings;
    }

    /**
     * Returns a new builder, so callers can add their own conditions.
     */
    public QueryBuilder<TeamSettingsEntity> queryAll() {
        return getDao().queryBuilder();
    }
}
