package de.evvevan.ui.teams.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.p;
import androidx.lifecycle.x;

import de.evvevan.rest.my_tt.dtos.MyTtClubDto;
import de.evvevan.rest.my_tt.dtos.MyTtTeamDto;

/**
 * Wizard state shared by both steps: the club is observable, the team is a plain field read only
 * when saving.
 */
public class WizardViewModel extends x {

    private p<MyTtClubDto> selectedClub = new p<>();
    private MyTtTeamDto selectedTeam;

    public LiveData<MyTtClubDto> getSelectedClub() {
        return selectedClub;
    }

    public MyTtTeamDto getSelectedTeam() {
        return selectedTeam;
    }

    public void selectClub(MyTtClubDto selectedClub) {
        this.selectedClub.k(selectedClub);
    }

    public void selectTeam(MyTtTeamDto selectedTeam) {
        this.selectedTeam = selectedTeam;
    }
}
