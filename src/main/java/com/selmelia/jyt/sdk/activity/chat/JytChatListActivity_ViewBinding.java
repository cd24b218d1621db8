/*
 * Binds the chat list screen's return button, title and list layout into JytChatListActivity and
 * clears them in unbind. Lookups search under source, which the one-argument constructor takes
 * from the window decor view. A lookup throws when an id is missing or its view has another type.
 * unbind works once per instance and throws on a second call.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.view.ChatListLayout;

public class JytChatListActivity_ViewBinding implements Unbinder {
  private JytChatListActivity target;

  @UiThread
  public JytChatListActivity_ViewBinding(JytChatListActivity target) {
    // The activity's layout must already be set, or each required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JytChatListActivity_ViewBinding(JytChatListActivity target, View source) {
    this.target = target;

    target.returnBtn = Utils.findRequiredViewAsType(source, R.id.returnBtn, "field 'returnBtn'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.chatListLayout = Utils.findRequiredViewAsType(source, R.id.chatListLayout, "field 'chatListLayout'", ChatListLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JytChatListActivity target = this.target;
    // target serves as the bound/unbound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's three view fields read null.
    target.returnBtn = null;
    target.title = null;
    target.chatListLayout = null;
  }
}
