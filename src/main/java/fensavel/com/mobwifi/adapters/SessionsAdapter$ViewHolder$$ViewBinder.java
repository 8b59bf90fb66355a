/*
 * Wires the six TextView fields of SessionsAdapter.ViewHolder to views found by id in a given
 * source, and returns an Unbinder that later clears those same fields. bind looks up each view as
 * required and casts it to the field's type, using the field description in any error. The
 * returned InnerUnbinder holds the target only until its unbind runs once.
 */
package fensavel.com.mobwifi.adapters;

import android.view.View;
import android.widget.TextView;

import fensavel.com.mobwifi.R;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class SessionsAdapter$ViewHolder$$ViewBinder<T extends SessionsAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each id must exist in the source layout, and the description string names the field in the
    // error raised when it does not.
    view = finder.findRequiredView(source, R.id.tv_session_id, "field 'tvSessionId'");
    target.tvSessionId = finder.castView(view, R.id.tv_session_id, "field 'tvSessionId'");
    view = finder.findRequiredView(source, R.id.tv_time_frame, "field 'tvTimeFrame'");
    target.tvTimeFrame = finder.castView(view, R.id.tv_time_frame, "field 'tvTimeFrame'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tv_data_usage, "field 'tvDataUsage'");
    target.tvDataUsage = finder.castView(view, R.id.tv_data_usage, "field 'tvDataUsage'");
    view = finder.findRequiredView(source, R.id.tv_time_usage, "field 'tvTimeUsage'");
    target.tvTimeUsage = finder.castView(view, R.id.tv_time_usage, "field 'tvTimeUsage'");
    view = finder.findRequiredView(source, R.id.tv_total_cost, "field 'tvTotalCost'");
    target.tvTotalCost = finder.castView(view, R.id.tv_total_cost, "field 'tvTotalCost'");
    return unbinder;
  }

  /**
   * Protected factory, so a subclass binder can return its own InnerUnbinder that clears extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SessionsAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target already nulled and throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the six fields that bind assigns; any newly bound field needs a matching line
     * here.
     */
    protected void unbind(T target) {
      target.tvSessionId = null;
      target.tvTimeFrame = null;
      target.tvDate = null;
      target.tvDataUsage = null;
      target.tvTimeUsage = null;
      target.tvTotalCost = null;
    }
  }
}
