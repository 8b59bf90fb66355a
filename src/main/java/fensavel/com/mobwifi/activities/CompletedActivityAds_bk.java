/*
 * Shows the end-of-session receipt and lets the user email a screenshot of it. onCreate hides the
 * receipt and attaches a listener to the application's shared interstitial ad. The receipt then
 * appears through displayResult when the ad closes or fails to load, or at once when the
 * preference counter is below 2. displayResult fills the fields from the intent extras and slides
 * the receipt in. The email button checks storage permission on API 23 and above, captures the
 * window, writes a PNG under Pictures and opens an email chooser with that file attached.
 */
package fensavel.com.mobwifi.activities;

import android.Manifest;
import android.annotation.TargetApi;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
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

public class CompletedActivityAds_bk extends AppCompatActivity {

    /**
     * Intent extra keys read by bindData: data usage as a float, time in milliseconds as a long,
     * connected users as an int and cost as a float. A missing extra reads as 0.
     */
    public static final String EXTRA_DATA_USAGE = "data_usage";
    public static final String EXTRA_TIME_USAGE = "time_usage";
    public static final String EXTRA_CONNECTED_USERS = "connected_users";
    public static final String EXTRA_TOTAL_COST = "total_cost";
    /**
     * Only this request code is handled in onRequestPermissionsResult; any other code goes to
     * super.
     */
    private static final int REQUEST_CODE_ASK_PERMISSION = 0;

