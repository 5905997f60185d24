/*
 * Inflates the info layout and fills its version label with a fixed text.
 */
package de.evvevan.ui.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.tischtennis_kalender.R;

public class InfoFragment extends Fragment {

    public static final String TAG = InfoFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView versionTextView = view.findViewById(R.id.tv_info_app_version);
        // The version shown is a literal in this file and is not read from the package at run
        // time, so the displayed version changes only when this string is edited.
        versionTextView.setText("2.2.3");
    }
}
