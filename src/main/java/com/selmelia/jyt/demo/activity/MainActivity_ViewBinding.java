package com.selmelia.jyt.demo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmelia.jyt.demo.R;
import com.selmelia.jyt.tool.view.DelEditText;

/**
 * Binds MainActivity's view fields to the views in its layout and clears them again in unbind. One
 * instance serves one target and can be unbound only once.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Views are looked up from the window's decor view, so the content view must already be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class. The quoted
    // field name is used only in that error message.
    target.envRg = Utils.findRequiredViewAsType(source, R.id.envRg, "field 'envRg'", RadioGroup.class);
    target.developEnvRb = Utils.findRequiredViewAsType(source, R.id.developEnvRb, "field 'developEnvRb'", RadioButton.class);
    target.testEnvRb = Utils.findRequiredViewAsType(source, R.id.testEnvRb, "field 'testEnvRb'", RadioButton.class);
    target.customEnvRb = Utils.findRequiredViewAsType(source, R.id.customEnvRb, "field 'customEnvRb'", RadioButton.class);
    target.openApiEt = Utils.findRequiredViewAsType(source, R.id.openApiEt, "field 'openApiEt'", DelEditText.class);
    target.mapTypeEt = Utils.findRequiredViewAsType(source, R.id.mapTypeEt, "field 'mapTypeEt'", DelEditText.class);
    target.appUserIdEt = Utils.findRequiredViewAsType(source, R.id.appUserIdEt, "field 'appUserIdEt'", DelEditText.class);
    target.jytIdEt = Utils.findRequiredViewAsType(source, R.id.jytIdEt, "field 'jytIdEt'", DelEditText.class);
    target.jytNameEt = Utils.findRequiredViewAsType(source, R.id.jytNameEt, "field 'jytNameEt'", DelEditText.class);
    target.jytAvatarEt = Utils.findRequiredViewAsType(source, R.id.jytAvatarEt, "field 'jytAvatarEt'", DelEditText.class);
    target.chatJytIdEt = Utils.findRequiredViewAsType(source, R.id.chatJytIdEt, "field 'chatJytIdEt'", DelEditText.class);
    target.chatJytNameEt = Utils.findRequiredViewAsType(source, R.id.chatJytNameEt, "field 'chatJytNameEt'", DelEditText.class);
    target.chatJytAvatarEt = Utils.findRequiredViewAsType(source, R.id.chatJytAvatarEt, "field 'chatJytAvatarEt'", DelEditText.class);
    target.chatUserIdEt = Utils.findRequiredViewAsType(source, R.id.chatUserIdEt, "field 'chatUserIdEt'", DelEditText.class);
    target.chatUserNameEt = Utils.findRequiredViewAsType(source, R.id.chatUserNameEt, "field 'chatUserNameEt'", DelEditText.class);
    target.chatUserAvatarEt = Utils.findRequiredViewAsType(source, R.id.chatUserAvatarEt, "field 'chatUserAvatarEt'", DelEditText.class);
    target.groupChatJytIdEt = Utils.findRequiredViewAsType(source, R.id.groupChatJytIdEt, "field 'groupChatJytIdEt'", DelEditText.class);
    target.groupChatJytNameEt = Utils.findRequiredViewAsType(source, R.id.groupChatJytNameEt, "field 'groupChatJytNameEt'", DelEditText.class);
    target.groupChatJytAvatarEt = Utils.findRequiredViewAsType(source, R.id.groupChatJytAvatarEt, "field 'groupChatJytAvatarEt'", DelEditText.class);
    // groupTypeEt is bound as a plain EditText, unlike the DelEditText fields around it, so its
    // field type must accept an EditText.
    target.groupTypeEt = Utils.findRequiredViewAsType(source, R.id.groupTypeEt, "field 'groupTypeEt'", EditText.class);
    // The field groupIdEtIdEt is filled from the view with id groupIdEt, so renaming either side
    // means changing this line too.
    target.groupIdEtIdEt = Utils.findRequiredViewAsType(source, R.id.groupIdEt, "field 'groupIdEtIdEt'", DelEditText.class);
    target.groupChatUserNameEt = Utils.findRequiredViewAsType(source, R.id.groupChatUserNameEt, "field 'groupChatUserNameEt'", DelEditText.class);
    target.groupChatUserAvatarEt = Utils.findRequiredViewAsType(source, R.id.groupChatUserAvatarEt, "field 'groupChatUserAvatarEt'", DelEditText.class);
    target.logoutBtn = Utils.findRequiredViewAsType(source, R.id.logoutBtn, "field 'logoutBtn'", Button.class);
    target.channelTypeRg = Utils.findRequiredViewAsType(source, R.id.channelTypeRg, "field 'channelTypeRg'", RadioGroup.class);
    target.verticalRb = Utils.findRequiredViewAsType(source, R.id.verticalRb, "field 'verticalRb'", RadioButton.class);
    target.horizontalRb = Utils.findRequiredViewAsType(source, R.id.horizontalRb, "field 'horizontalRb'", RadioButton.class);
    target.iconTypeRg = Utils.findRequiredViewAsType(source, R.id.iconTypeRg, "field 'iconTypeRg'", RadioGroup.class);
    target.defaultIconRb = Utils.findRequiredViewAsType(source, R.id.defaultIconRb, "field 'defaultIconRb'", RadioButton.class);
    target.nameIconRb = Utils.findRequiredViewAsType(source, R.id.nameIconRb, "field 'nameIconRb'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared so that its view fields can
    // still be nulled below.
    MainActivity target = this.target;
    // A second call to unbind ends here with an exception instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the activity holds no view references
    // after unbinding. A new binding needs a matching line in both places.
    target.envRg = null;
    target.developEnvRb = null;
    target.testEnvRb = null;
    target.customEnvRb = null;
    target.openApiEt = null;
    target.mapTypeEt = null;
    target.appUserIdEt = null;
    target.jytIdEt = null;
    target.jytNameEt = null;
    target.jytAvatarEt = null;
    target.chatJytIdEt = null;
    target.chatJytNameEt = null;
    target.chatJytAvatarEt = null;
    target.chatUserIdEt = null;
    target.chatUserNameEt = null;
    target.chatUserAvatarEt = null;
    target.groupChatJytIdEt = null;
    target.groupChatJytNameEt = null;
    target.groupChatJytAvatarEt = null;
    target.groupTypeEt = null;
    target.groupIdEtIdEt = null;
    target.groupChatUserNameEt = null;
    target.groupChatUserAvatarEt = null;
    target.logoutBtn = null;
    target.channelTypeRg = null;
    target.verticalRb = null;
    target.horizontalRb = null;
    target.iconTypeRg = null;
    target.defaultIconRb = null;
    target.nameIconRb = null;
  }
}
