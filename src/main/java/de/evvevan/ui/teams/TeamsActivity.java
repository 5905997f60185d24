/*
 * Hosts the team list screen. Each time it resumes, it checks the stored team settings and places
 * either the settings list or the no-teams fragment into the R.id.fragment container. The settings
 * fragment calls back through onNoTeams when its list becomes empty. The add menu action opens the
 * team search wizard. The layout, menu and home-button choice are handed to the base class through
 * the overridden getters.
 */
package de.evvevan.ui.teams;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import de.tischtennis_kalender.R;
import de.evvevan.repository.TeamSettingsRepository;
import de.evvevan.ui.AbstractBaseActivity;
import de.evvevan.ui.teams.search.TeamSearchWizardActivity;

/**
 * The Activity to show the roster
 */
public class TeamsActivity extends AbstractBaseActivity implements TeamSettingsFragment.NoTeamsListener
{

	@Override
	public Integer getMenuResId()
	{
		return R.menu.menu_teams;
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.activity_teams;
	}


	@Override
	public boolean shouldShowHomeButton()
	{
		return true;
	}

	@Override
	public void onNoTeams()
	{
		showNoTeamsFragment();
	}


	/**
	 * Does nothing here, because the fragments load their data themselves.
	 */
	@Override
	public void onMatchesUpdated()
	{
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}



	@Override
	protected void onResume()
	{
		super.onResume();

		// show explanation fragment if no teams are present yet
		if (TeamSettingsRepository.getInstance().queryAll().count() > 0)
		{
			showTeamSettingsFragment();
		}
		else
		{
			showNoTeamsFragment();
		}
	}

	private void showTeamSettingsFragment()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// replace removes whatever fragment is in the container, so switching between the two
		// views never stacks them.
		ft.replace(R.id.fragment, new TeamSettingsFragment());

		ft.commit();
	}

	private void showNoTeamsFragment()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		ft.replace(R.id.fragment, new NoTeamsFragment());

		ft.commit();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
		case R.id.action_team_add:
			final Intent searchWizardIntent = new Intent(this.getApplicationContext(), TeamSearchWizardActivity.class);
			startActivity(searchWizardIntent);
			return true;

		default:
			// Items not handled here, including any the base class adds, go to the superclass.
			return super.onOptionsItemSelected(item);
		}
	}

}
