/*
 * Subclass that adds no state or behavior; the team and match go unchanged to the TeamMatchPair
 * constructor.
 */
package de.evvevan.sync.pairs;

import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;

/**
 * Marks the final result of a played match; carries nothing beyond the pair.
 */
public class FinalResultPair extends TeamMatchPair {
    public FinalResultPair(TeamEntity team, MatchEntity match) {
        super(team, match);
    }
}
