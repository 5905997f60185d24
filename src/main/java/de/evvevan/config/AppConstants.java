/*
 * Holds fixed values shared across the app: the myTT base address, a browser user-agent string and
 * the federations the club search leaves out.
 */
package de.evvevan.config;

import java.util.Arrays;
import java.util.List;

public class AppConstants {

    /**
     * Base address of the myTT website. The system property "mytt.url" points it elsewhere, e.g. at
     * the stand-in on this machine.
     */
    public static final String MYTT_URL = System.getProperty("mytt.url", "https://www.mytischtennis.de");

    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.99 Mobile Safari/537.36";

    /**
     * Federation nicknames whose clubs the club search leaves out: the national federation runs
     * its leagues outside the club-level schedules the scrapers read.
     */
    public static final List<String> EXCLUDED_FEDERATIONS = Arrays.asList("DTTB");
}
