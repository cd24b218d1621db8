/*
 * Fills the view fields of a JytGroupMemberActivity by looking up each required view by id in a
 * source view, and clears those fields again on unbind. The one-argument constructor uses the
 * activity's decor view as the source, so the content view must already be set. Each lookup throws
 * when the view is absent or has another type.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmelia.jyt.sdk.R;

public class JytGroupMemberActivity_ViewBinding implements Unbinder {
  private JytGroupMemberActivity target;

  @UiThread
  public JytGroupMemberActivity_ViewBinding(JytGroupMemberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JytGroupMemberActivity_ViewBinding(JytGroupMemberActivity target, View source) {
    this.target = target;

    target.returnBtn = Utils.findRequiredViewAsType(source, R.id.returnBtn, "field 'returnBtn'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.listViewArea = Utils.findRequiredViewAsType(source, R.id.listViewArea, "field 'listViewArea'", RelativeLayout.class);
    target.contactLv = Utils.findRequiredViewAsType(source, R.id.contactLv, "field 'contactLv'", ListView.class);
    target.noDataLayout = Utils.findRequiredViewAsType(source, R.id.noDataLayout, "field 'noDataLayout'", LinearLayout.class);
    target.noDataImage = Utils.findRequiredViewAsType(source, R.id.noDataImage, "field 'noDataImage'", ImageView.class);
    target.noDataText = Utils.findRequiredViewAsType(source, R.id.noDataText, "field 'noDataText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JytGroupMemberActivity target = this.target;
    // A second unbind throws instead of clearing twice. The target reference is dropped first, so
    // the binding no longer holds the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.returnBtn = null;
    target.title = null;
    target.listViewArea = null;
    target.contactLv = null;
    target.noDataLayout = null;
    target.noDataImage = null;
    target.noDataText = null;
  }
}
