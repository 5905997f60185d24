/*
 * Tags a team-and-match pair as a changed match; the base class holds both values.
 */
package de.evvevan.sync.pairs;

import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;

public class TeamMatchChanged extends TeamMatchPair {
    public TeamMatchChanged(TeamEntity team, MatchEntity match) {
        super(team, match);
    }
}
