/*
 * Loads every match of one team by asking the match scraper once per Round value on a worker
 * thread and joining the results into a single list. A round answering with HTTP 404 is logged and
 * skipped. Any other exception stops the load and publishes only the error. Results, errors and a
 * busy flag are exposed as LiveData for the team fragment.
 */
package de.evvevan.ui.teams.search.clubplayers;

import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.evvevan.mapping.Round;
import de.evvevan.scraping.MatchScraper;
import de.evvevan.rest.my_tt.dtos.MyTtMatchDto;
import de.evvevan.rest.my_tt.dtos.MyTtTeamDto;
import de.evvevan.rest.my_tt.exceptions.MyTtHttp404Exception;

import java.util.ArrayList;
import java.util.List;

public class MatchSearchViewModel extends ViewModel {

    private MutableLiveData<List<MyTtMatchDto>> matches = new MutableLiveData<>();
    private MutableLiveData<Exception> errors = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();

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
            // Log tag naming this view model and task, used for the skipped-round warnings.
            private final String logTag = MatchSearchViewModel.class.getName() + ":loadMatchDtos-task";

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<MyTtMatchDto> allMatches = new ArrayList<>();

                    for (Round round : Round.values()) {
                        // A round that is not found is skipped instead of failing the whole load
                        try {
                            List<MyTtMatchDto> matches = MatchScraper.getInstance().fetchMatchesForTeam(team, round);
                            allMatches.addAll(matches);
                        } catch (MyTtHttp404Exception e) {
                            Log.w(logTag, "Error searching matches", e);
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    // Example: if one round returns 404, the list holds the matches of all other
                    // rounds. If every round returns 404, an empty list is posted, which the
                    // fragment reports as no matches found.
                    matches.postValue(allMatches);
                } catch (Exception e) {
                    // Any failure other than a 404, in any round, discards matches already
                    // collected from earlier rounds.
                    FirebaseCrashlytics.getInstance().recordException(e);

                    errors.postValue(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // onPostExecute runs on the main thread once doInBackground has returned, whether
                // it ended with matches or with a caught error, so the busy flag is cleared in
                // both cases.
                loading.postValue(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                loading.postValue(true);
            }
        }.execute();
    }
}
