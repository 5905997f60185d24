/*
 * Hosts the info screen by placing one InfoFragment into the layout's fragment container. It
 * reports no options menu and asks the base class for a home button.
 */
package de.evvevan.ui.info;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import de.tischtennis_kalender.R;
import de.evvevan.ui.AbstractBaseActivity;

public class InfoActivity extends AbstractBaseActivity {

    private InfoFragment infoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager still holds the old fragment under this tag, so it
        // is reused instead of building a second instance.
        infoFragment = (InfoFragment) getSupportFragmentManager().findFragmentByTag(InfoFragment.TAG);

        if (infoFragment == null) {
            infoFragment = new InfoFragment();
        }

        showInfoFragment();
    }

    public void showInfoFragment() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace rather than add, so calling showInfoFragment again swaps in the fragment under
        // the same tag and does not stack copies.
        transaction.replace(R.id.fragment, infoFragment, InfoFragment.TAG);
        transaction.commit();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_info;
    }

    /**
     * This screen shows no matches, so an update changes nothing here.
     */
    @Override
    public void onMatchesUpdated() {

    }

    @Override
    public boolean shouldShowHomeButton() {
        return true;
    }

    @Override
    public Integer getMenuResId() {
        // null tells the base class this screen has no options menu resource.
        return null;
    }
}
