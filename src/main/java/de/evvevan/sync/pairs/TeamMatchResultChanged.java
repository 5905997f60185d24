/*
 * Tags a team-and-match pair as one whose match result changed; the base class holds both values.
 */
package de.evvevan.sync.pairs;

import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;

public class TeamMatchResultChanged extends TeamMatchPair {
    public TeamMatchResultChanged(TeamEntity team, MatchEntity match) {
        super(team, match);
    }
}
