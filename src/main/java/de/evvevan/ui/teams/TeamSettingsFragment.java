package de.evvevan.ui.teams;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import de.tischtennis_kalender.R;
import de.evvevan.repository.TeamSettingsRepository;
import de.evvevan.db.entities.TeamSettingsEntity;
import de.evvevan.ui.settings.DeleteTeamSettingsTask;
import de.evvevan.ui.teams.settings.TeamSettingsAdapter;
import de.evvevan.widget.UpcommingMatchesWidgetProvider;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The Fragment to show the teams settings.
 */
public class TeamSettingsFragment extends Fragment implements DeleteTeamSettingsTask.DeleteCallback
{
	private RecyclerView recyclerView;
	private TeamSettingsAdapter adapter ;
	private NoTeamsListener listener;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_teams_team_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Starts with an empty list; onResume loads the stored settings.
		adapter = new TeamSettingsAdapter(getContext(), new ArrayList<TeamSettingsEntity>(), this);
		recyclerView = view.findViewById(R.id.rv_content);

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
	}


	@Override
	public void onResume()
	{
		super.onResume();

		// Each call rebuilds the whole item list, including new AdView instances, from the
		// repository.
		adapter.setItems(TeamSettingsRepository.getInstance().getAll());
	}


	/**
	 * Callback from DeleteTeamSettingsTask once a team's settings are removed.
	 */
	@Override
	public void onSettingsDeleted()
	{
		if (TeamSettingsRepository.getInstance().queryAll().count() == 0)
		{
			// there are no teams left - show add-team screen
			listener.onNoTeams();
		}
		else
		{
			// reload the team list
			onResume();
		}

		// and don't forget the upcoming matches widget
		UpcommingMatchesWidgetProvider.sendUpdateBroadcast(getContext());
	}


	/**
	 * The object returned by getActivity() must implement NoTeamsListener, as TeamsActivity does;
	 * otherwise a ClassCastException naming that object is thrown.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		try
		{
			listener = (NoTeamsListener) getActivity();
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(getActivity().toString() + " must implement " + NoTeamsListener.class.getSimpleName());
		}
	}

	/**
	 * Items mix AdView and TeamSettingsEntity; only the AdViews are picked out, and this happens
	 * before super.onDestroyView runs.
	 */
	@Override
	public void onDestroyView()
	{
		// release the banner ads
		adapter.getItems().stream()
				.filter(Objects::nonNull)
				.filter(o -> o instanceof AdView)
				.map(o -> (AdView) o)
				.forEach(AdView::destroy);

		super.onDestroyView();
	}

	/**
	 * The must-implement-interface for activities that use a Fragment of type TeamSettingsFragment
	 */
	public interface NoTeamsListener
	{
		/**
		 * Called when the last team has been deleted, so the host can switch to its empty-state
		 * screen.
		 */
		void onNoTeams();
	}
}
