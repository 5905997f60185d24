/*
 * Shows a dialog for a match still to be played: date and time as the title, team names with myTT
 * links, and the venue, which is fetched while the dialog is open. onCreate reads the match from
 * the arguments, onViewCreated binds the fixed fields and looks up the venue views, and
 * onActivityCreated attaches observers to a MatchInfoViewModel before asking it to load. Once the
 * view model posts a result or an error, the spinner gives way to the venue text or a
 * not-available message.
 */
package de.evvevan.ui.overview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.tischtennis_kalender.R;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.helper.AnalyticsLogger;
import de.evvevan.mapping.wrapper.MatchWithLocation;
import de.evvevan.rest.my_tt.dtos.MyTtMatchLocationDto;
import de.evvevan.ui.AbstractAdDialogFragment;
import de.evvevan.ui.actions.SecondaryActionButton;

import org.apache.commons.lang3.StringUtils;

import java.text.SimpleDateFormat;

public class UpcomingMatchInfoFragment extends AbstractAdDialogFragment {

    /**
     * Filled from the arguments in onCreate and read by every later lifecycle step, including the
     * load request in onActivityCreated.
     */
    private MatchEntity match;
    private MatchInfoViewModel viewModel;

    private TextView homeTeamName;
    private ImageButton homeMyTtButton;
    private TextView guestTeamName;
    private ImageButton guestMyTtButton;

    private Button googleMapsButton;

    private Button okButton;

    private ProgressBar progressBar;
    private TextView matchInfoText;
    private TextView notAvailableText;

    /**
     * The match goes into a fresh bundle under "matchEntity", the key onCreate reads back.
     */
    public static UpcomingMatchInfoFragment newInstance(MatchEntity match) {
        UpcomingMatchInfoFragment fragment = new UpcomingMatchInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("matchEntity", match);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Uses the same title pattern as the recent-match dialog; a missing date falls back to this
     * dialog's own string resource.
     */
    private String buildTitle() {
        if (match.getDate() != null) {
            return new SimpleDateFormat("EEE dd.MM.yyyy - HH:mm").format(match.getDate());
        }

        return getString(R.string.overview_upcomming_match_details_dialog__title__no_datetime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_fragment_upcomming_match_info, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // match is already set here, because onCreate runs before the view is created.
        getDialog().setTitle(buildTitle());

        homeTeamName = view.findViewById(R.id.tv_home_team_name);
        homeTeamName.setText(match.getHomeTeamName());
        guestTeamName = view.findViewById(R.id.tv_guest_team_name);
        guestTeamName.setText(match.getGuestTeamName());

        homeMyTtButton = view.findViewById(R.id.ibtn_home_team_mytt_link);
        homeMyTtButton.setOnClickListener(new SecondaryActionButton(getContext(), match.getHomeTeamMyTtUrl()));

        guestMyTtButton = view.findViewById(R.id.ibtn_guest_team_mytt_link);
        guestMyTtButton.setOnClickListener(new SecondaryActionButton(getContext(), match.getGuestTeamMyTtUrl()));

        // These views keep their layout state here. Only the observers registered in
        // onActivityCreated switch the spinner, venue text, not-available text and maps button.
        googleMapsButton = view.findViewById(R.id.btn_open_in_googlemaps);
        notAvailableText = view.findViewById(R.id.tv_match_info_not_available);
        matchInfoText = view.findViewById(R.id.tv_match_info);
        progressBar = view.findViewById(R.id.sp_loading_match_info);

        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpcomingMatchInfoFragment.this.dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment, but loadMatchInfo below still runs each time
        // onActivityCreated does, starting a new fetch every time.
        viewModel = ViewModelProviders.of(this).get(MatchInfoViewModel.class);

        // Observers use the view lifecycle owner, so they are removed when the dialog's view is
        // destroyed. An error shows the not-available text and hides the spinner after 500 ms.
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception error) {
                // new Handler() binds to the calling thread's looper. LiveData calls observers on
                // the main thread, so the runnable also runs there and may touch views.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        notAvailableText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }, 500);
            }
        });

        viewModel.getMatchInfo().observe(getViewLifecycleOwner(), new Observer<MatchWithLocation>() {
            @Override
            public void onChanged(MatchWithLocation matchWithLocation) {
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        // A successful fetch can still carry no location, and that case is shown
                        // like an error. Otherwise the venue name is rendered as HTML and replaces
                        // the spinner.
                        if (matchWithLocation.getLocation() == null) {
                            notAvailableText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            MyTtMatchLocationDto location = matchWithLocation.getLocation();
                            matchInfoText.setText(Html.fromHtml(location.getName()));

                            matchInfoText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            // The maps button appears only if at least one address part is known;
                            // with all three null it stays in its layout state.
                            if (location.getCity() != null || location.getZip() != null || location.getStreet() != null) {
                                googleMapsButton.setVisibility(View.VISIBLE);

                                googleMapsButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The query joins street, zip and city with encoded
                                        // spaces; street S, zip Z and city C give
                                        // "geo:0,0?q=S%20Z%20C", an unknown part stays empty.
                                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + StringUtils.defaultString(location.getStreet()) + "%20" + StringUtils.defaultString(location.getZip()) + "%20" + StringUtils.defaultString(location.getCity()));
                                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        // setPackage restricts the geo intent to the Google Maps
                                        // app instead of letting the system choose a handler.
                                        mapIntent.setPackage("com.google.android.apps.maps");

                                        startActivity(mapIntent);

                                        AnalyticsLogger.logMatchLocationOpened(UpcomingMatchInfoFragment.this.getContext());
                                    }
                                });
                            }
                        }
                    }
                }, 500);
            }
        });

        // Called only after both observers are attached. The result is posted from a background
        // thread and delivered to the matching observer.
        viewModel.loadMatchInfo(match);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            match = (MatchEntity) getArguments().getSerializable("matchEntity");

            // true marks the upcoming-match dialog in analytics; without arguments nothing is
            // logged and match stays null.
            AnalyticsLogger.logMatchDetailsOpened(getContext(), true);
        }
    }

}
