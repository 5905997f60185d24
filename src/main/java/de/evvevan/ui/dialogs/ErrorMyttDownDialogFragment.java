/*
 * Shows the mytt-down error alert, titled and worded from string resources, with a single OK
 * button that only dismisses it. The newInstance factory passes the simple flag to the base
 * class's showDialogSimple before returning the fragment. onCreateDialog builds the alert through
 * DialogUtils from the hosting activity.
 */
package de.evvevan.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.tischtennis_kalender.R;
import de.evvevan.helper.DialogUtils;
import de.evvevan.ui.AbstractAdDialogFragment;

public class ErrorMyttDownDialogFragment extends AbstractAdDialogFragment {

    public static ErrorMyttDownDialogFragment newInstance(boolean simple) {
        ErrorMyttDownDialogFragment frag = new ErrorMyttDownDialogFragment();

        frag.showDialogSimple(simple);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = DialogUtils.createTitledDialogFromResource(getActivity(),
                R.string.error_dialog_mytt_down_title);

        builder.setMessage(R.string.error_dialog_mytt_down_text);
        // OK only dismisses the dialog; no retry or navigation is attached.
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
