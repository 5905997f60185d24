/*
 * Robolectric tests of app-wide behavior, run against the App instance Robolectric creates. The
 * first test checks what startup leaves behind: notification channels, a working database, a
 * single sync account with a daily periodic sync, and the live-match worker. It also checks that
 * the splash screen hands over to the overview. The other tests cover the info screen across
 * recreation, push messages turned into notifications, and what an app update does to the stored
 * version code, the sync and the widget. Each test gets a fresh application, so the database and
 * preferences start empty.
 */
package de.evvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import de.evvevan.db.entities.ClubEntity;
import de.evvevan.notifications.MessagingService;
import de.evvevan.notifications.NotificationChannelHelper;
import de.evvevan.repository.ClubRepository;
import de.evvevan.sync.DummyProvider;
import de.evvevan.sync.SyncAccount;
import de.evvevan.system.receiver.UpdateBroadcastReceiver;
import de.evvevan.ui.info.InfoActivity;
import de.evvevan.ui.info.InfoFragment;
import de.evvevan.ui.overview.OverviewActivity;
import de.evvevan.ui.splash.SplashScreenActivity;
import de.evvevan.widget.UpcommingMatchesWidgetProvider;
import de.tischtennis_kalender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.stream.Collectors;

/** Jobs 1 (start), 11 (info), 15 (push message) and 16 (app update). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Robolectric's application is the app's own App class, so the cast gives access to its DAO
     * session.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void startCreatesChannelsDatabaseAccountAndWorkAndSplashOpensOverview() throws Exception {
        // The channels exist already because creating the application set them up; the test itself
        // creates none.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(NotificationChannelHelper.SYNC_CHANNEL_ID));
        assertNotNull(nm.getNotificationChannel(NotificationChannelHelper.MESSAGE_CHANNEL_ID));

        // Saving a club through the repository shows that the DAO session was opened at startup.
        ClubEntity club = new ClubEntity(null, "1", "u", "TSV Musterstadt", "ByTTV");
        ClubRepository.getInstance().save(club);
        assertEquals("TSV Musterstadt",
                app.getDaoSession().getClubEntityDao().loadAll().get(0).getName());

        // a second start must not add a second account
        SyncAccount.createAccount(app);
        // The account created at startup plus the extra call above still give one account of the
        // sync type.
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_type_key));
        assertEquals(1, accounts.length);
        String auth = app.getString(R.string.sync_auth_key);
        // 1 means the account is marked syncable for the authority.
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], auth));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], auth));
        // 86400 seconds is one day.
        assertEquals(86400, ContentResolver.getPeriodicSyncs(accounts[0], auth).get(0).period);
        // the sync framework runs the adapter only for an authority that a provider declares
        assertEquals(DummyProvider.class.getName(), app.getPackageManager().resolveContentProvider(auth, 0).name);

        // The worker is enqueued as unique work under this name, so a lookup by that name finds
        // exactly one entry.
        List<WorkInfo> work = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("LiveMatchesUpdateWorker").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs the splash screen through create, start and resume, during which it starts
        // the overview and finishes itself.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        assertEquals(OverviewActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void infoShowsVersionAlsoAfterRecreation() {
        ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class).setup();
        // The version name shown must match the build's version, 2.2.3.
        assertEquals("2.2.3", ((TextView) controller.get().findViewById(R.id.tv_info_app_version)).getText().toString());

        // recreate simulates a configuration change; the count below catches an InfoFragment added
        // a second time.
        controller.recreate();
        InfoActivity info = controller.get();
        assertEquals(1, info.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InfoFragment).count());
        assertEquals("2.2.3", ((TextView) info.findViewById(R.id.tv_info_app_version)).getText().toString());
    }

    @Test
    public void pushMessageIsShownOnMessageChannelAndOpensOverview() {
        MessagingService service = Robolectric.setupService(MessagingService.class);

        // A data-only message, without title or body, must produce no notification.
        Bundle data = new Bundle();
        data.putString("team", "4711");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shown().size());

        // Two displayable messages in a row; only the later one must still be shown.
        service.onMessageReceived(message("Neue Saison", "Alle Spielpläne sind da"));
        service.onMessageReceived(message("Update", "Version 2.2.3"));
        List<Notification> shown = shown();
        assertEquals(1, shown.size()); // a new message replaces the one still shown
        Notification n = shown.get(0);
        assertEquals(NotificationChannelHelper.MESSAGE_CHANNEL_ID, n.getChannelId());
        assertEquals("Update", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Version 2.2.3", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap target is a PendingIntent, and its shadow exposes the Intent it
        // wraps.
        assertEquals(OverviewActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void appUpdateStoresVersionCodeAndTellsWidget() {
        // A boot broadcast is not an update: no widget broadcast is sent and no version code is
        // stored.
        new UpdateBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(widgetUpdates().isEmpty());
        android.content.SharedPreferences sp =
                app.getSharedPreferences(App.class.getPackage().getName(), Context.MODE_PRIVATE);
        assertNull(sp.getAll().get("app.version_code"));

        // an update from code 16 recreates the account and requests a sync
        sp.edit().putInt("app.version_code", 16).commit();
        // The receiver is reached through a real broadcast limited to this package, so it must be
        // registered for MY_PACKAGE_REPLACED.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper, so it is idled before the results are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The stored 16 is overwritten with the current version code, 29 in this build.
        assertEquals(29, sp.getInt("app.version_code", 0));
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_type_key))[0];
        // Exactly one sync request is recorded for the sync account and authority.
        assertEquals(1, ShadowContentResolver.getStatus(account, app.getString(R.string.sync_auth_key)).syncRequests);
        List<Intent> updates = widgetUpdates();
        assertEquals(1, updates.size());
        assertEquals(UpcommingMatchesWidgetProvider.class.getName(),
                updates.get(0).getComponent().getClassName());
    }

    private List<Intent> widgetUpdates() {
        // Only APPWIDGET_UPDATE broadcasts count; any other broadcast the app sends is ignored.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction()))
                .collect(Collectors.toList());
    }

    private static RemoteMessage message(String title, String body) {
        Bundle b = new Bundle();
        // The gcm.n keys give the message a notification title and body, unlike the data-only
        // bundle in the test.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        return new RemoteMessage(b);
    }

    private List<Notification> shown() {
        // Lists the notifications currently posted, so a replaced notification counts once.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }
}
