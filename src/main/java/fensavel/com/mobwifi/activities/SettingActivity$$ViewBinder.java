/*
 * Looks up each view of the settings screen by id in the given source, casts it into the matching
 * field of the activity, and attaches focus, checked-change and touch listeners that forward to
 * the activity's own handlers. The returned unbinder keeps the views that carry listeners, so a
 * later unbind can detach those listeners and null every field that bind set. Unbinding works
 * once: the target reference is cleared afterwards, and a second call throws.
 */
package fensavel.com.mobwifi.activities;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import fensavel.com.mobwifi.R;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ViewBinder<T> {
  /**
   * Each view is fetched as required, and the description string names the field and handler so
   * the lookup error points at them when an id is missing from the layout. The single local view
   * is reused for every lookup, so each listener must be attached before the next lookup
   * overwrites it.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.et_ssid, "field 'etSsid' and method 'setFocus'");
    target.etSsid = finder.castView(view, R.id.et_ssid, "field 'etSsid'");
    // Kept so that unbind can remove this listener later. All three text fields route their focus
    // changes to the same setFocus handler.
    unbinder.viewSsid = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.setFocus(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword' and method 'setFocus'");
    target.etPassword = finder.castView(view, R.id.et_password, "field 'etPassword'");
    unbinder.viewPassword = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.setFocus(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.et_rate, "field 'etRate' and method 'setFocus'");
    target.etRate = finder.castView(view, R.id.et_rate, "field 'etRate'");
    unbinder.viewRate = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.setFocus(p0, p1);
      }
    });
    // Views bound only to a field get no listener and are not stored in the unbinder.
    view = finder.findRequiredView(source, R.id.spn_currency, "field 'spnCurrency'");
    target.spnCurrency = finder.castView(view, R.id.spn_currency, "field 'spnCurrency'");
    view = finder.findRequiredView(source, R.id.cb_wifi_pass, "field 'cbWifiPassSetting' and method 'settingWifiPassword'");
    target.cbWifiPassSetting = finder.castView(view, R.id.cb_wifi_pass, "field 'cbWifiPassSetting'");
    unbinder.viewWifiPass = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The CompoundButton argument is cast to CheckBox to match the handler's parameter type.
        // The checked flag itself is not passed, so the handler reads it from the box.
        target.settingWifiPassword(finder.<CheckBox>castParam(p0, "onCheckedChanged", 0, "settingWifiPassword", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rc_list_data_limit, "field 'rcListDataLimit'");
    target.rcListDataLimit = finder.castView(view, R.id.rc_list_data_limit, "field 'rcListDataLimit'");
    view = finder.findRequiredView(source, R.id.nt_scroll, "field 'ntScroll'");
    target.ntScroll = finder.castView(view, R.id.nt_scroll, "field 'ntScroll'");
    view = finder.findRequiredView(source, R.id.ln_layout, "field 'lnLayout'");
    target.lnLayout = finder.castView(view, R.id.ln_layout, "field 'lnLayout'");
    view = finder.findRequiredView(source, R.id.ln_setting, "field 'lnSetting' and method 'onClickOutSide'");
    target.lnSetting = finder.castView(view, R.id.ln_setting, "field 'lnSetting'");
    unbinder.viewClickOutside = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // Only the view is forwarded; the motion event is dropped, and the handler's return value
        // decides whether the touch is consumed.
        return target.onClickOutSide(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SettingActivity> implements Unbinder {
    private T target;

    View viewSsid;

    View viewPassword;

    View viewRate;

    View viewWifiPass;

    View viewClickOutside;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target marks an unbinder that has already run.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are removed from the stored views before the matching fields are nulled, covering
     * every field that bind assigned.
     */
    protected void unbind(T target) {
      viewSsid.setOnFocusChangeListener(null);
      target.etSsid = null;
      viewPassword.setOnFocusChangeListener(null);
      target.etPassword = null;
      viewRate.setOnFocusChangeListener(null);
      target.etRate = null;
      target.spnCurrency = null;
      ((CompoundButton) viewWifiPass).setOnCheckedChangeListener(null);
      target.cbWifiPassSetting = null;
      target.rcListDataLimit = null;
      target.ntScroll = null;
      target.lnLayout = null;
      viewClickOutside.setOnTouchListener(null);
      target.lnSetting = null;
    }
  }
}
