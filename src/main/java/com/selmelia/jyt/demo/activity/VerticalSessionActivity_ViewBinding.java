package com.selmelia.jyt.demo.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmelia.jyt.demo.R;

/**
 * Binds the return button, title and list view of VerticalSessionActivity and clears them in
 * unbind. Unbinding twice throws.
 */
public class VerticalSessionActivity_ViewBinding implements Unbinder {
  private VerticalSessionActivity target;

  @UiThread
  public VerticalSessionActivity_ViewBinding(VerticalSessionActivity target) {
    // Uses the window's decor view, so setContentView must have run before this.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VerticalSessionActivity_ViewBinding(VerticalSessionActivity target, View source) {
    this.target = target;

    target.returnBtn = Utils.findRequiredViewAsType(source, R.id.returnBtn, "field 'returnBtn'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VerticalSessionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is nulled so the activity keeps no view references after unbinding.
    target.returnBtn = null;
    target.title = null;
    target.listView = null;
  }
}
