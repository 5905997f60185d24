/*
 * Shows the team-search wizard's mytt error alert, titled and worded from string resources, with a
 * single OK button that only dismisses it. The newInstance factory passes the simple flag to the
 * base class's showDialogSimple before returning the fragment. onCreateDialog builds the alert
 * through DialogUtils from the hosting activity.
 */
package de.evvevan.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.tischtennis_kalender.R;
import de.evvevan.helper.DialogUtils;
import de.evvevan.ui.AbstractAdDialogFragment;

public class ErrorMyttDialogFragment extends AbstractAdDialogFragment {

    public static ErrorMyttDialogFragment newInstance(boolean simple) {
        ErrorMyttDialogFragment frag = new ErrorMyttDialogFragment();

        frag.showDialogSimple(simple);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = DialogUtils.createTitledDialogFromResource(getActivity(),
                R.string.team_search_wizard__error_mytt_dialog__title);

        builder.setMessage(R.string.team_search_wizard__error_mytt_dialog__message);
        // No other button is set, so OK is the only action, and it closes the dialog without
        // further work.
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
