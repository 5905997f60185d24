package de.evvevan.ui.overview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import de.tischtennis_kalender.R;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.ui.overview.list.MatchListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Base for the match list screens: a subclass supplies the matches through getMatches, and this
 * class shows them in a RecyclerView or, when none remain, an empty-state text. onAttach takes the
 * hosting activity as the click listener, onViewCreated builds the adapter and observes the
 * selected team in the TeamViewModel shared through the activity, and onResume reloads the list. A
 * team selection filters the adapter by the team's MyTT id, a cleared selection filters with null,
 * and each filter run ends by rechecking the empty state.
 */
public abstract class MatchesListFragment extends Fragment {
    private TeamViewModel teamViewModel;
    private MatchListAdapter.OnMatchClickListener matchClickListener;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private MatchListAdapter matchAdapter;

    /**
     * Reads the adapter's current match count, so it must run after filtering has finished: a
     * count of 0 hides the list and shows the empty text, and any count of 1 or more does the
     * reverse.
     */
    private void updateEmptyState() {
        if (matchAdapter.countMatches() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is shown before reloading. refreshMatches then sets the final state, possibly
        // only once the asynchronous filter completes.
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        this.refreshMatches();
    }

    /**
     * Loads the full list first. If a team is selected, filterByTeam narrows the list and updates
     * the empty state in its callback. Otherwise the empty state is checked at once.
     */
    public void refreshMatches() {
        // Show all matches
        matchAdapter.setItems(this.getMatches());

        if (teamViewModel.getSelectedTeam().getValue() != null) {
            // Filter by selected team
            this.filterByTeam(teamViewModel.getSelectedTeam().getValue());
        } else {
            this.updateEmptyState();
        }
    }

    public void filterByNoTeam() {
        // A null constraint goes to the adapter's filter. The empty state is rechecked only in
        // onFilterComplete, because Filter does its work off the calling thread.
        matchAdapter.getFilter().filter(null, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                updateEmptyState();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this fragment and TeamFilterFragment see the same selected
        // team.
        teamViewModel = ViewModelProviders.of(getActivity()).get(TeamViewModel.class);
        // Bound to the view's lifecycle, so the observer is removed with the view. A null team
        // clears the filter; a team narrows the list to it.
        teamViewModel.getSelectedTeam().observe(getViewLifecycleOwner(), new Observer<TeamEntity>() {
            @Override
            public void onChanged(TeamEntity teamEntity) {
                if (teamEntity != null) {
                    filterByTeam(teamEntity);
                } else {
                    filterByNoTeam();
                }
            }
        });

        // The adapter starts empty. Rows arrive through refreshMatches on resume, and the click
        // listener comes from the activity captured in onAttach.
        matchAdapter = new MatchListAdapter(new ArrayList<MatchEntity>(), matchClickListener, getContext());
        recyclerView = view.findViewById(R.id.rv_content);
        // The list's size does not depend on its content, which lets RecyclerView skip relayout
        // when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(matchAdapter);
        emptyView = view.findViewById(R.id.tv_content_empty);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting activity must implement OnMatchClickListener. A failed cast is rethrown
            // with a message that names the activity and the required interface.
            matchClickListener = (MatchListAdapter.OnMatchClickListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement " + MatchListAdapter.OnMatchClickListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers the fragment for options-menu callbacks.
        setHasOptionsMenu(true);

        final View rootView = inflater.inflate(R.layout.fragment_overview_matches, container, false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The adapter's items may include AdView objects. Each one is destroyed before the view
        // goes away, while null entries and non-ad items are skipped.
        matchAdapter.getAllItems().stream()
            .filter(Objects::nonNull)
            .filter(o -> o instanceof AdView)
            .map(o -> (AdView)o)
            .forEach(adView -> adView.destroy());

        super.onDestroyView();
    }

    /**
     * Called on every refresh, so a subclass returns the current matches each time.
     */
    public abstract List<MatchEntity> getMatches();

    public void filterByTeam(TeamEntity teamEntity) {
        // teamEntity must be non-null, which both callers check first. Its MyTT id, turned to a
        // string, is the constraint the adapter filters by, and the empty state is rechecked when
        // filtering completes.
        matchAdapter.getFilter().filter(teamEntity.getMyTTid().toString(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                updateEmptyState();
            }
        });
    }
}
