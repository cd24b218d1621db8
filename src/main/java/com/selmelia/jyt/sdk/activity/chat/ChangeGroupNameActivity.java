package com.selmelia.jyt.sdk.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.tool.utils.ToastUtils;

/**
 * Renames a group (extras groupName, groupId). The new name is kept in jyt_group_info and
 * returned as "groupName" with RESULT_OK.
 */
public class ChangeGroupNameActivity extends Activity {

    private static final int MAX_LENGTH = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改群名称");
        final String groupId = getIntent().getStringExtra("groupId");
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
                String name = nameEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.displayTextShort(ChangeGroupNameActivity.this, "群名称不能为空");
                    return;
                }
                if (name.length() > MAX_LENGTH) {
                    ToastUtils.displayTextShort(ChangeGroupNameActivity.this, "群名称不能超过" + MAX_LENGTH + "个字");
                    return;
                }
                DBManager.getGroupInfoDao().updateGroupName(name, groupId);
                setResult(RESULT_OK, new Intent().putExtra("groupName", name));
                finish();
            }
        });
        layout.addView(saveBtn);
        setContentView(layout);
    }
}
