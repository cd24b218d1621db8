/*
 * Builds a one-field rename form in code and passes the checked name to the shared static modify,
 * which GroupAnnouncementActivity also calls with key "brief". modify posts groupId, the current
 * user's jytUserId and the key/value pair to the group-info endpoint. Only after the server
 * reports success does it write the local group row and finish with the new value as the result,
 * so the database and the caller see the same text. A failed request leaves the form open so the
 * user can try again.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selmelia.jyt.sdk.common.UrlConstants;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Params;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Renames a group (extras groupName, groupId). The new name is sent to the server, then kept in
 * jyt_group_info and returned as "groupName" with RESULT_OK.
 */
public class ChangeGroupNameActivity extends Activity {

    /**
     * The limit is checked on the trimmed name and counts Java chars, so a 21-character name is
     * refused with a toast and nothing is sent.
     */
    private static final int MAX_LENGTH = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改群名称");
        final String groupId = getIntent().getStringExtra("groupId");
        // Converts 16dp to pixels; at density 2.0 this gives 32 px of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        final EditText nameEt = new EditText(this);
        nameEt.setSingleLine();
        nameEt.setText(getIntent().getStringExtra("groupName"));
        layout.addView(nameEt);
        Button saveBtn = new Button(this);
        saveBtn.setText("保存");
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a name made only of spaces counts as empty and is refused.
                String name = nameEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.displayTextShort(ChangeGroupNameActivity.this, "群名称不能为空");
                    return;
                }
                if (name.length() > MAX_LENGTH) {
                    ToastUtils.displayTextShort(ChangeGroupNameActivity.this, "群名称不能超过" + MAX_LENGTH + "个字");
                    return;
                }
                modify(ChangeGroupNameActivity.this, groupId, "groupName", name);
            }
        });
        layout.addView(saveBtn);
        setContentView(layout);
    }

    /**
     * Sends the group's new groupName or brief (key) to the server. On success it is kept in
     * jyt_group_info, returned as "groupName" or "groupBrief" with RESULT_OK and the form finishes;
     * on failure the server's message shows and the form stays.
     */
    static void modify(final Activity activity, final String groupId, final String key, final String value) {
        BaseHttpTask task = new BaseHttpTask(activity, false, 2);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // Any key other than "brief" is handled as a name change, both for the column that
                // is updated and for the name of the result extra.
                boolean brief = "brief".equals(key);
                if (brief) {
                    DBManager.getGroupInfoDao().updateGroupBrief(value, groupId);
                } else {
                    DBManager.getGroupInfoDao().updateGroupName(value, groupId);
                }
                // The result extra is named after the key, so the caller reads "groupBrief" after
                // an announcement edit and "groupName" after a rename.
                activity.setResult(RESULT_OK, new Intent().putExtra(brief ? "groupBrief" : "groupName", value));
                activity.finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(activity, results.getMessage());
            }
        });
        // The changed field travels under the key itself, so the server receives either
        // "groupName" or "brief" next to groupId and jytUserId.
        Map<String, Object> params_map = new HashMap<>();
        params_map.put("groupId", groupId);
        params_map.put("jytUserId", JytUserHelper.curJytId);
        params_map.put(key, value);
        task.execute(new Params(JytEnvConfigs.getInstance().getOpenApi() + UrlConstants.MODIFY_GROUP_INFO), new Params(params_map));
    }
}
