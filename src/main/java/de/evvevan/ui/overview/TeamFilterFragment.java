/*
 * Lets the user pick a team from a spinner and writes that choice into the TeamViewModel shared
 * through the activity, which MatchesListFragment observes to filter its list. Observers of that
 * view model move the spinner to the selected team, enable the reset button only while a team is
 * selected, and hide or show the whole view by the filter flag. A menu item toggles that flag and
 * is visible only when the adapter holds more than two entries. The spinner's teams are reloaded
 * on each resume.
 */
package de.evvevan.ui.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.tischtennis_kalender.R;
import de.evvevan.repository.TeamRepository;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.ui.overview.list.TeamFilterAdapter;

public class TeamFilterFragment extends Fragment {

    public static final String TAG = TeamFilterFragment.class.getName();
    private TeamViewModel teamViewModel;
    /**
     * null until onCreateOptionsMenu runs, which is why onResume checks it before use.
     */
    private MenuItem filterMenuItem;
    private Spinner teamSpinner;
    private ImageButton resetButton;
    private TeamFilterAdapter teamAdapter;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Show filter icon only if the adapter holds more than two entries
        if (teamAdapter.getCount() > 2) {
            filterMenuItem.setVisible(true);
        } else {
            filterMenuItem.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update team adapter
        teamAdapter.setTeams(TeamRepository.getTeams().getValue());

        // Wired after the adapter is filled, on every resume, each time replacing the previous
        // listeners.
        teamSpinner.setOnItemSelectedListener(new TeamSelectedListener());
        resetButton.setOnClickListener(new ResetClickListener());

        // On the first resume the options menu may not exist yet, and onPrepareOptionsMenu applies
        // the same rule later.
        if (filterMenuItem != null) {
            // Show filter icon only if the adapter holds more than two entries
            if (teamAdapter.getCount() > 2) {
                filterMenuItem.setVisible(true);
            } else {
                filterMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        teamViewModel = ViewModelProviders.of(getActivity()).get(TeamViewModel.class);
        // Like all LiveData observers, this one gets values only once the view lifecycle is
        // started. That is after this method has set teamSpinner, resetButton and teamAdapter
        // below.
        teamViewModel.getSelectedTeam().observe(getViewLifecycleOwner(), new Observer<TeamEntity>() {
            @Override
            public void onChanged(TeamEntity teamEntity) {
                if (teamEntity != null) {
                    // A fresh item is built for the lookup, so getPosition must match items by
                    // value, not identity, for the spinner to land on the team.
                    TeamFilterAdapter.TeamFilterItem item = new TeamFilterAdapter.TeamFilterItem(teamEntity);
                    int position = teamAdapter.getPosition(item);

                    teamSpinner.setSelection(position);
                    resetButton.setEnabled(true);
                } else {
                    resetButton.setEnabled(false);
                }
            }
        });

        teamViewModel.getFilterEnabled().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isEnabled) {
                // Unboxes the flag, which TeamViewModel seeds with false, so the view starts gone
                // until the filter is toggled on.
                if (isEnabled) {
                    getView().setVisibility(View.VISIBLE);
                } else {
                    getView().setVisibility(View.GONE);
                }
            }
        });

        // Find components
        teamSpinner = view.findViewById(R.id.sp_content_filter);
        resetButton = view.findViewById(R.id.ibtn_content_filter_reset);

        // Prepare team spinner adapter
        teamAdapter = new TeamFilterAdapter(getContext());
        teamSpinner.setAdapter(teamAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_overview_filter, menu);

        filterMenuItem = menu.findItem(R.id.action_overview_filter);
        // Hidden on creation; onPrepareOptionsMenu and onResume then show it when more than two
        // entries exist.
        filterMenuItem.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed for this fragment's onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);

        final View rootView = inflater.inflate(R.layout.fragment_overview_matches_filter, container, false);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_overview_filter) {
            // Flipping the flag reaches the filterEnabled observer above, which shows or hides
            // this fragment's view.
            teamViewModel.toggleFilter();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Moves the spinner to position 0. What that selects is decided by TeamSelectedListener from
     * the item found there.
     */
    private class ResetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            teamSpinner.setSelection(0);
        }
    }

    private class TeamSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // An item without a team counts as no selection, so selectTeam(null) clears the
            // filter, and MatchesListFragment reacts by calling filterByNoTeam.
            TeamFilterAdapter.TeamFilterItem item = (TeamFilterAdapter.TeamFilterItem) parent.getItemAtPosition(position);

            if (item.getTeam() == null) {
                this.onNothingSelected(parent);
            } else {
                teamViewModel.selectTeam(item.getTeam());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            teamViewModel.selectTeam(null);
        }
    }
}
