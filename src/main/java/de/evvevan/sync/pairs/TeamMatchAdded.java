/*
 * Tags a team-and-match pair as an added match; the base class holds both values.
 */
package de.evvevan.sync.pairs;

import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;

public class TeamMatchAdded extends TeamMatchPair {
    public TeamMatchAdded(TeamEntity team, MatchEntity match) {
        super(team, match);
    }
}
