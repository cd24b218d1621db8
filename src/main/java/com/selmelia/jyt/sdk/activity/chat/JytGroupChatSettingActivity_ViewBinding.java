/*
 * Binds JytGroupChatSettingActivity's view fields to views in a layout and clears them again. The
 * one-argument constructor searches the activity's window decor view, while the other searches the
 * given root. Each field is looked up by id with findRequiredViewAsType, which throws if the view
 * is absent or of another type. unbind may run only once: it drops the stored activity and nulls
 * the thirteen bound fields, and a second call throws IllegalStateException.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.tool.view.MyGridView;

public class JytGroupChatSettingActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind so the fields can be cleared; null afterwards marks the binding as already
   * cleared.
   */
  private JytGroupChatSettingActivity target;

  @UiThread
  public JytGroupChatSettingActivity_ViewBinding(JytGroupChatSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JytGroupChatSettingActivity_ViewBinding(JytGroupChatSettingActivity target, View source) {
    this.target = target;

    // Each quoted field name is used in the error message when the lookup fails.
    target.returnBtn = Utils.findRequiredViewAsType(source, R.id.returnBtn, "field 'returnBtn'", RelativeLayout.class);
    target.groupIcon = Utils.findRequiredViewAsType(source, R.id.group_icon, "field 'groupIcon'", ImageView.class);
    target.groupNameTitle = Utils.findRequiredViewAsType(source, R.id.group_name_title, "field 'groupNameTitle'", TextView.class);
    target.memberNumLayout = Utils.findRequiredViewAsType(source, R.id.member_numLayout, "field 'memberNumLayout'", RelativeLayout.class);
    target.memberNum = Utils.findRequiredViewAsType(source, R.id.member_num, "field 'memberNum'", TextView.class);
    target.memberImageView = Utils.findRequiredViewAsType(source, R.id.memberImageView, "field 'memberImageView'", MyGridView.class);
    target.groupNameLayout = Utils.findRequiredViewAsType(source, R.id.groupNameLayout, "field 'groupNameLayout'", RelativeLayout.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
    target.nameArrowImg = Utils.findRequiredViewAsType(source, R.id.name_arrowImg, "field 'nameArrowImg'", ImageView.class);
    target.groupAnnouncementLayout = Utils.findRequiredViewAsType(source, R.id.groupAnnouncementLayout, "field 'groupAnnouncementLayout'", RelativeLayout.class);
    target.groupAnnouncement = Utils.findRequiredViewAsType(source, R.id.group_announcement, "field 'groupAnnouncement'", TextView.class);
    target.clearLayout = Utils.findRequiredViewAsType(source, R.id.clearLayout, "field 'clearLayout'", RelativeLayout.class);
    target.groupIndexCb = Utils.findRequiredViewAsType(source, R.id.groupIndexCb, "field 'groupIndexCb'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JytGroupChatSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated unbind hits the check above.
    this.target = null;

    target.returnBtn = null;
    target.groupIcon = null;
    target.groupNameTitle = null;
    target.memberNumLayout = null;
    target.memberNum = null;
    target.memberImageView = null;
    target.groupNameLayout = null;
    target.groupName = null;
    target.nameArrowImg = null;
    target.groupAnnouncementLayout = null;
    target.groupAnnouncement = null;
    target.clearLayout = null;
    target.groupIndexCb = null;
  }
}
