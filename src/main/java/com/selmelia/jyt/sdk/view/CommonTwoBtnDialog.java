/*
 * Shows a dialog with an optional title, an optional scrollable message and two buttons. Each
 * button runs an optional caller-supplied listener and then dismisses the dialog. The constructors
 * only store the texts and listeners. The layout is inflated and the widgets are bound and filled
 * in onCreate, so the view fields stay null until the dialog is first created. Empty texts either
 * hide their view or fall back to default button labels.
 */
package com.selmelia.jyt.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;

/**
 * 通用两个按钮的提示框
 *
 */
public class CommonTwoBtnDialog extends Dialog {

    private String title;
    private String content;
    private final String button1;
    private DialogInterface.OnClickListener button1Click;
    private final String button2;
    private DialogInterface.OnClickListener button2Click;

    private final Context context;
    private TextView titleText;
    private TextView contentText;
    private Button btnOK;
    private Button btnCancel;

    /**
     * Variant without a message: content stays null, so the message view is hidden in initWidgets.
     */
    public CommonTwoBtnDialog(Context context, int theme, String title, String button1,
                              DialogInterface.OnClickListener button1Click, String button2,
                              DialogInterface.OnClickListener button2Click) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.button1 = button1;
        this.button1Click = button1Click;
        this.button2 = button2;
        this.button2Click = button2Click;
    }

    public CommonTwoBtnDialog(Context context, int theme, String title, String content,
                              String button1, DialogInterface.OnClickListener button1Click, String button2,
                              DialogInterface.OnClickListener button2Click) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.content = content;
        this.button1 = button1;
        this.button1Click = button1Click;
        this.button2 = button2;
        this.button2Click = button2Click;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyt_common_twobtn_dialog);
        initWidgets();
    }

    private void initWidgets() {
        titleText = (TextView) findViewById(R.id.titleText);
        contentText = (TextView) findViewById(R.id.contentText);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        // A title that Validators.isEmpty rejects is set to GONE, so it takes no space in the
        // layout instead of leaving a blank row.
        if (Validators.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        if (Validators.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
            // Lets a message taller than the text view be scrolled inside it.
            contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        // An empty label falls back to the default confirm text; the second button does the same
        // with the default cancel text.
        if (Validators.isEmpty(button1)) {
            btnOK.setText("确定");
        } else {
            btnOK.setText(button1);
        }

        if (Validators.isEmpty(button2)) {
            btnCancel.setText("取消");
        } else {
            btnCancel.setText(button2);
        }

        btnOK.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The listener is optional, and the dialog is dismissed after it either way.
                // BUTTON_POSITIVE is passed so that one listener shared by both buttons can tell
                // them apart.
                if (button1Click != null) {
                    button1Click.onClick(CommonTwoBtnDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                CommonTwoBtnDialog.this.dismiss();
            }
        });

        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Same pattern as the first button, reported as BUTTON_NEGATIVE and also followed
                // by dismissal.
                if (button2Click != null) {
                    button2Click.onClick(CommonTwoBtnDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                CommonTwoBtnDialog.this.dismiss();
            }
        });
    }

}
