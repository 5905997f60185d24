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

/**
 * Empty-state screen shown when no team settings exist; its button opens the team search wizard.
 */
public class NoTeamsFragment extends Fragment
{
	private Button addButton;

	@Override
	public View m0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_teams_no_teams, container, false);
	}

	@Override
	public void H0(View view, Bundle savedInstanceState)
	{
		super.H0(view, savedInstanceState);

		addButton = (Button) view.findViewById(R.id.btn_add_team);
	}

	@Override
	public void D0()
	{
		super.D0();

		// addButton is assigned in H0 and must be non-null here; the listener is set again each
		// time D0 runs.
		addButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent searchWizardIntent = new Intent(NoTeamsFragment.this.r(), TeamSearchWizardActivity.class);
				NoTeamsFragment.this.startActivity(searchWizardIntent);
			}
		});
	}

}
