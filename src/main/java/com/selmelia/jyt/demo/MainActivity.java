/*
 * Demo screen that drives an SDK in a fixed order: choose a server environment, initialise the SDK
 * through JytEnvConfigs, look up a jyt id for an app user, connect the socket and bind push, then
 * open single or group chat screens. The settings openApi, mapType and envType live in fields that
 * listeners update as the user edits or switches options, and initSdk reads them when it runs. The
 * flag initSdkSuccess blocks the id lookup until setup has succeeded. The public methods that take
 * a View are click handlers; each reads its input fields, stops with a toast on missing input, and
 * hands off to a helper.
 */
package com.selmelia.jyt.demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selmelia.jyt.sdk.helper.CallbackHelper;
import com.selmelia.jyt.sdk.helper.ChatHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.helper.PushHelper;
import com.selmelia.jyt.sdk.helper.SocketHelper;
import com.selmelia.jyt.sdk.interfaces.SocketCallback;
import com.selmelia.jyt.tool.entity.EnvParam;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.utils.PermissionManager;
import com.selmelia.jyt.tool.utils.ToastUtils;
import com.selmelia.jyt.tool.view.DelEditText;

import java.lang.ref.WeakReference;

public class MainActivity extends Activity
{
    @BindView(R.id.appUserIdEt)
    DelEditText appUserIdEt;
    @BindView(R.id.jytIdEt)
    DelEditText jytIdEt;
    @BindView(R.id.jytNameEt)
    DelEditText jytNameEt;
    @BindView(R.id.jytAvatarEt)
    DelEditText jytAvatarEt;
    @BindView(R.id.logoutBtn)
    Button logoutBtn;
    @BindView(R.id.mapTypeEt)
    DelEditText mapTypeEt;
    @BindView(R.id.developEnvRb)
    RadioButton developEnvRb;
    @BindView(R.id.testEnvRb)
    RadioButton testEnvRb;
    @BindView(R.id.customEnvRb)
    RadioButton customEnvRb;
    @BindView(R.id.envRg)
    RadioGroup  envRg;
    @BindView(R.id.openApiEt)
    DelEditText openApiEt;

    @BindView(R.id.chatUserIdEt)
    DelEditText chatUserIdEt;
    @BindView(R.id.chatUserNameEt)
    DelEditText chatUserNameEt;
    @BindView(R.id.chatUserAvatarEt)
    DelEditText chatUserAvatarEt;

    @BindView(R.id.chatJytIdEt)
    DelEditText chatJytIdEt;
    @BindView(R.id.chatJytNameEt)
    DelEditText chatJytNameEt;
    @BindView(R.id.chatJytAvatarEt)
    DelEditText chatJytAvatarEt;

    @BindView(R.id.groupChatUserNameEt)
    DelEditText groupChatUserNameEt;
    @BindView(R.id.groupChatUserAvatarEt)
    DelEditText groupChatUserAvatarEt;

    @BindView(R.id.groupChatJytIdEt)
    DelEditText groupChatJytIdEt;
    @BindView(R.id.groupChatJytNameEt)
    DelEditText groupChatJytNameEt;
    @BindView(R.id.groupChatJytAvatarEt)
    DelEditText groupChatJytAvatarEt;
    @BindView(R.id.groupIdEt)
    DelEditText groupIdEtIdEt;
    @BindView(R.id.groupTypeEt)
    EditText    groupTypeEt;

    private Unbinder      unbinder;
    private Context       mContext;
    /**
     * Starts equal to the develop option's address in checkEnv and pairs with envType 1, so
     * initSdk works before the radio group is ever touched.
     */
    private String        openApi = "http://192.168.22.235:8083";
    private String        mapType;
    /**
     * 1 = develop, 2 = test, 3 = custom, as assigned in checkEnv and passed into EnvParam.
     */
    private int           envType = 1;
    /**
     * Set either when getJytId succeeds or when the user types in jytIdEt; connectSocket and the
     * chat jumps use it as the current user.
     */
    private String        curJytId;
    /**
     * Written only by the initSdk callbacks; getJytId refuses to run while it is false, including
     * after a failed initialisation.
     */
    private boolean       initSdkSuccess;
    private SocketHelper  socketHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        mContext = this;

