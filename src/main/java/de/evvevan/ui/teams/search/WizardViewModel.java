/*
 * Holds the wizard's choices across its steps: the selected club as observable LiveData and the
 * selected team as a plain field, which sends no change notification.
 */
package de.evvevan.ui.teams.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.evvevan.rest.my_tt.dtos.MyTtClubDto;
import de.evvevan.rest.my_tt.dtos.MyTtTeamDto;

public class WizardViewModel extends ViewModel {

    private MutableLiveData<MyTtClubDto> selectedClub = new MutableLiveData<>();
    private MyTtTeamDto selectedTeam;

    public LiveData<MyTtClubDto> getSelectedClub() {
        return selectedClub;
    }

    public MyTtTeamDto getSelectedTeam() {
        return selectedTeam;
    }

    public void selectClub(MyTtClubDto selectedClub) {
        // setValue must be called on the main thread.
        this.selectedClub.setValue(selectedClub);
    }

    public void selectTeam(MyTtTeamDto selectedTeam) {
        this.selectedTeam = selectedTeam;
    }
}
