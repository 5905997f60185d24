/*
 * Searches clubs by name off the main thread and publishes results, failures and a busy flag as
 * LiveData for the club fragment to observe. It also keeps the last query text, so the fragment
 * can put it back into its search field when it is rebuilt.
 */
package de.evvevan.ui.teams.search.club;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.evvevan.scraping.ClubSearchService;
import de.evvevan.rest.my_tt.dtos.MyTtClubDto;

import java.util.List;

public class ClubSearchViewModel extends ViewModel {

    private MutableLiveData<List<MyTtClubDto>> clubs = new MutableLiveData<>();
    private MutableLiveData<Exception> errors = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();

    private String query;

    public LiveData<Exception> getErrors() {
        return errors;
    }

    public LiveData<List<MyTtClubDto>> getClubs() {
        return clubs;
    }

    public String getQuery() {
        return query;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public void searchClubs(final String searchText) {
        // The stored query becomes searchText, replacing any value set through setQuery just
        // before.
        query = searchText;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<MyTtClubDto> clubDtos = ClubSearchService.getInstance().searchClubs(searchText);
                    // postValue is needed because this runs on a worker thread, where setValue
                    // would throw.
                    clubs.postValue(clubDtos);
                } catch (Exception e) {
                    // On failure the clubs value keeps its previous content; only the error is
                    // published.
                    FirebaseCrashlytics.getInstance().recordException(e);

                    errors.postValue(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                loading.postValue(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // onPreExecute runs on the thread that called execute, the main thread here, so
                // the flag is set before the search begins.
                loading.postValue(true);
            }
        }.execute();
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
