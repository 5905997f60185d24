package de.evvevan.ui.teams.search.clubplayers;

import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.p;
import androidx.lifecycle.x;

import com.google.firebase.crashlytics.c_2;

import de.evvevan.mapping.Round;
import de.evvevan.scraping.MatchScraper;
import de.evvevan.rest.my_tt.dtos.MyTtMatchDto;
import de.evvevan.rest.my_tt.dtos.MyTtTeamDto;
import de.evvevan.rest.my_tt.exceptions.MyTtHttp404Exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the matches of one team for every Round and publishes them as a single list.
 */
public class MatchSearchViewModel extends x {

    private p<List<MyTtMatchDto>> matches = new p<>();
    private p<Exception> errors = new p<>();
    private p<Boolean> loading = new p<>();

    public LiveData<Exception> getErrors() {
        return errors;
    }

    public LiveData<List<MyTtMatchDto>> getMatches() {
        return matches;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public void loadMatches(final MyTtTeamDto team) {
        new AsyncTask<Void, Void, Void>() {
            private final String logTag = MatchSearchViewModel.class.getName() + ":loadMatchDtos-task";

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<MyTtMatchDto> allMatches = new ArrayList<>();

                    // The result keeps the order of Round.values(), rounds appended one after the
                    // other.
                    for (Round round : Round.values()) {
                        // A round that is not found is skipped instead of failing the whole load
                        try {
                            List<MyTtMatchDto> matches = MatchScraper.getInstance().fetchMatchesForTeam(team, round);
                            allMatches.addAll(matches);
                        } catch (MyTtHttp404Exception e) {
                            Log.w(logTag, "Error searching matches", e);
                            c_2.a().c(e);
                        }
                    }

                    matches.i(allMatches);
                } catch (Exception e) {
                    c_2.a().c(e);

                    errors.i(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Runs after success and failure alike, so loading always returns to false.
                loading.i(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                loading.i(true);
            }
        }.execute();
    }
}
