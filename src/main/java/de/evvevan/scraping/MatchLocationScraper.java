/*
 * Loads a match page and extracts the venue block belonging to one team, returning its raw HTML
 * plus name, street and city when the lines can be split. The address blocks are scanned in page
 * order and the first whose heading ends with the team name is used. I/O failures become
 * NoInternetException; a missing block or any other error becomes MyTtException.
 */
package de.evvevan.scraping;

import android.util.Log;

import de.evvevan.config.AppConstants;
import de.evvevan.exceptions.NoInternetException;
import de.evvevan.rest.my_tt.dtos.MyTtMatchLocationDto;
import de.evvevan.rest.my_tt.exceptions.MyTtException;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MatchLocationScraper {

  private static MatchLocationScraper instance;

  private static final String TAG = MatchLocationScraper.class.getName();

  public static MatchLocationScraper getInstance() {
    if (instance == null) {
      instance = new MatchLocationScraper();
    }

    return instance;
  }

  @SneakyThrows
  public MyTtMatchLocationDto findMatchLocation(String matchUrl, String teamName) {
    String unescapedString = AppConstants.MYTT_URL + matchUrl;
    URI uri = URI.create(unescapedString);
    String escapedUrl = uri.toASCIIString();

    try {
      Document doc = Jsoup.connect(escapedUrl)
        .userAgent(AppConstants.USER_AGENT)
        .get();

      List<Element> divs = doc.getElementsByAttributeValue("data-match-height", "addresses");
      for (Element div : divs) {
        // Each address block is expected to start with an h4; a block without one makes get(0)
        // throw, which ends up as MyTtException.
        List<Element> h4s = div.getElementsByTag("h4");
        Element h4 = h4s.get(0);
        // Requiring a preceding space means team name B matches a heading ending in ' B' but not
        // one ending in 'AB'.
        if (!h4.text().endsWith(" " + teamName)) {
          continue;
        }
        // Headings are removed so the HTML passed on holds only the address lines.
        for (Element toRemove : h4s) {
          toRemove.remove();
        }
        String locationHtml = div.html();

        MyTtMatchLocationDto foundMatchLocation = new MyTtMatchLocationDto();
        foundMatchLocation.setHtml(locationHtml);

        Pattern cityPattern = Pattern.compile("(.*)\\n.*\\n(.*)\\n(.*).*");
        Matcher cityMatcher = cityPattern.matcher(locationHtml);
        if (cityMatcher.find()) {
          foundMatchLocation.setName(cityMatcher.group(1).replaceAll("<br>", " ").trim());
          foundMatchLocation.setStreet(cityMatcher.group(2).replaceAll("<br>", " ").trim());
          foundMatchLocation.setCity(cityMatcher.group(3).replaceAll("<br>", " ").trim());
        }
        return foundMatchLocation;
      }

      throw new Exception("Match match-location not found");
    } catch (IOException e) {
      Exception e2 = new NoInternetException("Error searching match-location '" + teamName + "' (url'" + escapedUrl + "'): " + e.getMessage(), e);
      Log.e(TAG, e2.getMessage(), e2);
      throw e2;
    } catch (Exception e2) {
      Exception e3 = new MyTtException("Error searching match-location '" + teamName + "' (url'" + escapedUrl + "'): " + e2.getMessage(), e2);
      Log.e(TAG, e3.getMessage(), e3);
      throw e3;
    }
  }
}
