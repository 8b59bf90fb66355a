/*
 * Wires the views of a CompletedActivity into its fields and attaches click handlers, then returns
 * an unbinder that undoes that wiring. bind looks up each required view by id in source through
 * the Finder, casts it to the field's type and stores it on target. The done and email cards also
 * get debounced listeners that forward to the activity's handlers. Those two views are kept on the
 * InnerUnbinder so their listeners can be detached later. unbind may run once after bind; a second
 * call throws.
 */
package fensavel.com.mobwifi.activities;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fensavel.com.mobwifi.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds every field the activity marks with a view id, in a fixed order, and registers the two
 * click handlers the activity declares.
 */
public class CompletedActivity$$ViewBinder<T extends fensavel.com.mobwifi.activities.CompletedActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so the views that receive listeners can be recorded on it
    // while binding proceeds.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each pair of lines looks up a view that must exist under the id, then casts it to the
    // field's declared type. The quoted text names the field so a failure can say which binding
    // broke.
    view = finder.findRequiredView(source, R.id.iv_receipt_top_above, "field 'ivReceiptTopAbove'");
    target.ivReceiptTopAbove = finder.castView(view, R.id.iv_receipt_top_above, "field 'ivReceiptTopAbove'");
    view = finder.findRequiredView(source, R.id.iv_receipt_top_below, "field 'ivReceiptTopBelow'");
    target.ivReceiptTopBelow = finder.castView(view, R.id.iv_receipt_top_below, "field 'ivReceiptTopBelow'");
    view = finder.findRequiredView(source, R.id.rl_receipt_container, "field 'rlReceiptContainer'");
    target.rlReceiptContainer = finder.castView(view, R.id.rl_receipt_container, "field 'rlReceiptContainer'");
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
    view = finder.findRequiredView(source, R.id.cv_total_cost, "field 'cvTotalCost'");
    target.cvTotalCost = finder.castView(view, R.id.cv_total_cost, "field 'cvTotalCost'");
    view = finder.findRequiredView(source, R.id.cv_done, "field 'cvDone' and method 'onDoneClick'");
    target.cvDone = finder.castView(view, R.id.cv_done, "field 'cvDone'");
    // Kept separately because unbind clears target.cvDone, yet it still needs this view to remove
    // the listener.
    unbinder.view2131689721 = view;
    // The debouncing listener filters rapid repeated taps, so onDoneClick is not run several times
    // for one burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, passed through unchanged to the activity's handler.
        target.onDoneClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cv_email_receipt, "field 'cvEmailReceipt' and method 'onEmailReceiptClick'");
    target.cvEmailReceipt = finder.castView(view, R.id.cv_email_receipt, "field 'cvEmailReceipt'");
    // Same reason as the done card: the unbinder needs this view to clear the email listener.
    unbinder.view2131689720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailReceiptClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_thank_you, "field 'ivThankYou'");
    target.ivThankYou = finder.castView(view, R.id.iv_thank_you, "field 'ivThankYou'");
    view = finder.findRequiredView(source, R.id.iv_logo, "field 'ivLogo'");
    target.ivLogo = finder.castView(view, R.id.iv_logo, "field 'ivLogo'");
    view = finder.findRequiredView(source, R.id.tv_rate_per_100mb, "field 'tvRatePer100mb'");
    target.tvRatePer100mb = finder.castView(view, R.id.tv_rate_per_100mb, "field 'tvRatePer100mb'");
    view = finder.findRequiredView(source, R.id.img_currency_symbol, "field 'imgCurrencySymbol'");
    target.imgCurrencySymbol = finder.castView(view, R.id.img_currency_symbol, "field 'imgCurrencySymbol'");
    view = finder.findRequiredView(source, R.id.tv_total_cost_symbol, "field 'tvTotalCostSymbol'");
    target.tvTotalCostSymbol = finder.castView(view, R.id.tv_total_cost_symbol, "field 'tvTotalCostSymbol'");
    // The caller keeps this object and must call unbind on it to release the view references held
    // on the activity.
    return unbinder;
  }

  /**
   * Kept as a separate method so a subclass can return its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target until unbind, plus the two views whose listeners must be removed.
   */
  protected static class InnerUnbinder<T extends fensavel.com.mobwifi.activities.CompletedActivity> implements Unbinder {
    private T target;

    View view2131689721;

    View view2131689720;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks bindings that were already released, so a repeated unbind fails loudly
      // instead of clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the target both releases the activity and arms the check above for any later
      // call.
      target = null;
    }

    /**
     * Nulls each bound field and detaches the two click listeners, leaving no view references on
     * the activity.
     */
    protected void unbind(T target) {
      target.ivReceiptTopAbove = null;
      target.ivReceiptTopBelow = null;
      target.rlReceiptContainer = null;
      target.tvDataUsage = null;
      target.tvHourLabel = null;
      target.tvHourUsage = null;
      target.tvMinuteUsage = null;
      target.tvSecondUsage = null;
      target.tvCost = null;
      target.tvConnectedUsers = null;
      target.cvTotalCost = null;
      view2131689721.setOnClickListener(null);
      target.cvDone = null;
      view2131689720.setOnClickListener(null);
      target.cvEmailReceipt = null;
      target.ivThankYou = null;
      target.ivLogo = null;
      target.tvRatePer100mb = null;
      target.imgCurrencySymbol = null;
      target.tvTotalCostSymbol = null;
    }
  }
}
