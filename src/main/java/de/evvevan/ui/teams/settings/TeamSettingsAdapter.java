/*
 * Presents stored team settings as cards in a RecyclerView, with banner AdViews placed among them
 * at positions chosen by AdInserter. setItems rebuilds a mixed list of AdView and
 * TeamSettingsEntity objects, and each element's class gives its view type. That type then selects
 * both the holder layout and the binding path. Tapping a card opens a popup menu that either opens
 * the team's web page or, after a confirmation dialog, runs DeleteTeamSettingsTask with the
 * callback given to the constructor.
 */
package de.evvevan.ui.teams.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.tischtennis_kalender.R;
import de.evvevan.repository.MatchRepository;
import de.evvevan.helper.AdInserter;
import de.evvevan.helper.DialogUtils;
import de.evvevan.db.entities.TeamSettingsEntity;
import de.evvevan.ui.settings.DeleteTeamSettingsTask;

import java.util.ArrayList;
import java.util.List;

/**
 * This Class provides the Adapter to show the team settings, interleaved with banner ads,
 * in a RecyclerView
 */
public class TeamSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Used for creating AdViews, resolving colours, and showing the popup, the browser intent and
	 * the dialogs.
	 */
	private Context context;
	private DeleteTeamSettingsTask.DeleteCallback listener;
	/**
	 * Mixed list: AdView entries at ad positions and TeamSettingsEntity everywhere else;
	 * getItemViewType tells them apart only by instanceof.
	 */
	private List<Object> items;

	public TeamSettingsAdapter(Context context, List<TeamSettingsEntity> teamSettings, DeleteTeamSettingsTask.DeleteCallback listener)
	{
		this.context = context;
		this.listener = listener;
		// Building the list here means items is non-null from construction on; an empty
		// teamSettings list gives an adapter with no rows.
		setItems(teamSettings);
	}

	private List<Object> buildItems(List<TeamSettingsEntity> teamSettings)
	{
		List<Object> items = new ArrayList<>();
		// An ad is added directly before an entity whenever AdInserter marks that index as an ad
		// position for the list size. For example, with 3 entities and only index 1 marked, the
		// list becomes entity0, ad, entity1, entity2.
		for (int i = 0; i < teamSettings.size(); i++)
		{
			if (AdInserter.isAdPosition(teamSettings.size(), i))
			{
				// Every rebuild creates new AdView objects instead of reusing earlier ones.
				AdView adView = new AdView(context);
				adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				items.add(adView);
			}
			items.add(teamSettings.get(i));
		}
		return items;
	}

	/**
	 * Returns all items currently backed by this adapter.
	 */
	public List<Object> getItems()
	{
		// Returns the live list, not a copy; TeamSettingsFragment walks it to destroy the AdViews.
		return items;
	}

	/**
	 * Set the current team settings.
	 */
	public void setItems(List<TeamSettingsEntity> teamSettings)
	{
		items = buildItems(teamSettings);
		// The built list is handed to AdInserter starting at index 0 before the whole data set is
		// reported as changed.
		AdInserter.insertAdsFrom(items, 0);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	// 1 for banner ads, 0 for team settings
	@Override
	public int getItemViewType(int position)
	{
		// The type depends only on the element's class, so a position keeps its type until
		// setItems rebuilds the list.
		if (items.get(position) instanceof AdView)
		{
			return 1;
		}
		return 0;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		// viewType comes from getItemViewType: 1 builds the ad container holder and 0 the team card
		// holder; any other value returns null.
		RecyclerView.ViewHolder viewHolder = null;

		if (1 == viewType)
		{
			View bannerAdContainer = LayoutInflater
					.from(viewGroup.getContext())
					.inflate(R.layout.list_item_banner_ad_container, viewGroup, false);
			// The wrapper LinearLayout stays empty until onBindViewHolder puts the AdView into it.
			viewHolder = new AdViewHolder(bannerAdContainer);
			((AdViewHolder) viewHolder).adWrapper = bannerAdContainer.findViewById(R.id.ll_ad_wrapper);

		}
		else if (0 == viewType)
		{
			View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_team_settings, viewGroup, false);
			viewHolder = new TeamSettingsViewHolder(rootView);


			((TeamSettingsViewHolder) viewHolder).contentLayout = rootView.findViewById(R.id.rl_content);
			((TeamSettingsViewHolder) viewHolder).deleteButton = rootView.findViewById(R.id.btn_delete);
			((TeamSettingsViewHolder) viewHolder).clubName = rootView.findViewById(R.id.tv_club_name);
			((TeamSettingsViewHolder) viewHolder).teamName = rootView.findViewById(R.id.tv_team_name);
			((TeamSettingsViewHolder) viewHolder).league = rootView.findViewById(R.id.tv_league);
			((TeamSettingsViewHolder) viewHolder).season = rootView.findViewById(R.id.tv_season);
			((TeamSettingsViewHolder) viewHolder).noUpcomingMatches = rootView.findViewById(R.id.tv_no_upcomming_matches);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		// Any non-zero type is treated as an ad.
		if (getItemViewType(position) != 0)
		{
			AdView ad = (AdView) items.get(position);
			ViewGroup adCardView = ((AdViewHolder) holder).adWrapper;
			// A recycled holder may still contain the ad from a previous position, so the wrapper
			// is emptied first.
			if (adCardView.getChildCount() > 0)
			{
				adCardView.removeAllViews();
			}
			// A view can have only one parent, and addView throws IllegalStateException otherwise,
			// so the ad is first detached from any earlier wrapper.
			if (ad.getParent() != null)
			{
				((ViewGroup) ad.getParent()).removeView(ad);
			}
			adCardView.addView(ad);
		}
		else
		{
			// The entity's club and team must be non-null for the texts below.
			TeamSettingsEntity item = (TeamSettingsEntity) items.get(position);

			((TeamSettingsViewHolder) holder).clubName.setText(item.getClub().getName());
			((TeamSettingsViewHolder) holder).teamName.setText(item.getTeam().getName());
			((TeamSettingsViewHolder) holder).league.setText(item.getTeam().getLeague());
			((TeamSettingsViewHolder) holder).season.setText(item.getTeam().getSeason());

			// Teams with no stored matches are greyed out and show the no-upcoming-matches text; others
			// get the layout's colours and state back, as the holder may have shown such a team.
			if (MatchRepository.getInstance().countMatches(item.getTeam()) <= 0)
			{
				((TeamSettingsViewHolder) holder).clubName.setTextColor(context.getResources().getColor(R.color.cardDisabledTextColor));
				((TeamSettingsViewHolder) holder).teamName.setTextColor(context.getResources().getColor(R.color.cardDisabledTextColor));
				((TeamSettingsViewHolder) holder).league.setBackgroundColor(context.getResources().getColor(R.color.cardDisabledAccentTextColorBackground));

				((TeamSettingsViewHolder) holder).contentLayout.setEnabled(false);
				((TeamSettingsViewHolder) holder).noUpcomingMatches.setVisibility(View.VISIBLE);
			}
			else
			{
				((TeamSettingsViewHolder) holder).clubName.setTextColor(context.getResources().getColor(R.color.accentTextColor));
				((TeamSettingsViewHolder) holder).teamName.setTextColor(context.getResources().getColor(R.color.primaryTextColor));
				((TeamSettingsViewHolder) holder).league.setBackgroundResource(R.drawable.card_area_accent_light_background);

				((TeamSettingsViewHolder) holder).contentLayout.setEnabled(true);
				((TeamSettingsViewHolder) holder).noUpcomingMatches.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * ViewHolder for the banner ads.
	 */
	public class AdViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * Assigned by onCreateViewHolder right after the holder is constructed.
		 */
		LinearLayout adWrapper;

		public AdViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	/**
	 * ViewHolder for the team settings cards.
	 */
	public class TeamSettingsViewHolder extends RecyclerView.ViewHolder
    {
		/**
		 * These views are filled in by onCreateViewHolder after construction.
		 */
		TextView clubName;
		TextView teamName;
		TextView league;
		TextView season;
		TextView noUpcomingMatches;
		RelativeLayout contentLayout;
		ImageButton deleteButton;


		public TeamSettingsViewHolder(View v)
		{
			super(v);

			// The listener is set once per holder and reads the adapter position at click time, so
			// it follows whatever entity the holder is currently bound to.
			v.setOnClickListener(new View.OnClickListener()
			{
				@SuppressLint("RestrictedApi")
				@Override
				public void onClick(final View view)
				{
					TeamSettingsEntity entity = (TeamSettingsEntity) items.get(getAdapterPosition());

					PopupMenu popup = new PopupMenu(context, view);
					popup.getMenuInflater().inflate(R.menu.context_menu__list_item__team_settings, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
					{

						@Override
						public boolean onMenuItemClick(MenuItem item)
						{
							if (item.getItemId() == R.id.action_team_settings__context_menu__info)
							{
								// Opens the team's page URL in whichever app handles ACTION_VIEW.
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getTeam().getMyTTurl()));
								context.startActivity(browserIntent);

							}
							else if (item.getItemId() == R.id.action_team_settings__context_menu__delete)
							{
								// The team and club names fill the HTML string resource, which
								// Html.fromHtml renders as the dialog message.
								final String message = context.getString(R.string.team_delete_confirmation_dialog_message_html,
																																					entity.getTeam().getName(),
																																					entity.getClub().getName());

								AlertDialog.Builder alertDialogBuilder = DialogUtils.createTitledDialogFromResource(context, R.string.team_delete_confirmation_dialog_title);
								alertDialogBuilder.setMessage(Html.fromHtml(message));
								alertDialogBuilder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// Runs the delete task with the callback passed to the
										// constructor. In TeamSettingsFragment, that callback
										// reloads the list or switches to the no-teams screen.
										new DeleteTeamSettingsTask(listener, entity).execute();
									}
								});
								alertDialogBuilder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
								AlertDialog alertDialog = alertDialogBuilder.create();

								alertDialog.show();
							}

							// Returns true for every item, marking the click as handled even for
							// ids matched by neither branch.
							return true;
						}
					});

					// MenuPopupHelper shows the popup instead of popup.show() so that icons can be
					// forced visible and the menu aligned to the end. It is restricted library
					// API, hence the SuppressLint on onClick.
					MenuPopupHelper menuHelper = new MenuPopupHelper(view.getContext(),
														(MenuBuilder) popup.getMenu(),
														view);
					menuHelper.setForceShowIcon(true);
					menuHelper.setGravity(Gravity.END);
					menuHelper.show();
				}
			});
		}
	}
}
