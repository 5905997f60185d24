/*
 * Adds analytics to the base ActionButton: after the inherited click handling in super.onClick, it
 * records a scoreboard-link click through AnalyticsLogger.
 */
package de.evvevan.ui.actions;

import android.content.Context;
import android.view.View;

import de.evvevan.helper.AnalyticsLogger;

public class PrimaryActionButton extends ActionButton {

    public PrimaryActionButton(Context context, String url) {
        super(context, url);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        //Logging only for primary actions
        AnalyticsLogger.logScoreboardLinkClicked(getContext());
    }
}
