/*
 * Binds the session activity's back button, title and list fields to views found under a root
 * view, and clears them in unbind(). It follows the same construct-then-unbind-once order as the
 * other bindings.
 */
package com.selmelia.jyt.demo;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SessionActivity_ViewBinding implements Unbinder {
  private SessionActivity target;

  @UiThread
  public SessionActivity_ViewBinding(SessionActivity target) {
    // Searches the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SessionActivity_ViewBinding(SessionActivity target, View source) {
    this.target = target;

    // The back control is bound as a RelativeLayout, not a Button. Any missing id or type mismatch
    // throws.
    target.returnBtn = Utils.findRequiredViewAsType(source, R.id.returnBtn, "field 'returnBtn'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionActivity target = this.target;
    // A second unbind() call throws here, because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.returnBtn = null;
    target.title = null;
    target.listView = null;
  }
}
