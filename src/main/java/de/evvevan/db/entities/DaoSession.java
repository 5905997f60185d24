/*
 * Gives one place to get a DAO for each of the four entity types. The constructor clones each
 * DAO's configuration from the master's map before giving it an identity scope, so the scopes stay
 * out of the master's shared configs. It then creates the DAOs against this session and registers
 * them by entity class so that the generic session methods can find them. TeamEntityDao keeps this
 * session to attach it to the teams it manages.
 */
package de.evvevan.db.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity, each with its own copy of the DaoMaster's config and an identity scope
 * of the given type.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig clubEntityDaoConfig;
    private final DaoConfig matchEntityDaoConfig;
    private final DaoConfig teamEntityDaoConfig;
    private final DaoConfig teamSettingsEntityDaoConfig;

    private final ClubEntityDao clubEntityDao;
    private final MatchEntityDao matchEntityDao;
    private final TeamEntityDao teamEntityDao;
    private final TeamSettingsEntityDao teamSettingsEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Throws a NullPointerException here if DaoMaster did not register this DAO class.
        clubEntityDaoConfig = daoConfigMap.get(ClubEntityDao.class).clone();
        // The scope caches loaded entities by key for as long as this session is used.
        clubEntityDaoConfig.initIdentityScope(type);

        matchEntityDaoConfig = daoConfigMap.get(MatchEntityDao.class).clone();
        matchEntityDaoConfig.initIdentityScope(type);

        teamEntityDaoConfig = daoConfigMap.get(TeamEntityDao.class).clone();
        teamEntityDaoConfig.initIdentityScope(type);

        teamSettingsEntityDaoConfig = daoConfigMap.get(TeamSettingsEntityDao.class).clone();
        teamSettingsEntityDaoConfig.initIdentityScope(type);

        clubEntityDao = new ClubEntityDao(clubEntityDaoConfig, this);
        matchEntityDao = new MatchEntityDao(matchEntityDaoConfig, this);
        teamEntityDao = new TeamEntityDao(teamEntityDaoConfig, this);
        teamSettingsEntityDao = new TeamSettingsEntityDao(teamSettingsEntityDaoConfig, this);

        // Registration by entity class lets generic session calls such as insert(entity) choose
        // the matching DAO.
        registerDao(ClubEntity.class, clubEntityDao);
        registerDao(MatchEntity.class, matchEntityDao);
        registerDao(TeamEntity.class, teamEntityDao);
        registerDao(TeamSettingsEntity.class, teamSettingsEntityDao);
    }

    public ClubEntityDao getClubEntityDao() {
        return clubEntityDao;
    }

    public MatchEntityDao getMatchEntityDao() {
        return matchEntityDao;
    }

    public TeamEntityDao getTeamEntityDao() {
        return teamEntityDao;
    }

    public TeamSettingsEntityDao getTeamSettingsEntityDao() {
        return teamSettingsEntityDao;
    }

}
