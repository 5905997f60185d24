/*
 * Placeholder shown when no teams exist, with a single button that starts
 * TeamSearchWizardActivity. The button is looked up when the view is created and wired when the
 * fragment resumes.
 */
package de.evvevan.ui.overview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.tischtennis_kalender.R;
import de.evvevan.ui.teams.search.TeamSearchWizardActivity;

public class NoTeamsFragment extends Fragment {

    public static final String TAG = NoTeamsFragment.class.getName();
    private Button addTeamButton;

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume. Each call replaces the previous listener, so repeated resumes do
        // not stack handlers.
        this.addTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), TeamSearchWizardActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in a field so onResume, which runs after view creation, can attach the click
        // listener.
        this.addTeamButton = view.findViewById(R.id.btn_add_team);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_overview_no_teams, container, false);

        return rootView;
    }
}
