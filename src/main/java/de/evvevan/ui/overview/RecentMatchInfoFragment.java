/*
 * Shows a dialog with the details of a match that has been played: date and time as the title,
 * both team names with links to their myTT pages, a score sheet button and the result. newInstance
 * stores the match in the arguments, onCreate reads it back into the match field, and
 * onViewCreated fills the views from that field. The field must therefore be set before the view
 * is built.
 */
package de.evvevan.ui.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import de.tischtennis_kalender.R;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.helper.AnalyticsLogger;
import de.evvevan.ui.AbstractAdDialogFragment;
import de.evvevan.ui.actions.PrimaryActionButton;
import de.evvevan.ui.actions.SecondaryActionButton;

import java.text.SimpleDateFormat;

public class RecentMatchInfoFragment extends AbstractAdDialogFragment {

    /**
     * Set in onCreate from the arguments and stays null without them; every view method reads it.
     */
    private MatchEntity match;

    private TextView homeTeamName;
    private TextView homeScoreText;
    private ImageButton homeMyTtButton;
    private TextView guestTeamName;
    private TextView guestScoreText;
    private ImageButton guestMyTtButton;

    private Button scoresheetButton;

    private Button okButton;


    /**
     * The match is stored under the key "matchEntity", and onCreate reads it back with the same key,
     * so the two must stay in sync.
     */
    public static RecentMatchInfoFragment newInstance(MatchEntity match) {
        final RecentMatchInfoFragment fragment = new RecentMatchInfoFragment();
        fragment.showDialogWithOptions(false, true, "YOUR_MATCH_DETAILS_AD_UNIT_ID");

        // The match goes into the bundle getArguments returns after the ad options are set, not
        // into a new bundle passed to setArguments.
        final Bundle args = fragment.getArguments();
        args.putSerializable("matchEntity", match);

        return fragment;
    }

    /**
     * The pattern gives an abbreviated weekday, day.month.year and 24-hour time, with names in the
     * default locale. Without a date the title falls back to a string resource.
     */
    private String buildTitle() {
        if (match.getDate() != null) {
            return new SimpleDateFormat("EEE dd.MM.yyyy - HH:mm").format(match.getDate());
        }

        return getString(R.string.overview_recent_match_details_dialog__title__no_datetime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_fragment_recent_match_info, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs after onCreate, so match is already filled here.
        getDialog().setTitle(buildTitle());

        homeTeamName = view.findViewById(R.id.tv_home_team_name);
        homeTeamName.setText(match.getHomeTeamName());

        homeScoreText = view.findViewById(R.id.tv_home_team_points);

        guestTeamName = view.findViewById(R.id.tv_guest_team_name);
        guestTeamName.setText(match.getGuestTeamName());

        guestScoreText = view.findViewById(R.id.tv_guest_team_points);

        homeMyTtButton = view.findViewById(R.id.ibtn_home_team_mytt_link);
        // Each myTT button opens its own team's URL through SecondaryActionButton, and the score
        // sheet button opens the result URL through PrimaryActionButton.
        homeMyTtButton.setOnClickListener(new SecondaryActionButton(getContext(), match.getHomeTeamMyTtUrl()));

        guestMyTtButton = view.findViewById(R.id.ibtn_guest_team_mytt_link);
        guestMyTtButton.setOnClickListener(new SecondaryActionButton(getContext(), match.getGuestTeamMyTtUrl()));

        scoresheetButton = view.findViewById(R.id.btn_recent_match__open_scoresheet);
        scoresheetButton.setOnClickListener(new PrimaryActionButton(getContext(), match.getResultInfosUrl()));

        // Points are shown only when both are present; otherwise each side shows a dash and keeps
        // its layout colour. The higher score turns green and the lower red, and a draw colours
        // both with the accent colour. For example, 9 home and 5 guest points give a green 9 and a
        // red 5.
        if (match.getResultHomeTeamPoints() != null && match.getResultGuestTeamPoints() != null) {
            homeScoreText.setText(String.valueOf(match.getResultHomeTeamPoints()));
            guestScoreText.setText(String.valueOf(match.getResultGuestTeamPoints()));

            if (match.getResultHomeTeamPoints() > match.getResultGuestTeamPoints()) {
                homeScoreText.setTextColor(getContext().getResources().getColor(android.R.color.holo_green_dark));
                guestScoreText.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_dark));
            } else if (match.getResultGuestTeamPoints() > match.getResultHomeTeamPoints()) {
                homeScoreText.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_dark));
                guestScoreText.setTextColor(getContext().getResources().getColor(android.R.color.holo_green_dark));
            } else {
                homeScoreText.setTextColor(getContext().getResources().getColor(R.color.accentTextColorLight));
                guestScoreText.setTextColor(getContext().getResources().getColor(R.color.accentTextColorLight));
            }
        } else {
            homeScoreText.setText("-");
            guestScoreText.setText("-");
        }

        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecentMatchInfoFragment.this.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments match stays null and no analytics event is logged. The false flag
        // marks the recent-match dialog; the upcoming one passes true.
        if (getArguments() != null) {
            match = (MatchEntity) getArguments().getSerializable("matchEntity");

            AnalyticsLogger.logMatchDetailsOpened(getContext(), false);
        }
    }

}
