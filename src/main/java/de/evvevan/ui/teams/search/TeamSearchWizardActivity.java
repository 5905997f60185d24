/*
 * Runs a two-step team search wizard in one fragment container: club search first, then the team
 * list for the chosen club. The activity-scoped WizardViewModel carries the chosen club to the
 * team fragment. The club fragment reports a selection through ClubSelectionListener. The activity
 * stores that club and then adds the team fragment on the back stack, so back navigation returns
 * to the club search.
 */
package de.evvevan.ui.teams.search;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import de.tischtennis_kalender.R;
import de.evvevan.rest.my_tt.dtos.MyTtClubDto;
import de.evvevan.ui.AbstractBaseActivity;
import de.evvevan.ui.teams.search.club.ClubSelectFragment;
import de.evvevan.ui.teams.search.clubplayers.TeamSelectFragment;

public class TeamSearchWizardActivity extends AbstractBaseActivity implements ClubSelectFragment.ClubSelectionListener {

    private ClubSelectFragment clubFragment;
    private TeamSelectFragment teamFragment;
    private WizardViewModel wizardViewModel;

    private void showClubFragment() {
        if (clubFragment == null) {
            clubFragment = new ClubSelectFragment();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.fragment, clubFragment, ClubSelectFragment.TAG);

        ft.commit();
    }

    private void showTeamFragment() {
        if (teamFragment == null) {
            teamFragment = new TeamSelectFragment();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Hide the club list and keep it on the back stack
        ft.hide(clubFragment);
        ft.add(R.id.fragment, teamFragment, TeamSelectFragment.TAG);
        // Popping this entry reverses the whole transaction. The team fragment is removed and the
        // hidden club fragment is shown again, with its list and query intact.
        ft.addToBackStack(ClubSelectFragment.TAG);

        ft.commit();
    }

    @Override
    public void onClubSelected(MyTtClubDto club) {
        // The club must be stored before the team fragment is added, because that fragment reads
        // it from the shared view model when it starts.
        wizardViewModel.selectClub(club);

        showTeamFragment();
    }

    @Override
    public void onMatchesUpdated() {

    }

    @Override
    public boolean shouldShowHomeButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragments itself, so only their
        // references are looked up by tag. Adding a club fragment here would stack a second copy
        // in the container.
        if (savedInstanceState != null) {
            clubFragment = (ClubSelectFragment) getSupportFragmentManager().findFragmentByTag(ClubSelectFragment.TAG);
            teamFragment = (TeamSelectFragment) getSupportFragmentManager().findFragmentByTag(TeamSelectFragment.TAG);
        } else {
            showClubFragment();
        }

        // Scoped to the activity, so fragments that request WizardViewModel with their activity
        // get this same instance.
        wizardViewModel = ViewModelProviders.of(this).get(WizardViewModel.class);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_team_search_wizard;
    }

    @Override
    public Integer getMenuResId() {
        return null;
    }
}
