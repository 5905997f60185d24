/*
 * Wraps a club search answer, read from JSON with unknown keys ignored: a result count plus the
 * array of MyTtClubDto entries.
 */
package de.evvevan.rest.my_tt.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyTtClubSearchResponseDto implements Serializable {
    /**
     * A primitive int, so it stays 0 when the key is absent from the JSON.
     */
    private int availableResults;

    /**
     * The JSON key is items, not clubs.
     */
    @JsonProperty("items")
    private MyTtClubDto[] clubs;

    public int getAvailableResults() {
        return availableResults;
    }

    public MyTtClubDto[] getClubs() {
        return clubs;
    }

    public void setAvailableResults(int availableResults) {
        this.availableResults = availableResults;
    }

    public void setClubs(MyTtClubDto[] clubs) {
        this.clubs = clubs;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null if no array was ever set.
        return "MyTtClubSearchResponseDto{" +
                "availableResults=" + availableResults +
                ", clubs=" + Arrays.toString(clubs) +
                '}';
    }
}
