/*
 * Connects the dashboard activity to its layout. bind looks up each view by id in the given
 * source, casts it to the matching field's type and stores it on the target. It also hooks the
 * views that have handlers to the activity's methods: four click handlers and one checked-change
 * handler. The views carrying those listeners are kept on the returned unbinder, which is the only
 * holder of the name-title view because the activity has no field for it. Calling unbind once
 * removes those listeners and nulls every bound field of the activity; a second call throws.
 */
package fensavel.com.mobwifi.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import fensavel.com.mobwifi.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Works for the dashboard activity or any subclass through the bound type T. Fields are assigned
 * directly, so every bound field must stay visible to this package rather than private.
 */
public class DashboardActivity$$ViewBinder<T extends fensavel.com.mobwifi.activities.DashboardActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so that each view given a listener can be recorded on it while
    // binding proceeds.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is absent from source. The quoted text names the field and
    // method only for that error message.
    view = finder.findRequiredView(source, R.id.iv_hotspot_toggle, "field 'ivHotspotToggle' and method 'onHotspotToggleClick'");
    // castView checks the found view against the field's type and reuses the id and text in its
    // failure message.
    target.ivHotspotToggle = finder.castView(view, R.id.iv_hotspot_toggle, "field 'ivHotspotToggle'");
    // Kept so unbind can later detach the click listener from this exact view.
    unbinder.hotspotToggleView = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread has run a
    // reset posted after the previous click, so a quick double tap reaches onHotspotToggleClick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHotspotToggleClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_hotspot_status, "field 'tvHotspotStatus'");
    target.tvHotspotStatus = finder.castView(view, R.id.tv_hotspot_status, "field 'tvHotspotStatus'");
    view = finder.findRequiredView(source, R.id.pb_hotspot_toggle, "field 'pbHotspotToggle'");
    target.pbHotspotToggle = finder.castView(view, R.id.pb_hotspot_toggle, "field 'pbHotspotToggle'");
    view = finder.findRequiredView(source, R.id.tv_rate_per_100mb_symbol, "field 'tvRatePer100mbSymbol'");
    target.tvRatePer100mbSymbol = finder.castView(view, R.id.tv_rate_per_100mb_symbol, "field 'tvRatePer100mbSymbol'");
    view = finder.findRequiredView(source, R.id.tv_total_cost_symbol, "field 'tvTotalCostSymbol'");
    target.tvTotalCostSymbol = finder.castView(view, R.id.tv_total_cost_symbol, "field 'tvTotalCostSymbol'");
    view = finder.findRequiredView(source, R.id.tv_hotspot_data_usage, "field 'tvDataUsage'");
    target.tvDataUsage = finder.castView(view, R.id.tv_hotspot_data_usage, "field 'tvDataUsage'");
    view = finder.findRequiredView(source, R.id.tv_hour_label, "field 'tvHourLabel'");
    target.tvHourLabel = finder.castView(view, R.id.tv_hour_label, "field 'tvHourLabel'");
    view = finder.findRequiredView(source, R.id.tv_hotspot_hour_usage, "field 'tvHourUsage'");
    target.tvHourUsage = finder.castView(view, R.id.tv_hotspot_hour_usage, "field 'tvHourUsage'");
    view = finder.findRequiredView(source, R.id.tv_hotspot_minute_usage, "field 'tvMinuteUsage'");
    target.tvMinuteUsage = finder.castView(view, R.id.tv_hotspot_minute_usage, "field 'tvMinuteUsage'");
    view = finder.findRequiredView(source, R.id.tv_hotspot_second_usage, "field 'tvSecondUsage'");
    target.tvSecondUsage = finder.castView(view, R.id.tv_hotspot_second_usage, "field 'tvSecondUsage'");
    view = finder.findRequiredView(source, R.id.tv_total_cost, "field 'tvCost'");
    target.tvCost = finder.castView(view, R.id.tv_total_cost, "field 'tvCost'");
    view = finder.findRequiredView(source, R.id.tv_connected_users, "field 'tvConnectedUsers'");
    target.tvConnectedUsers = finder.castView(view, R.id.tv_connected_users, "field 'tvConnectedUsers'");
    // Both this view and the name-title view bound further down route to changeHotspotName, so
    // either one opens the name setting.
    view = finder.findRequiredView(source, R.id.tv_hotspot_name, "field 'tvHotspotName' and method 'changeHotspotName'");
    target.tvHotspotName = finder.castView(view, R.id.tv_hotspot_name, "field 'tvHotspotName'");
    unbinder.hotspotNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeHotspotName(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_rate_per_100mb, "field 'tvRatePer100mb'");
    target.tvRatePer100mb = finder.castView(view, R.id.tv_rate_per_100mb, "field 'tvRatePer100mb'");
    // The switch is the only binding here that listens for checked changes rather than clicks.
    view = finder.findRequiredView(source, R.id.swplimitdata, "field 'swplimitdata' and method 'setSwplimitdataClick'");
    target.swplimitdata = finder.castView(view, R.id.swplimitdata, "field 'swplimitdata'");
    unbinder.swplimitdataView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the CompoundButton is forwarded, cast to SwitchCompat by castParam. The new checked
        // state p1 is dropped, so the activity reads isChecked from the switch itself.
        target.setSwplimitdataClick(finder.<SwitchCompat>castParam(p0, "onCheckedChanged", 0, "setSwplimitdataClick", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.spn_statistic, "field 'spnStatistic'");
    target.spnStatistic = finder.castView(view, R.id.spn_statistic, "field 'spnStatistic'");
    // The whole rate card, not just its text, is clickable and opens the rate setting.
    view = finder.findRequiredView(source, R.id.cv_rate_per_100mb, "field 'cvRatePer100mb' and method 'onCVRatePer100Click'");
    target.cvRatePer100mb = finder.castView(view, R.id.cv_rate_per_100mb, "field 'cvRatePer100mb'");
    unbinder.cvRatePer100mbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCVRatePer100Click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cv_connected_users, "field 'cvConnectedUsers'");
    target.cvConnectedUsers = finder.castView(view, R.id.cv_connected_users, "field 'cvConnectedUsers'");
    view = finder.findRequiredView(source, R.id.iv_connected_users, "field 'ivConnectedUsersIcon'");
    target.ivConnectedUsersIcon = finder.castView(view, R.id.iv_connected_users, "field 'ivConnectedUsersIcon'");
    view = finder.findRequiredView(source, R.id.tv_connected_users_title, "field 'tvConnectedUsersTitle'");
    target.tvConnectedUsersTitle = finder.castView(view, R.id.tv_connected_users_title, "field 'tvConnectedUsersTitle'");
    view = finder.findRequiredView(source, R.id.iv_tooltip, "field 'ivTooltip'");
    target.ivTooltip = finder.castView(view, R.id.iv_tooltip, "field 'ivTooltip'");
    // This title view gets only a handler and no field on the target, so the unbinder's reference
    // is the only way to reach it when unbinding.
    view = finder.findRequiredView(source, R.id.tv_hotspot_name_title, "method 'changeHotspotName'");
    unbinder.hotspotNameTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeHotspotName(p0);
      }
    });
    // The caller owns the returned unbinder and releases the bindings by calling unbind on it.
    return unbinder;
  }

  /**
   * Kept as a separate step so that a subclass binder can return its own InnerUnbinder subtype.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target and the listener-bearing views between bind and unbind.
   */
  protected static class InnerUnbinder<T extends fensavel.com.mobwifi.activities.DashboardActivity> implements Unbinder {
    /**
     * Set to null after the first unbind, and that null is what marks the bindings as cleared.
     */
    private T target;

    View hotspotToggleView;

    View hotspotNameView;

    View swplimitdataView;

    View cvRatePer100mbView;

    View hotspotNameTitleView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws here instead of repeating the cleanup.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Removes each listener before nulling the matching field, in bind order. The views held on
     * this unbinder stay referenced afterwards.
     */
    protected void unbind(T target) {
      hotspotToggleView.setOnClickListener(null);
      target.ivHotspotToggle = null;
      target.tvHotspotStatus = null;
      target.pbHotspotToggle = null;
      target.tvRatePer100mbSymbol = null;
      target.tvTotalCostSymbol = null;
      target.tvDataUsage = null;
      target.tvHourLabel = null;
      target.tvHourUsage = null;
      target.tvMinuteUsage = null;
      target.tvSecondUsage = null;
      target.tvCost = null;
      target.tvConnectedUsers = null;
      hotspotNameView.setOnClickListener(null);
      target.tvHotspotName = null;
      target.tvRatePer100mb = null;
      ((CompoundButton) swplimitdataView).setOnCheckedChangeListener(null);
      target.swplimitdata = null;
      target.spnStatistic = null;
      cvRatePer100mbView.setOnClickListener(null);
      target.cvRatePer100mb = null;
      target.cvConnectedUsers = null;
      target.ivConnectedUsersIcon = null;
      target.tvConnectedUsersTitle = null;
      target.ivTooltip = null;
      // No target field exists for this view, so only its listener is cleared.
      hotspotNameTitleView.setOnClickListener(null);
    }
  }
}
