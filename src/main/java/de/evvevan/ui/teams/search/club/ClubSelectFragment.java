/*
 * Shows the first wizard step: a search field for club names and the list of matching clubs.
 * Submitting a query strips accents and starts a search in the activity-scoped
 * ClubSearchViewModel. That view model's loading, error and club LiveData drive the progress
 * indicator, an error dialog, and either the list or the no-result view. Tapping a club hands it
 * to the host activity through ClubSelectionListener, which onAttach requires the activity to
 * implement. The view model outlives this fragment's view, so the last query is written back into
 * the search field when the view is rebuilt.
 */
package de.evvevan.ui.teams.search.club;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.tischtennis_kalender.R;
import de.evvevan.helper.DialogUtils;
import de.evvevan.rest.my_tt.dtos.MyTtClubDto;
import de.evvevan.ui.AbstractBaseActivity;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ClubSelectFragment extends Fragment {

    public static final String TAG = ClubSelectFragment.class.getName();

    private SearchView searchView;
    private ListView clubList;
    private ClubAdapter adapter;
    private LinearLayout emptyView;

    /**
     * Taken from the activity, so results and query survive this fragment's view being destroyed
     * and recreated.
     */
    private ClubSearchViewModel viewModel;

    private ClubSelectionListener clubSelectionListener;

    @Override
    public void onResume() {
        super.onResume();

        // Before any query is entered, neither the list nor the no-result message should show, so
        // both start hidden.
        if (searchView.getQuery().toString().length() == 0) {
            emptyView.setVisibility(LinearLayout.GONE);
            clubList.setVisibility(ListView.GONE);
        }

        getActivity().setTitle(getString(R.string.title_activity_team_search_wizard__club_select));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ClubAdapter(getContext());

        searchView = view.findViewById(R.id.sv_search);
        searchView.setOnQueryTextListener(new SearchQueryListener());
        // Style the SearchView's inner text field
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // searchPlateId is the framework id of the text field inside the SearchView, resolved by
        // name at runtime rather than through a compiled constant.
        EditText searchPlate = searchView.findViewById(searchPlateId);
        searchPlate.setTextColor(getResources().getColor(R.color.primaryTextColor));
        searchPlate.setHintTextColor(getResources().getColor(R.color.primaryTextColorHint));

        clubList = view.findViewById(R.id.lv_content);
        clubList.setAdapter(adapter);
        clubList.setOnItemClickListener(new ClubClickListener());

        emptyView = view.findViewById(R.id.ll_no_result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(ClubSearchViewModel.class);

        // Observers are bound to the view lifecycle, so they are removed with the view and
        // registered afresh on the next onActivityCreated instead of piling up.
        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    ((AbstractBaseActivity) getActivity()).showProgress();
                } else {
                    ((AbstractBaseActivity) getActivity()).hideProgress();
                }
            }
        });
        viewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                // The error dialog is hosted by the child fragment manager, tying it to this
                // fragment rather than to the activity.
                DialogUtils.showError(ClubSelectFragment.this.getChildFragmentManager(), e, false);
            }
        });

        viewModel.getClubs().observe(getViewLifecycleOwner(), new Observer<List<MyTtClubDto>>() {
            @Override
            public void onChanged(List<MyTtClubDto> clubDtos) {
                adapter.updateClubs(clubDtos);

                // Example: a search returning 3 clubs shows the list and hides the no-result view;
                // an empty result does the reverse.
                if (clubDtos.size() > 0) {
                    emptyView.setVisibility(LinearLayout.GONE);
                    clubList.setVisibility(ListView.VISIBLE);
                } else {
                    emptyView.setVisibility(LinearLayout.VISIBLE);
                    clubList.setVisibility(ListView.GONE);
                }
            }
        });

        // Restores the previous query text without submitting it, so returning to this step does
        // not trigger a new search.
        searchView.setQuery(viewModel.getQuery(), false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement the listener; otherwise the cast fails and the rethrown
            // exception names the activity.
            clubSelectionListener = (ClubSelectionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement " + ClubSelectionListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_team_search_select_club, container, false);
    }

    public interface ClubSelectionListener {
        void onClubSelected(MyTtClubDto club);
    }

    private class ClubAdapter extends ArrayAdapter<MyTtClubDto> {
        public ClubAdapter(Context context) {
            super(context, R.layout.list_item_team_search_select_club, new ArrayList<MyTtClubDto>());
        }

        /**
         * Replaces all items at once. The adapter starts with an empty list, so nothing shows
         * until the first result arrives.
         */
        public void updateClubs(List<MyTtClubDto> clubs) {
            clear();
            addAll(clubs);

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClubViewHolder holder;

            // Rows are recycled. A new row is inflated only when there is none to reuse, and the
            // holder kept in its tag avoids repeated findViewById calls.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.list_item_team_search_select_club, null);
                holder = new ClubViewHolder();
                holder.nameView = convertView.findViewById(R.id.tv_club_name);
                holder.associationView = convertView.findViewById(R.id.tv_association_name);

                convertView.setTag(holder);
            } else {
                holder = (ClubViewHolder) convertView.getTag();
            }

            MyTtClubDto club = getItem(position);
            holder.nameView.setText(club.getName());
            holder.associationView.setText(club.getFedNickname());

            return convertView;
        }

        private class ClubViewHolder {
            TextView nameView;
            TextView associationView;
        }
    }

    private class ClubClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the adapter at the tapped position, so it is the club shown in
            // that row.
            MyTtClubDto club = (MyTtClubDto) parent.getItemAtPosition(position);

            clubSelectionListener.onClubSelected(club);
        }
    }

    private class SearchQueryListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Both views are hidden while a search runs, and the clubs observer shows one again
            // when results arrive. On failure neither comes back; only the error dialog appears.
            emptyView.setVisibility(LinearLayout.GONE);
            clubList.setVisibility(ListView.GONE);

            String q = searchView.getQuery().toString();
            // Accents are removed before searching; for example "Köln" becomes "Koln". The search
            // receives only this stripped text.
            String legalQuery = StringUtils.stripAccents(q);

            viewModel.setQuery(q);
            viewModel.searchClubs(legalQuery);

            // Returning false lets the SearchView also run its default submit action.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // false keeps the SearchView's default handling of text changes; searching happens
            // only on submit.
            return false;
        }
    }
}
