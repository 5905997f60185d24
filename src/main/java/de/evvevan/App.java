/*
 * Sets up process-wide state when the Android process starts. It keeps itself in a static field so
 * helpers without a Context can reach it, and starts Firebase if needed. It then opens the SQLite
 * database and one greenDAO session that all callers share, and registers the sync account and the
 * periodic live-score work. It also supplies a default WorkManager configuration.
 */
package de.evvevan;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;

import de.evvevan.db.entities.DaoMaster;
import de.evvevan.db.entities.DaoSession;
import de.evvevan.notifications.NotificationChannelHelper;
import de.evvevan.sync.SyncAccount;
import de.evvevan.worker.LiveMatchesUpdateWorker;

/**
 * Opens the database, registers the notification channels and the sync account and schedules the
 * live-score work on every start.
 */
public class App extends Application implements Configuration.Provider {

    /**
     * Set in onCreate, so getInstance returns null until the Android framework has created the
     * application.
     */
    private static App instance;

    private NotificationChannelHelper notifications;
    private DaoSession daoSession;

    public static App getInstance() {
        return instance;
    }

    public NotificationChannelHelper getNotifications() {
        return notifications;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before every other step, so code reached from the later steps can already call
        // getInstance.
        instance = this;

        // Where Firebase's init provider has not run, it is started from the google_services values.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }

        // DevOpenHelper creates all four tables the first time the file is opened, and drops and
        // recreates them, losing stored data, whenever the schema version changes. newSession
        // gives a session-wide identity scope.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "tischtennis_kalender.db").getWritableDb()).newSession();
        notifications = new NotificationChannelHelper(this);

        SyncAccount.createAccount(this);
        LiveMatchesUpdateWorker.schedulePeriodicWork(this);
    }

    /**
     * Lets WorkManager initialise on demand where its start-up provider has not run.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
