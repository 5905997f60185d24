/*
 * Loads the venue of one match off the main thread and publishes it as LiveData for a dialog to
 * observe. loadMatchInfo starts an AsyncTask that asks MatchLocationScraper for the location,
 * wraps the match and the result in a MatchWithLocation and posts it. Any exception is reported to
 * Crashlytics and posted on the error stream instead.
 */
package de.evvevan.ui.overview;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.evvevan.db.entities.MatchEntity;
import de.evvevan.mapping.wrapper.MatchWithLocation;
import de.evvevan.rest.my_tt.dtos.MyTtMatchLocationDto;
import de.evvevan.scraping.MatchLocationScraper;

public class MatchInfoViewModel extends ViewModel {
    private MutableLiveData<MatchWithLocation> matchInfoData = new MutableLiveData<>();
    private MutableLiveData<Exception> errorData = new MutableLiveData<Exception>();

    public LiveData<MatchWithLocation> getMatchInfo() {
        return matchInfoData;
    }

    public LiveData<Exception> getError() {
        return errorData;
    }

    public void loadMatchInfo(MatchEntity m) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    MyTtMatchLocationDto matchLocation = MatchLocationScraper.getInstance().findMatchLocation(m.getLocationInfosUrl(), m.getLocation());
                    MatchWithLocation matchWithLocation = new MatchWithLocation(m, matchLocation);
                    // postValue rather than setValue, because this runs on the AsyncTask's
                    // background thread; observers receive the value on the main thread.
                    matchInfoData.postValue(matchWithLocation);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    errorData.postValue(ex);
                }

                return null;
            }
        };

        task.execute();
    }

}
