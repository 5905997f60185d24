/*
 * Shows the no-internet error dialog, tagged with its class name, when the caller has no exception
 * to choose a dialog from.
 */
package de.evvevan.helper;

import androidx.fragment.app.FragmentManager;

import de.evvevan.ui.dialogs.ErrorInternetDialogFragment;

public class FragmentDialogs {

    /**
     * Shows the no-internet dialog; simple finishes the activity when the dialog is dismissed.
     */
    public static void showDialog(FragmentManager fragmentManager, boolean simple) {
        ErrorInternetDialogFragment.newInstance(simple).show(fragmentManager, ErrorInternetDialogFragment.class.getName());
    }
}
