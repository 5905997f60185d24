/*
 * Singleton access to the team table. It offers save keyed by myTT team number, a sorted list of
 * all teams, a lookup by myTT number, and a check whether a settings row points at a team. Every
 * method reads the DAO of the app's session at call time.
 */
package de.evvevan.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.evvevan.App;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.db.entities.TeamEntityDao;
import de.evvevan.db.entities.TeamSettingsEntity;
import de.evvevan.db.entities.TeamSettingsEntityDao;
import de.evvevan.db.entities.comparators.TeamComparator;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Stored teams, each identified by its myTT team number.
 */
public class TeamRepository {

    private static final TeamRepository INSTANCE = new TeamRepository();

    private TeamRepository() {
    }

    public static TeamRepository getInstance() {
        return INSTANCE;
    }

    /** A new LiveData holding the stored teams as they are now, sorted like findAll. */
    public static LiveData<List<TeamEntity>> getTeams() {
        // The LiveData is a snapshot filled once by findAll; it does not change when teams are
        // saved or deleted later, so callers must call getTeams again to see updates.
        return new MutableLiveData<>(getInstance().findAll());
    }

    private TeamEntityDao getDao() {
        return App.getInstance().getDaoSession().getTeamEntityDao();
    }

    /**
     * Stores the team over a stored row with the same myTT id, so saving a team again updates it.
     * Its club must already be stored.
     */
    public void save(TeamEntity team) {
        TeamEntity existingTeam = findByMyTtId(team.getMyTTid());
        if (existingTeam != null) {
            // Reusing the stored id lets insertOrReplace update that row; a team with no stored
            // twin gets a new id.
            team.setId(existingTeam.getId());
        }
        getDao().insertOrReplace(team);
    }

    /** All stored teams, sorted by club name and team name. */
    public List<TeamEntity> findAll() {
        List<TeamEntity> teams = getDao().loadAll();
        Collections.sort(teams, new TeamComparator());
        return teams;
    }

    /** The stored team with the given myTT id, or null. */
    public TeamEntity findByMyTtId(Long myTtId) {
        // unique() expects at most one row per myTT number, and save keeps it that way by always
        // reusing the stored id.
        return getDao().queryBuilder()
                .where(TeamEntityDao.Properties.MyTTid.eq(myTtId))
                .unique();
    }

    /** Whether team settings exist for the team with the given myTT id. */
    public boolean isManaged(Long teamNr) {
        QueryBuilder<TeamSettingsEntity> queryBuilder = App.getInstance().getDaoSession()
                .getTeamSettingsEntityDao().queryBuilder();
        // The settings' TeamId is joined to the team's primary key, so the filter is on the team's
        // myTT number while the count is of settings rows.
        queryBuilder.join(TeamSettingsEntityDao.Properties.TeamId, TeamEntity.class)
                .where(TeamEntityDao.Properties.MyTTid.eq(teamNr));
        return queryBuilder.count() > 0;
    }
}