    @BindView(R.id.rl_activity_complete)
    RelativeLayout rlActivityCompleteLayout;
    @BindView(R.id.iv_receipt_top_above)
    ImageView ivReceiptTopAbove;
    @BindView(R.id.iv_receipt_top_below)
    ImageView ivReceiptTopBelow;
    @BindView(R.id.rl_receipt_container)
    RelativeLayout rlReceiptContainer;
    @BindView(R.id.tv_hotspot_data_usage)
    TextView tvDataUsage;
    @BindView(R.id.tv_hotspot_hour_usage)
    TextView tvHourUsage;
    @BindView(R.id.tv_hotspot_minute_usage)
    TextView tvMinuteUsage;
    @BindView(R.id.tv_hotspot_second_usage)
    TextView tvSecondUsage;
    @BindView(R.id.tv_total_cost)
    TextView tvCost;
    @BindView(R.id.tv_connected_users)
    TextView tvConnectedUsers;
    @BindView(R.id.cv_total_cost)
    CardView cvTotalCost;
    @BindView(R.id.cv_done)
    CardView cvDone;
    @BindView(R.id.cv_email_receipt)
    CardView cvEmailReceipt;
    @BindView(R.id.iv_thank_you)
    ImageView ivThankYou;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_rate_per_100mb)
    TextView tvRatePer100mb;
    @BindView(R.id.img_currency_symbol)
    TextView imgCurrencySymbol;
    @BindView(R.id.tv_total_cost_symbol)
    TextView tvTotalCostSymbol;

    /**
     * Loaded once in onCreate and restarted by each displayResult call.
     */
    Animation slideDown;
    private Tracker mTracker;
    /**
     * The application's shared ad instance, not created here, so onDestroy only detaches the
     * listener.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        // Must follow setContentView, since binding searches the content view, and must precede
        // every field use below.
        ButterKnife.bind(this);

        // The layout's visibility also serves as the "receipt shown" flag checked in onStart and
        // onAdLoaded.
        rlActivityCompleteLayout.setVisibility(View.GONE);

        // The listener is attached before onStart looks at the load state, so an ad that finishes
        // loading later still reaches onAdLoaded.
        initInterstitialAds();

        ClipDrawable receiptTopAbove = (ClipDrawable) ivReceiptTopAbove.getDrawable();
        // A ClipDrawable level runs from 0 to 10000, so 5000 shows half of each receipt-top image.
        receiptTopAbove.setLevel(5000);

        ClipDrawable receiptTopBelow = (ClipDrawable) ivReceiptTopBelow.getDrawable();
        receiptTopBelow.setLevel(5000);

        slideDown = AnimationUtils.loadAnimation(this, R.anim.receipt_slide_down);
        imgCurrencySymbol.setText(PreferenceHelper.getCurrencySymbol());
        tvTotalCostSymbol.setText(PreferenceHelper.getCurrencySymbol());

        MobWifiApplication application = (MobWifiApplication)getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the ad is not loaded yet, nothing is shown here; the receipt then waits for
        // onAdLoaded, onAdFailedToLoad or onAdClosed from the listener set in onCreate. Once the
        // receipt shows, coming back (from the email chooser, say) shows no further ad.
        if(rlActivityCompleteLayout.getVisibility() != View.VISIBLE && mInterstitialAd.isLoaded()){
            // With the counter at 0 or 1 the ad is skipped and the receipt shows at once; at 2 or
            // more the ad shows first and onAdClosed reveals the receipt.
            if(PreferenceHelper.getTotalTurnOnWifi() >= 2) {
                mInterstitialAd.show();
            }else{
                displayResult();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // [START screen_view_hit]
        mTracker.setScreenName("Completed");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }

    @Override
    protected void onDestroy() {
        // The interstitial outlives this screen; its listener must not keep it.
        mInterstitialAd.setAdListener(null);
        super.onDestroy();
    }

    @OnClick(R.id.cv_done)
    protected void onDoneClick(View view){
        finish();
    }
    @OnClick(R.id.cv_email_receipt)
    protected void onEmailReceiptClick(View view){
        // Below API 23 the permission is granted at install, so the screenshot is taken directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
                // When no rationale is due, an explanation dialog comes first and the request is
                // made only on Ok. Otherwise the request is made directly.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showMessageOkCancel("You need to allow access to external storage", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(CompletedActivityAds_bk.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_ASK_PERMISSION);
                        }
                    });
                    // Returning leaves the screenshot to onRequestPermissionsResult once the user
                    // answers.
                    return;
                }
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSION);

                return;
            }
        }

        takeScreenshot();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSION:
                // An empty result array, as for an interrupted request, is treated the same as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot();
                }
                else {
                    Toast.makeText(this,"Permission denied", Toast.LENGTH_SHORT ).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The Cancel button has no listener, so it only dismisses the dialog and no request is made.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private void takeScreenshot(){
        // The decor's root view covers the whole window, toolbar included.
        View v = getWindow().getDecorView().getRootView();
        v.setDrawingCacheEnabled(true);
        // The buttons and thank-you image are hidden and the logo shown only around the capture,
        // so the saved image differs from the screen. The next four lines restore the view.
        cvDone.setVisibility(View.INVISIBLE);
        cvEmailReceipt.setVisibility(View.INVISIBLE);
        ivThankYou.setVisibility(View.INVISIBLE);
        ivLogo.setVisibility(View.VISIBLE);
        saveBitmap(v.getDrawingCache());
        cvDone.setVisibility(View.VISIBLE);
        cvEmailReceipt.setVisibility(View.VISIBLE);
        ivThankYou.setVisibility(View.VISIBLE);
        ivLogo.setVisibility(View.INVISIBLE);
    }

    private void saveBitmap(Bitmap bitmap){

        // HH is the 0-23 hour, so a morning and an evening session at the same minute get
        // different file names.
        DateFormat df = new SimpleDateFormat("ddMMyy_HHmm");
        Calendar cal = Calendar.getInstance();
        // The pattern yields a name of the form receipt_DDMMYY_HHMM.png. Two receipts in the same
        // minute get the same name, and the later write replaces the earlier file.
        String filename = "receipt_" + df.format(cal.getTime()) + ".png";
        // The Pictures folder is not created here. If it is absent, opening the stream throws
        // FileNotFoundException, which the IOException handler below catches.
        String filepath = Environment.getExternalStorageDirectory() + File.separator + "Pictures/" + filename;

        File imagePath = new File(filepath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            try {
                // PNG is lossless, so the quality argument of 100 is ignored by Bitmap.compress.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws. A
                // failure in close also reaches the catch below.
                fos.close();
            }
            // The mail is sent only after the file has been written and closed; on any IOException
            // the user is told and no mail is sent.
            sendMail(filepath, cal.getTime());
        }
        catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not save the receipt", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMail(String path, Date date){
        // The subject uses a 1-12 hour, so an AM/PM suffix is added from the calendar to tell
        // the two apart.
        DateFormat df = new SimpleDateFormat("dd/MM/yy hh:mm");
        String amPm;
        Calendar cal = Calendar.getInstance();
        // The date is the one used for the file name, so the subject and the file agree to the
        // minute.
        cal.setTime(date);

        if(cal.get(Calendar.AM_PM) == Calendar.AM){
            amPm = "AM";
        }else{
            amPm = "PM";
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String subject = "MobWifi Receipt - " + df.format(date) + " " + amPm;
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Hi there,<br/><br/>Here's the receipt for the MobWifi session on "  + df.format(date) + " " + amPm + "<br/><br/>MobWifi - Hotspot data usage meter<br/>Instant feedback: <a href='https://feedback.example/'>http://feedback.example/</a>"));
        emailIntent.setType("image/png");
        Uri imageUri = Uri.parse("file://" +  path);
        emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The chooser lets the user pick any app that accepts an image/png send.
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    private void bindData(){

        // The value is rounded up to a whole number, so 12.3 becomes 13 and shows as "13".
        float usageData = getIntent().getFloatExtra(EXTRA_DATA_USAGE, 0);
        float ceilUsageData = (float)Math.ceil(usageData);
        tvDataUsage.setText(String.format(Locale.US,"%.0f", ceilUsageData));
        tvRatePer100mb.setText("" + PreferenceHelper.getRateSetting(this));

        // Worked example: 3,725,000 ms gives x = 3725 s, second = 5, then x = 62, minute = 2, then
        // x = 1, hour = 1, shown as 1 h 2 m 5 s.
        long x = getIntent().getLongExtra(EXTRA_TIME_USAGE, 0) / 1000;
        long second = x % 60;
        x /= 60;
        long minute = x % 60;
        x /= 60;
        // Hours do not wrap at 24, so a session of 25 h shows as 25 h.
        long hour = x;
        tvSecondUsage.setText(String.valueOf(second));
        tvHourUsage.setText(String.valueOf(hour));
        tvMinuteUsage.setText(String.valueOf(minute));

        int connectedUser = getIntent().getIntExtra(EXTRA_CONNECTED_USERS, 0);
        tvConnectedUsers.setText(String.valueOf(connectedUser));

        float totalCost = getIntent().getFloatExtra(EXTRA_TOTAL_COST,0);
        // Locale.US fixes a dot as the decimal mark on any device, so 1.5 shows as "1.50".
        tvCost.setText(String.format(Locale.US,"%.2f", totalCost));
    }
    private void initInterstitialAds(){
        // The shared ad's listener is replaced, so only this screen reacts to its events until
        // onDestroy clears it.
        mInterstitialAd = MobWifiApplication.getAds();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The receipt appears after the ad is dismissed, and a fresh ad is requested for
                // the next screen.
                displayResult();
                MobWifiApplication.requestNewInterstitialAds();
            }

            @Override
            public void onAdLoaded() {
                // Loaded after onStart found it still loading: the same choice as there.
                if (rlActivityCompleteLayout.getVisibility() != View.VISIBLE) {
                    if (PreferenceHelper.getTotalTurnOnWifi() >= 2) {
                        mInterstitialAd.show();
                    } else {
                        displayResult();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load shows the receipt without an ad, so the screen is never left
                // blank.
                displayResult();
            }
        });
    }
    /**
     * Each call makes the receipt visible, re-reads the intent extras and restarts the slide-down
     * animation on the receipt container.
     */
    private void displayResult(){
        rlActivityCompleteLayout.setVisibility(View.VISIBLE);
        bindData();
        rlReceiptContainer.startAnimation(slideDown);
    }
}
