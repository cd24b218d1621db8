/*
 * Binds HorizontalSessionActivity's four view fields to views found by id, and clears them on
 * unbind. The one-argument constructor searches the activity window's decor view, while the
 * two-argument one searches any given root view. Each lookup is required and typed, so a missing
 * id or a view of another class fails during construction instead of leaving a null field. unbind
 * works only once: it clears target first, and a second call throws IllegalStateException.
 */
package com.selmelia.jyt.demo.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmelia.jyt.demo.R;
import com.selmelia.jyt.tool.view.HorizontalListView;

public class HorizontalSessionActivity_ViewBinding implements Unbinder {
  private HorizontalSessionActivity target;

  @UiThread
  public HorizontalSessionActivity_ViewBinding(HorizontalSessionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HorizontalSessionActivity_ViewBinding(HorizontalSessionActivity target, View source) {
    this.target = target;

    target.returnBtn = Utils.findRequiredViewAsType(source, R.id.returnBtn, "field 'returnBtn'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tabListView = Utils.findRequiredViewAsType(source, R.id.tabListView, "field 'tabListView'", HorizontalListView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HorizontalSessionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing the fields means a repeated unbind hits the check
    // above.
    this.target = null;

    target.returnBtn = null;
    target.title = null;
    target.tabListView = null;
    target.viewPager = null;
  }
}
