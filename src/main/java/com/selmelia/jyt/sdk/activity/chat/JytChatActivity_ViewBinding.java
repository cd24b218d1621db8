/*
 * Binds the chat screen's views into JytChatActivity's fields and clears them again. The
 * constructor looks up each id under source, checks its type and writes it straight into the
 * activity's package-visible fields. unbind nulls those same fields. The only state kept here is
 * target: the constructor sets it and the first unbind clears it, so each instance can be unbound
 * once.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.tool.inputbox.InputFaceRelativeLayout;
import com.selmelia.jyt.tool.view.EmotionEditText;

public class JytChatActivity_ViewBinding implements Unbinder {
  /**
   * This is the activity whose fields are filled. It is non-null from construction until unbind,
   * and unbind reads its nullness to tell whether the bindings were already cleared.
   */
  private JytChatActivity target;

  @UiThread
  public JytChatActivity_ViewBinding(JytChatActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JytChatActivity_ViewBinding(JytChatActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is not found under source or the view is not of the requested
    // class; the quoted field name goes into that error message. The lookups are independent, so
    // their order carries no meaning.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
    target.returnBtn = Utils.findRequiredViewAsType(source, R.id.returnBtn, "field 'returnBtn'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightBtnArea = Utils.findRequiredViewAsType(source, R.id.rightBtnArea, "field 'rightBtnArea'", LinearLayout.class);
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.rightBtn, "field 'rightBtn'", ImageView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.inputBoxLayout = Utils.findRequiredViewAsType(source, R.id.inputBoxLayout, "field 'inputBoxLayout'", InputFaceRelativeLayout.class);
    target.toTextBtn = Utils.findRequiredViewAsType(source, R.id.toTextBtn, "field 'toTextBtn'", Button.class);
    target.toVoiceBtn = Utils.findRequiredViewAsType(source, R.id.toVoiceBtn, "field 'toVoiceBtn'", Button.class);
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.addBtn, "field 'addBtn'", Button.class);
    target.sendBtn = Utils.findRequiredViewAsType(source, R.id.sendBtn, "field 'sendBtn'", Button.class);
    target.pressSpeakBtn = Utils.findRequiredViewAsType(source, R.id.pressSpeakBtn, "field 'pressSpeakBtn'", Button.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EmotionEditText.class);
    target.emoticonBtn = Utils.findRequiredViewAsType(source, R.id.emoticonBtn, "field 'emoticonBtn'", Button.class);
    // weixinTool is bound with no type check, so its field only needs to accept a plain View.
    target.weixinTool = Utils.findRequiredView(source, R.id.weixinTool, "field 'weixinTool'");
    target.weixinToolGridView = Utils.findRequiredViewAsType(source, R.id.weixinToolGridView, "field 'weixinToolGridView'", GridView.class);
    target.faceLayout = Utils.findRequiredViewAsType(source, R.id.faceLayout, "field 'faceLayout'", RelativeLayout.class);
    target.unReadCounts = Utils.findRequiredViewAsType(source, R.id.unReadCounts, "field 'unReadCounts'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JytChatActivity target = this.target;
    // A second call throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this instance holds no reference to the activity from here on.
    this.target = null;

    // Dropping the view references lets the views go with the activity. Any later use of these
    // fields inside the activity sees null, which rules out touching them after unbind.
    target.rootLayout = null;
    target.returnBtn = null;
    target.title = null;
    target.rightBtnArea = null;
    target.rightBtn = null;
    target.refreshLayout = null;
    target.listView = null;
    target.inputBoxLayout = null;
    target.toTextBtn = null;
    target.toVoiceBtn = null;
    target.addBtn = null;
    target.sendBtn = null;
    target.pressSpeakBtn = null;
    target.content = null;
    target.emoticonBtn = null;
    target.weixinTool = null;
    target.weixinToolGridView = null;
    target.faceLayout = null;
    target.unReadCounts = null;
  }
}
