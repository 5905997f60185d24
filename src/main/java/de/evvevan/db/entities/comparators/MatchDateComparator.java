package de.evvevan.db.entities.comparators;

import de.evvevan.db.entities.MatchEntity;

import java.util.Comparator;

public class MatchDateComparator implements Comparator<MatchEntity> {
    @Override
    public int compare(MatchEntity left, MatchEntity right) {
        // A missing date on either side counts as equal; otherwise matches sort chronologically.
        if (left.getDate() == null || right.getDate() == null) {
            return 0;
        }
        return left.getDate().compareTo(right.getDate());
    }
}
