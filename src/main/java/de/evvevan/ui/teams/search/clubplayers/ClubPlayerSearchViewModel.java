/*
 * Keeps the observable team list, error and loading flag for a club search screen, and fetches a
 * club's teams in the background. loadTeams stores the requested club in the volatile field and
 * starts a task that captures the same club. Each task compares its captured club with the field
 * before posting teams or ending loading, so an older request's results are dropped once a newer
 * club is chosen.
 */
package de.evvevan.ui.teams.search.clubplayers;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.evvevan.scraping.TeamScraper;
import de.evvevan.rest.my_tt.dtos.MyTtClubDto;
import de.evvevan.rest.my_tt.dtos.MyTtTeamDto;

import java.util.List;

public class ClubPlayerSearchViewModel extends ViewModel {

    private MutableLiveData<List<MyTtTeamDto>> teams = new MutableLiveData<>();
    private MutableLiveData<Exception> error = new MutableLiveData<>();
    private volatile MyTtClubDto club;
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public LiveData<Exception> getError() {
        return error;
    }

    public LiveData<List<MyTtTeamDto>> getTeams() {
        return teams;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public void loadTeams(MyTtClubDto club) {
        // Identity comparison: an equal but distinct club object starts a new fetch.
        if (club == this.club) { // same club requested again
            teams.postValue(teams.getValue()); // re-post the current list so observers receive it again
            return;
        }
        // Set before the task starts so that a still running earlier task sees a different club
        // and drops its result.
        this.club = club;

        // Each task fetches the club it was started for; once another club is picked, its
        // results and its end of loading are dropped.
        new AsyncTask<Void, Void, Void>() {
            private final MyTtClubDto requestedClub = club;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    List<MyTtTeamDto> responseDtos = TeamScraper.getInstance().fetchTeams(requestedClub);
                    // Runs on the worker thread; volatile makes the latest club set on the main
                    // thread visible here.
                    if (requestedClub == ClubPlayerSearchViewModel.this.club) {
                        ClubPlayerSearchViewModel.this.teams.postValue(responseDtos);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Errors are posted for any task, whether or not its club is still the current
                    // one.
                    ClubPlayerSearchViewModel.this.error.postValue(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Only the latest request ends loading, so a newer fetch keeps the flag true.
                if (requestedClub == ClubPlayerSearchViewModel.this.club) {
                    loading.postValue(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Clearing the list first means observers show no teams of the previous club while
                // loading.
                teams.postValue(null);
                loading.postValue(true);
            }
        }.execute();
    }
}
