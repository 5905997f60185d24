/*
 * Backs a team selection spinner whose first entry means all teams and whose other entries each
 * wrap one TeamEntity. setTeams rebuilds the entries. getView draws the closed spinner and
 * getDropDownView the open list, each with its own layout, and both bind an item the same way.
 * TeamFilterItem compares by its team, so two all-teams entries are equal.
 */
package de.evvevan.ui.overview.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.tischtennis_kalender.R;
import de.evvevan.db.entities.TeamEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class TeamFilterAdapter extends ArrayAdapter<TeamFilterAdapter.TeamFilterItem> {

    public TeamFilterAdapter(Context context) {
        super(context, R.layout.spinner_item_team_filter, new ArrayList<TeamFilterItem>());
    }

    public void setTeams(List<TeamEntity> teams) {
        // Clearing first makes repeated calls replace the entries instead of appending to them,
        // and the all-teams entry always ends up at position 0.
        clear();

        // An item without a team stands for "all teams".
        add(new TeamFilterItem(null));

        // Each team becomes one item, in the order of the given list.
        addAll(teams.stream().map(TeamFilterItem::new).collect(Collectors.toList()));

        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TeamFilterViewHolder holder;

        // A row is inflated only when there is none to recycle. Its view lookups are cached in the
        // tag so that recycled rows skip findViewById.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_item_team_filter, null);

            holder = new TeamFilterViewHolder();

            holder.teamNameView = convertView.findViewById(R.id.tv_team_name);
            holder.clubNameView = convertView.findViewById(R.id.tv_club_name);

            convertView.setTag(holder);

        } else {
            holder = (TeamFilterViewHolder) convertView.getTag();
        }

        final TeamFilterItem filterItem = getItem(position);

        // Both branches set visibility and padding because a recycled row may last have shown the
        // other kind of item. The all-teams entry shows a fixed label with extra top and bottom
        // padding.
        if (filterItem.team == null) {
            holder.teamNameView.setVisibility(View.GONE);
            holder.clubNameView.setText("Alle Mannschaften");
            holder.clubNameView.setPadding(0, 34, 0, 36);
        } else {
            holder.teamNameView.setVisibility(View.VISIBLE);
            holder.teamNameView.setText(filterItem.team.getName());
            holder.clubNameView.setText(filterItem.team.getClub().getName());
            holder.clubNameView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamFilterViewHolder holder;

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // The closed spinner uses the selected-item layout; the binding below matches
            // getDropDownView.
            convertView = inflater.inflate(R.layout.spinner_item_team_filter_selected, null);

            holder = new TeamFilterViewHolder();

            holder.teamNameView = convertView.findViewById(R.id.tv_team_name);
            holder.clubNameView = convertView.findViewById(R.id.tv_club_name);

            convertView.setTag(holder);

        } else {
            holder = (TeamFilterViewHolder) convertView.getTag();
        }

        final TeamFilterItem filterItem = getItem(position);

        if (filterItem.team == null) {
            holder.teamNameView.setVisibility(View.GONE);
            holder.clubNameView.setText("Alle Mannschaften");
            holder.clubNameView.setPadding(0, 34, 0, 36);
        } else {
            holder.teamNameView.setVisibility(View.VISIBLE);
            holder.teamNameView.setText(filterItem.team.getName());
            holder.clubNameView.setText(filterItem.team.getClub().getName());
            holder.clubNameView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    private class TeamFilterViewHolder {
        TextView teamNameView;
        TextView clubNameView;
    }

    public static class TeamFilterItem implements Serializable {
        private TeamEntity team;

        public TeamFilterItem(TeamEntity team) {
            this.team = team;
        }

        public TeamEntity getTeam() {
            return team;
        }

        /**
         * Equality rests on Objects.equals of the teams, so it depends on TeamEntity's own equals.
         * The null team of the all-teams entry equals only another null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || TeamFilterItem.class != o.getClass()) return false;
            TeamFilterItem that = (TeamFilterItem) o;
            return Objects.equals(team, that.team);
        }

        @Override
        public int hashCode() {
            // Hashing the same field keeps hashCode consistent with equals.
            return Objects.hash(team);
        }
    }

}
