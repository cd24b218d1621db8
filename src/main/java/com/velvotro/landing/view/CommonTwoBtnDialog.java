/*
 * CommonTwoBtnDialog shows a message with up to two buttons and an optional title, using the
 * common_twobtn_dialog layout. The constructors only store the strings and listeners. onCreate
 * inflates the layout and initWidgets applies them: it fills in placeholder content, hides buttons
 * whose label is empty, and adds dismissing listeners where none was given. A button press runs
 * its listener and then dismisses this dialog. When isOutClickDo is set, a touch outside the
 * window also calls callback2.
 */
package com.velvotro.landing.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.interfaces.Callback2;
import com.selmelia.andframe.bigapple.utils.Validators;

public class CommonTwoBtnDialog extends Dialog {
    private final Context context;

    private String title;
    private String content;
    private final String button1;
    /**
     * A dialog listener rather than a view listener; initWidgets replaces null with a default, so
     * it is never null after onCreate.
     */
    private OnClickListener button1Click;
    private final String button2;
    private OnClickListener button2Click;
    private Button btnCancel;
    private Button btnOK;
    private TextView titleText;
    private TextView contentText;

    /**
     * True only through the second constructor, which must then also supply a non-null callback2,
     * because onTouchEvent calls it without a check.
     */
    private boolean isOutClickDo;
    private Callback2 callback2;

    public CommonTwoBtnDialog(Context context, int theme, String content,
            String button1, OnClickListener button1Click, String button2,
            OnClickListener button2Click) {
        super(context, theme);
        this.context = context;
        this.content = content;
        this.button1 = button1;
        this.button1Click = button1Click;
        this.button2 = button2;
        this.button2Click = button2Click;
    }

    public CommonTwoBtnDialog(Context context, int theme, String content,
            String button1, OnClickListener button1Click, String button2,
            OnClickListener button2Click, boolean isOutClickDo, Callback2 callback2) {
        super(context, theme);
        this.context = context;
        this.content = content;
        this.button1 = button1;
        this.button1Click = button1Click;
        this.button2 = button2;
        this.button2Click = button2Click;
        this.isOutClickDo = isOutClickDo;
        this.callback2 = callback2;
    }

    public CommonTwoBtnDialog(Context context, int theme, String content,
            String button1, OnClickListener button1Click, String button2,
            OnClickListener button2Click, String title) {
        super(context, theme);
        this.context = context;
        this.content = content;
        this.button1 = button1;
        this.button1Click = button1Click;
        this.button2 = button2;
        this.button2Click = button2Click;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_twobtn_dialog);
        initWidgets();
    }

    private void initWidgets() {
        titleText = (TextView) this.findViewById(R.id.titleText);
        contentText = (TextView) this.findViewById(R.id.contentText);
        btnOK = (Button) this.findViewById(R.id.btnOK);
        btnCancel = (Button) this.findViewById(R.id.btnCancel);

        // 绑定监听事件
        final Dialog dialog = new Dialog(context, R.style.dialog);
        if (Validators.isEmpty(content)) {
            // Replaced before contentText.setText, so an empty or null content still shows this
            // placeholder.
            content = "请输入内容";
        }

        if (Validators.isEmpty(button1)) {
            // A button with an empty or null label is hidden, but its text and listener are still
            // set below.
            btnOK.setVisibility(View.GONE);
        }

        if (Validators.isEmpty(button2)) {
            btnCancel.setVisibility(View.GONE);
        }

        if (button1Click == null) {
            button1Click = new OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Dismisses the DialogInterface it was handed, which is the separate Dialog
                    // created above; this dialog is closed by the dismiss() that follows each
                    // listener call.
                    arg0.dismiss();
                }
            };
        }
        if (button2Click == null) {
            button2Click = new OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            };
        }

        // Only the third constructor sets a title; otherwise titleText keeps whatever visibility
        // the layout gives it.
        if (title != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        contentText.setText(content);
        // Lets long content scroll inside the TextView instead of growing the dialog.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnOK.setText(button1);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button1Click.onClick(dialog, 0);
                // The listener runs first and the dialog closes afterwards, whatever the listener
                // does.
                dismiss();
            }
        });

        btnCancel.setText(button2);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                button2Click.onClick(dialog, 0);
                dismiss();
            }
        });
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The callback runs before super.onTouchEvent, so it fires even when the superclass then
        // cancels the dialog for a touch outside it.
        if (isOutOfBounds(getContext(), event) && isOutClickDo) {
            callback2.callback();
        }
        return super.onTouchEvent(event);
    }

    /**
     * The event coordinates are relative to the decor view. A point counts as outside only when it
     * is more than the window touch slop past an edge. For example, with slop 16 and width 600, x
     * = 617 is outside but x = 616 is not.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
