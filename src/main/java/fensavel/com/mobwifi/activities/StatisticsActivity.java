/*
 * Reads every Session from the default Realm once in onCreate and sums them into four totals. Each
 * total goes to its TextView, and the Realm is closed before the sums are formatted.
 */
package fensavel.com.mobwifi.activities;

import android.os.Bundle;
import android.widget.TextView;

import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.models.Session;
import fensavel.com.mobwifi.utils.PreferenceHelper;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;

/**
 * Figures over all stored sessions: how many, the data (each rounded up, as the receipt shows
 * it), the time and the cost.
 */
public class StatisticsActivity extends MenuScreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.activity_statistics, R.string.statistics);

        Realm realm = Realm.getDefaultInstance();
        List<Session> sessions = realm.where(Session.class).findAll();
        float data = 0;
        float cost = 0;
        long time = 0;
        for (Session session : sessions) {
            // Each session's data is rounded up before it is added, so 2.3 and 0.4 sum to 4, not
            // 3.
            data += Math.ceil(session.getUsageData());
            cost += session.getCost();
            time += session.getEndTime().getTime() - session.getStartTime().getTime();
        }
        ((TextView) findViewById(R.id.tv_sessions)).setText(String.valueOf(sessions.size()));
        // The count is read before close, because Realm results can't be used once their Realm is
        // closed.
        realm.close();

        // Times were summed in milliseconds. For example, 3725000 ms becomes 3725 s and is shown
        // as 1h 2m 5s.
        time /= 1000;
        ((TextView) findViewById(R.id.tv_data_usage)).setText(String.format(Locale.US, "%.0f", data));
        ((TextView) findViewById(R.id.tv_time_usage)).setText(String.format(Locale.US, "%dh %dm %ds",
                time / 3600, time / 60 % 60, time % 60));
        ((TextView) findViewById(R.id.tv_total_cost)).setText(String.format(Locale.US, "%s%.2f",
                PreferenceHelper.getCurrencySymbol(), cost));
    }
}
