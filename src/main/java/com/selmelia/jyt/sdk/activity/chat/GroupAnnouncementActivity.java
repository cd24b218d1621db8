/*
 * Shows a group's announcement in a multi-line field; the is_group_create extra decides whether
 * the field can be edited and whether a save button is added. Saving goes through
 * ChangeGroupNameActivity.modify with key "brief", so that method handles the request, the local
 * update and the "groupBrief" result.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A group's announcement (extras groupId, groupBrief). The creator (is_group_create) edits it:
 * the text is sent to the server, then kept in jyt_group_info and returned as "groupBrief" with
 * RESULT_OK. Others read it.
 */
public class GroupAnnouncementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("群公告");
        final String groupId = getIntent().getStringExtra("groupId");
        // Defaults to false when the extra is absent, so callers that omit it get the read-only
        // view with no save button.
        boolean isCreator = getIntent().getBooleanExtra("is_group_create", false);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        final EditText briefEt = new EditText(this);
        briefEt.setMinLines(4);
        briefEt.setText(getIntent().getStringExtra("groupBrief"));
        briefEt.setEnabled(isCreator);
        layout.addView(briefEt);
        if (isCreator) {
            Button saveBtn = new Button(this);
            saveBtn.setText("保存");
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the rename form, no emptiness or length check runs here, so a trimmed
                    // empty text is sent as the new brief.
                    ChangeGroupNameActivity.modify(GroupAnnouncementActivity.this, groupId, "brief", briefEt.getText().toString().trim());
                }
            });
            layout.addView(saveBtn);
        }
        setContentView(layout);
    }
}
