/*
 * Provides the shared helpers for the Robolectric tests. sampleCopy and startMyTt give each test
 * its own writable copy of stubs/mytt-sample.json, served by MyTtStandIn on the port named by the
 * mytt.port system property. waitFor runs the main looper until a condition holds. addTeam fills
 * the club, team, match and settings repositories through the same search, scraper and mapper
 * calls the wizard uses. Tests call sampleCopy and startMyTt before addTeam, and edit the copy
 * afterwards to change what later requests get.
 */
package de.evvevan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import de.evvevan.db.entities.ClubEntity;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.db.entities.TeamSettingsEntity;
import de.evvevan.mapping.EntityMapper;
import de.evvevan.mapping.Round;
import de.evvevan.repository.ClubRepository;
import de.evvevan.repository.MatchRepository;
import de.evvevan.repository.TeamRepository;
import de.evvevan.repository.TeamSettingsRepository;
import de.evvevan.rest.my_tt.dtos.MyTtClubDto;
import de.evvevan.rest.my_tt.dtos.MyTtMatchDto;
import de.evvevan.rest.my_tt.dtos.MyTtTeamDto;
import de.evvevan.rest.my_tt.exceptions.MyTtHttp404Exception;
import de.evvevan.scraping.ClubSearchService;
import de.evvevan.scraping.MatchScraper;
import de.evvevan.scraping.TeamScraper;
import mytt.MyTtStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * The myTT stand-in on the port the app's setting points at, a wait for background work, and a
 * team stored the way the wizard stores it.
 */
public class TestSupport {

    /**
     * A relative path, so it resolves against the working directory of the test run; the shown
     * code only reads it, as the source of each copy.
     */
    public static final Path SAMPLE = Paths.get("stubs/mytt-sample.json");

    /** Serves a copy of the sample, so a test may change its data while the server runs. */
    public static Path sampleCopy() throws Exception {
        // Each call makes a new temp file, so no two tests share edits. REPLACE_EXISTING is needed
        // because createTempFile has already created the empty file.
        Path copy = Files.createTempFile("mytt", ".json");
        Files.copy(SAMPLE, copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    public static HttpServer startMyTt(Path data) throws Exception {
        // The port comes from the mytt.port system property, which the test run must set and which
        // has to agree with the address the app requests.
        return MyTtStandIn.start(Integer.getInteger("mytt.port"), data);
    }

    /** Runs the main looper until the condition holds; background tasks post their results to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sets a ten-second deadline. The condition is checked right after each idle, so a
        // condition that already holds returns after one idle and no sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs every task posted to the main looper so far, which delivers whatever
            // results background work has posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // The 20 ms pause gives background threads time to finish and post before the next
            // idle.
            Thread.sleep(20);
        }
    }

    /** Searches the club, fetches its team and both rounds and saves them as the wizard does. */
    public static TeamSettingsEntity addTeam(String clubName, long teamNr) {
        // Takes the first search hit only, so clubName must find the intended club first; get(0)
        // throws when nothing matches.
        MyTtClubDto club = ClubSearchService.getInstance().searchClubs(clubName).get(0);
        // findFirst().get() throws NoSuchElementException when the club has no team with that
        // number.
        MyTtTeamDto team = TeamScraper.getInstance().fetchTeams(club).stream()
                .filter(t -> t.getTeamNr() == teamNr).findFirst().get();

        // The club is saved first, and the same entity is then set on the team and on the
        // settings, so all three refer to one stored club.
        ClubEntity clubEntity = EntityMapper.toClubEntity(club);
        ClubRepository.getInstance().save(clubEntity);
        TeamEntity teamEntity = EntityMapper.toTeamEntity(team);
        teamEntity.setClub(clubEntity);
        TeamRepository.getInstance().save(teamEntity);
        // Every round is tried. A 404 for one round is swallowed, so a team that plays only one
        // round is still stored with the matches it has.
        for (Round round : Round.values()) {
            try {
                for (MyTtMatchDto match : MatchScraper.getInstance().fetchMatchesForTeam(team, round)) {
                    MatchEntity matchEntity = EntityMapper.toMatchEntity(match);
                    MatchRepository.getInstance().save(matchEntity);
                }
            } catch (MyTtHttp404Exception e) {
                // a round the team does not play
            }
        }
        // The settings row is saved last, after team and matches, and returned for tests that need
        // it.
        TeamSettingsEntity settings = new TeamSettingsEntity();
        settings.setTeam(teamEntity);
        settings.setClub(clubEntity);
        TeamSettingsRepository.getInstance().save(settings);
        return settings;
    }
}
