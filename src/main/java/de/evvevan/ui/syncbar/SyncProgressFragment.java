/*
 * Shows the sync bar: a message line plus a progress bar. The hosting activity switches its states
 * by calling the show methods as sync broadcasts arrive. The view fields are assigned in
 * onViewCreated, so these methods need the view to exist. The join, success and error states hide
 * the progress bar, while the initializing and progress states show it.
 */
package de.evvevan.ui.syncbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.tischtennis_kalender.R;

public class SyncProgressFragment extends Fragment {

    /**
     * Both fields are null until onViewCreated runs.
     */
    private ProgressBar progressBar;
    private TextView messageView;

    public static SyncProgressFragment newInstance() {
        return new SyncProgressFragment();
    }

    public void showJoinState() {
        messageView.setText(R.string.matches_sync__state_join);
        progressBar.setVisibility(View.GONE);
    }

    public void showInitializingState() {
        messageView.setText(R.string.matches_sync__state_initialize);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    public void showProgressState(int progress, int teamCount, int currentTeamNumber) {
        // The format string takes the current team first and the team count second, e.g. 2 and 5
        // for the third team of five would read as team 2 of 5 if numbering starts at 0.
        messageView.setText(getString(R.string.matches_sync__state_progress,currentTeamNumber,teamCount));
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.messageView = view.findViewById(R.id.tv_sync_message);
        this.progressBar = view.findViewById(R.id.pb_sync);

        // This is the same text and progress as showInitializingState, but the bar's visibility is
        // left as inflated.
        messageView.setText(R.string.matches_sync__state_initialize);
        progressBar.setProgress(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sync_bar, container, false);
    }

    public void showSuccessWithUpdates(int updatedMatchesCount) {
        // The count fills the string's placeholder, e.g. 3 reports three updated matches.
        messageView.setText(getContext().getString(R.string.matches_sync__state_success__with_updates,updatedMatchesCount));
        progressBar.setVisibility(View.GONE);
    }

    public void showSuccessWithoutUpdates() {
        messageView.setText(R.string.matches_sync__state_success__without_updates);
        progressBar.setVisibility(View.GONE);
    }

    public void showErrorState() {
        messageView.setText(R.string.matches_sync__state_error);
        progressBar.setVisibility(View.GONE);
    }
}
