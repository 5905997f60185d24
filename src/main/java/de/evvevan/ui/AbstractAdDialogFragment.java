/*
 * Subclasses get dismissal behaviour configured through fragment arguments. showDialogWithOptions
 * stores the flags, and onCreate reads them into fields and starts loading an interstitial when
 * asked. onDismiss then shows the ad if it has loaded and finishes the host activity when
 * requested.
 */
package de.evvevan.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.InterstitialAd;

import de.evvevan.helper.AdInserter;

/**
 * A dialog whose dismissal can show an interstitial ad and finish the activity. The options travel
 * in a Bundle and are read back in onCreate.
 */
public abstract class AbstractAdDialogFragment extends DialogFragment {

    private boolean finishOnDismiss;
    private String  adUnitId;
    private boolean showAdOnDismiss;
    private InterstitialAd interstitialAd;

    public void showDialogSimple(boolean finishActivity) {
        showDialogWithOptions(finishActivity,false,null);
    }

    /**
     * This only stores the options as arguments and does not display anything. The caller must
     * still show the fragment, and setArguments has to happen before the fragment is added so that
     * onCreate sees these values.
     */
    public void showDialogWithOptions(boolean finishActivity, boolean showInterstitialAd, String interstitialAdUnitId) {
        Bundle bundle = new Bundle();
        // These key names must match the ones read in onCreate.
        bundle.putBoolean("finishActivityAfterDismiss",finishActivity);
        bundle.putBoolean("showInterstitialAdAfterDismiss",showInterstitialAd);
        bundle.putString("interstitialAdUnitId",interstitialAdUnitId);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, every flag stays false and no ad is created, so onDismiss only
        // finishes nothing and dismisses.
        if(getArguments() != null) {
            this.finishOnDismiss = getArguments().getBoolean("finishActivityAfterDismiss", false);
            this.showAdOnDismiss = getArguments().getBoolean("showInterstitialAdAfterDismiss", false);
            this.adUnitId = getArguments().getString("interstitialAdUnitId", "ca-app-pub-0000000000000000/0000000000");
        }
        // Loading starts at creation, and onDismiss shows the ad only if isLoaded() is already
        // true then. Otherwise the ad is skipped, with no retry.
        if(showAdOnDismiss) {
            this.interstitialAd = new InterstitialAd(getActivity());
            this.interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.loadAd(AdInserter.createAdRequest());
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(showAdOnDismiss && this.interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // Finishing is skipped when getActivity() returns null.
        if(finishOnDismiss && (getActivity() != null)) {
            getActivity().finish();
        }
        dialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed whenever its view is torn down. The state-loss variant avoids
        // failing when this happens after the activity saved its state.
        dismissAllowingStateLoss();
    }
}
