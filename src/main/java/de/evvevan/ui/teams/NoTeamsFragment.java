/*
 * Shows the empty-state layout used when no teams are stored, and starts the team search wizard
 * when its add button is tapped. The button is looked up in onViewCreated and wired in onResume,
 * so the view must exist before the fragment resumes.
 */
package de.evvevan.ui.teams;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.tischtennis_kalender.R;
import de.evvevan.ui.teams.search.TeamSearchWizardActivity;

public class NoTeamsFragment extends Fragment
{
	private Button addButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_teams_no_teams, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		addButton = view.findViewById(R.id.btn_add_team);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// addButton is assigned in onViewCreated and must be non-null here; the listener is set
		// again each time onResume runs.
		addButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The wizard is started through the fragment, so its context is that of the
				// hosting activity.
				Intent searchWizardIntent = new Intent(NoTeamsFragment.this.getContext(), TeamSearchWizardActivity.class);
				NoTeamsFragment.this.startActivity(searchWizardIntent);
			}
		});
	}

}
