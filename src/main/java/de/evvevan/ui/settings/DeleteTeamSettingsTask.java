/*
 * Deletes one team-settings entity on an AsyncTask background thread through the repository, then
 * notifies the callback on the main thread. Exceptions are logged and reported to Crashlytics, and
 * the callback is invoked either way.
 */
package de.evvevan.ui.settings;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.evvevan.repository.TeamSettingsRepository;
import de.evvevan.db.entities.TeamSettingsEntity;

import java.lang.ref.WeakReference;

public class DeleteTeamSettingsTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = DeleteTeamSettingsTask.class.getName();

    /**
     * The weak reference lets a closed activity be collected while the delete runs; if it is gone,
     * no callback is made.
     */
    private final WeakReference<DeleteCallback> activityRef;
    private final TeamSettingsEntity settings;

    public DeleteTeamSettingsTask(DeleteCallback activity, TeamSettingsEntity settings) {
        this.activityRef = new WeakReference<>(activity);
        this.settings = settings;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            TeamSettingsRepository.getInstance().delete(settings);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Error deleting team settings", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        DeleteCallback activity = activityRef.get();
        if (activity != null) {
            activity.onSettingsDeleted();
        }
    }

    public interface DeleteCallback {
        void onSettingsDeleted();
    }
}
