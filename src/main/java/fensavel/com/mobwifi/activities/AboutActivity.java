/*
 * Shows the about screen by passing its layout and title to the shared menu-screen setup.
 */
package fensavel.com.mobwifi.activities;

import android.os.Bundle;

import fensavel.com.mobwifi.R;

public class AboutActivity extends MenuScreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.activity_about, R.string.about);
    }
}
