/*
 * Feeds the match list screen with the repository's upcoming matches through the getMatches
 * override; TAG holds the class name.
 */
package de.evvevan.ui.overview;

import de.evvevan.db.entities.MatchEntity;
import de.evvevan.repository.MatchRepository;

import java.util.List;

public class UpcomingMatchesFragment extends MatchesListFragment {
    public static final String TAG = UpcomingMatchesFragment.class.getName();

    @Override
    public List<MatchEntity> getMatches() {
        return MatchRepository.getInstance().getUpcomingMatches();
    }

}
