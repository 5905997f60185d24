/*
 * Shows the second wizard step: the teams of the club chosen in the first step. It saves the team
 * the user picks together with its matches. Teams come from the activity-scoped
 * ClubPlayerSearchViewModel, loaded for the club held in WizardViewModel, and teams already stored
 * are drawn disabled. Tapping any other team records it and starts MatchSearchViewModel. When its
 * matches arrive, club, team, matches and team settings are written through the repositories, the
 * widget is told to update, and a dialog offers to finish or add more teams.
 */
package de.evvevan.ui.teams.search.clubplayers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.tischtennis_kalender.R;
import de.evvevan.mapping.EntityMapper;
import de.evvevan.db.entities.ClubEntity;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.db.entities.TeamSettingsEntity;
import de.evvevan.helper.DialogUtils;
import de.evvevan.rest.my_tt.dtos.MyTtMatchDto;
import de.evvevan.rest.my_tt.dtos.MyTtTeamDto;
import de.evvevan.repository.ClubRepository;
import de.evvevan.repository.MatchRepository;
import de.evvevan.repository.TeamRepository;
import de.evvevan.repository.TeamSettingsRepository;
import de.evvevan.ui.AbstractBaseActivity;
import de.evvevan.ui.teams.search.WizardViewModel;
import de.evvevan.widget.UpcommingMatchesWidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class TeamSelectFragment extends Fragment {

    public static final String TAG = TeamSelectFragment.class.getName();

    private ListView teamList;
    private LinearLayout emptyView;
    private Button backButton;

    private TeamAdapter adapter;

    private WizardViewModel wizardViewModel;
    private ClubPlayerSearchViewModel teamSearchViewModel;
    private MatchSearchViewModel matchSearchViewModel;

    /**
     * Saves in dependency order: the club first, then the team linked to it, then each match, then
     * a settings record pointing at both team and club. It needs the selected club and team in
     * WizardViewModel and runs on the main thread, where the matches observer calls it. Any
     * repository exception goes to that observer's catch block; rows saved before the failure are
     * not removed here.
     */
    private TeamSettingsEntity saveTeamAndMatches(List<MyTtMatchDto> matches) {
        ClubEntity club = EntityMapper.toClubEntity(wizardViewModel.getSelectedClub().getValue());
        ClubRepository.getInstance().save(club);

        TeamEntity team = EntityMapper.toTeamEntity(wizardViewModel.getSelectedTeam());
        // The team gets the club entity that was just saved, so both records refer to the same
        // club object.
        team.setClub(club);
        TeamRepository.getInstance().save(team);

        for (MyTtMatchDto matchDto : matches) {
            MatchEntity match = EntityMapper.toMatchEntity(matchDto);
            MatchRepository.getInstance().save(match);
        }

        TeamSettingsEntity teamSettings = new TeamSettingsEntity();
        teamSettings.setTeam(team);
        teamSettings.setClub(club);
        TeamSettingsRepository.getInstance().save(teamSettings);

        // The caller reads the team and club names for the success message from this returned
        // record.
        return teamSettings;
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(getString(R.string.title_activity_team_search_wizard__team_select));
    }

    /**
     * Rebuilds the list from the last loaded teams, so each row re-checks whether its team is now
     * managed; used after the user chooses to add more teams.
     */
    public void refreshTeams() {
        adapter.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new TeamAdapter(getContext());

        teamList = view.findViewById(R.id.lv_content);
        teamList.setAdapter(adapter);
        teamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's holder carries the managed flag that getView computed when drawing it,
                // so the decision matches what the row shows.
                TeamAdapter.TeamViewHolder holder = (TeamAdapter.TeamViewHolder) view.getTag();
                MyTtTeamDto team = (MyTtTeamDto) parent.getItemAtPosition(position);

                if (holder.managed) {
                    // Formats the team name into an HTML string resource, which fromHtml turns
                    // into styled text for the dialog.
                    String message = getString(R.string.team_search_wizard__team_already_managed_dialog__message_html, team.getName());

                    AlertDialog.Builder builder = DialogUtils.createTitledDialogFromResource(
                            getContext(), R.string.team_search_wizard__team_already_managed_dialog__title);
                    builder.setMessage(Html.fromHtml(message));
                    builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    // The team must be stored before loading matches, since saveTeamAndMatches
                    // reads it back when the matches arrive.
                    wizardViewModel.selectTeam(team);
                    matchSearchViewModel.loadMatches(team);
                }
            }
        });

        emptyView = view.findViewById(R.id.ll_no_result);

        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts like the system back key, popping the back stack entry added with this
                // fragment so the club search returns.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Wizard and team search view models come from the activity, so this fragment sees the
        // club chosen in the first step.
        wizardViewModel = ViewModelProviders.of(getActivity()).get(WizardViewModel.class);
        teamSearchViewModel = ViewModelProviders.of(getActivity()).get(ClubPlayerSearchViewModel.class);
        teamSearchViewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    ((AbstractBaseActivity) getActivity()).showProgress();
                } else {
                    ((AbstractBaseActivity) getActivity()).hideProgress();
                }
            }
        });
        teamSearchViewModel.getError().observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                DialogUtils.showError(TeamSelectFragment.this.getChildFragmentManager(), e, false);
            }
        });

        teamSearchViewModel.getTeams().observe(getViewLifecycleOwner(), new Observer<List<MyTtTeamDto>>() {
            @Override
            public void onChanged(List<MyTtTeamDto> teamDtos) {
                // With no list, both views stay hidden; only a non-null empty list shows the
                // no-result message.
                if (teamDtos == null) {
                    emptyView.setVisibility(LinearLayout.GONE);
                    teamList.setVisibility(ListView.GONE);
                } else if (teamDtos.size() > 0) {
                    emptyView.setVisibility(LinearLayout.GONE);
                    teamList.setVisibility(ListView.VISIBLE);
                    // Example: 4 teams show the list and load all 4 into the adapter; an empty
                    // list hides the list and shows the no-result view.
                    adapter.setTeams(teamDtos);
                } else {
                    emptyView.setVisibility(LinearLayout.VISIBLE);
                    teamList.setVisibility(ListView.GONE);
                }
            }
        });

        // Unlike the other two, this view model is scoped to the fragment, so it lives only as
        // long as this fragment and is not shared with the activity.
        matchSearchViewModel = ViewModelProviders.of(this).get(MatchSearchViewModel.class);
        matchSearchViewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    ((AbstractBaseActivity) getActivity()).showProgress();
                } else {
                    ((AbstractBaseActivity) getActivity()).hideProgress();
                }
            }
        });
        matchSearchViewModel.getMatches().observe(getViewLifecycleOwner(), new Observer<List<MyTtMatchDto>>() {
            @Override
            public void onChanged(List<MyTtMatchDto> matchDtos) {
                // MatchSearchViewModel only posts the list it built, so the value here is not
                // null. An empty list means no round returned matches, which shows the no-matches
                // dialog instead of saving.
                if (matchDtos.size() > 0) {
                    try {
                        TeamSettingsEntity savedTeamSettings = saveTeamAndMatches(matchDtos);

                        // The widget provider is sent an update broadcast after the save, so it
                        // can show the new matches.
                        UpcommingMatchesWidgetProvider.sendUpdateBroadcast(getContext());

                        String message = getString(R.string.team_search_wizard__success_dialog__message_html,
                                savedTeamSettings.getTeam().getName(),
                                savedTeamSettings.getClub().getName());

                        AlertDialog.Builder builder = DialogUtils.createTitledDialogFromResource(
                                getContext(), R.string.team_search_wizard__success_dialog__title);
                        builder.setMessage(Html.fromHtml(message));
                        builder.setPositiveButton(R.string.team_search_wizard__success_dialog__btn_finish, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Finishing the activity ends the whole wizard.
                                getActivity().finish();
                            }
                        });
                        builder.setNegativeButton(R.string.team_search_wizard__success_dialog__btn_add_more, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling rather than dismissing fires the cancel listener
                                // below. That listener refreshes the list, so the newly saved team
                                // appears disabled.
                                dialog.cancel();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                refreshTeams();
                            }
                        });
                        builder.create().show();
                    } catch (Exception e) {
                        // A failed save is logged, recorded in Crashlytics and reported in its own
                        // dialog, and the user stays on the team list.
                        Log.e(TAG, "Error saving selected team", e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        AlertDialog.Builder builder = DialogUtils.createTitledDialogFromResource(
                                getContext(), R.string.team_search_wizard__error_db_dialog__title);
                        builder.setMessage(R.string.team_search_wizard__error_db_dialog__message);
                        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    AlertDialog.Builder builder = DialogUtils.createTitledDialogFromResource(
                            getContext(), R.string.team_search_wizard__no_matches_dialog__title);
                    builder.setMessage(R.string.team_search_wizard__no_matches_dialog__message);
                    builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This dialog has no cancel listener, so cancelling it only closes it.
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        matchSearchViewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                DialogUtils.showError(TeamSelectFragment.this.getChildFragmentManager(), e, false);
            }
        });

        // Loading starts only after every observer is registered, for the club stored by the first
        // step.
        teamSearchViewModel.loadTeams(wizardViewModel.getSelectedClub().getValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_team_search_select_team, container, false);
    }

    private class TeamAdapter extends ArrayAdapter<MyTtTeamDto> {

        /**
         * The last list passed to setTeams. refresh re-adds it, so setTeams must run before
         * refresh.
         */
        private List<MyTtTeamDto> teams;

        public TeamAdapter(Context context) {
            super(context, R.layout.list_item_team_search_select_team, new ArrayList<MyTtTeamDto>());
        }

        public void refresh() {
            clear();
            addAll(teams);

            notifyDataSetChanged();
        }

        public void setTeams(List<MyTtTeamDto> teams) {
            this.teams = teams;

            refresh();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeamViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.list_item_team_search_select_team, null);
                holder = new TeamViewHolder();
                holder.contentLayout = convertView.findViewById(R.id.ll_content);
                holder.teamNameView = convertView.findViewById(R.id.tv_team_name);
                holder.leagueView = convertView.findViewById(R.id.tv_league);

                convertView.setTag(holder);
            } else {
                holder = (TeamViewHolder) convertView.getTag();
            }

            // Rows are reused, so both branches below set colours, background and enabled state
            // explicitly; otherwise a recycled row could keep a managed team's look. The condition
            // also stores the repository's answer for this team number in holder.managed for the
            // click handler.
            MyTtTeamDto team = getItem(position);
            holder.teamNameView.setText(team.getName());
            holder.leagueView.setText(team.getLeague());

            // Teams that are already managed are shown disabled
            if (holder.managed = TeamRepository.getInstance().isManaged(team.getTeamNr())) {
                holder.teamNameView.setTextColor(getResources().getColor(R.color.cardDisabledTextColor));
                holder.leagueView.setBackgroundColor(getResources().getColor(R.color.cardDisabledAccentTextColorBackground));
                // Besides the disabled layout, the managed flag makes the click handler show the
                // already-managed dialog instead of selecting the team.
                holder.contentLayout.setEnabled(false);
            } else {
                holder.teamNameView.setTextColor(getResources().getColor(R.color.accentTextColor));
                holder.leagueView.setBackground(getResources().getDrawable(R.drawable.card_area_accent_light_background));
                holder.contentLayout.setEnabled(true);
            }

            return convertView;
        }

        private class TeamViewHolder {
            LinearLayout contentLayout;
            TextView teamNameView;
            TextView leagueView;
            /**
             * Set by getView on every bind and read by the list's click listener.
             */
            boolean managed;
        }
    }
}
