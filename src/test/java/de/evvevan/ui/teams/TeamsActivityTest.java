/*
 * Drives TeamsActivity in Robolectric against a myTT server that TestSupport.startMyTt starts
 * before each test and tearDown stops after it. The test stores three teams with
 * TestSupport.addTeam and removes one team's matches. It then checks the card contents and the
 * info and delete actions of each card's popup menu. It also checks the no-teams view and both
 * ways of opening the search wizard. clickPopupItem finds the popup in the last window known to
 * the shadow window manager. confirmDelete clears recorded broadcasts first, so widgetTold only
 * sees what that deletion sent.
 */
package de.evvevan.ui.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import de.evvevan.TestSupport;
import de.evvevan.repository.MatchRepository;
import de.evvevan.repository.TeamRepository;
import de.evvevan.repository.TeamSettingsRepository;
import de.evvevan.db.entities.TeamSettingsEntity;
import de.evvevan.ui.teams.search.TeamSearchWizardActivity;
import de.tischtennis_kalender.R;
import mytt.MyTtStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeamsActivityTest {

    /**
     * A new server per test, started in setUp and stopped in tearDown.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startMyTt(TestSupport.SAMPLE);
    }

    @After
    public void tearDown() {
        MyTtStandIn.stop(server);
    }

    @Test
    public void listsTeamsOpensMyTtDeletesAfterConfirmationAndAddsAgain() throws Exception {
        TestSupport.addTeam("TSV Musterstadt", 4711);
        TeamSettingsEntity damen = TestSupport.addTeam("TSV Musterstadt", 4713);
        TeamSettingsEntity second = TestSupport.addTeam("TSV Musterstadt", 4712);
        // Removing the 4713 team's "VR" and "RR" matches leaves it with none, so its card shows
        // the no-upcoming-matches label.
        MatchRepository.getInstance().deleteMatches(damen.getTeam(), "VR");
        MatchRepository.getInstance().deleteMatches(damen.getTeam(), "RR");

        Activity activity = Robolectric.buildActivity(TeamsActivity.class).setup().get();
        // The list is waited for rather than read at once, since the team list is only in place
        // after loading.
        TestSupport.waitFor(() -> activity.findViewById(R.id.rv_content) != null);
        RecyclerView list = activity.findViewById(R.id.rv_content);
        // sorted by team name, an ad row before the third team
        assertEquals(4, list.getAdapter().getItemCount());
        // The ad row at position 2 means positions 0 and 1 are team cards, which the following
        // checks rely on.
        assertTrue(list.getAdapter().getItemViewType(2) == 1);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("TSV Musterstadt", text(card, R.id.tv_club_name));
        assertEquals("TSV Musterstadt", text(card, R.id.tv_team_name));
        assertEquals("Bezirksliga-Nord", text(card, R.id.tv_league));
        assertEquals("24-25", text(card, R.id.tv_season));
        assertEquals(View.GONE, card.findViewById(R.id.tv_no_upcomming_matches).getVisibility());
        View noMatches = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("TSV Musterstadt Damen", text(noMatches, R.id.tv_team_name));
        assertEquals(View.VISIBLE, noMatches.findViewById(R.id.tv_no_upcomming_matches).getVisibility());
        // its card, reused for a team with matches, shows that team as active
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        // Binding position 0 into the holder of position 1 checks that binding resets the label's
        // visibility and the content's enabled state instead of keeping the previous team's
        // values.
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.GONE, noMatches.findViewById(R.id.tv_no_upcomming_matches).getVisibility());
        assertTrue(noMatches.findViewById(R.id.rl_content).isEnabled());
        // Rebinding position 1 puts the Damen card back, since the delete below is done on this
        // view.
        list.getAdapter().bindViewHolder(holder, 1);

        // info: the team's myTT page
        clickPopupItem(activity, card, R.id.action_team_settings__context_menu__info);
        // getNextStartedActivity consumes the recorded intent, so assertWizardStarted later sees
        // only the intents started after this one.
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(TeamRepository.getInstance().findByMyTtId(4711L).getMyTTurl(), browse.getDataString());
        assertTrue(browse.getDataString().contains("/mannschaft/4711/"));

        // delete after confirmation: the list reloads without the team and its ad row
        confirmDelete(activity, noMatches, "TSV Musterstadt Damen</b> von <b>TSV Musterstadt");
        // Two rows remain, and there is no ad row at all.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(TeamRepository.getInstance().isManaged(4713L));
        // Broadcasts were cleared in confirmDelete, so a widget update found here was sent by this
        // deletion.
        assertTrue(widgetTold());

        // deleting the last team shows the no-teams view
        TeamSettingsRepository.getInstance().delete(second);
        confirmDelete(activity, list.findViewHolderForAdapterPosition(0).itemView, "TSV Musterstadt");
        // The add button only exists once the no-teams view is shown, so its presence is the
        // signal to wait for.
        TestSupport.waitFor(() -> activity.findViewById(R.id.btn_add_team) != null);
        assertTrue(widgetTold());
        activity.findViewById(R.id.btn_add_team).performClick();
        assertWizardStarted();

        // the add action opens the wizard
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only if the menu item was found and handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_team_add, 0));
        assertWizardStarted();

        // a deleted team can be added again
        assertFalse(TeamRepository.getInstance().isManaged(4711L));
        TestSupport.addTeam("TSV Musterstadt", 4711);
        assertTrue(TeamRepository.getInstance().isManaged(4711L));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clears recorded broadcasts, opens the delete item, checks that the dialog shows the expected
     * HTML fragment, then confirms with the positive button.
     */
    private static void confirmDelete(Activity activity, View card, String message) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        clickPopupItem(activity, card, R.id.action_team_settings__context_menu__delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Html.toHtml turns the message's style spans into tags, so bold names can be matched as
        // markup, e.g. "Damen</b> von <b>TSV".
        String shown = android.text.Html.toHtml((android.text.Spanned)
                ((TextView) dialog.findViewById(android.R.id.message)).getText());
        assertTrue(shown, shown.contains(message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static boolean widgetTold() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction()));
    }

    private static void assertWizardStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TeamSearchWizardActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Taps the card, then the item of the popup menu it shows. */
    private static void clickPopupItem(Activity activity, View card, int itemId) throws Exception {
        // The card's click opens the popup; the waitFor with an always-true condition only runs
        // whatever TestSupport.waitFor does before returning, before the windows are read.
        card.performClick();
        TestSupport.waitFor(() -> true);
        java.util.List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The popup is taken from the most recently added window, which is the last in the shadow
        // window manager's list.
        ListView menu = findList(windows.get(windows.size() - 1));
        assertNotNull(menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by MenuItem id, not by position, so the menu's order does not
            // matter; getChildAt(i) assumes the list is not scrolled.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                TestSupport.waitFor(() -> true);
                return;
            }
        }
        // Reached only when no shown item has the requested id.
        throw new AssertionError("menu item not shown");
    }

    /**
     * Depth-first search that returns the first ListView, including the view itself, or null if
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
