/*
 * Gives each menu screen one call, setScreen, which sets the layout, makes the layout's Toolbar
 * the action bar with a white back arrow, and sets the title. Every screen's context is also
 * wrapped for Calligraphy fonts.
 */
package fensavel.com.mobwifi.activities;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import fensavel.com.mobwifi.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The screens that the dashboard's menu opens: a layout with a Toolbar whose back arrow finishes.
 */
public abstract class MenuScreenActivity extends AppCompatActivity {

    /**
     * The layout must hold a Toolbar with id toolbar, or the null from findViewById throws at
     * setNavigationOnClickListener.
     */
    protected void setScreen(int layout, int title) {
        setContentView(layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_white);
        }
        setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
