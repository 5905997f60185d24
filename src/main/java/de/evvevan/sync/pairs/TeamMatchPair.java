/*
 * Holds one team and one match, set once by the constructor and read through getters. The
 * subclasses add no state, so only their type tells them apart.
 */
package de.evvevan.sync.pairs;

import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;

public abstract class TeamMatchPair {

    private TeamEntity team;
    private MatchEntity match;

    public TeamMatchPair(TeamEntity team, MatchEntity match) {
        this.team = team;
        this.match = match;
    }

    public MatchEntity getMatch() {
        return match;
    }

    public TeamEntity getTeam() {
        return team;
    }

}
