/*
 * Binds the receipt screen's views into the activity's fields by resource id. It also wires two
 * click listeners that forward to the activity's handlers, and returns an unbinder that reverses
 * all of it. bind looks up each required view in source through Finder, casts it to the field's
 * type and assigns it. For the two clickable cards it also keeps the raw view in the unbinder so
 * the listener can be removed later. The unbinder holds the target until unbind is called once,
 * and a second call throws.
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

public class CompletedActivityAds_bk$$ViewBinder<T extends CompletedActivityAds_bk> implements ViewBinder<T> {
  /**
   * The quoted description passed with each id only names the field (and method) for Butter
   * Knife's error when a required view is missing from source.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so the clickable views can be stored in it as they are found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.rl_activity_complete, "field 'rlActivityCompleteLayout'");
    target.rlActivityCompleteLayout = finder.castView(view, R.id.rl_activity_complete, "field 'rlActivityCompleteLayout'");
    view = finder.findRequiredView(source, R.id.iv_receipt_top_above, "field 'ivReceiptTopAbove'");
    target.ivReceiptTopAbove = finder.castView(view, R.id.iv_receipt_top_above, "field 'ivReceiptTopAbove'");
    view = finder.findRequiredView(source, R.id.iv_receipt_top_below, "field 'ivReceiptTopBelow'");
    target.ivReceiptTopBelow = finder.castView(view, R.id.iv_receipt_top_below, "field 'ivReceiptTopBelow'");
    view = finder.findRequiredView(source, R.id.rl_receipt_container, "field 'rlReceiptContainer'");
    target.rlReceiptContainer = finder.castView(view, R.id.rl_receipt_container, "field 'rlReceiptContainer'");
    view = finder.findRequiredView(source, R.id.tv_hotspot_data_usage, "field 'tvDataUsage'");
    target.tvDataUsage = finder.castView(view, R.id.tv_hotspot_data_usage, "field 'tvDataUsage'");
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
    // This view backs both a field and a click method, so the description names both, and the
    // uncast view is the one kept for unbinding.
    view = finder.findRequiredView(source, R.id.cv_done, "field 'cvDone' and method 'onDoneClick'");
    target.cvDone = finder.castView(view, R.id.cv_done, "field 'cvDone'");
    unbinder.cvDoneView = view;
    // Butter Knife's debouncing listener drops a second click that arrives before the first has
    // been handled, so a quick double tap calls onDoneClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cv_email_receipt, "field 'cvEmailReceipt' and method 'onEmailReceiptClick'");
    target.cvEmailReceipt = finder.castView(view, R.id.cv_email_receipt, "field 'cvEmailReceipt'");
    unbinder.cvEmailReceiptView = view;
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
    // Only a caller that keeps this unbinder can later clear the fields and listeners.
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own InnerUnbinder subclass that clears extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target and the two clickable views so unbind can detach listeners without relying on
   * the target's fields.
   */
  protected static class InnerUnbinder<T extends CompletedActivityAds_bk> implements Unbinder {
    private T target;

    /**
     * Kept separately from target.cvDone so the listener can still be removed after that field has
     * been set to null.
     */
    View cvDoneView;

    View cvEmailReceiptView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an unbinder that has already run, so a repeated call fails loudly
      // instead of touching a released activity.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference lets the activity be collected even if this unbinder is still held.
      target = null;
    }

    protected void unbind(final T target) {
      target.rlActivityCompleteLayout = null;
      target.ivReceiptTopAbove = null;
      target.ivReceiptTopBelow = null;
      target.rlReceiptContainer = null;
      target.tvDataUsage = null;
      target.tvHourUsage = null;
      target.tvMinuteUsage = null;
      target.tvSecondUsage = null;
      target.tvCost = null;
      target.tvConnectedUsers = null;
      target.cvTotalCost = null;
      // Each listener is cleared through the stored view before the matching field is nulled. bind
      // always sets both stored views before it returns.
      cvDoneView.setOnClickListener(null);
      target.cvDone = null;
      cvEmailReceiptView.setOnClickListener(null);
      target.cvEmailReceipt = null;
      target.ivThankYou = null;
      target.ivLogo = null;
      target.tvRatePer100mb = null;
      target.imgCurrencySymbol = null;
      target.tvTotalCostSymbol = null;
    }
  }
}
