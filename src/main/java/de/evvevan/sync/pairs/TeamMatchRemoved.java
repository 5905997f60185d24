/*
 * Tags a team-and-match pair as a removed match; the base class holds both values.
 */
package de.evvevan.sync.pairs;

import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;

public class TeamMatchRemoved extends TeamMatchPair {
    public TeamMatchRemoved(TeamEntity team, MatchEntity match) {
        super(team, match);
    }
}
