package de.evvevan.ui.teams.search.club;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.p;
import androidx.lifecycle.x;

import com.google.firebase.crashlytics.c_2;

import de.evvevan.scraping.ClubSearchService;
import de.evvevan.rest.my_tt.dtos.MyTtClubDto;

import java.util.List;

/**
 * Runs club searches on an AsyncTask and publishes results, errors and a loading flag for
 * observers.
 */
public class ClubSearchViewModel extends x {

    private p<List<MyTtClubDto>> clubs = new p<>();
    private p<Exception> errors = new p<>();
    private p<Boolean> loading = new p<>();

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

    /**
     * Every call starts a new task; earlier tasks are not cancelled, so results may arrive in any
     * order.
     */
    public void searchClubs(final String searchText) {
        query = searchText;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<MyTtClubDto> clubDtos = ClubSearchService.getInstance().searchClubs(searchText);
                    clubs.i(clubDtos);
                } catch (Exception e) {
                    // On failure clubs keeps its previous value; the error is reported and
                    // published to errors.
                    c_2.a().c(e);

                    errors.i(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Runs on the main thread after the work ends, also when the search failed, so the
                // progress indicator is always hidden again.
                loading.i(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                loading.i(true);
            }
        }.execute();
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
