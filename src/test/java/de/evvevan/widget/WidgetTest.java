/*
 * Tests the upcoming-matches widget. It binds widget id 7 to UpcommingMatchesWidgetProvider and
 * gets the service's RemoteViewsFactory for that id. The factory is empty while no team is stored.
 * After a team is added through the myTT server and an update is broadcast, the widget's list,
 * empty view and click intents are checked. onDataSetChanged must then produce three rows, sorted
 * by date with the undated match last. Expected dates are computed from today.
 */
package de.evvevan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.evvevan.TestSupport;
import de.evvevan.ui.overview.OverviewActivity;
import de.tischtennis_kalender.R;
import mytt.MyTtStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void listsUpcomingMatchesOfStoredTeamsAndRefreshesOnUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Binding id 7 lets the shadow manager hold a view for it once the provider updates.
        shadowOf(manager).bindAppWidgetId(7, new ComponentName(app, UpcommingMatchesWidgetProvider.class));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric
                .setupService(UpcommingMatchesWigdetRemoteViewsService.class)
                .onGetViewFactory(new Intent().setData(Uri.fromParts("content", "7", null)));
        // onCreate must run before the factory is asked for its count or rows.
        factory.onCreate();
        assertEquals(0, factory.getCount()); // no teams yet

        HttpServer server = TestSupport.startMyTt(TestSupport.SAMPLE);
        // The server is only needed while addTeam loads the team, and finally stops it even if
        // addTeam throws, so nothing later can reach myTT.
        try {
            TestSupport.addTeam("TSV Musterstadt", 4711);
        } finally {
            MyTtStandIn.stop(server);
        }
        UpcommingMatchesWidgetProvider.sendUpdateBroadcast(app);
        // The provider handles the broadcast asynchronously with respect to this thread, so the
        // widget's view is waited for.
        TestSupport.waitFor(() -> shadowOf(manager).getViewFor(7) != null);

        // the widget: a list with its empty view; both open the overview
        View widget = shadowOf(manager).getViewFor(7);
        ListView list = widget.findViewById(R.id.lv_content);
        View empty = widget.findViewById(R.id.tv_content_empty);
        // The empty view is the same view object, so it shows whenever the list has no rows.
        assertSame(empty, list.getEmptyView());
        empty.performClick();
        assertEquals(OverviewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The list's tag is a PendingIntent whose saved intent also targets OverviewActivity.
        assertEquals(OverviewActivity.class.getName(), shadowOf((PendingIntent) list.getTag())
                .getSavedIntent().getComponent().getClassName());

        // the update made the list re-read: the upcoming matches, the undated one last
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.");
        View row = row(factory, 0);
        // Dates are compared in dd.MM. form against today plus 4 days here and plus 11 days for
        // row 1.
        assertEquals(LocalDate.now().plusDays(4).format(day), text(row, R.id.tv_date));
        assertEquals("19:30", text(row, R.id.tv_time));
        // At row 0 TSV Musterstadt is home and its name is bold; at row 1 the bold name is the
        // guest's.
        assertTrue(bold(row, R.id.tv_home_team_name));
        assertFalse(bold(row, R.id.tv_guest_team_name));
        assertEquals("TSV Musterstadt", text(row, R.id.tv_home_team_name));
        assertEquals("SV Beispielhausen", text(row, R.id.tv_guest_team_name));
        assertEquals("Bezirksliga-Nord", text(row, R.id.tv_league));
        row = row(factory, 1);
        assertEquals(LocalDate.now().plusDays(11).format(day), text(row, R.id.tv_date));
        assertFalse(bold(row, R.id.tv_home_team_name));
        assertTrue(bold(row, R.id.tv_guest_team_name));
        row = row(factory, 2);
        // An undated match shows "?" and hides the time.
        assertEquals("?", text(row, R.id.tv_date));
        assertEquals(View.GONE, row.findViewById(R.id.tv_time).getVisibility());
        assertEquals("SV Beispielhausen III", text(row, R.id.tv_guest_team_name));
        // Reapplying row 0's views onto the undated row checks that the time is made visible again
        // instead of staying GONE.
        factory.getViewAt(0).reapply(app, row); // the host reuses the row for a dated match
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_time).getVisibility());
    }

    private static View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        Application app = RuntimeEnvironment.getApplication();
        // apply inflates each RemoteViews into a new FrameLayout parent, giving a real view that
        // can be searched by id.
        View row = factory.getViewAt(position).apply(app, new FrameLayout(app));
        assertNotNull(row);
        return row;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean bold(View row, int id) {
        CharSequence text = ((TextView) row.findViewById(id)).getText();
        // True only if the text is Spanned and its first StyleSpan is BOLD; plain text returns
        // false.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length > 0
                && ((Spanned) text).getSpans(0, text.length(), StyleSpan.class)[0].getStyle() == Typeface.BOLD;
    }
}
