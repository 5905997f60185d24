/*
 * Holds state shared through the activity by TeamFilterFragment and MatchesListFragment: the
 * selected team, which starts unset and is cleared by null, and the filter-visibility flag, which
 * starts false. toggleFilter flips the flag, whose value is never null here because the
 * constructor seeds it.
 */
package de.evvevan.ui.overview;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.evvevan.db.entities.TeamEntity;

public class TeamViewModel extends ViewModel {
    private MutableLiveData<Boolean> filterEnabled;
    private MutableLiveData<TeamEntity> selectedTeam;

    public TeamViewModel() {
        this.filterEnabled = new MutableLiveData<>(false);
        this.selectedTeam = new MutableLiveData<>();
    }

    public MutableLiveData<Boolean> getFilterEnabled() {
        return filterEnabled;
    }

    public MutableLiveData<TeamEntity> getSelectedTeam() {
        return selectedTeam;
    }

    public void selectTeam(TeamEntity team) {
        this.selectedTeam.setValue(team);
    }

    public void toggleFilter() {
        this.filterEnabled.setValue(!this.filterEnabled.getValue());
    }
}
