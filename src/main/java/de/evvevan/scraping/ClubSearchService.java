/*
 * Searches clubs through a JSON endpoint of the MYTT_URL site with a RestTemplate and returns the
 * hits minus clubs of excluded federations. getInstance hands out one lazily created shared
 * instance, and the constructor adds the converter the response needs. Network failures surface as
 * NoInternetException and every other failure as MyTtException, each logged first.
 */
package de.evvevan.scraping;

import android.util.Log;

import de.evvevan.config.AppConstants;
import de.evvevan.exceptions.NoInternetException;
import de.evvevan.rest.my_tt.dtos.MyTtClubDto;
import de.evvevan.rest.my_tt.dtos.MyTtClubSearchResponseDto;
import de.evvevan.rest.my_tt.exceptions.MyTtException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class ClubSearchService {

  private final RestTemplate restTemplate;
  private static ClubSearchService instance;

  private static final String TAG = ClubSearchService.class.getName();

  public ClubSearchService() {
    this.restTemplate = new RestTemplate();

    // Restricting the Jackson converter to text/html and appending it lets a JSON body served with
    // an HTML content type be mapped to MyTtClubSearchResponseDto.
    AbstractHttpMessageConverter<Object> converter = new MappingJackson2HttpMessageConverter();
    converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
    this.restTemplate.getMessageConverters().add(converter);
  }

  public static ClubSearchService getInstance() {
    if (instance == null) {
      instance = new ClubSearchService();
    }

    return instance;
  }

  @SneakyThrows
  public List<MyTtClubDto> searchClubs(String searchStr) {
    // Only the first 50 results are requested. searchStr fills the {q} variable, which the
    // template encodes as one query value.
    String url = AppConstants.MYTT_URL + "/clicktt/ByTTV/club/search?firstResult=0&maxResults=50&q=";
    String replacedUrl = URI.create(url).toASCIIString() + "{q}";
    try {
      ResponseEntity<MyTtClubSearchResponseDto> clubSearchResponse = restTemplate.getForEntity(replacedUrl, MyTtClubSearchResponseDto.class, searchStr);
      List<MyTtClubDto> filteredClubs = new ArrayList<>();
      for (MyTtClubDto myTtClubDto : Arrays.asList(clubSearchResponse.getBody().getClubs())) {
        // Clubs whose federation nickname is in EXCLUDED_FEDERATIONS are dropped; a null body or
        // club array raises a NullPointerException that the generic catch turns into
        // MyTtException.
        if (!AppConstants.EXCLUDED_FEDERATIONS.contains(myTtClubDto.getFedNickname())) {
          filteredClubs.add(myTtClubDto);
        }
      }
      return filteredClubs;
    } catch (ResourceAccessException e) {
      Exception e1 = new NoInternetException("Error searching clubs with '" + searchStr + "' (url'" + replacedUrl + "'): " + e.getMessage(), e);
      Log.e(TAG, e1.getMessage(), e1);
      throw e1;
    } catch (Exception e) {
      Exception e1 = new MyTtException("Error searching clubs with '" + searchStr + "' (url'" + replacedUrl + "'):" + e.getMessage(), e);
      Log.e(TAG, e1.getMessage(), e1);
      throw e1;
    }
  }
}
