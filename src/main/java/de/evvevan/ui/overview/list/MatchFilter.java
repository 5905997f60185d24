/*
 * Narrows the adapter's full item list of matches mixed with banner ads down to one team's
 * matches. performFiltering builds the narrowed list, and publishResults makes it the adapter's
 * visible list and refreshes the view.
 */
package de.evvevan.ui.overview.list;

import android.widget.Filter;

import com.google.android.gms.ads.AdView;

import de.evvevan.db.entities.MatchEntity;

import java.util.ArrayList;

public class MatchFilter extends Filter {

    private MatchListAdapter adapter;

    public MatchFilter(MatchListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    // The constraint is a team's myTT id; only matches of that team are kept, and an ad
    // only once at least three of them follow the last kept ad.
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        // A null constraint keeps every item, ads included. The team check uses String.equals, so
        // it only succeeds when the constraint is itself a String.
        if (constraint != null) {

            final ArrayList<Object> filteredItems = new ArrayList<>();
            Integer lastAdPos = null;

            for (int i = 0; i < adapter.getAllItems().size(); i++) {
                final Object item = adapter.getAllItems().get(i);

                if (item instanceof AdView) {
                    // lastAdPos is the kept ad's index in the filtered list. Example: an ad kept
                    // at 0 followed by two kept matches gives size 3, and 3 - 0 is below 4, so the
                    // next ad is dropped. After a third match the difference reaches 4 and the
                    // next ad is kept. The first ad met is always kept, even before any match.
                    if (lastAdPos == null || ((filteredItems.size() - lastAdPos.intValue()) >= 4)) {
                        lastAdPos = filteredItems.size();
                        filteredItems.add(item);
                    }

                    continue;
                }

                if (!(item instanceof MatchEntity)) {
                    continue;
                }

                MatchEntity entity = (MatchEntity) item;

                if (entity.getHomeTeamMyTtId().toString().equals(constraint) || entity.getGuestTeamMyTtId().toString().equals(constraint)) {
                    filteredItems.add(entity);
                }
            }

            results.values = filteredItems;
            results.count = filteredItems.size();

        } else {
            results.values = adapter.getAllItems();
            results.count = adapter.getAllItems().size();
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.setVisibleItems((ArrayList<Object>) results.values);
        adapter.notifyDataSetChanged();
    }

}
