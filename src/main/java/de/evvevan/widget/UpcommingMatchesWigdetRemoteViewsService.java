/*
 * Hands each widget list binding a new MatchRemoteViewsFactory, passing the intent whose data
 * carries the widget id.
 */
package de.evvevan.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class UpcommingMatchesWigdetRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MatchRemoteViewsFactory(getApplicationContext(), intent);
    }
}
