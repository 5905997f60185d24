/*
 * Shows a titled alert for an internet error, built from string resources, whose single OK button
 * only dismisses it. The newInstance factory passes the simple flag to the base class's
 * showDialogSimple before returning the fragment. onCreateDialog then assembles the alert through
 * DialogUtils, using getContext for the builder.
 */
package de.evvevan.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.tischtennis_kalender.R;
import de.evvevan.helper.DialogUtils;
import de.evvevan.ui.AbstractAdDialogFragment;

public class ErrorInternetDialogFragment  extends AbstractAdDialogFragment {

    public static ErrorInternetDialogFragment newInstance(boolean simple) {
        ErrorInternetDialogFragment frag = new ErrorInternetDialogFragment();

        // The flag is handed to the base class unchanged, and nothing in this class reads it.
        frag.showDialogSimple(simple);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = DialogUtils.createTitledDialogFromResource(getContext(), R.string.error_dialog_internet_title);

        builder.setMessage(R.string.error_dialog_internet_text);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
