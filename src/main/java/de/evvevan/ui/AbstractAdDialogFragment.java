package de.evvevan.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.InterstitialAd;

import de.evvevan.helper.AdInserter;

/**
 * A dialog whose dismissal can show an interstitial ad and finish the activity. The options travel
 * in a Bundle and are read back in i0.
 */
public abstract class AbstractAdDialogFragment extends DialogFragment {

    private boolean finishOnDismiss;
    private String  adUnitId;
    private boolean showAdOnDismiss;
    private InterstitialAd interstitialAd;

    public void showDialogSimple(boolean finishActivity) {
        showDialogWithOptions(finishActivity,false,null);
    }

    public void showDialogWithOptions(boolean finishActivity, boolean showInterstitialAd, String interstitialAdUnitId) {
        Bundle bundle = new Bundle();
        // These key names must match the ones read in i0.
        bundle.putBoolean("finishActivityAfterDismiss",finishActivity);
        bundle.putBoolean("showInterstitialAdAfterDismiss",showInterstitialAd);
        bundle.putString("interstitialAdUnitId",interstitialAdUnitId);
        n1(bundle);
    }

    @Override
    public void i0(Bundle savedInstanceState) {
        super.i0(savedInstanceState);

        // Without a Bundle every flag stays false, so no ad is built.
        if(p() != null) {
            this.finishOnDismiss = p().getBoolean("finishActivityAfterDismiss", false);
            this.showAdOnDismiss = p().getBoolean("showInterstitialAdAfterDismiss", false);
            this.adUnitId = p().getString("interstitialAdUnitId", "ca-app-pub-0000000000000000/0000000000");
        }
        // The ad is built and requested at creation, well before dismissal, which gives it time to
        // load.
        if(showAdOnDismiss) {
            this.interstitialAd = new InterstitialAd(j());
            this.interstitialAd.f(adUnitId);
            interstitialAd.c(AdInserter.createAdRequest());
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(showAdOnDismiss && this.interstitialAd.b()) {
            interstitialAd.i();
        }
        // Finishing is skipped when j() returns null.
        if(finishOnDismiss && (j() != null)) {
            j().finish();
        }
        dialog.dismiss();
    }

    @Override
    public void y0() {
        super.y0();
        y1();
    }
}
