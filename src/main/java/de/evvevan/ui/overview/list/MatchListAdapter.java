/*
 * Feeds a RecyclerView with matches interleaved with banner ads, using two row types. setItems
 * builds the mixed list, keeps it as allItems and shows all of it; MatchFilter later replaces only
 * visibleItems. Item counts, view types, binding and clicks all read visibleItems. Match rows show
 * teams, league, date and, for played matches, the coloured result, while ad rows host a prebuilt
 * AdView.
 */
package de.evvevan.ui.overview.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.tischtennis_kalender.R;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.helper.AdInserter;
import de.evvevan.repository.TeamRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public interface OnMatchClickListener {
        void onMatchClick(MatchEntity match);
    }

    private OnMatchClickListener listener;
    /**
     * The list currently shown: the same as allItems after setItems, and replaced by the filter's
     * result.
     */
    private List<Object> visibleItems;
    /**
     * The full list with ads, which MatchFilter reads from.
     */
    private List<Object> allItems;
    private Context context;
    private MatchFilter filter;

    /**
     * Resolved once in the constructor so that binding a row does not look up resources.
     */
    private int holoGreenColor;
    private int holoRedColor;
    private int accentColor;

    public MatchListAdapter(List<MatchEntity> items, OnMatchClickListener listener, Context context) {
        this.context = context;
        this.listener = listener;

        this.holoGreenColor = context.getResources().getColor(android.R.color.holo_green_dark);
        this.holoRedColor = context.getResources().getColor(android.R.color.holo_red_dark);
        this.accentColor = context.getResources().getColor(R.color.accentTextColorLight);

        // setItems needs context to build the ad views, so it is called after context is assigned.
        setItems(items);
    }

    public List<Object> getAllItems() {
        return allItems;
    }

    public void setVisibleItems(List<Object> visibleItems) {
        this.visibleItems = visibleItems;
    }

    public void setItems(List<MatchEntity> items) {
        List<Object> itemsWithAds = buildItemsWithAds(items);

        // Both fields point to the same list object until a filter publishes another one.
        // AdInserter receives that shared list with start index 0.
        this.allItems = itemsWithAds;
        this.visibleItems = itemsWithAds;

        AdInserter.insertAdsFrom(this.allItems, 0);

        notifyDataSetChanged();
    }

    // Places a banner ad view in front of every match at an ad position.
    private List<Object> buildItemsWithAds(List<MatchEntity> items) {
        List<Object> itemsWithAds = new ArrayList<>();

        // Ads go only in front of a match, so an empty input gives an empty list. Example: with
        // five matches and isAdPosition true only for index 2, the result is m0, m1, ad, m2, m3,
        // m4.
        for (int i = 0; i < items.size(); i++) {
            if (AdInserter.isAdPosition(items.size(), i)) {
                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId("YOUR_MATCH_LIST_AD_UNIT_ID");

                itemsWithAds.add(adView);
            }

            itemsWithAds.add(items.get(i));
        }

        return itemsWithAds;
    }

    @Override
    public int getItemCount() {
        return this.visibleItems.size();
    }

    // 1 marks a banner ad row, 0 a match row.
    @Override
    public int getItemViewType(int position) {
        if (isAdView(this.visibleItems.get(position))) {
            return 1;
        }

        return 0;
    }
    private boolean isAdView(Object object) {
        return object instanceof AdView;
    }

    @Override
    public Filter getFilter() {
        // Created on the first call and reused after that, so every call returns the same filter
        // bound to this adapter.
        if (filter == null) {
            filter = new MatchFilter(this);
        }
        return filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);

        if (viewType != 0) {
            BannerAdViewHolder adViewHolder = (BannerAdViewHolder) viewHolder;

            AdView adView = (AdView) visibleItems.get(position);
            LinearLayout adCardView = adViewHolder.adContainer;

            // A View can have only one parent. The recycled container is emptied and the AdView is
            // detached from any earlier row before it is added, because otherwise addView throws.
            if (adCardView.getChildCount() > 0){
                adCardView.removeAllViews();
            }

            if(adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }

            adCardView.addView(adView);
        } else {
            // Any item that is not an AdView is treated as a match here.
            final MatchEntity match = (MatchEntity) visibleItems.get(position);

            MatchViewHolder holder = (MatchViewHolder) viewHolder;

            holder.homeTeamNameText.setText(match.getHomeTeamName());
            holder.guestTeamNameText.setText(match.getGuestTeamName());

            holder.seasonText.setText(match.getSeason());
            holder.roundText.setText(match.getRound());

            // A team found in the repository is shown bold and supplies the league text. If both
            // teams are found, the guest team's league wins because it is set last; if neither is,
            // the league stays empty.
            holder.leagueText.setText(null);
            TeamEntity homeTeam = TeamRepository.getInstance().findByMyTtId(match.getHomeTeamMyTtId());
            if (homeTeam != null) {
                holder.homeTeamNameText.setTypeface(null, Typeface.BOLD);

                holder.leagueText.setText(homeTeam.getLeague());
            } else {
                // NORMAL is set explicitly because a recycled holder may still be bold from an
                // earlier row.
                holder.homeTeamNameText.setTypeface(null, Typeface.NORMAL);
            }

            TeamEntity guestTeam = TeamRepository.getInstance().findByMyTtId(match.getGuestTeamMyTtId());
            if (guestTeam != null) {
                holder.guestTeamNameText.setTypeface(null, Typeface.BOLD);

                holder.leagueText.setText(guestTeam.getLeague());
            } else {
                holder.guestTeamNameText.setTypeface(null, Typeface.NORMAL);
            }

            if (match.getDate() != null) {
                // The pattern gives the full weekday name, day.month. without a year, and 24-hour
                // time in the default locale.
                final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE dd.MM. - HH:mm");
                holder.dateTimeText.setText(dateTimeFormat.format(match.getDate()));
            } else {
                holder.dateTimeText.setText(R.string.overview_match_details_dialog__title__no_datetime);
            }

            // The result row is shown only for a match whose date has passed and which has a
            // result URL and both scores; otherwise the spacer row takes its place. A higher score
            // is green, a lower one red, and a tie uses the accent colour. For example, 4 to 9
            // makes the guest score green and the home score red.
            if (match.getDate() != null &&
                    match.getDate().before(new Date()) &&
                    match.getResultInfosUrl() != null &&
                    match.getResultHomeTeamPoints() != null &&
                    match.getResultGuestTeamPoints() != null) {
                holder.resultRow.setVisibility(View.VISIBLE);
                holder.noResultSpacerRow.setVisibility(View.GONE);

                holder.homePointsText.setText(String.valueOf(match.getResultHomeTeamPoints()));
                holder.guestPointsText.setText(String.valueOf(match.getResultGuestTeamPoints()));

                final Integer resultHomePoints = match.getResultHomeTeamPoints();
                final Integer resultGuestPoints = match.getResultGuestTeamPoints();

                if (resultHomePoints > resultGuestPoints) {
                    holder.homePointsText.setTextColor(holoGreenColor);
                    holder.guestPointsText.setTextColor(holoRedColor);
                } else if (resultGuestPoints > resultHomePoints) {
                    holder.guestPointsText.setTextColor(holoGreenColor);
                    holder.homePointsText.setTextColor(holoRedColor);
                } else {
                    holder.guestPointsText.setTextColor(accentColor);
                    holder.homePointsText.setTextColor(accentColor);
                }
            } else {
                holder.resultRow.setVisibility(View.GONE);
                holder.noResultSpacerRow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType only produces 1 for ads and 0 for matches.
        if (1 == viewType) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_banner_ad_container, viewGroup, false);
            final BannerAdViewHolder holder = new BannerAdViewHolder(view);

            holder.adContainer = view.findViewById(R.id.ll_ad_wrapper);

            return holder;
        } else if(viewType==0){
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_match, viewGroup, false);
            final MatchViewHolder holder = new MatchViewHolder(view);

            holder.dateTimeText = view.findViewById(R.id.tv_datetime);
            holder.homeTeamNameText = view.findViewById(R.id.tv_home_team_name);
            holder.guestTeamNameText = view.findViewById(R.id.tv_guest_team_name);
            holder.leagueText = view.findViewById(R.id.tv_league);
            holder.seasonText = view.findViewById(R.id.tv_season);
            holder.roundText = view.findViewById(R.id.tv_round);
            holder.resultRow = view.findViewById(R.id.tr_result);
            holder.noResultSpacerRow = view.findViewById(R.id.tr_no_result_spacer);
            holder.homePointsText = view.findViewById(R.id.tv_home_team_points);
            holder.guestPointsText = view.findViewById(R.id.tv_guest_team_points);

            return holder;
        }

        return null;
    }

    /**
     * Counts only the MatchEntity items among the visible ones, so ads are left out and a filtered
     * list gives its filtered count.
     */
    public int countMatches() {
        int count = 0;
        for (Object item : this.visibleItems) {
            if (item instanceof MatchEntity) {
                count++;
            }
        }

        return count;
    }

    public class MatchViewHolder extends RecyclerView.ViewHolder {
        TextView dateTimeText;
        TextView homeTeamNameText;
        TextView guestTeamNameText;
        TextView leagueText;
        TextView seasonText;
        TextView roundText;
        TableRow resultRow;
        TableRow noResultSpacerRow;
        TextView homePointsText;
        TextView guestPointsText;

        MatchViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position indexes visibleItems; only match rows get this holder,
                    // so the cast holds.
                    int position = getAdapterPosition();
                    MatchEntity match = (MatchEntity) visibleItems.get(position);

                    listener.onMatchClick(match);
                }
            });
        }
    }

    public class BannerAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled in onCreateViewHolder and emptied on each bind before the row's AdView is added.
         */
        LinearLayout adContainer;

        BannerAdViewHolder(View itemView) {
            super(itemView);
        }
    }

}
