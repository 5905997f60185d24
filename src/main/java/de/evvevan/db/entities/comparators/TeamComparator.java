/*
 * Orders teams by their club's name and, when club names are equal, by the team's own name, both
 * with String.compareTo.
 */
package de.evvevan.db.entities.comparators;

import de.evvevan.db.entities.TeamEntity;

import java.util.Comparator;

public class TeamComparator implements Comparator<TeamEntity> {
    @Override
    public int compare(TeamEntity left, TeamEntity right) {
        int comp = left.getClub().getName().compareTo(right.getClub().getName());
        return comp == 0 ? left.getName().compareTo(right.getName()) : comp;
    }
}
