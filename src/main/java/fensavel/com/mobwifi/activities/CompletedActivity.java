/*
 * Shows the receipt at the end of a hotspot session and lets the user save it as a PNG and share
 * it by email. onCreate binds views, starts ads, half-reveals the receipt top images, writes the
 * intent extras into the receipt and fetches the analytics tracker. onStart replays the slide-down
 * animation each time the screen becomes visible. The email button checks write access to external
 * storage on API 23 and above, asking for it if needed, and only then captures the window, writes
 * the image and opens a mail chooser. The ad view and tracker are set in onCreate and used by the
 * later lifecycle and click methods.
 */
package fensavel.com.mobwifi.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fensavel.com.mobwifi.MobWifiApplication;
import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.utils.PreferenceHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CompletedActivity extends AppCompatActivity {
    /**
     * Keys callers must use when starting this activity; the time usage extra is read as
     * milliseconds and the data usage extra as a float.
     */
    public static final String EXTRA_CONNECTED_USERS = "connected_users";
    public static final String EXTRA_DATA_USAGE = "data_usage";
    public static final String EXTRA_TIME_USAGE = "time_usage";
    public static final String EXTRA_TOTAL_COST = "total_cost";

    /**
     * Matched in onRequestPermissionsResult to tell this activity's storage request apart from
     * others.
     */
    private static final int REQUEST_CODE_ASK_PERMISSION = 0;

    @BindView(R.id.iv_receipt_top_above) ImageView ivReceiptTopAbove;
    @BindView(R.id.iv_receipt_top_below) ImageView ivReceiptTopBelow;
    @BindView(R.id.rl_receipt_container) RelativeLayout rlReceiptContainer;
    @BindView(R.id.tv_hotspot_data_usage) TextView tvDataUsage;
    @BindView(R.id.tv_hour_label) TextView tvHourLabel;
    @BindView(R.id.tv_hotspot_hour_usage) TextView tvHourUsage;
    @BindView(R.id.tv_hotspot_minute_usage) TextView tvMinuteUsage;
    @BindView(R.id.tv_hotspot_second_usage) TextView tvSecondUsage;
    @BindView(R.id.tv_total_cost) TextView tvCost;
    @BindView(R.id.tv_connected_users) TextView tvConnectedUsers;
    @BindView(R.id.cv_total_cost) CardView cvTotalCost;
    @BindView(R.id.cv_done) CardView cvDone;
    @BindView(R.id.cv_email_receipt) CardView cvEmailReceipt;
    @BindView(R.id.iv_thank_you) ImageView ivThankYou;
    @BindView(R.id.iv_logo) ImageView ivLogo;
    @BindView(R.id.tv_rate_per_100mb) TextView tvRatePer100mb;
    /**
     * Bound as a TextView; onCreate puts the currency symbol text into it.
     */
    @BindView(R.id.img_currency_symbol) TextView imgCurrencySymbol;
    @BindView(R.id.tv_total_cost_symbol) TextView tvTotalCostSymbol;

    /**
     * Set by setupAds; the lifecycle methods check it for null before pausing, resuming or
     * destroying it.
     */
    private AdView mAdView;

    /**
     * Fetched from the application in onCreate and used by onResume and sendMail, so both rely on
     * onCreate having finished.
     */
    private Tracker mTracker;

    /**
     * Loaded once in onCreate and started on the receipt container in every onStart.
     */
    Animation slideDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        // Binding must precede every use of the annotated fields below, or they are still null.
        ButterKnife.bind(this);

        setupAds();

        // The cast assumes the layout gives this image a ClipDrawable. Clip levels run 0 to 10000,
        // so 5000 shows half of the image.
        ClipDrawable receiptTopAbove = (ClipDrawable) ivReceiptTopAbove.getDrawable();
        receiptTopAbove.setLevel(5000);

        ClipDrawable receiptTopBelow = (ClipDrawable) ivReceiptTopBelow.getDrawable();
        receiptTopBelow.setLevel(5000);

        slideDown = AnimationUtils.loadAnimation(this, R.anim.receipt_slide_down);

        // Fills the receipt from the intent extras before the currency symbols are set.
        bindData();

        imgCurrencySymbol.setText(PreferenceHelper.getCurrencySymbol());
        tvTotalCostSymbol.setText(PreferenceHelper.getCurrencySymbol());

        // Obtain the shared Tracker instance.
        MobWifiApplication application = (MobWifiApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Turns on advertising id collection for every hit this tracker sends from here on.
        mTracker.enableAdvertisingIdCollection(true);
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so returning from the mail chooser slides the receipt in again.
        rlReceiptContainer.startAnimation(slideDown);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mAdView != null) {
            mAdView.resume();
        }

        // The screen name is set before sending so the screen view hit is recorded under it.
        mTracker.setScreenName("Completed");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @OnClick(R.id.cv_done)
    protected void onDoneClick(View v) {
        // Finishes the screen, then cancels all notifications this app has posted.
        this.finish();

        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    @OnClick(R.id.cv_email_receipt)
    protected void onEmailReceiptClick(View v) {
        // Runtime permission checks only apply from API 23; older devices go straight to the
        // screenshot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
                // When the system reports no rationale is needed, a dialog asks first and the
                // request is made only on Ok; Cancel requests nothing.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showMessageOkCancel("You need to allow access to external storage",
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(CompletedActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_CODE_ASK_PERMISSION);
                                }
                            });
                    // Returns so the screenshot waits for the permission result instead of running
                    // now.
                    return;
                }

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSION);
                return;
            }
        }

        takeScreenshot();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSION:
                // An empty result array means the request was interrupted, which is treated like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot();
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Codes this activity did not issue are passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Shows a two-button dialog; Ok runs the given listener and Cancel just dismisses.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Swaps the buttons and thank-you image out and the logo in, captures the whole window, then
     * restores the on-screen layout.
     */
    private void takeScreenshot() {
        // Hide advertisement view
        mAdView.setVisibility(AdView.GONE);
        // The root of the decor view covers the full window, toolbar included.
        View v = this.getWindow().getDecorView().getRootView();
        v.setDrawingCacheEnabled(true);
        // Hide prior to creating screenshot
        cvDone.setVisibility(View.INVISIBLE);
        cvEmailReceipt.setVisibility(View.INVISIBLE);
        ivThankYou.setVisibility(View.INVISIBLE);
        ivLogo.setVisibility(View.VISIBLE);
        // The cache is read while the buttons are hidden and the logo shown, so the saved image
        // holds the receipt view.
        saveBitmap(v.getDrawingCache());
        // Show after capturing screenshot
        cvDone.setVisibility(View.VISIBLE);
        cvEmailReceipt.setVisibility(View.VISIBLE);
        ivThankYou.setVisibility(View.VISIBLE);
        ivLogo.setVisibility(View.INVISIBLE);
        // Show advertisement view
        mAdView.setVisibility(AdView.VISIBLE);
    }

    private void saveBitmap(Bitmap bitmap) {
        // HH is the 0 to 23 hour, so 1 AM and 1 PM give different names. Minute resolution means
        // two receipts in the same minute overwrite each other.
        DateFormat df = new SimpleDateFormat("ddMMyy_HHmm");
        Calendar cal = Calendar.getInstance();
        String filename = "receipt_" + df.format(cal.getTime()) + ".png";
        // The file goes into the Pictures folder under external storage; if that folder is
        // missing, opening the stream throws and the catch below reports it.
        String filepath = Environment.getExternalStorageDirectory() + File.separator + "Pictures/" + filename;
        File imagePath = new File(filepath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                fos.close();
            }
            // Mail is only offered after a successful write. On IOException the stream is closed,
            // the user is told and no chooser appears.
            sendMail(filepath, cal.getTime());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not save the receipt", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs a share event, builds a subject and HTML body stamped with the receipt time, attaches
     * the image and opens a chooser.
     */
    private void sendMail(String path, Date date) {
        // Send event to analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Completed")
                .setAction("Share Receipt")
                .build());

        String amPm;
        // The hour here is 1 to 12, so the AM/PM suffix below is needed to make the time
        // unambiguous.
        DateFormat df = new SimpleDateFormat("dd/MM/yy hh:mm");
        // The calendar is set to the capture time from saveBitmap so the AM/PM flag matches the
        // formatted time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (cal.get(Calendar.AM_PM) == Calendar.AM)
            amPm = "AM";
        else
            amPm = "PM";
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String subject = "MobWifi Receipt - " + df.format(date) + " "  + amPm;
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the markup into styled text so the line breaks and the link show in
        // clients that render rich text.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Hi there,<br/>" +
                "<br/>" +
                "Here's the receipt for the MobWifi session on " + df.format(date) + " " + amPm +
                "<br/><br/>MobWifi - Hotspot data usage meter<br/>Find out more: " +
                "<a href='https://app.example/more'>https://app.example/more</a>"));
        emailIntent.setType("image/png");
        // The attachment is given as a file URI built from the absolute path the image was written
        // to.
        Uri imageUri = Uri.parse("file://" + path);
        emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The chooser lets the user pick any app that handles sending an image.
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Formats the intent extras into the receipt; each missing extra falls back to zero.
     */
    private void bindData() {
        float usageData = getIntent().getFloatExtra(EXTRA_DATA_USAGE, 0.f);
        // Data usage is rounded up, so 12.3 shows as 13; the US locale keeps the digits ASCII.
        float ceilUsageData = (float) Math.ceil(usageData);
        tvDataUsage.setText(String.format(Locale.US, "%.0f", ceilUsageData));
        tvRatePer100mb.setText(PreferenceHelper.getRateSetting(this) + "");

        long usageTime = getIntent().getLongExtra(EXTRA_TIME_USAGE, 0);
        // Milliseconds are split into hours, minutes and seconds. For 3,725,000 ms: 3725 s, second
        // 5, 62 min, minute 2, hour 1.
        usageTime = usageTime / 1000;
        long second = usageTime % 60;
        usageTime = usageTime / 60;
        long minute = usageTime % 60;
        usageTime = usageTime / 60;
        // Hours do not wrap at 24, so a session of 25 h shows as 25 h.
        long hour = usageTime;
        tvSecondUsage.setText(String.valueOf(second));

        // The hour label and value become visible only here, so sessions under an hour show just
        // minutes and seconds.
        if (hour > 0) {
            tvHourLabel.setVisibility(View.VISIBLE);
            tvHourUsage.setVisibility(View.VISIBLE);
            tvHourUsage.setText(String.valueOf(hour));
        }
        tvMinuteUsage.setText(String.valueOf(minute));

        int connectedUser = getIntent().getIntExtra(EXTRA_CONNECTED_USERS, 0);
        tvConnectedUsers.setText(String.valueOf(connectedUser));

        float totalCost = getIntent().getFloatExtra(EXTRA_TOTAL_COST, 0.f);
        // Two decimals with the US locale, so 5 shows as 5.00 with a dot whatever the device
        // locale.
        tvCost.setText(String.format(Locale.US, "%.2f", totalCost));
    }

    /**
     * Initializes mobile ads with the app's id, finds the banner and starts loading an ad.
     */
    private void setupAds() {
        // Setup ads
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Loading is asynchronous; the view stays in the layout whether or not an ad arrives.
        mAdView.loadAd(adRequest);
    }
}
