/*
 * Drives the history, statistics and about screens the way a user reaches them: each test stores
 * sessions in Realm where needed, opens the dashboard, clicks a menu item and builds the screen
 * from the intent that click started. The expected texts are worked out from the stored values, so
 * these tests pin the screens' formatting of data, time and cost.
 */
package fensavel.com.mobwifi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import fensavel.com.mobwifi.Phone;
import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.models.Session;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    @Before
    public void setUp() {
        Phone.setUp();
    }

    /**
     * Writes one session in its own transaction. The end time is the start plus seconds times 1000
     * ms, so seconds becomes the session's length, and copyToRealmOrUpdate replaces any session
     * with the same id rather than adding a second one.
     */
    private static void store(long id, long start, long seconds, float data, float cost) {
        Session session = new Session(id);
        session.setStartTime(new Date(start));
        session.setEndTime(new Date(start + seconds * 1000));
        session.setUsageData(data);
        session.setCost(cost);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(session);
        realm.commitTransaction();
        realm.close();
    }

    /** Opens the screen that the dashboard's menu item starts. */
    private static <T extends Activity> T open(int menuItem, Class<T> screen) {
        // Fails on the class check if the click started a different screen. Building the screen
        // from the captured intent passes on whatever the dashboard put into it.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(dashboard).clickMenuItem(menuItem);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(android.view.View view, int id) {
        // Casts to TextView, so an id that names another kind of view fails with a
        // ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheStoredSessions() {
        // Session 1 lasts 125 s (2m5s) and uses 2.3 of data; session 2 lasts 3725 s, which is 62
        // minutes and 5 seconds.
        store(1, 1000000L, 125, 2.3f, 0.05f);
        store(2, 9000000L, 3725, 4f, 0.1f);
        HistoryActivity history = open(R.id.menu_history, HistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_sessions);
        // Lets the RecyclerView lay out its rows before their count and texts are read.
        Phone.runUntil(300, () -> false);
        assertEquals(2, list.getChildCount());
        assertEquals("#1", text(list.getChildAt(0), R.id.tv_session_id));
        // A usage of 2.3 is expected to show as 3mb, so the list rounds data up to a whole number.
        assertEquals("3mb", text(list.getChildAt(0), R.id.tv_data_usage));
        assertEquals("2m5s", text(list.getChildAt(0), R.id.tv_time_usage));
        assertEquals("$0.05", text(list.getChildAt(0), R.id.tv_total_cost));
        assertEquals("#2", text(list.getChildAt(1), R.id.tv_session_id));
        assertEquals("62m5s", text(list.getChildAt(1), R.id.tv_time_usage));
    }

    @Test
    public void statisticsTotalsTheStoredSessions() {
        store(1, 1000000L, 125, 2.3f, 0.05f);
        store(2, 9000000L, 3725, 4f, 0.1f);
        StatisticsActivity statistics = open(R.id.menu_statistics, StatisticsActivity.class);
        android.view.View screen = statistics.getWindow().getDecorView();
        assertEquals("2", text(screen, R.id.tv_sessions));
        // The totals: data 2.3 + 4 = 6.3 shows as 7, time 125 + 3725 = 3850 s = 1 h 4 min 10 s,
        // and cost 0.05 + 0.1 = 0.15.
        assertEquals("7", text(screen, R.id.tv_data_usage));
        assertEquals("1h 4m 10s", text(screen, R.id.tv_time_usage));
        assertEquals("$0.15", text(screen, R.id.tv_total_cost));
    }

    @Test
    public void aboutShowsTheAppAndItsLinkAndTheBackArrowCloses() {
        AboutActivity about = open(R.id.menu_about, AboutActivity.class);
        TextView link = about.findViewById(R.id.tv_about_link);
        // Reads the link from the first URL span, so the text must carry a span and not only the
        // address as plain text.
        assertEquals("https://app.example/more", link.getUrls()[0].getURL());
        Toolbar toolbar = about.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which reaches the back arrow without
        // knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(about.isFinishing());
    }
}
