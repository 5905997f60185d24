/*
 * Decides which positions in a mixed list of items hold ads, and starts loading the AdView objects
 * already in such a list, each with a default AdRequest.
 */
package de.evvevan.helper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class AdInserter {

    /**
     * An ad stands before every third item, e.g. before items 2, 5 and 8.
     */
    private static final int AD_SPACING = 3;

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static boolean isAdPosition(int size, int index) {
        // For example, with size 10 the indexes 2, 5 and 8 are ad positions and 9 is not. Index 11
        // also gives remainder 2 but is rejected because it is past the end.
        return index < size && index % AD_SPACING == AD_SPACING - 1;
    }

    /**
     * Requests an ad for every ad view in the list from the given index on.
     */
    public static void insertAdsFrom(List<Object> items, int start) {
        // Items before start are left alone, and a start at or past the end loads nothing; a
        // negative start makes get throw.
        for (int i = start; i < items.size(); i++) {
            if (items.get(i) instanceof AdView) {
                ((AdView) items.get(i)).loadAd(createAdRequest());
            }
        }
    }
}