        PermissionManager.readExternalPermission(this);

        // The helper gets a WeakReference, so it does not keep this activity alive.
        socketHelper = new SocketHelper(new WeakReference<>(this));
        // Listeners must be attached after ButterKnife.bind, because the bound view fields are
        // null until then.
        initEnv();
        initEvent();
    }

    @Override
    public void onBackPressed()
    {
        // The task goes to the background instead of the activity finishing, so onDestroy is
        // skipped and the socket, push binding and SDK state stay in place.
        moveTaskToBack(true);
    }

    private void initEnv()
    {
        envRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                checkEnv(checkedId);
            }
        });
    }

    /**
     * Only the three known ids change state; any other id leaves envType and openApi as they were.
     */
    private void checkEnv(int checkedId)
    {
        switch(checkedId)
        {
            case R.id.developEnvRb:
                envType = 1;
                openApi = "http://192.168.22.235:8083";
                openApiEt.setVisibility(View.GONE);
                break;
            case R.id.testEnvRb:
                envType = 2;
                openApi = "http://192.168.22.240:8013";
                openApiEt.setVisibility(View.GONE);
                break;
            case R.id.customEnvRb:
                envType = 3;
                // Custom mode clears the address, so initSdk refuses until the user types one.
                // setText("") also fires the openApi watcher, which sets openApi to "" again.
                openApi = "";
                openApiEt.setText("");
                openApiEt.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initEvent()
    {
        // Reads the initial text once, because the watcher only fires on later edits; text already
        // in the layout therefore counts.
        mapType = mapTypeEt.getText().toString().trim();
        mapTypeEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                mapType = s.toString().trim();
            }
        });

        openApiEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // This only matters in custom mode, because checkEnv overwrites openApi when the
                // user picks develop or test.
                openApi = s.toString().trim();
            }
        });

        jytIdEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Also fires when getJytId writes the looked-up id into this field, so both paths
                // update the copy in JytUserHelper.
                curJytId = s.toString().trim();
                JytUserHelper.curJytId = curJytId;
            }
        });
    }

    /**
     * Both checks run before anything is built, so a failed check leaves initSdkSuccess unchanged.
     */
    public void initSdk(View view)
    {
        if(TextUtils.isEmpty(openApi))
        {
            ToastUtils.displayTextShort(mContext, "请先设置openApi");
            return;
        }

        if(TextUtils.isEmpty(mapType))
        {
            ToastUtils.displayTextShort(mContext, "请先设置mapType");
            return;
        }
        EnvParam envParam = new EnvParam(envType, openApi, mapType, R.mipmap.ic_launcher);
        envParam.setAppName("sdkDemo");
        envParam.setAppVer("1.0");
        envParam.setAppPkgName("com.example.landing");
        envParam.setWebViewUserAgent("");
        // The result comes back through the callback rather than a return value, so initSdkSuccess
        // only changes once the SDK reports back.
        JytEnvConfigs.getInstance().setConfigs(envParam, new CommonCallback()
        {
            @Override
            public void onFailed(Results results)
            {
                // A later failure resets the flag even if an earlier initialisation succeeded,
                // which blocks getJytId again.
                initSdkSuccess = false;
                if(results != null && !TextUtils.isEmpty(results.getMessage()))
                {
                    ToastUtils.displayTextShort(mContext, results.getMessage());
                }
            }

            @Override
            public void onSuccess(Results results)
            {
                initSdkSuccess = true;
                ToastUtils.displayTextShort(mContext, "sdk初始化成功");
            }
        });
    }

    public void getJytId(View view)
    {
        // The check uses the flag, not the settings on screen, so after changing environment the
        // user must initialise again to apply the change.
        if(!initSdkSuccess)
        {
            ToastUtils.displayTextShort(mContext, "请先初始化sdk");
            return;
        }
        String appUserId = appUserIdEt.getText().toString().trim();
        if(TextUtils.isEmpty(appUserId))
        {
            ToastUtils.displayTextShort(mContext, "请先填写app用户id");
            return;
        }
        JytUserHelper.getJytUserId(mContext, true, appUserId, new CommonCallback()
        {
            @Override
            public void onFailed(Results results)
            {
                if(results != null && !TextUtils.isEmpty(results.getMessage()))
                {
                    ToastUtils.displayTextShort(mContext, results.getMessage());
                }
                else
                {
                    ToastUtils.displayTextShort(mContext, "获取教育通id失败");
                }
            }

            @Override
            public void onSuccess(Results results)
            {
                ToastUtils.displayTextShort(mContext, "获取教育通id成功");
                // Setting the field text triggers the jytIdEt watcher, which stores the same id in
                // JytUserHelper.curJytId.
                curJytId = (String)results.getObject();
                jytIdEt.setText(curJytId);
            }
        });
    }

    /**
     * Requires only a current jyt id; it does not check initSdkSuccess. The callback is installed,
     * then the socket connects, then push is registered and bound.
     */
    public void connectSocket(View view)
    {
        if(TextUtils.isEmpty(curJytId))
        {
            ToastUtils.displayTextShort(mContext, "请填写当前用户教育通id");
            return;
        }

        // A static field, so each call replaces the previous callback, and it holds this activity
        // through mContext and logoutBtn.
        CallbackHelper.sSocketCallback = new SocketCallback()
        {
            @Override
            public void connected()
            {
                ToastUtils.displayTextShort(mContext, "socket连接成功");
            }

            @Override
            public void disconnect()
            {
                ToastUtils.displayTextShort(mContext, "socket断开连接");
            }

            @Override
            public void kickedOut()
            {
                ToastUtils.displayTextShort(mContext, "socket被踢，即将断开socket");
                // A kick is handled by running the logout button's own click handler, so it takes
                // the same path as a manual logout.
                logoutBtn.performClick();
            }
        };

        String jytName = jytNameEt.getText().toString().trim();
        String jytAvatar = jytAvatarEt.getText().toString().trim();
        socketHelper.connectSocket(jytName, jytAvatar);

        // Registration comes before binding, which is the order these two calls take here.
        PushHelper.registerPush(mContext);

        PushHelper.bindPush(mContext, new CommonCallback()
        {
            @Override
            public void onFailed(Results results)
            {
                if(results != null && !TextUtils.isEmpty(results.getMessage()))
                {
                    ToastUtils.displayTextShort(mContext, results.getMessage());
                }
            }

            @Override
            public void onSuccess(Results results)
            {
                ToastUtils.displayTextShort(mContext, results.getMessage());
            }
        });
    }

    public void goChannelList(View view)
    {
        SessionActivity.jumpChannelList(mContext);
    }

    /**
     * The receiver name is required and the avatar may be empty. curJytId is passed as the sender
     * without an emptiness check.
     */
    public void jumpSingleChatOne(View view)
    {
        String receiverChatUserId = chatJytIdEt.getText().toString().trim();
        if(TextUtils.isEmpty(receiverChatUserId))
        {
            ToastUtils.displayTextShort(mContext, "请填写接收者教育通id");
            return;
        }

        String receiverChatUserName = chatJytNameEt.getText().toString().trim();
        if(TextUtils.isEmpty(receiverChatUserName))
        {
            ToastUtils.displayTextShort(mContext, "请填写接收者姓名");
            return;
        }
        String receiverChatUserAvatar = chatJytAvatarEt.getText().toString().trim();
        ChatHelper.jumpSingleChatByJytId(mContext, curJytId, receiverChatUserId, receiverChatUserName, receiverChatUserAvatar);
    }

    /**
     * Same checks as jumpSingleChatOne, but the receiver is given by the app user id and not by
     * the jyt id.
     */
    public void jumpSingleChatTwo(View view)
    {
        String receiverChatUserId = chatUserIdEt.getText().toString().trim();
        if(TextUtils.isEmpty(receiverChatUserId))
        {
            ToastUtils.displayTextShort(mContext, "请填写接收者在app中的userId");
            return;
        }
        String receiverChatUserName = chatUserNameEt.getText().toString().trim();
        if(TextUtils.isEmpty(receiverChatUserName))
        {
            ToastUtils.displayTextShort(mContext, "请填写接收者姓名");
            return;
        }
        String receiverChatUserAvatar = chatUserAvatarEt.getText().toString().trim();
        ChatHelper.jumpSingleChatByAppUserId(mContext, curJytId, receiverChatUserId, receiverChatUserName, receiverChatUserAvatar);
    }

    /**
     * The group is given by its jyt group id. The name must be non-empty, and the avatar may be
     * empty.
     */
    public void jumpGroupChatOne(View view)
    {
        String receiverChatGroupId = groupChatJytIdEt.getText().toString().trim();
        if(TextUtils.isEmpty(receiverChatGroupId))
        {
            ToastUtils.displayTextShort(mContext, "请填写教育通群id");
            return;
        }
        String receiverChatUserName = groupChatJytNameEt.getText().toString().trim();
        if(TextUtils.isEmpty(receiverChatUserName))
        {
            ToastUtils.displayTextShort(mContext, "请填写群名称");
            return;
        }
        String receiverChatUserAvatar = groupChatJytAvatarEt.getText().toString().trim();
        ChatHelper.jumpGroupChatByJytId(mContext, curJytId, receiverChatGroupId, receiverChatUserName, receiverChatUserAvatar);
    }

    public void jumpGroupChatTwo(View view)
    {
        int productGroupType;
        String productGroupTypeStr = groupTypeEt.getText().toString().trim();
        // Any input that is not a whole number falls back to 0: "2" gives 2, while "" or "abc"
        // throws and gives 0. This parse runs before the id and name checks, so bad input here
        // never blocks the jump.
        try
        {
            productGroupType = Integer.parseInt(productGroupTypeStr);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            productGroupType = 0;
        }
        String productGroupId = groupIdEtIdEt.getText().toString().trim();
        if(TextUtils.isEmpty(productGroupId))
        {
            ToastUtils.displayTextShort(mContext, "请填写在app中的群id");
            return;
        }
        String productGroupName = groupChatUserNameEt.getText().toString().trim();
        if(TextUtils.isEmpty(productGroupName))
        {
            ToastUtils.displayTextShort(mContext, "请填写群名称");
            return;
        }
        String productGroupAvatar = groupChatUserAvatarEt.getText().toString().trim();
        // Unlike the other jumps, this passes the numeric group type as well as the app's own
        // group id.
        ChatHelper.jumpGroupChatByAppGroupId(mContext, curJytId, productGroupType, productGroupId, productGroupName,  productGroupAvatar);
    }

    public void disconnectSocket(View view)
    {
        // Unbinding push and disconnecting the socket are started one after the other without
        // waiting, so each can succeed or fail independently.
        PushHelper.unBindPush(mContext, new CommonCallback()
        {
            @Override
            public void onFailed(Results results)
            {
                if(results != null && !TextUtils.isEmpty(results.getMessage()))
                {
                    ToastUtils.displayTextShort(mContext, results.getMessage());
                }
            }

            @Override
            public void onSuccess(Results results)
            {
                ToastUtils.displayTextShort(mContext, results.getMessage());
            }
        });

        socketHelper.disconnectSocket(new CommonCallback()
        {
            // A failed disconnect shows nothing, so the user gets no feedback in that case.
            @Override
            public void onFailed(Results results)
            {
            }

            @Override
            public void onSuccess(Results results)
            {
                ToastUtils.displayTextShort(mContext, "socket注销");
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // ButterKnife's unbind clears the bound view fields, so no step after it may touch the
        // views.
        if(unbinder != null)
        {
            unbinder.unbind();
        }

        PushHelper.huaweiOnDestroy(mContext);

        if(socketHelper != null)
        {
            // A null callback means the result of this final disconnect is not reported.
            socketHelper.disconnectSocket(null);
        }
    }
}
