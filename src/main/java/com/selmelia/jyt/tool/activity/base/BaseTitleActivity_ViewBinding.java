/*
 * Fills BaseTitleActivity's eight header view fields from a source view and clears them again on
 * unbind. It implements the Unbinder that ButterKnife.bind in BaseActivity returns and onDestroy
 * later calls.
 */
package com.selmelia.jyt.tool.activity.base;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmelia.jyt.tool.R;

public class BaseTitleActivity_ViewBinding implements Unbinder {
  private BaseTitleActivity target;

  @UiThread
  public BaseTitleActivity_ViewBinding(BaseTitleActivity target) {
    // Uses the decor view so the whole window hierarchy is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseTitleActivity_ViewBinding(BaseTitleActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // only labels that error.
    target.returnBtn = Utils.findRequiredViewAsType(source, R.id.returnBtn, "field 'returnBtn'", ImageButton.class);
    target.quickBtnArea = Utils.findRequiredViewAsType(source, R.id.quickBtnArea, "field 'quickBtnArea'", FrameLayout.class);
    target.quickBtn = Utils.findRequiredViewAsType(source, R.id.quickBtn, "field 'quickBtn'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.rightBtn, "field 'rightBtn'", TextView.class);
    target.moreSelectLayout = Utils.findRequiredViewAsType(source, R.id.moreSelectLayout, "field 'moreSelectLayout'", RelativeLayout.class);
    target.moreImage = Utils.findRequiredViewAsType(source, R.id.moreImage, "field 'moreImage'", ImageView.class);
    target.frameHead = Utils.findRequiredViewAsType(source, R.id.frameHead, "field 'frameHead'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseTitleActivity target = this.target;
    // A second unbind throws, so each bind must be paired with exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views once unbound.
    target.returnBtn = null;
    target.quickBtnArea = null;
    target.quickBtn = null;
    target.title = null;
    target.rightBtn = null;
    target.moreSelectLayout = null;
    target.moreImage = null;
    target.frameHead = null;
  }
}
