/*
 * Orders matches by date, ascending.
 */
package de.evvevan.db.entities.comparators;

import de.evvevan.db.entities.MatchEntity;

import java.util.Comparator;

public class MatchDateComparator implements Comparator<MatchEntity> {
    @Override
    public int compare(MatchEntity left, MatchEntity right) {
        // Matches sort chronologically; a missing date sorts after every date.
        if (left.getDate() == null || right.getDate() == null) {
            // Boolean.compare puts false before true: left undated and right dated gives 1, so
            // left sorts later; both undated gives 0.
            return Boolean.compare(left.getDate() == null, right.getDate() == null);
        }
        return left.getDate().compareTo(right.getDate());
    }
}
