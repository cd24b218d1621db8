/*
 * Binds the view fields of a CommonWebViewActivity to views found by id under a source view, and
 * sets them back to null on unbind. The one-argument constructor uses the activity's window decor
 * view as the source, so it must run after the activity's layout has been set. Every lookup is
 * required, so a missing id or a view of the wrong type makes binding fail. After unbind the
 * binding holds no target, and calling unbind a second time throws.
 */
package com.selmelia.jyt.tool.activity.common;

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
import com.selmelia.jyt.tool.view.webview.WebViewLayout;

public class CommonWebViewActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards is what marks the bindings as cleared.
   */
  private CommonWebViewActivity target;

  @UiThread
  public CommonWebViewActivity_ViewBinding(CommonWebViewActivity target) {
    // The decor view covers the whole window content, so ids inflated by setContentView are found
    // under it; calling this before the content is set would fail the required lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonWebViewActivity_ViewBinding(CommonWebViewActivity target, View source) {
    this.target = target;

    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
    target.frameHead = Utils.findRequiredViewAsType(source, R.id.frameHead, "field 'frameHead'", RelativeLayout.class);
    target.returnBtn = Utils.findRequiredViewAsType(source, R.id.returnBtn, "field 'returnBtn'", ImageButton.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.closeBtn, "field 'closeBtn'", ImageButton.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.moreSelectLayout = Utils.findRequiredViewAsType(source, R.id.moreSelectLayout, "field 'moreSelectLayout'", RelativeLayout.class);
    target.moreImage = Utils.findRequiredViewAsType(source, R.id.moreImage, "field 'moreImage'", ImageView.class);
    target.quickBtnArea = Utils.findRequiredViewAsType(source, R.id.quickBtnArea, "field 'quickBtnArea'", FrameLayout.class);
    target.quickBtn = Utils.findRequiredViewAsType(source, R.id.quickBtn, "field 'quickBtn'", ImageView.class);
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.rightBtn, "field 'rightBtn'", TextView.class);
    target.webViewLayout = Utils.findRequiredViewAsType(source, R.id.webViewLayout, "field 'webViewLayout'", WebViewLayout.class);
    // Bound as a plain View, so the only check is that a view with this id exists.
    target.foreGround = Utils.findRequiredView(source, R.id.foreground, "field 'foreGround'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and then nulling the field first means a repeated unbind hits the null
    // check and throws instead of clearing twice.
    CommonWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.frameHead = null;
    target.returnBtn = null;
    target.closeBtn = null;
    target.title = null;
    target.moreSelectLayout = null;
    target.moreImage = null;
    target.quickBtnArea = null;
    target.quickBtn = null;
    target.rightBtn = null;
    target.webViewLayout = null;
    target.foreGround = null;
  }
}
