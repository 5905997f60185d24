/*
 * Wraps a scraped match location in a Serializable object whose getLocation returns the location
 * passed to the constructor.
 */
package de.evvevan.mapping.wrapper;

import de.evvevan.db.entities.MatchEntity;
import de.evvevan.rest.my_tt.dtos.MyTtMatchLocationDto;

import java.io.Serializable;

public class MatchWithLocation implements Serializable {
  private MyTtMatchLocationDto location;

  public MatchWithLocation(MatchEntity match, MyTtMatchLocationDto location) {
    this.location = location;
  }

  public MyTtMatchLocationDto getLocation() {
    return this.location;
  }
}
