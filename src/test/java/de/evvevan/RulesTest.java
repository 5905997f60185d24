package de.evvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteConstraintException;

import com.sun.net.httpserver.HttpServer;

import de.evvevan.config.AppConstants;
import de.evvevan.db.entities.ClubEntity;
import de.evvevan.db.entities.DaoSession;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.MatchEntityDao;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.db.entities.TeamSettingsEntity;
import de.evvevan.db.entities.TeamSettingsEntityDao;
import de.evvevan.db.entities.comparators.MatchDateComparator;
import de.evvevan.mapping.EntityMapper;
import de.evvevan.mapping.Round;
import de.evvevan.repository.MatchRepository;
import de.evvevan.rest.my_tt.dtos.MyTtClubDto;
import de.evvevan.rest.my_tt.dtos.MyTtMatchDto;
import de.evvevan.rest.my_tt.dtos.MyTtTeamDto;
import de.evvevan.rest.my_tt.exceptions.MyTtHttp404Exception;
import de.evvevan.scraping.ClubSearchService;
import de.evvevan.scraping.MatchScraper;
import de.evvevan.scraping.TeamScraper;
import mytt.MyTtStandIn;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: mapping of myTT URLs, schedule rows, rounds, DAO keys and indexes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A team URL: the season follows the association, the league follows ligen, and the team
     * number follows mannschaft, as the mapper test asserts.
     */
    private static final String TEAM_URL =
            "/clicktt/ByTTV/24-25/ligen/Bezirksliga-Nord/gruppe/123/mannschaft/4711/TSV_Musterstadt/spielerbilanzen/gesamt";

    private HttpServer server;

    @After
    public void stopMyTt() {
        // Only the scraping test starts a server, so in the other tests it stays null.
        if (server != null) {
            MyTtStandIn.stop(server);
        }
    }

    @Test
    public void mapperReadsTeamUrlsAndLinksToMyTt() {
        assertEquals("Bezirksliga-Nord", EntityMapper.extractLeagueName(TEAM_URL));
        assertEquals("24-25", EntityMapper.extractSeason(TEAM_URL));
        assertEquals(Long.valueOf(4711), EntityMapper.extractTeamNumber(TEAM_URL));
        String clubUrl = "/clicktt/ByTTV/verein/100001/TSV_Musterstadt/info";
        // A club URL has no league, season or team part, so all three extractors throw.
        assertThrows(Exception.class, () -> EntityMapper.extractLeagueName(clubUrl));
        assertThrows(Exception.class, () -> EntityMapper.extractSeason(clubUrl));
        assertThrows(Exception.class, () -> EntityMapper.extractTeamNumber(clubUrl));

        MyTtClubDto club = new MyTtClubDto();
        club.setUrl(clubUrl);
        // Relative myTT paths are prefixed with MYTT_URL to become absolute links.
        assertEquals(AppConstants.MYTT_URL + clubUrl, EntityMapper.toClubEntity(club).getMyTTurl());
        MyTtTeamDto home = team(4711L, TEAM_URL);
        assertEquals(AppConstants.MYTT_URL + TEAM_URL, EntityMapper.toTeamEntity(home).getMyTTurl());

        String guestUrl = TEAM_URL.replace("4711/TSV_Musterstadt", "5811/SV_Beispielhausen");
        MyTtMatchDto match = new MyTtMatchDto();
        match.setHomeTeam(home);
        match.setGuestTeam(team(5811L, guestUrl));
        match.setRound(Round.RR);
        match.setResultInfosUrl("/spielbericht/rr/1");
        MatchEntity entity = EntityMapper.toMatchEntity(match);
        assertEquals(AppConstants.MYTT_URL + TEAM_URL, entity.getHomeTeamMyTtUrl());
        assertEquals(AppConstants.MYTT_URL + guestUrl, entity.getGuestTeamMyTtUrl());
        assertEquals(AppConstants.MYTT_URL + "/spielbericht/rr/1", entity.getResultInfosUrl());
        // The round is stored as its database value, the string RR.
        assertEquals("RR", entity.getRound());
        // no report yet: no scoresheet link, so the match does not open as a played one
        match.setResultInfosUrl(null);
        assertNull(EntityMapper.toMatchEntity(match).getResultInfosUrl());
    }

    @Test
    public void scheduleRowsGiveDatesResultsAndSkipByes() throws Exception {
        server = TestSupport.startMyTt(TestSupport.SAMPLE);
        MyTtClubDto club = ClubSearchService.getInstance().searchClubs("TSV Musterstadt").get(0);
        // Teams are keyed by myTT number, so the cases below can pick 4711, 4712 and 4713.
        Map<Long, MyTtTeamDto> teams = TeamScraper.getInstance().fetchTeams(club).stream()
                .collect(Collectors.toMap(MyTtTeamDto::getTeamNr, t -> t));
        MatchScraper scraper = MatchScraper.getInstance();

        // 4713 plays twice on one day; the second row has no date of its own
        List<MyTtMatchDto> sameDay = scraper.fetchMatches(EntityMapper.toTeamEntity(teams.get(4713L)), Round.RR);
        // Both matches are six days ahead; the second row takes its day from the row above and
        // keeps its own time, 18:00.
        assertEquals(at(6, 14, 0), sameDay.get(0).getDate());
        assertEquals(at(6, 18, 0), sameDay.get(1).getDate());
        // That second match has no result and no report link yet.
        assertNull(sameDay.get(1).getResultHomeTeamPoints());
        assertNull(sameDay.get(1).getResultGuestTeamPoints());
        assertNull(sameDay.get(1).getResultInfosUrl());

        List<MyTtMatchDto> vr = scraper.fetchMatchesForTeam(teams.get(4711L), Round.VR);
        assertEquals(4, vr.size());
        MyTtMatchDto played = vr.get(0);
        // 24 days ago at 19:30: a played match with the result 9:5 and a report link on the team's
        // own path.
        assertEquals(at(-24, 19, 30), played.getDate());
        assertEquals(Integer.valueOf(9), played.getResultHomeTeamPoints());
        assertEquals(Integer.valueOf(5), played.getResultGuestTeamPoints());
        assertEquals(TEAM_URL.replace("spielerbilanzen/gesamt", "spielbericht/vr/1"), played.getResultInfosUrl());
        assertEquals(Long.valueOf(5811), played.getGuestTeam().getTeamNr());
        assertNull(vr.get(3).getDate()); // "Termin offen"

        List<MyTtMatchDto> withBye = scraper.fetchMatchesForTeam(teams.get(4712L), Round.VR);
        // The bye row is skipped, leaving three matches.
        assertEquals(3, withBye.size());
        assertEquals(Long.valueOf(5813), withBye.get(1).getHomeTeam().getTeamNr());
        assertEquals(at(-7, 19, 0), withBye.get(1).getDate());
        assertThrows(MyTtHttp404Exception.class, () -> scraper.fetchMatchesForTeam(teams.get(4712L), Round.RR));
    }

    @Test
    public void matchesSortByDateWithUndatedOnesLast() {
        MatchEntity later = match(null);
        later.setDate(at(2, 18, 0));
        MatchEntity sooner = match(null);
        sooner.setDate(at(1, 18, 0));
        MatchEntity undated = match(null);
        List<MatchEntity> matches = new ArrayList<>(Arrays.asList(later, undated, sooner));
        // Ascending by date, with the undated match after all dated ones whatever the input order.
        matches.sort(new MatchDateComparator());
        assertEquals(Arrays.asList(sooner, later, undated), matches);
    }

    @Test
    public void roundsComeBackFromTheirDbValueOnly() {
        assertEquals(Round.VR, Round.fromDbValue("VR"));
        assertEquals(Round.RR, Round.fromDbValue("RR"));
        // Only the exact upper-case values are accepted; lower case and null throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Round.fromDbValue("vr"));
        assertThrows(IllegalArgumentException.class, () -> Round.fromDbValue(null));
    }

    @Test
    public void daosKeepOneRowPerMatchAndLoadSettingsDeep() {
        DaoSession session = App.getInstance().getDaoSession();
        MatchEntityDao matches = session.getMatchEntityDao();
        MatchEntity stored = match(null);
        // insert writes the generated id back into the entity.
        matches.insert(stored);
        assertNotNull(stored.getId());
        // A second match with the same season, round, home team and guest team violates the unique
        // index.
        assertThrows(SQLiteConstraintException.class, () -> matches.insert(match(null)));
        // save finds the stored row by those four values and overwrites it, here with home points
        // 9.
        MatchRepository.getInstance().save(match(9));
        // detachAll clears the identity scope, so loadAll reads from the database instead of
        // returning cached entities.
        matches.detachAll();
        List<MatchEntity> rows = matches.loadAll();
        assertEquals(1, rows.size());
        assertEquals(stored.getId(), rows.get(0).getId());
        assertEquals(Integer.valueOf(9), rows.get(0).getResultHomeTeamPoints());

        ClubEntity club = new ClubEntity(null, "100001", "c", "TSV Musterstadt", "ByTTV");
        session.getClubEntityDao().insert(club);
        TeamSettingsEntityDao settingsDao = session.getTeamSettingsEntityDao();
        Long lastId = null;
        for (String name : new String[] {"TSV Musterstadt II", "TSV Musterstadt Damen"}) {
            // Both teams share myTT number 4712 and the club; they are inserted through the DAO
            // directly, because TeamRepository.save would merge them into one row.
            TeamEntity team = new TeamEntity(null, 4712L, "t", name, "Kreisliga-A", "24-25", club.getId());
            session.getTeamEntityDao().insert(team);
            TeamSettingsEntity settings = new TeamSettingsEntity();
            // The to-one setters also fill the settings' TeamId and ClubId from the entities' ids.
            settings.setTeam(team);
            settings.setClub(club);
            settingsDao.insert(settings);
            assertNotNull(team.getId());
            lastId = settings.getId();
        }
        // All three caches are cleared, so loadDeep and queryDeep must build the entities from the
        // joined query.
        settingsDao.detachAll();
        session.getTeamEntityDao().detachAll();
        session.getClubEntityDao().detachAll();
        // lastId belongs to the settings of the Damen team, which was inserted last.
        TeamSettingsEntity deep = settingsDao.loadDeep(lastId);
        assertEquals("TSV Musterstadt Damen", deep.getTeam().getName());
        assertEquals("ByTTV", deep.getClub().getAssociationName());
        List<TeamSettingsEntity> all = settingsDao.queryDeep("");
        assertEquals(2, all.size());
        // The first deep row is the II team, with its joined club loaded as well.
        assertEquals("TSV Musterstadt II", all.get(0).getTeam().getName());
        assertEquals("TSV Musterstadt", all.get(0).getClub().getName());
    }

    private static MyTtTeamDto team(Long nr, String url) {
        MyTtTeamDto team = new MyTtTeamDto();
        team.setTeamNr(nr);
        team.setUrl(url);
        return team;
    }

    private static MatchEntity match(Integer homePoints) {
        // Season, round, home 4711 and guest 5811 are always the same, so any two of these matches
        // collide on the unique index; only the home points vary.
        return new MatchEntity(null, null, "24-25", "VR", null, null, homePoints, 5, null,
                4711L, null, "TSV Musterstadt", 5811L, null, "SV Beispielhausen");
    }

    /** Today plus the given days, at the given time. */
    private static Date at(int days, int hour, int minute) {
        // The time is read in the system default zone, so at(0, 18, 0) is today at 18:00 local
        // time.
        return Date.from(LocalDate.now().plusDays(days).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant());
    }
}
