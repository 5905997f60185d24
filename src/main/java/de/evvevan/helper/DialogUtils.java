/*
 * Static helpers for dialogs and view fades. animateVisibility fades a view and then leaves it
 * with a chosen visibility. The two builder methods return AlertDialog builders that already have
 * a title set. showError picks one of three error dialog fragments from the exception's type and
 * shows it. The methods share no state, so callers pass the view, context or fragment manager on
 * every call.
 */
package de.evvevan.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import de.evvevan.exceptions.NoInternetException;
import de.evvevan.rest.my_tt.exceptions.MyTtException;
import de.evvevan.ui.AbstractAdDialogFragment;
import de.evvevan.ui.dialogs.ErrorInternetDialogFragment;
import de.evvevan.ui.dialogs.ErrorMyttDialogFragment;
import de.evvevan.ui.dialogs.ErrorMyttDownDialogFragment;

public class DialogUtils {

    /**
     * Fades the view to the given alpha and leaves it with the given visibility.
     */
    public static void animateVisibility(final View view, final int toVisibility, float toAlpha, int duration) {
        // Only a fade-in starts from fully transparent; a fade-out starts from whatever alpha the
        // view has at that moment.
        boolean show = toVisibility == View.VISIBLE;
        if (show) {
            view.setAlpha(0);
        }
        // The view has to be visible while it animates, even when it is being hidden, or the
        // fade-out would not be seen.
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The target visibility is applied only once the fade has ended, so GONE
                        // or INVISIBLE takes effect after alpha has reached 0.
                        view.setVisibility(toVisibility);
                    }
                });
    }

    public static AlertDialog.Builder createTitledDialogFromResource(Context context, int titleResId) {
        return new AlertDialog.Builder(context).setTitle(titleResId);
    }

    public static AlertDialog.Builder createTitledDialog(Context context, String title) {
        return new AlertDialog.Builder(context).setTitle(title);
    }

    /**
     * No internet and myTT errors get their own dialog; any other failure counts as myTT being down.
     */
    public static void showError(FragmentManager fragmentManager, Exception exception, boolean simple) {
        AbstractAdDialogFragment dialog;
        if (exception instanceof NoInternetException) {
            dialog = ErrorInternetDialogFragment.newInstance(simple);
        } else if (exception instanceof MyTtException) {
            dialog = ErrorMyttDialogFragment.newInstance(simple);
        } else {
            dialog = ErrorMyttDownDialogFragment.newInstance(simple);
        }
        // The fragment tag is the dialog's class name, so each of the three error dialogs has a
        // tag of its own.
        dialog.show(fragmentManager, dialog.getClass().getName());
    }
}
