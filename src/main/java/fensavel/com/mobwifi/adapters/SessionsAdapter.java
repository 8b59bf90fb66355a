/*
 * Shows a list of Session records in a RecyclerView, one item_session row each. onBindViewHolder
 * hands the session at a position to ViewHolder.bind. bind turns the session's id, start and end
 * times, data usage and cost into display strings: a 12-hour time range, a short date, whole
 * megabytes rounded up, elapsed minutes and seconds, and the cost with the stored currency symbol.
 * update replaces the backing list and redraws everything.
 */
package fensavel.com.mobwifi.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.models.Session;
import fensavel.com.mobwifi.utils.PreferenceHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SessionsAdapter extends RecyclerView.Adapter<SessionsAdapter.ViewHolder> {

    private List<Session> mSessions;

    /**
     * Keeps the caller's list itself; getItemCount and binding read it directly.
     */
    public SessionsAdapter(List<Session> sessions) {
        this.mSessions = sessions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View sessionView = LayoutInflater.from(context).inflate(R.layout.item_session, parent, false);
        return new ViewHolder(sessionView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Session session = mSessions.get(position);
        holder.bind(session);
    }

    @Override
    public int getItemCount() {
        // There is no header or footer, so positions map one to one onto mSessions.
        return mSessions.size();
    }

    public void update(List<Session> newSessions) {
        this.mSessions = newSessions;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_session_id)
        TextView tvSessionId;
        @BindView(R.id.tv_time_frame)
        TextView tvTimeFrame;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_data_usage)
        TextView tvDataUsage;
        @BindView(R.id.tv_time_usage)
        TextView tvTimeUsage;
        @BindView(R.id.tv_total_cost)
        TextView tvTotalCost;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView, so they are set before bind is ever
            // called.
            ButterKnife.bind(this, itemView);
        }

        public void bind(Session session) {
            // The id is prefixed with a hash; for example, 42 becomes "#42".
            String strId = "#" + session.getId();
            tvSessionId.setText(strId);


            Date startTime = session.getStartTime();
            Date endTime = session.getEndTime();
            // hh gives a 1-12 hour, so the AM/PM suffix is appended separately from the Calendar;
            // 12:30 PM renders as "12:30PM".
            DateFormat df = new SimpleDateFormat("hh:mm");
            String aStart;
            String aEnd;
            // One Calendar is reused for both ends, and setTime replaces the instant before each
            // AM_PM read in the default time zone.
            Calendar cal = Calendar.getInstance();
            cal.setTime(startTime);
            if (cal.get(Calendar.AM_PM) == Calendar.AM) aStart = "AM";
            else aStart = "PM";
            cal.setTime(endTime);
            if (cal.get(Calendar.AM_PM) == Calendar.AM) aEnd = "AM";
            else aEnd = "PM";

            String strTimeFrame = df.format(startTime) + aStart + " - " + df.format(endTime) + aEnd;
            tvTimeFrame.setText(strTimeFrame);

            // The date comes from the start time only, so a session crossing midnight shows the
            // day it began, as day/month/two-digit year.
            DateFormat df1 = new SimpleDateFormat("dd/MM/yy");
            String strDate = df1.format(startTime);
            tvDate.setText(strDate);

            float usageData = session.getUsageData();

            // Rounded up before formatting so any fraction counts as a full megabyte: 0.2 shows
            // "1mb" and 3.0 shows "3mb".
            float ceilUsageData = (float) Math.ceil(usageData);

            tvDataUsage.setText(String.format(Locale.US, "%.0fmb", ceilUsageData));


            // Elapsed seconds, split into hours, minutes and seconds; hours are folded back into
            // minutes, so 3725 s shows as "62m5s", and a day as "1440m0s".
            long x = (endTime.getTime() - startTime.getTime()) / 1000;
            long second = x % 60;
            x /= 60;
            long minute = x % 60;
            x /= 60;
            long hour = x;
            String strTimeUsage = ((hour * 60) + minute) + "m" + second + "s";
            tvTimeUsage.setText(strTimeUsage);


            // The currency symbol from preferences is put into the pattern itself, then the cost
            // is shown with two decimals, so 1.5 shows as the symbol followed by "1.50".
            tvTotalCost.setText(String.format(Locale.US, PreferenceHelper.getCurrencySymbol() + "%.2f", session.getCost()));
        }
    }
}
