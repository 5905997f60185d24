/*
 * Click listener that holds a context and a URL. Each click starts an ACTION_VIEW intent for the
 * parsed URL.
 */
package de.evvevan.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Click listener that opens its URL in whichever app handles it.
 */
public class ActionButton implements View.OnClickListener {

    private final Context context;
    private final String url;

    public ActionButton(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onClick(View v) {
        // If no app handles the URL's scheme, startActivity throws ActivityNotFoundException to
        // the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
