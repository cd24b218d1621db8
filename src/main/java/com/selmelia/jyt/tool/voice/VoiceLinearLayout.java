/*
 * Renders a voice clip as a row with two icons, a duration label and a delete button, then
 * restyles and wires that row on request. setType stores a size (BIG_TYPE or SMALL_TYPE) and
 * chat-side flags, then calls refreshView, which rewrites colors, icons and sizes from that state.
 * Nothing is restyled until setType or refreshView runs, so the row first shows the inflated XML
 * as it is. onClick attaches playback that hands the icons and label to a MediaPlayerModel.
 * setDeleteListener and onDelete control the delete button.
 */
package com.selmelia.jyt.tool.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.model.MediaPlayerModel;
import com.selmelia.jyt.tool.utils.DateUtils;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.SecurityUtils;

public class VoiceLinearLayout extends LinearLayout {
    /** 大的 */
    public final static int BIG_TYPE = 0;
    /** 小的 */
    public final static int SMALL_TYPE = 1;
    /**
     * Kept for the dp conversions in refreshView.
     */
    private Context context;
    private LinearLayout voiceLayout;
    private ImageView beforeIv, afterIv;
    private TextView timeTv;
    private ImageButton voiceDeleteBtn;
    /**
     * Null until setDeleteListener is called; until then the delete button does nothing.
     */
    private OnDeleteListener deleteListener;
    public interface OnDeleteListener{
        void onDelete();
    }
    /** true:是左边 */
    private boolean isLeftChat = false;
    /** true:是右边 */
    private boolean isRightChat = false;

    /** 0:大， 1：小 */
    private int type = BIG_TYPE;// 默认为大

    /**
     * Both shorter constructors delegate to the three-argument one with null attributes and style
     * 0, so inflation happens in one place.
     */
    public VoiceLinearLayout(Context context) {
        this(context, null);
    }

    public VoiceLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflated without a parent and then added as the only child, so voiceLayout and the other
        // fields all point into that child.
        View view = LayoutInflater.from(context).inflate(R.layout.jyt_voice_layout, null);
        voiceLayout = (LinearLayout) view.findViewById(R.id.voiceLl);
        beforeIv = (ImageView) view.findViewById(R.id.beforeIv);
        afterIv = (ImageView) view.findViewById(R.id.afterIv);
        timeTv = (TextView) view.findViewById(R.id.timeTv);
        voiceDeleteBtn = (ImageButton) view.findViewById(R.id.voiceDeleteBtn);

        voiceDeleteBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A tap before setDeleteListener, or after it was called with null, is ignored
                // here.
                if(deleteListener != null){
                    deleteListener.onDelete();
                }
            }
        });

        addView(view);

    }

    /** 刷新样式 */
    public void refreshView() {
        // Both params objects are the views' current ones and are modified in place; only
        // beforeIv's are passed back through setLayoutParams at the end.
        LayoutParams param = (LayoutParams) voiceLayout.getLayoutParams();
        LayoutParams beforeIvParam = (LayoutParams) beforeIv.getLayoutParams();

        // Example: setType(BIG_TYPE, false, true) first applies the plain big look (116x32 dp,
        // blue background, blue pause icon). The chat block then enlarges it to 142x34 dp, makes
        // the background transparent and the text white, and swaps only the second icon for the
        // right-chat one, leaving the blue pause icon in place.
        if (type == BIG_TYPE) {
            timeTv.setTextColor(getResources().getColor(R.color.jyt_blue_time));
            beforeIv.setImageResource(R.mipmap.jyt_icon_edit_voice_pause_blue);
            param.width = (int) DisplayUtils.getPxByDp(context, 116);
            param.height = (int) DisplayUtils.getPxByDp(context, 32);
            voiceLayout.setBackgroundResource(R.drawable.jyt_bg_blue_voice);
            beforeIvParam.width = (int) DisplayUtils.getPxByDp(context, 10);
            beforeIvParam.height = (int) DisplayUtils.getPxByDp(context, 12);
            beforeIvParam.leftMargin = (int) DisplayUtils.getPxByDp(context, 15);
            afterIv.setImageResource(R.mipmap.jyt_icon_edit_voice_ing_three);
            timeTv.setTextSize(14);
            // Chat styling overrides the plain big values set just above, so it must stay after
            // them.
            if (isLeftChat || isRightChat) {
                param.width = (int) DisplayUtils.getPxByDp(context, 142);
                param.height = (int) DisplayUtils.getPxByDp(context, 34);
                timeTv.setTextColor(getResources().getColor(R.color.jyt_color_white));
                voiceLayout.setBackgroundColor(getResources().getColor(R.color.jyt_color_transparent));
                // Left chat also replaces the pause icon and uses jyt_color_333333 for the text,
                // overriding the white set a few lines up.
                if (isLeftChat) {// 左边
                    beforeIv.setImageResource(R.mipmap.jyt_icon_chat_left_voice_pause);
                    afterIv.setImageResource(R.mipmap.jyt_icon_chat_left_voice_three);
                    timeTv.setTextColor(getResources().getColor(R.color.jyt_color_333333));
                } else {
                    afterIv.setImageResource(R.mipmap.jyt_icon_chat_right_voice_three);
                }
            }

        } else if (type == SMALL_TYPE) {
            timeTv.setTextColor(getResources().getColor(R.color.jyt_color_white));
            beforeIv.setImageResource(R.mipmap.jyt_icon_edit_voice_pause);
            param.width = (int) DisplayUtils.getPxByDp(context, 100);
            param.height = (int) DisplayUtils.getPxByDp(context, 25);
            voiceLayout.setBackgroundResource(R.drawable.jyt_bg_class_small_voice);
            beforeIvParam.width = (int) DisplayUtils.getPxByDp(context, 8);
            beforeIvParam.height = (int) DisplayUtils.getPxByDp(context, 10);
            beforeIvParam.leftMargin = (int) DisplayUtils.getPxByDp(context, 12);
            afterIv.setImageResource(R.mipmap.jyt_icon_edit_voice_min_ing_three);
            timeTv.setTextSize(12);
        }

        beforeIv.setLayoutParams(beforeIvParam);
    }


    /**
     * 设置时间
     *
     * @param timeLength 时间
     */
    public void setTime(long timeLength) {
        // The formatting, including the fixed arguments, is left to DateUtils; this view only
        // shows the returned string.
        timeTv.setText(DateUtils.getStringTimeSecond(timeLength, 90, 0, true));
    }

    /**
     * 是否可删除
     *
     * @param flag true:可删除， false:不可删除
     */
    public void onDelete(boolean flag) {
        if (flag) {
            voiceDeleteBtn.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the row no longer reserves room for the button.
            voiceDeleteBtn.setVisibility(GONE);
        }
    }

    /**
     * @param mediaPlayer 播放器对象
     * @param voiceUrl 文件url
     * @param initTimeLength 时长
     * @param savePath 文件保存路径
     */
    public void onClick(final MediaPlayerModel mediaPlayer, final String voiceUrl, final long initTimeLength, final String savePath) {
        // With a null player or an empty url, no listener is attached, and any listener set by an
        // earlier call stays on voiceLayout.
        if (mediaPlayer != null && !Validators.isEmpty(voiceUrl)) {
            voiceLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // The player receives both icons and the label so it can work on them
                    // directly; what happens with savePath is up to MediaPlayerModel.
                    mediaPlayer.playVoiceByUrl(getContext(), voiceUrl, initTimeLength, beforeIv,
                            afterIv, timeTv, savePath);
                }
            });
        }
    }

    /**
     * @param mediaPlayer 播放器对象
     * @param voiceUrl 文件url
     * @param initTimeLength 时长
     */
    public void onClick(final MediaPlayerModel mediaPlayer, final String voiceUrl, final long initTimeLength) {
        // The save path is the class-voice directory plus the MD5 of the url and an .mp3
        // extension, so the same url always maps to the same file name.
        onClick(mediaPlayer, voiceUrl, initTimeLength, FileUtils.getClassVoiceDir(JytApplication.getContext())+SecurityUtils.encodeByMD5(voiceUrl)+".mp3");
    }

    /**
     * 设置类型
     *
     * @param type 类型，VoiceLinearLayout.BIG_TYPE， VoiceLinearLayout.SMALL_TYPE
     * @param isLeftChat 是否是左边聊天对话
     * @param isRightChat 是否是右边聊天对话
     */
    public void setType(int type, boolean isLeftChat, boolean isRightChat) {
        // All three fields are set before refreshView, which reads them together.
        this.type = type;
        this.isLeftChat = isLeftChat;
        this.isRightChat = isRightChat;
        refreshView();
    }

    /**
     * 设置类型
     *
     * @param type 类型，VoiceLinearLayout.BIG_TYPE， VoiceLinearLayout.SMALL_TYPE
     */
    public void setType(int type) {
        // Keeps isLeftChat and isRightChat from any earlier call, so only the size changes.
        this.type = type;
        refreshView();
    }

    /**
     * 删除图标点击监听器
     */
    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * The getters return the live child views, so changes made through them can be overwritten by
     * the next refreshView.
     */
    public LinearLayout getVoiceLayout() {
        return voiceLayout;
    }

    public ImageView getBeforeIv() {
        return beforeIv;
    }

    public ImageView getAfterIv() {
        return afterIv;
    }

    public TextView getTimeTv() {
        return timeTv;
    }
}
