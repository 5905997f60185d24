/*
 * Tests the team search wizard against a myTT server that reads a writable copy of the sample
 * data. The copy is edited during a test, and each edit takes effect on the next request. The club
 * search covers the offline dialog, results, a name with "&", no result and a broken data file.
 * Picking a team from a club covers an already-managed team, a partly missing round, missing
 * matches and finishing. The last test calls DialogUtils.showError directly to check which dialog
 * fragment each kind of exception opens. Searches go through the SearchView, and results and
 * dialogs are waited for.
 */
package de.evvevan.ui.teams.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import de.evvevan.TestSupport;
import de.evvevan.exceptions.NoInternetException;
import de.evvevan.helper.DialogUtils;
import de.evvevan.repository.MatchRepository;
import de.evvevan.repository.TeamRepository;
import de.evvevan.repository.TeamSettingsRepository;
import de.evvevan.rest.my_tt.exceptions.MyTtException;
import de.evvevan.rest.my_tt.exceptions.MyTtHttp404Exception;
import de.evvevan.rest.my_tt.exceptions.MyTtParseException;
import de.evvevan.ui.dialogs.ErrorInternetDialogFragment;
import de.evvevan.ui.dialogs.ErrorMyttDialogFragment;
import de.evvevan.ui.dialogs.ErrorMyttDownDialogFragment;
import de.evvevan.ui.teams.search.club.ClubSelectFragment;
import de.evvevan.ui.teams.search.clubplayers.TeamSelectFragment;
import de.tischtennis_kalender.R;
import mytt.MyTtStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class TeamSearchWizardTest {

    /**
     * Stays null until a test starts it, so the first test can search with no server running;
     * stopServer skips null.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            MyTtStandIn.stop(server);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getView with a null convertView inflates a fresh row, so a row can be read without the
     * ListView laying it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static ListView search(TeamSearchWizardActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.sv_search)).setQuery(query, true);
        return activity.findViewById(R.id.lv_content);
    }

    /** Waits for a new alert dialog and returns it. */
    private static AlertDialog nextDialog(Dialog before) throws InterruptedException {
        // Requiring a dialog different from before, and showing, keeps a dialog from an earlier
        // step from being taken as the new one.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void clubSearchListsClubsOrShowsNoResultOrTheErrorDialog() throws Exception {
        TeamSearchWizardActivity activity = Robolectric.buildActivity(TeamSearchWizardActivity.class).setup().get();
        // Error dialogs are added to this fragment's child fragment manager, tagged with the
        // dialog class's name.
        Fragment clubs = activity.getSupportFragmentManager().findFragmentByTag(ClubSelectFragment.TAG);
        View noResult = activity.findViewById(R.id.ll_no_result);

        // myTT not reachable: the no-internet dialog
        search(activity, "Musterstadt");
        TestSupport.waitFor(() -> clubs.getChildFragmentManager()
                .findFragmentByTag(ErrorInternetDialogFragment.class.getName()) != null);
        assertEquals(activity.getString(R.string.error_dialog_internet_text), message(ShadowDialog.getLatestDialog()));
        // Dismissed so the following steps start with no error dialog showing.
        ShadowDialog.getLatestDialog().dismiss();

        // A copy, so the edits below never touch TestSupport.SAMPLE; the second test restores its
        // own copy from SAMPLE.
        Path data = TestSupport.sampleCopy();
        server = TestSupport.startMyTt(data);
        // "e" matches all three clubs; the DTTB one is dropped
        ListView list = search(activity, "e");
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("TSV Musterstadt", text(row(list, 0), R.id.tv_club_name));
        assertEquals("ByTTV", text(row(list, 0), R.id.tv_association_name));
        assertEquals("SV Beispielhausen", text(row(list, 1), R.id.tv_club_name));
        assertEquals(View.GONE, noResult.getVisibility());

        // a name with "&" is sent as one query value
        Files.writeString(data, Files.readString(data).replace("\"SV Beispielhausen\",\n", "\"SG Musterstadt&Beispielhausen\",\n"));
        search(activity, "Musterstadt&Beispielhausen");
        // Exactly one row: the renamed club alone, so "TSV Musterstadt", which also contains
        // "Musterstadt", is not among the results.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("SG Musterstadt&Beispielhausen", text(row(list, 0), R.id.tv_club_name));

        search(activity, "Gibtsnicht");
        TestSupport.waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        // A search without results hides the list as well as showing the no-result view.
        assertEquals(View.GONE, list.getVisibility());

        // a broken data file makes myTT answer 500: the myTT error dialog
        Files.write(data, "{ not json".getBytes());
        search(activity, "Musterstadt");
        TestSupport.waitFor(() -> clubs.getChildFragmentManager()
                .findFragmentByTag(ErrorMyttDialogFragment.class.getName()) != null);
        // The myTT error dialog has its own message, different from the internet dialog checked
        // earlier.
        assertEquals(activity.getString(R.string.team_search_wizard__error_mytt_dialog__message),
                message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void pickingATeamSavesItWithItsMatchesOrShowsWhyNot() throws Exception {
        Path data = TestSupport.sampleCopy();
        server = TestSupport.startMyTt(data);
        // Storing 4711 before the wizard opens makes it the already-managed team in the club's
        // list.
        TestSupport.addTeam("TSV Musterstadt", 4711);
        TeamSearchWizardActivity activity = Robolectric.buildActivity(TeamSearchWizardActivity.class).setup().get();

        ListView clubs = search(activity, "Musterstadt");
        TestSupport.waitFor(() -> clubs.getVisibility() == View.VISIBLE);
        // Row 0 is TSV Musterstadt; clicking it opens the team selection fragment.
        clubs.performItemClick(row(clubs, 0), 0, 0);
        // The fragment is added before its view exists, so both are waited for before the list is
        // looked up.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TeamSelectFragment.TAG) != null
                && activity.getSupportFragmentManager().findFragmentByTag(TeamSelectFragment.TAG).getView() != null);
        ListView teams = activity.getSupportFragmentManager().findFragmentByTag(TeamSelectFragment.TAG)
                .getView().findViewById(R.id.lv_content);
        // Waits for all three teams, since the list may turn visible before its rows are filled.
        TestSupport.waitFor(() -> teams.getVisibility() == View.VISIBLE && teams.getAdapter().getCount() == 3);
        assertEquals("TSV Musterstadt II", text(row(teams, 1), R.id.tv_team_name));
        assertEquals("Kreisliga-A", text(row(teams, 1), R.id.tv_league));
        // The managed team, row 0, is drawn in cardDisabledTextColor; an unmanaged one, row 1, is
        // not.
        int grey = activity.getColor(R.color.cardDisabledTextColor);
        assertEquals(grey, ((TextView) row(teams, 0).findViewById(R.id.tv_team_name)).getCurrentTextColor());
        assertTrue(grey != ((TextView) row(teams, 1).findViewById(R.id.tv_team_name)).getCurrentTextColor());

        // the managed team: only the already-managed dialog
        Dialog before = ShadowDialog.getLatestDialog();
        teams.performItemClick(row(teams, 0), 0, 0);
        AlertDialog dialog = nextDialog(before);
        assertTrue(message(dialog).contains("TSV Musterstadt ist bereits gespeichert"));
        dialog.dismiss();
        // Still one stored team: clicking a managed team saves nothing.
        assertEquals(1, TeamSettingsRepository.getInstance().getAll().size());

        // 4712 has no rr round (404): skipped; its vr matches are saved without the bye
        teams.performItemClick(row(teams, 1), 1, 1);
        dialog = nextDialog(dialog);
        assertTrue(message(dialog).contains("TSV Musterstadt II von TSV Musterstadt"));
        assertEquals(2, TeamSettingsRepository.getInstance().getAll().size());
        assertTrue(TeamRepository.getInstance().isManaged(4712L));
        // Three matches: the remaining round's matches, without the bye.
        assertEquals(3, MatchRepository.getInstance().countMatches(TeamRepository.getInstance().findByMyTtId(4712L)));
        // The negative button leaves the wizard on the team list. Idling the main looper lets the
        // list refresh, after which row 1 is grey because 4712 is now managed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(grey, ((TextView) row(teams, 1).findViewById(R.id.tv_team_name)).getCurrentTextColor());

        // 4713 without any matches: the no-matches dialog, nothing saved
        ObjectMapper mapper = new ObjectMapper();
        // The pointer /clubs/0/teams/2 is the third team of the first club; putObject replaces its
        // "matches" with an empty object.
        ObjectNode root = (ObjectNode) mapper.readTree(data.toFile());
        ((ObjectNode) root.at("/clubs/0/teams/2")).putObject("matches");
        mapper.writeValue(data.toFile(), root);
        teams.performItemClick(row(teams, 2), 2, 2);
        dialog = nextDialog(dialog);
        assertEquals(activity.getString(R.string.team_search_wizard__no_matches_dialog__message), message(dialog));
        assertFalse(TeamRepository.getInstance().isManaged(4713L));
        // The positive button closes the no-matches dialog; the wizard stays open for the next
        // pick.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // with its matches back: saved, and "finish" closes the wizard
        Files.copy(TestSupport.SAMPLE, data, StandardCopyOption.REPLACE_EXISTING);
        teams.performItemClick(row(teams, 2), 2, 2);
        dialog = nextDialog(dialog);
        assertTrue(TeamRepository.getInstance().isManaged(4713L));
        assertEquals(3, MatchRepository.getInstance().countMatches(TeamRepository.getInstance().findByMyTtId(4713L)));
        // Here the positive button is "finish"; idling the looper lets that run before isFinishing
        // is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Dialog chosen by DialogUtils.showError for each kind of failure. */
    private static Class<?> errorDialogFor(FragmentManager fm, Exception e) {
        DialogUtils.showError(fm, e, false);
        fm.executePendingTransactions();
        Fragment shown = fm.getFragments().get(fm.getFragments().size() - 1);
        ((DialogFragment) shown).dismiss();
        fm.executePendingTransactions();
        return shown.getClass();
    }

    @Test
    public void showErrorPicksTheDialogForTheKindOfFailure() {
        FragmentManager fm = Robolectric.buildActivity(TeamSearchWizardActivity.class).setup().get()
                .getSupportFragmentManager();
        // NoInternetException opens the internet dialog. MyTtException and an anonymous
        // MyTtParseException subclass open the myTT error dialog. MyTtHttp404Exception and any
        // other exception open the myTT-down dialog.
        assertEquals(ErrorInternetDialogFragment.class, errorDialogFor(fm, new NoInternetException("offline", null)));
        assertEquals(ErrorMyttDialogFragment.class, errorDialogFor(fm, new MyTtException("bad page", null)));
        assertEquals(ErrorMyttDialogFragment.class, errorDialogFor(fm, new MyTtParseException() { }));
        assertEquals(ErrorMyttDownDialogFragment.class, errorDialogFor(fm, new MyTtHttp404Exception("gone", null)));
        assertEquals(ErrorMyttDownDialogFragment.class, errorDialogFor(fm, new RuntimeException("boom")));
    }
}
