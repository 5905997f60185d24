/*
 * Lists the two rounds of a season, each with a key used in schedule URLs and a value stored in
 * MatchEntity.
 */
package de.evvevan.mapping;

public enum Round {
  VR("vr", "VR"), RR("rr", "RR");
  private final String key;
  private final String dbValue;

  Round(String key, String dbValue) {
    this.key = key;
    this.dbValue = dbValue;

  }

  /**
   * Linear search over both constants; an unknown or null dbValue throws IllegalArgumentException.
   */
  public static Round fromDbValue(String dbValue) {
    for (Round round : Round.values()) {
      if (round.getDbValue().equals(dbValue)) {
        return round;
      }
    }
    throw new IllegalArgumentException("Could not find round for dbValue '" + dbValue + "'");
  }

  public String getDbValue() {
    return dbValue;
  }

  public String getKey() {
    return key;
  }
}
