/*
 * Builds and pushes the upcoming-matches widget. onUpdate builds views for each widget id, binding
 * the list to the RemoteViewsService with the id in the intent data and wiring clicks to open
 * OverviewActivity, then asks the host to reload the list data. sendUpdateBroadcast sends an
 * update action with all current ids to this provider, whose onReceive passes it to the base
 * class, which calls onUpdate.
 */
package de.evvevan.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import de.tischtennis_kalender.R;
import de.evvevan.ui.overview.OverviewActivity;

public class UpcommingMatchesWidgetProvider extends AppWidgetProvider {

    private static final String logTag = UpcommingMatchesWidgetProvider.class.getName();

    private static int[] getWidgetIds(Context context) {
        ComponentName component = new ComponentName(context, UpcommingMatchesWidgetProvider.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        return widgetManager.getAppWidgetIds(component);
    }

    private RemoteViews buildRemoteViews(Context context, int appWidgetId) {
        // Inflate the layout for the widget
        RemoteViews views = new RemoteViews("de.tischtennis_kalender",
                R.layout.widget_upcomming_matches);

        // Specify the service to provide data for the collection widget; the appWidgetId
        // is embedded in the data uri.
        Intent intent = new Intent(context, UpcommingMatchesWigdetRemoteViewsService.class);
        // Intents compared for service binding ignore extras but include data, so the id in the
        // uri gives each widget its own factory; the factory parses it back.
        intent.setData(Uri.fromParts("content", String.valueOf(appWidgetId), null));
        views.setRemoteAdapter(R.id.lv_content, intent);
        views.setEmptyView(R.id.lv_content, R.id.tv_content_empty);
        // Request code 0 with FLAG_UPDATE_CURRENT yields one shared pending intent for all widgets
        // and both click targets.
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, OverviewActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.tv_content_empty, appPendingIntent);
        // Rows supply empty fill-in intents, so a row click fires this template unchanged.
        views.setPendingIntentTemplate(R.id.lv_content, appPendingIntent);

        return views;
    }

    private static Intent buildUpdateIntent(Context context) {
        // Get all ids
        int[] appWidgetIds = getWidgetIds(context);
        Intent intent = new Intent(context, UpcommingMatchesWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The base class calls onUpdate only when this extra holds at least one id, so with no
        // widgets placed nothing is rebuilt.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        return intent;
    }

    public static void sendUpdateBroadcast(Context context) {
        context.sendBroadcast(buildUpdateIntent(context));
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId) {
        // Update RemoteViews
        RemoteViews remoteViews = buildRemoteViews(context, appWidgetId);

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        // Makes the host call the factory's onDataSetChanged, so the list rereads the
        // repositories.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_content);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "onReceive: " + intent.getAction());
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(logTag, "onUpdate");
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
