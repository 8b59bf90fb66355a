/*
 * Edits the hotspot name, password, a rate per 100 MB, a currency choice, a no-password option and
 * a list of data-limit values, loading them in onCreate from shared preferences and the current
 * access-point config. Text watchers show inline errors as the user types. The back key and the
 * toolbar navigation listener refuse to leave until the name is non-blank and the password passes
 * checkPassword, and when the hotspot is marked running and something changed, a dialog must be
 * confirmed first. onPause rolls an invalid name or password back to the loaded value and writes
 * the name, password and rate to the same preferences file. The currency, the password option and
 * the data-limit list are saved through PreferenceHelper as soon as they change.
 */
package fensavel.com.mobwifi.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fensavel.com.mobwifi.MobWifiApplication;
import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.adapters.DataLimitAdapter;
import fensavel.com.mobwifi.utils.PreferenceHelper;
import fensavel.com.mobwifi.utils.WifiApManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnFocusChange;
import butterknife.OnTouch;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingActivity extends AppCompatActivity implements DataLimitAdapter.MyItemClickListener {
    public static final String PREF_CURRENCY_POS = "currencypos";
    public static final String PREF_CURRENCY_SYMBOL = "currencysymbol";
    public static final String PREF_SET_WIFI_PASS = "isSetPass";
    public static final String PREF_LIST_DATA_LIMIT = "listdatalimit";
    @BindView(R.id.et_ssid)
    EditText etSsid;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_rate)
    EditText etRate;
    @BindView(R.id.spn_currency)
    Spinner spnCurrency;
    @BindView(R.id.cb_wifi_pass)
    CheckBox cbWifiPassSetting;
    @BindView(R.id.rc_list_data_limit)
    RecyclerView rcListDataLimit;
    @BindView(R.id.nt_scroll)
    NestedScrollView ntScroll;
    @BindView(R.id.ln_layout)
    LinearLayout lnLayout;
    @BindView(R.id.ln_setting)
    LinearLayout lnSetting;
    /**
     * Name and password as loaded in onCreate; onPause restores them when the edited value fails
     * validation.
     */
    private String tempPassword;
    private String tempSSID;
    private ArrayList<String> listDatas = new ArrayList<>(0);
    private DataLimitAdapter adapter;
    private Tracker mTracker;
    /**
     * Set by the name and password watchers and by the password option. Together with the stored
     * hotspot flag, it decides whether leaving shows the password-change dialog; rate, currency
     * and data-limit edits leave it untouched.
     */
    private boolean isSomethingChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_white);
        }
        // Applies the same checks as onBackPressed, but calls finish directly instead of the
        // default back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkHotspotName()) {
                    notifyHotspotNameError(true);
                } else if (!checkPassword()){
                    notifyPasswordError(true);
                } else {
                    // getWifiHotspotStatus reads a stored flag, not the live hotspot state.
                    if (getWifiHotspotStatus() && isSomethingChanged) {
                        dialogPasswordChange();
                    } else
                        finish();
                }
            }
        });

        // Binding must come before the first field access below. It also attaches the
        // checked-change handler that runs when the box is set near the end of onCreate.
        ButterKnife.bind(this);
        SharedPreferences prefs = getSharedPreferences("MobWifiPrefs", MODE_PRIVATE);

        // Get old wifi ssid, if null then get from wifiApConfig option.
        WifiConfiguration wc = WifiApManager.getInstance(this).getWifiApConfig();
        // The saved value takes precedence; the access-point config supplies the default only when
        // nothing was saved, and with no config either, the default is null.
        String ssid = prefs.getString("MobWifiNewSSID", wc != null ? wc.SSID : null);
        tempSSID = ssid;
        String password = prefs.getString("MobWifiNewPassword", wc != null ? wc.preSharedKey : null);
        tempPassword = password;

        // Falls back to 1.0 when no rate has been stored.
        float rate = prefs.getFloat("WobWifiRatePer100MB", 1.0F);

        etSsid.setText(ssid);
        etPassword.setText(password);
        etRate.setText(rate + "");

        // Watchers are attached after the initial setText calls, so loading the values neither
        // raises errors nor marks the screen as changed.
        etSsid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    notifyHotspotNameError(true);
                } else {
                    notifyHotspotNameError(false);
                }
                // Any edit marks the screen as changed, even one that restores the original text.
                isSomethingChanged = true;
            }

        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Eight characters is the same minimum checkPassword applies. Here the length is
                // taken untrimmed, while checkPassword trims.
                if (editable.length() < 8) {
                    notifyPasswordError(true);
                } else {
                    notifyPasswordError(false);
                }
                isSomethingChanged = true;
            }
        });

        etRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The parse only validates: an invalid rate shows a toast but stays in the field
                // until onPause replaces it with 1.0.
                try {
                    Float.parseFloat(editable.toString());
                } catch (Exception e) {
                    Toast.makeText(SettingActivity.this, getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
                }
            }

        });

        ArrayList<String> listCurrencies = new ArrayList<>();
        listCurrencies.add("AUS");
        listCurrencies.add("EUR");
        listCurrencies.add("INDO");
        listCurrencies.add("INDIA");
        listCurrencies.add("PAK");
        listCurrencies.add("PH");
        listCurrencies.add("UK");
        listCurrencies.add("USD");
        listCurrencies.add("VN");

        ArrayAdapter<String> currencySpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCurrencies);
        currencySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCurrency.setAdapter(currencySpinnerAdapter);
        spnCurrency.setSelection(PreferenceHelper.getCurrencyPos());
        spnCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected position also indexes the currency_symbol resource array, so the
                // two lists pair by position. For example, picking position 2 ("INDO") stores 2
                // and currencySymbols[2].
                PreferenceHelper.setCurrencyPos(i);
                String[] currencySymbols = getResources().getStringArray(R.array.currency_symbol);
                PreferenceHelper.setCurrencySymbol(currencySymbols[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        cbWifiPassSetting.setChecked(PreferenceHelper.getWifiPassWordState());
        // When the stored state checks the box, setting it fires settingWifiPassword, which sets
        // the flag and disables the password field. This reset keeps that load from counting as a
        // user change.
        isSomethingChanged = false;

        // Obtain the shared Tracker instance.
        MobWifiApplication application = (MobWifiApplication) getApplication();
        mTracker = application.getDefaultTracker();

        listDatas = PreferenceHelper.getListDataLimit();
        // Drops the first entry equal to "Edit", if any, before the list reaches the adapter.
        if (listDatas.size() > 0)
            listDatas.remove("Edit");

        // Two columns. Item and footer clicks come back through onItemClick and
        // onFooterImageClick.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        adapter = new DataLimitAdapter(this, listDatas);
        adapter.setOnItemClickListener(this);
        rcListDataLimit.setLayoutManager(gridLayoutManager);
        rcListDataLimit.setAdapter(adapter);

        Intent intent = getIntent();
        // The optional action extra picks a starting position. Each branch is posted to the scroll
        // view, so it runs after onCreate returns, once the views have positions to scroll to.
        if (intent.getStringExtra("action") != null) {
            if (intent.getStringExtra("action").equals("edit_data_limit")) {
                ntScroll.post(new Runnable() {
                    public void run() {
                        clearFocus();
                        // Scrolls to the bottom of lnLayout with no field focused.
                        ntScroll.scrollTo(0, lnLayout.getBottom());
                    }
                });
            } else if (intent.getStringExtra("action").equals("RatePer100Click")) {
                ntScroll.post(new Runnable() {
                    public void run() {
                        etSsid.clearFocus();
                        etPassword.clearFocus();
                        etRate.requestFocus();
                        ntScroll.scrollTo(0, etRate.getBottom());
                    }
                });
            } else if (intent.getStringExtra("action").equals("HotspotName")) {
                ntScroll.post(new Runnable() {
                    public void run() {
                        etSsid.requestFocus();
                        etPassword.clearFocus();
                        etRate.clearFocus();
                        ntScroll.scrollTo(0, 0);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set screen name.
        mTracker.setScreenName("Setting");
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Finishes the activity directly and reports the item as handled; other items go to
            // the superclass.
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // An unparseable rate falls back to "1.0", so the parse in the save step below cannot
        // throw.
        try {
            Float.parseFloat(etRate.getText().toString());
        } catch (Exception e) {
            etRate.setText("1.0");
        }

        // Invalid entries are rolled back before saving, so the name written is either a valid
        // edit or the value loaded in onCreate.
        if (!checkHotspotName()) {
            etSsid.setText(tempSSID);
        }
        if (!checkPassword())
            etPassword.setText(tempPassword);

        SharedPreferences prefs = getSharedPreferences("MobWifiPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MobWifiNewSSID", etSsid.getText().toString());
        // A password still invalid after the rollback (none was loaded) is not written.
        if (checkPassword())
            editor.putString("MobWifiNewPassword", etPassword.getText().toString());
        editor.putFloat("WobWifiRatePer100MB", Float.parseFloat(etRate.getText().toString()));
        Log.d("ABCD", "new ssid = " + etSsid.getText().toString());
        // commit writes synchronously, so the values are stored before onPause returns.
        editor.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Each error focuses the failing field and keeps the user on the screen. In the
        // changed-while-running case, it is the dialog's OK button, not this method, that finishes
        // the activity.
        if (!checkHotspotName()) {
            notifyHotspotNameError(true);
        } else if (!checkPassword()) {
                notifyPasswordError(true);
        } else {
            if (getWifiHotspotStatus() && isSomethingChanged) {
                dialogPasswordChange();
            } else
                super.onBackPressed();
        }
    }

    @OnCheckedChanged(R.id.cb_wifi_pass)
    public void settingWifiPassword(CheckBox cbWifiPassSetting) {
        // Checking the box stores the option and disables password entry. checkPassword then
        // accepts any password text, so a short password no longer blocks leaving.
        isSomethingChanged = true;
        boolean isChecked = cbWifiPassSetting.isChecked();
        PreferenceHelper.setWifiPassWordState(isChecked);
        if (isChecked) {
            etPassword.setEnabled(false);
        } else {
            etPassword.setEnabled(true);
        }
    }

    @OnFocusChange({R.id.et_password, R.id.et_ssid, R.id.et_rate})
    void setFocus(View v, boolean hasFocus) {
        // Sets soft input to always visible and keeps focus on the field that gained it, clearing
        // the other two; losing focus does nothing.
        if (hasFocus) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            switch (v.getId()) {
                case R.id.et_ssid:
                    etSsid.requestFocus();
                    etPassword.clearFocus();
                    etRate.clearFocus();
                    break;
                case R.id.et_password:
                    etSsid.clearFocus();
                    etPassword.requestFocus();
                    etRate.clearFocus();
                    break;
                case R.id.et_rate:
                    etSsid.clearFocus();
                    etPassword.clearFocus();
                    etRate.requestFocus();
                    break;
            }
        }
    }

    @OnTouch(R.id.ln_setting)
    boolean onClickOutSide(View view) {
        // Hides the keyboard on any touch of the outer layout. Returning false leaves the touch
        // unconsumed, so it still reaches normal handling.
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(lnSetting.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }

    /**
     * Setting the error also moves focus to the field; passing false only clears the message.
     */
    private void notifyHotspotNameError(boolean error) {
        if (error) {
            etSsid.requestFocus();
            etSsid.setError("Hotspot name cannot be blank.");
        } else {
            etSsid.setError(null);
        }
    }

    private void notifyPasswordError(boolean error) {
        if (error) {
            etPassword.requestFocus();
            etPassword.setError("Enter password of at least 8 characters.");
        } else {
            etPassword.setError(null);
        }
    }

    private boolean checkHotspotName() {
        if (!etSsid.getText().toString().trim().equals(""))
            return true;
        return false;
    }

    /**
     * Accepts a trimmed password of at least 8 characters, or any text when the no-password box is
     * checked. For example, " abcdefg " trims to 7 characters and fails unless the box is checked.
     */
    private boolean checkPassword() {
        if ((!etPassword.getText().toString().trim().equals("") && etPassword.getText().toString().trim().length() >= 8) || cbWifiPassSetting.isChecked())
            return true;
        return false;
    }
    /**
     * Reads a stored flag from the same preferences file, defaulting to false when unset; the live
     * hotspot is not queried.
     */
    private boolean getWifiHotspotStatus() {
        SharedPreferences prefs = getSharedPreferences("MobWifiPrefs", MODE_PRIVATE);
        return prefs.getBoolean("MobWifiStatus", false);
    }

    /**
     * Only an OK button is offered, and it finishes the activity; closing the dialog any other way
     * leaves the activity open.
     */
    private void dialogPasswordChange() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.dialog_pass_title));
        alertDialogBuilder.setMessage(getString(R.string.dialog_pass_content));
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showDialogDataLimit() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getLayoutInflater().inflate(R.layout.data_limit_layout, null);
        dialog.setContentView(dialogView);
        final TextView tvError = dialogView.findViewById(R.id.tv_error);
        final EditText txtDataLimitVal = dialogView.findViewById(R.id.txt_data_value);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Button btCancel = dialogView.findViewById(R.id.bt_cancel);
        Button btOk = dialogView.findViewById(R.id.bt_ok);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is the stored value. Empty input is ignored and the dialog
                // stays open, while a duplicate shows the error text instead of being added. For
                // example, with ["1","5"], entering "5" shows the error, while "3" is added,
                // sorted and saved.
                String val = txtDataLimitVal.getText().toString().trim();
                if (!val.isEmpty()) {
                    if (!listDatas.contains(val)) {
                        listDatas.add(val);
                        // createSortList returns the list that replaces listDatas, so both the
                        // adapter and the save receive the sorted list.
                        listDatas = PreferenceHelper.createSortList(listDatas);
                        adapter.updateListData(listDatas);
                        clearFocus();
                        PreferenceHelper.saveListDataLimit(listDatas);
                        hideSoftKeyBoard();
                        dialog.dismiss();
                    } else
                        tvError.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onFooterImageClick(int position) {
        showDialogDataLimit();
    }

    @Override
    public void onItemClick(int position) {
        // Positions at or beyond the list size are ignored. A valid click removes that value and
        // saves the shortened list at once.
        if (position < listDatas.size()) {
            listDatas.remove(position);
            adapter.updateListData(listDatas);
            PreferenceHelper.saveListDataLimit(listDatas);
        }
    }

    /**
     * The checkbox is cleared too, so no control on the screen keeps focus.
     */
    private void clearFocus() {
        etSsid.clearFocus();
        etPassword.clearFocus();
        etRate.clearFocus();
        cbWifiPassSetting.clearFocus();
    }

    /**
     * Toggles the keyboard with HIDE_IMPLICIT_ONLY; the call is skipped when no input manager is
     * returned.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
