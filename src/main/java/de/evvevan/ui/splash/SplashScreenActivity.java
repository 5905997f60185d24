/*
 * Opens the overview screen as soon as the app starts, so this activity shows no layout of its
 * own.
 */
package de.evvevan.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.evvevan.ui.overview.OverviewActivity;

/**
 * Activity which is shown when the app start
 */
public class SplashScreenActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent overviewIntent = new Intent(this, OverviewActivity.class);
    startActivity(overviewIntent);

    // Finishing removes this activity from the back stack, so pressing back on the overview does
    // not return here.
    finish();
  }

}
