package fensavel.com.mobwifi.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.adapters.SessionsAdapter;
import fensavel.com.mobwifi.models.Session;

import io.realm.Realm;

/**
 * The stored sessions, listed through SessionsAdapter.
 */
public class HistoryActivity extends MenuScreenActivity {
    private Realm mRealm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.activity_history, R.string.history);
        // The results are read while the Realm is open, so it stays open until onDestroy.
        mRealm = Realm.getDefaultInstance();
        RecyclerView rvSessions = findViewById(R.id.rv_sessions);
        rvSessions.setLayoutManager(new LinearLayoutManager(this));
        // findAll applies no filter or sort. The adapter keeps these results live, which is why
        // mRealm stays open.
        rvSessions.setAdapter(new SessionsAdapter(mRealm.where(Session.class).findAll()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with getDefaultInstance in onCreate; each open instance needs its own close.
        mRealm.close();
    }
}
