/*
 * Singleton access to the club table through the app's DAO session. save turns an insert into an
 * overwrite when a club with the same myTT id is already stored.
 */
package de.evvevan.repository;

import de.evvevan.App;
import de.evvevan.db.entities.ClubEntity;
import de.evvevan.db.entities.ClubEntityDao;

/**
 * Stored clubs, each identified by its myTT club number.
 */
public class ClubRepository {

    private static final ClubRepository INSTANCE = new ClubRepository();

    private ClubRepository() {
    }

    public static ClubRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the club over a stored row with the same myTT id, so a second team of a stored club
     * reuses that row. The club's id is set afterwards.
     */
    public void save(ClubEntity club) {
        ClubEntityDao dao = App.getInstance().getDaoSession().getClubEntityDao();
        ClubEntity existingClub = dao.queryBuilder()
                .where(ClubEntityDao.Properties.MyTTid.eq(club.getMyTTid()))
                .unique();
        if (existingClub != null) {
            // The stored primary key is copied so that insertOrReplace overwrites that row instead
            // of adding a second club with the same myTT id.
            club.setId(existingClub.getId());
        }
        dao.insertOrReplace(club);
    }
}
