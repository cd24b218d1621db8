/*
 * Binds a list of chat messages to ListView rows using three layouts: a centred notice row, an
 * incoming row on the left and an outgoing row on the right. getItemViewType maps each message's
 * type and direction to one of nine view types. getView reuses or inflates the matching layout.
 * initCommon then fills the avatar, bubble background, send status and time stamp, before one of
 * initText, initImage, initVoice, initFile or initUnknown shows its content view and hides the
 * others. The playing voice row is tracked by voicePlayPosition, set in the constructor or by
 * notifyDataSetChanged(int), and voice playback, resending and long presses are passed back to the
 * host through Callback. Sender details and image lists are read from the DAOs obtained from
 * DBManager, and the played state of voice messages is written back through them.
 */
package com.selmelia.jyt.sdk.adapter.chat;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.db.EtohUserDao;
import com.selmelia.jyt.sdk.db.MsgDao;
import com.selmelia.jyt.sdk.entity.EtohUser;
import com.selmelia.jyt.sdk.entity.MsgDetail;
import com.selmelia.jyt.sdk.enums.ChatTypeEnum;
import com.selmelia.jyt.sdk.enums.MsgType;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.helper.ActivityHelper;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.DateUtils;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.TextViewHtmlUtil;
import com.selmelia.jyt.tool.utils.UserIconUtils;
import com.selmelia.jyt.tool.utils.glide.GlideLoader;
import com.selmelia.jyt.tool.voice.VoiceLinearLayout;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private static final String TAG = ChatAdapter.class.getSimpleName();

    /**
     * View type ids handed to ListView. They must stay within 0 to TYPE_COUNT - 1, because
     * getViewTypeCount returns TYPE_COUNT and the list keeps one recycle pool per id.
     */
    private static final int TYPE_NOTICE = 0;
    private static final int TYPE_LEFT_TEXT = 1;
    private static final int TYPE_LEFT_IMAGE = 2;
    private static final int TYPE_LEFT_VOICE = 3;
    private static final int TYPE_LEFT_FILE = 4;
    private static final int TYPE_RIGHT_TEXT = 5;
    private static final int TYPE_RIGHT_IMAGE = 6;
    private static final int TYPE_RIGHT_VOICE = 7;
    private static final int TYPE_RIGHT_FILE = 8;
    /**
     * Must be raised if a new view type id is added above, or ListView rejects the larger id.
     */
    private static final int TYPE_COUNT = 9;

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so changes the caller makes appear after a
     * notifyDataSetChanged call. getView, getItemViewType and the time-gap check in initCommon all
     * index into it directly.
     */
    private List<MsgDetail> msgDetailList;

    /**
     * Fetched once when the adapter is built. msgDao serves the image viewer query and the voice
     * played flag; etohUserDao serves the sender lookup for incoming rows.
     */
    private MsgDao msgDao = DBManager.getMsgDao();
    private EtohUserDao etohUserDao = DBManager.getEtohUserDao();
    /**
     * Copied from JytUserHelper in the constructor. Outgoing rows always use these values, so a
     * change there is not reflected until a new adapter is made.
     */
    private String curJytId;
    private String curAvatar;
    private String curName;
    private String chatId;
    private int chatType;
    /**
     * Holds the animation last started by initVoice for a playing row. Each bind of a playing row
     * replaces it.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Compared with each voice row's position in initVoice. A value that matches no position shows
     * every voice row as idle.
     */
    private int voicePlayPosition;
    private Callback callback;

    /**
     * dp25 sizes the inline images in initText, and dp40 sizes the avatar. maxWidth caps the width
     * of the text bubble and of the group sender name.
     */
    private int dp25;
    private int dp40;
    private int maxWidth;
    /** 文件 */
    private int fileWidth;


    public ChatAdapter(Context context, String chatId, int chatType, int voicePlayPosition,
                       List<MsgDetail> msgDetailList, Callback callback) {
        super();
        this.context = context;
        this.curJytId = JytUserHelper.curJytId;
        this.curAvatar = JytUserHelper.curJytAvatar;
        this.curName = JytUserHelper.curJytName;
        this.chatId = chatId;
        this.chatType = chatType;
        this.voicePlayPosition = voicePlayPosition;
        this.msgDetailList = msgDetailList;
        this.callback = callback;
        this.mInflater = LayoutInflater.from(context);

        this.dp25 = (int) DisplayUtils.getPxByDp(context, 25);
        this.dp40 = (int) DisplayUtils.getPxByDp(context, 40);
        // Screen width minus 120dp. For example, a 1080px-wide screen at density 3 gives 1080 -
        // 360 = 720px.
        this.maxWidth = (int) (DisplayUtils.getDisplayMetrics(context).widthPixels - DisplayUtils.getPxByDp(context, 120));
        this.fileWidth = (int) DisplayUtils.getRealPx(context, 275);
    }

    /**
     * Text, image, voice and file messages pick left or right by isOut. Any other type falls back
     * to the text layout for its direction. Notice and cancel then override the result to
     * TYPE_NOTICE whatever the direction, so an outgoing cancel message first gets TYPE_RIGHT_TEXT
     * and ends as TYPE_NOTICE.
     */
    @Override
    public int getItemViewType(int position) {
        MsgDetail msgDetail = msgDetailList.get(position);
        int msgType = msgDetail.getMsgType();
        boolean isOut = msgDetail.isOut();
        int result = TYPE_RIGHT_TEXT;
        if(MsgType.TEXT.getValue() == msgType) {
            if(isOut){
                result = TYPE_RIGHT_TEXT;
            } else {
                result = TYPE_LEFT_TEXT;
            }
        } else if(MsgType.IMAGE.getValue() == msgType) {
            if(isOut){
                result = TYPE_RIGHT_IMAGE;
            } else {
                result = TYPE_LEFT_IMAGE;
            }
        } else if(MsgType.VOICE.getValue() == msgType) {
            if(isOut){
                result = TYPE_RIGHT_VOICE;
            } else {
                result = TYPE_LEFT_VOICE;
            }
        } else if(MsgType.FILE.getValue() == msgType) {
            if(isOut){
                result = TYPE_RIGHT_FILE;
            } else {
                result = TYPE_LEFT_FILE;
            }
        } else {
            if(isOut){
                result = TYPE_RIGHT_TEXT;
            } else {
                result = TYPE_LEFT_TEXT;
            }
        }

        boolean isNotice = MsgType.NOTICE.getValue() == msgType;
        boolean isCancel = MsgType.CANCEL.getValue() == msgType;
        if(isNotice || isCancel){
            result = TYPE_NOTICE;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // Returns 0 when Validators.isEmpty reports the list empty; otherwise returns the list's
        // size.
        return Validators.isEmpty(msgDetailList) ? 0 : msgDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView only when its tag holds the holder kind this row needs; otherwise it
     * inflates a fresh layout. Every branch leaves the holder stored as the view's tag, so the
     * next reuse finds it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.debug(TAG, "getView----position：" + position);
        MsgDetail msgDetail = msgDetailList.get(position);
        // A null entry returns convertView as it is, without binding anything.
        if(msgDetail == null){
            return convertView;
        }

        int itemViewType = getItemViewType(position);
        Object tag;
        LeftHolder leftHolder = null;
        RightHolder rightHolder = null;
        NoticeHolder noticeHolder = null;
        View v = convertView;

        switch (itemViewType){
            case TYPE_NOTICE:
                if(convertView == null){
                    v = mInflater.inflate(R.layout.jyt_msg_notice_item, null);
                    noticeHolder = findNoticeView(v);
                    v.setTag(noticeHolder);
                } else {
                    tag = convertView.getTag();
                    v = convertView;
                    if(tag instanceof NoticeHolder) {
                        noticeHolder = (NoticeHolder) tag;
                    } else {
                        v = mInflater.inflate(R.layout.jyt_msg_notice_item, null);
                        noticeHolder = findNoticeView(v);
                        v.setTag(noticeHolder);
                    }
                }
                noticeHolder.messageTv.setText(msgDetail.getContent());
                break;

            case TYPE_LEFT_TEXT:
            case TYPE_LEFT_IMAGE:
            case TYPE_LEFT_VOICE:
            case TYPE_LEFT_FILE:
                if(convertView == null){
                    v = mInflater.inflate(R.layout.jyt_msg_left_item, null);
                    leftHolder = findLeftView(v);
                    v.setTag(leftHolder);
                } else {
                    tag = convertView.getTag();
                    v = convertView;
                    if(tag instanceof LeftHolder) {
                        leftHolder = (LeftHolder) tag;
                    } else {
                        v = mInflater.inflate(R.layout.jyt_msg_left_item, null);
                        leftHolder = findLeftView(v);
                        v.setTag(leftHolder);
                    }
                }
                // initCommon must run before the content method. It clears the click and
                // long-click listeners left from the view's previous message, and the content
                // methods then attach their own.
                initCommon(leftHolder, msgDetail, position);
                if(MsgType.TEXT.getValue() == msgDetail.getMsgType()) {
                    initText(leftHolder, msgDetail);
                } else if(MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                    initImage(leftHolder, msgDetail);
                } else if(MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                    initVoice(leftHolder, msgDetail, position);
                } else if(MsgType.FILE.getValue() == msgDetail.getMsgType()) {
                    initFile(leftHolder, msgDetail);
                } else {
                    // Unknown types show the fixed prompt and return before
                    // setOnLongClickListener. Because initCommon already cleared the listeners,
                    // such rows answer neither a tap nor a long press.
                    initUnknown(leftHolder, msgDetail);
                    return v;
                }
                setOnLongClickListener(leftHolder, msgDetail);
                break;

            case TYPE_RIGHT_TEXT:
            case TYPE_RIGHT_IMAGE:
            case TYPE_RIGHT_VOICE:
            case TYPE_RIGHT_FILE:
                if(convertView == null){
                    v = mInflater.inflate(R.layout.jyt_msg_right_item, null);
                    rightHolder = findRightView(v);
                    v.setTag(rightHolder);
                } else {
                    tag = convertView.getTag();
                    v = convertView;
                    if(tag instanceof RightHolder) {
                        rightHolder = (RightHolder) tag;
                    } else {
                        v = mInflater.inflate(R.layout.jyt_msg_right_item, null);
                        rightHolder = findRightView(v);
                        v.setTag(rightHolder);
                    }
                }
                initCommon(rightHolder, msgDetail, position);
                if(MsgType.TEXT.getValue() == msgDetail.getMsgType()) {
                    initText(rightHolder, msgDetail);
                } else if(MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                    initImage(rightHolder, msgDetail);
                } else if(MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                    initVoice(rightHolder, msgDetail, position);
                } else if(MsgType.FILE.getValue() == msgDetail.getMsgType()) {
                    initFile(rightHolder, msgDetail);
                } else {
                    initUnknown(rightHolder, msgDetail);
                    return v;
                }
                setOnLongClickListener(rightHolder, msgDetail);
                break;
        }
        return v;
    }



    /**
     * Records which row shows as playing, then rebinds the visible rows. A position that matches
     * no row shows every voice row idle.
     */
    public void notifyDataSetChanged(int voicePlayPosition) {
        this.voicePlayPosition = voicePlayPosition;
        notifyDataSetChanged();
    }


    private static class NoticeHolder {
        TextView messageTv;
    }

    /**
     * View references shared by both bubble layouts, looked up once and kept in the view's tag.
     * Each layout holds all four content views, and the init methods show one and hide the rest.
     */
    private static class Holder {
        RelativeLayout itemRl;
        TextView timeTv;
        ImageView avatarIv;
        TextView contentTv;
        VoiceLinearLayout voiceLayout;
        ImageView imageView;
        RelativeLayout fileRl;
        ImageView fileIv;
        TextView fileNameTv;
        TextView fileSizeTv;
    }

    /**
     * Incoming rows add the group sender name and the unplayed-voice dot.
     */
    private static class LeftHolder extends Holder {
        TextView sendNameTv;
        ImageView newMsgView;
    }

    /**
     * Outgoing rows add the sending spinner and the resend button driven by initRightSend.
     */
    private static class RightHolder extends Holder {
        ProgressBar progressBar;
        ImageButton resendBtn;
    }

    /**
     * Chooses the side from the holder's class. Outgoing rows use the cached current user and the
     * first bubble background. Incoming rows look the sender up in etohUserDao and use the second
     * background. Both then load the avatar, cap the text width and decide whether the time line
     * shows.
     */
    private void initCommon(Holder holder, final MsgDetail msgDetail, final int position){
        if(holder == null || msgDetail == null){
            return;
        }
        // Avatar size is set on every bind, before UserIconUtils loads the icon into the view.
        holder.avatarIv.getLayoutParams().width = dp40;
        holder.avatarIv.getLayoutParams().height = dp40;
        holder.avatarIv.setOnClickListener(null);

        LeftHolder leftHolder = null;
        RightHolder rightHolder = null;
        String fromJytUserId = "";
        String headIcon = "";
        String realName = "";
        if(holder instanceof RightHolder){
            rightHolder = (RightHolder) holder;
        } else if(holder instanceof LeftHolder){
            leftHolder = (LeftHolder) holder;
        }

        // Recycled rows keep the listeners of the last message bound. Without this reset, an image
        // row reused for text would still open the image viewer on tap.
        holder.itemRl.setOnClickListener(null);
        holder.itemRl.setOnLongClickListener(null);
        holder.contentTv.setOnLongClickListener(null);

        if(rightHolder != null) {
            fromJytUserId = curJytId;
            goUserDetail(holder, true, fromJytUserId);
            headIcon = curAvatar;
            realName = curName;
            holder.itemRl.setBackgroundResource(R.mipmap.jyt_icon_chat_b);
            initRightSend(rightHolder, msgDetail, position);
        } else if(leftHolder != null){
            leftHolder.sendNameTv.setVisibility(View.GONE);
            fromJytUserId = msgDetail.getFromJytUserId();
            // The sender is looked up on each bind. When no record exists, a bare EtohUser holding
            // only the id is used, so the icon call receives that object's unset head icon and
            // name.
            EtohUser etohUser = etohUserDao.getEtohUser(fromJytUserId);
            if(etohUser == null){
                etohUser = new EtohUser();
                etohUser.setJytUserId(fromJytUserId);
            }
            goUserDetail(holder, false, fromJytUserId);
            headIcon = etohUser.getHeadIcon();
            realName = etohUser.getName();
            // The sender name shows only in group chats and only when a name is known. It was
            // hidden just above so that a recycled row never carries an old name.
            if(ChatTypeEnum.GROUP.getValue() == chatType && !Validators.isEmpty(realName)) {
                leftHolder.sendNameTv.setVisibility(View.VISIBLE);
                leftHolder.sendNameTv.setText(realName);
                leftHolder.sendNameTv.setMaxWidth(maxWidth);
            }
            holder.itemRl.setBackgroundResource(R.mipmap.jyt_icon_chat_w);
            // The dot is hidden here and shown again only by initVoice for unplayed voice
            // messages, so other message types never display it.
            leftHolder.newMsgView.setVisibility(View.GONE);
        }

        int iconShowType = JytEnvConfigs.getInstance().getIconShowType();
        UserIconUtils.setUserIconImage(context, holder.avatarIv, iconShowType, headIcon, realName, 4f, R.mipmap.jyt_img_list_user_default);

        holder.contentTv.setMaxWidth(maxWidth);

        // Compares with the previous list entry whatever its sender. For example, receive times of
        // 10:00:00 and 10:02:30 differ by 150000 ms, below 180000, so the time is hidden; 10:03:00
        // would show it. The text is set even when the line is hidden.
        if(position > 0){//与上一条消息间隔较短时，不显示本条消息时间
            MsgDetail preMsgDetail = msgDetailList.get(position - 1);
            if(msgDetail.getReceiveTime() - preMsgDetail.getReceiveTime() < 3 * 60 * 1000){//3分钟
                holder.timeTv.setVisibility(View.GONE);
            } else {
                holder.timeTv.setVisibility(View.VISIBLE);
            }
        } else {
            holder.timeTv.setVisibility(View.VISIBLE);
        }
        holder.timeTv.setText(DateUtils.getMsgLatestTimeString(msgDetail.getReceiveTime()));
    }

    /**
     * Picks the status widget of an outgoing row from getSendStatus. Status 2 shows the resend
     * button wired to Callback.resendMsg, status 1 shows the progress bar, and any other value
     * hides both.
     */
    private void initRightSend(RightHolder holder, final MsgDetail msgDetail, final int position){
        if(holder == null){
            return;
        }
        if(msgDetail.getSendStatus() == 2){//发送失败
            holder.resendBtn.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.resendBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    if(callback != null){
                        callback.resendMsg(msgDetail);
                    }
                }
            });
        } else if(msgDetail.getSendStatus() == 1){//发送中
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.resendBtn.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.resendBtn.setVisibility(View.GONE);
        }
    }

    private void initText(Holder holder, final MsgDetail msgDetail){
        if(holder == null || msgDetail == null){
            return;
        }
        holder.imageView.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.GONE);
        holder.fileRl.setVisibility(View.GONE);
        holder.contentTv.setVisibility(View.VISIBLE);

        // The content goes through TextViewHtmlUtil, which draws inline images as dp25 squares.
        TextViewHtmlUtil.setTextByBqImg(context, holder.contentTv, msgDetail.getContent(), dp25, dp25);
    }

    private void initImage(Holder holder, final MsgDetail msgDetail){
        if(holder == null || msgDetail == null){
            return;
        }
        holder.contentTv.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.GONE);
        holder.fileRl.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.VISIBLE);

        // The view is sized before loading. When picTip is empty, the layout params keep whatever
        // size they had, including one set by a previous image on a recycled view.
        setImageWH(msgDetail.getPicTip(), holder.imageView);

        String url = msgDetail.getContent();
        if(Validators.isEmpty(url)) {
            url = "";
        } else if(!url.startsWith("http")) {
            url = FileUtils.getDrawableFileName(url + "/m");
        }

        RightHolder rightHolder = null;
        if(holder instanceof RightHolder){
            rightHolder = (RightHolder) holder;
        }

        boolean isLeft = rightHolder == null;
        boolean isRight = rightHolder != null;
        // The side flags follow the holder class, so left rows pass isLeft true and right rows
        // pass isRight true, with a 5.5 corner radius.
        GlideLoader.loadRoundPic(context, url, 0, 5.5f, isLeft, isRight, false, false, holder.imageView);

        holder.itemRl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // On tap, image messages of this chat are read again from msgDao rather than from
                // msgDetailList. The tapped message's index is found by matching msgId; if none
                // matches, the viewer opens at index 0. An empty result opens nothing.
                List<MsgDetail> imageMsgList = msgDao.getChatMsgByType(curJytId, chatId, chatType, MsgType.IMAGE.getValue());
                if(Validators.isEmpty(imageMsgList)) {
                    return;
                }
                int index = 0;
                String[] images = new String[imageMsgList.size()];
                for(int i = 0; i <= imageMsgList.size() - 1; i++) {
                    MsgDetail imageMsg = imageMsgList.get(i);
                    if(imageMsg.getMsgId().equals(msgDetail.getMsgId())) {
                        index = i;
                    }
                    String content = imageMsg.getContent();
                    if(Validators.isEmpty(content)) {
                        content = "";
                    } else if(!content.startsWith("http")) {
                        content = FileUtils.getDrawableFileName(content + "/l");
                    }
                    images[i] = content;
                }
                ActivityHelper.gotoViewImageActivity(context, 4, index, images);
            }
        });
    }

    /**
     * Expects picTip as "width,height". Above 320 dpi both sides scale by densityDpi / 320 in
     * integer math, so "200,150" at 480 dpi becomes 300 by 225; at 320 dpi or below the numbers
     * are used as given. Both values are parsed before any size is assigned, so a non-numeric part
     * leaves the view's size untouched.
     */
    private void setImageWH(String picTip, ImageView imageView) {
        if(Validators.isEmpty(picTip)) {
            return;
        }
        String[] widthAndHeight = picTip.split(",");
        try {
            int originWidth = Integer.parseInt(widthAndHeight[0]);
            int originHeight = Integer.parseInt(widthAndHeight[1]);
            int newWidth = originWidth;
            int newHeight = originHeight;
            int density = DisplayUtils.getDisplayMetrics(context).densityDpi;
            if(density > 320) {
                newWidth = newWidth * density / 320;
                newHeight = newHeight * density / 320;
                imageView.getLayoutParams().width = newWidth;
                imageView.getLayoutParams().height = newHeight;
            } else {
                imageView.getLayoutParams().width = newWidth;
                imageView.getLayoutParams().height = newHeight;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the voice bubble, sets its icons from whether this position is the playing one, and
     * shows the dot for an unplayed incoming message. Both the voice area and the whole bubble are
     * wired to one click handler that marks the message played and calls Callback.voicePlay.
     */
    private void initVoice(Holder holder, final MsgDetail msgDetail, final int position){
        if(holder == null || msgDetail == null){
            return;
        }
        holder.contentTv.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.fileRl.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.VISIBLE);

        final ImageView afterBtn = holder.voiceLayout.getAfterIv();
        final ImageView beforeBtn = holder.voiceLayout.getBeforeIv();
        final TextView timeTv = holder.voiceLayout.getTimeTv();
        final LinearLayout voiceLl = holder.voiceLayout.getVoiceLayout();

        final LeftHolder finalLeftHolder;
        if(holder instanceof LeftHolder){
            finalLeftHolder = (LeftHolder) holder;
        } else {
            finalLeftHolder = null;
        }
        // An isClick of 0 marks an incoming voice message as unplayed.
        int isClick = msgDetail.getIsClick();
        boolean isPlay = voicePlayPosition == position;
        if(finalLeftHolder != null) {
            holder.voiceLayout.setType(0, true, false);
            if(isClick == 0) {
                finalLeftHolder.newMsgView.setVisibility(View.VISIBLE);
            }
            // Only the playing row gets the animated drawable, which is then started. Other rows
            // get a static icon, which also replaces any animation left on a recycled view.
            if(isPlay) {
                beforeBtn.setImageResource(R.mipmap.jyt_icon_chat_left_voice_play);
                afterBtn.clearAnimation();
                afterBtn.setImageResource(R.drawable.jyt_chat_left_voice_anim);
                // The cast requires the drawable resource to be an AnimationDrawable; the field
                // keeps a reference to it.
                animationDrawable = (AnimationDrawable) afterBtn.getDrawable();
                animationDrawable.start();
            } else {
                beforeBtn.setImageResource(R.mipmap.jyt_icon_chat_left_voice_pause);
                afterBtn.clearAnimation();
                afterBtn.setImageResource(R.mipmap.jyt_icon_chat_left_voice_three);
            }
        } else {
            holder.voiceLayout.setType(0, false, true);
            if(isPlay) {
                beforeBtn.setImageResource(R.mipmap.jyt_icon_edit_voice_play);
                afterBtn.clearAnimation();
                afterBtn.setImageResource(R.drawable.jyt_chat_right_voice_anim);
                animationDrawable = (AnimationDrawable) afterBtn.getDrawable();
                animationDrawable.start();

            } else {
                beforeBtn.setImageResource(R.mipmap.jyt_icon_edit_voice_pause);
                afterBtn.clearAnimation();
                afterBtn.setImageResource(R.mipmap.jyt_icon_chat_right_voice_three);
            }
        }
        long time = msgDetail.getDuration();
        // The duration from the message is handed to the voice layout for display.
        holder.voiceLayout.setTime(time);

        voiceLl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The first tap on an unplayed incoming message sets isClick on the in-memory
                // message, hides the dot and writes audit_type = 1 through msgDao, so the state
                // survives a reload. The host is then called with this row's views so it can
                // update them directly.
                if(!msgDetail.isOut() && msgDetail.getIsClick() == 0){
                    msgDetail.setIsClick(1);
                    if(finalLeftHolder != null){
                        finalLeftHolder.newMsgView.setVisibility(View.GONE);
                    }

                    ContentValues cv = new ContentValues();
                    cv.put("audit_type", 1);
                    msgDao.modifyMsgById(curJytId, chatId, chatType, msgDetail.getMsgId(), cv);
                }
                if(callback != null){
                    callback.voicePlay(msgDetail, position, finalLeftHolder != null, beforeBtn, afterBtn, timeTv);
                }
            }
        });
        // A tap anywhere on the bubble is forwarded to voiceLl, so both routes run the same
        // handler.
        holder.itemRl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                voiceLl.performClick();
            }
        });
    }

    /**
     * Shows the file card with name, size and a type icon. Tapping the card passes the file name
     * and the message content to FileUtils.openDocument.
     */
    private void initFile(Holder holder, final MsgDetail msgDetail){
        if(holder == null || msgDetail == null){
            return;
        }
        holder.voiceLayout.setVisibility(View.GONE);
        holder.contentTv.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.fileRl.setVisibility(View.VISIBLE);

        holder.fileNameTv.setText(msgDetail.getFileName());
        // A fixed width from fileWidth keeps every file card the same size whatever the name
        // length.
        holder.fileNameTv.getLayoutParams().width = fileWidth;
        holder.fileSizeTv.setText(msgDetail.getFileSize());
        String fileType = msgDetail.getFileType();
        String reExtName = FileUtils.getReExtName(fileType);

        int resId = 0;
        try {
            // If FileUtils.getReExtName yields x, the lookup is for mipmap jyt_icon_x.
            // getIdentifier returns 0 when no such resource exists, which selects the
            // jyt_icon_other fallback below.
            resId = context.getResources().getIdentifier(
                    "jyt_icon_" + reExtName, "mipmap", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(resId == 0) {
            resId = R.mipmap.jyt_icon_other;
        }
        holder.fileIv.setImageResource(resId);

        holder.fileRl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                FileUtils.openDocument(context, msgDetail.getFileName(), msgDetail.getContent());
            }
        });
    }

    /**
     * Used for message types none of the other init methods handle. It shows a fixed prompt in the
     * text view.
     */
    private void initUnknown(Holder holder, final MsgDetail msgDetail){
        if(holder == null || msgDetail == null){
            return;
        }
        holder.imageView.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.GONE);
        holder.fileRl.setVisibility(View.GONE);
        holder.contentTv.setVisibility(View.VISIBLE);

        holder.contentTv.setText("当前版本过低，请升级到最新版本");
    }

    /**
     * Rows with send status 1 get no long-press listener, and since initCommon cleared the old
     * ones, nothing fires on them. Returning true consumes the press, so no click follows on
     * release. The same listener goes on the text and on the bubble, so a press on either reports
     * the same message.
     */
    private void setOnLongClickListener(Holder holder, final MsgDetail msgDetail) {
        if(holder == null || msgDetail == null){
            return;
        }
        if(msgDetail.getSendStatus() == 1){//发送中不能长按
            return;
        }
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(callback != null){
                    callback.onLongClick(msgDetail);
                }
                return true;
            }
        };
        holder.contentTv.setOnLongClickListener(onLongClickListener);
        holder.itemRl.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Looks up the views once per inflated left layout. A view id missing from the layout leaves
     * its field null.
     */
    private LeftHolder findLeftView(View v) {
        LeftHolder Holder = new LeftHolder();
        Holder.itemRl = (RelativeLayout) v.findViewById(R.id.itemRl);
        Holder.timeTv = (TextView) v.findViewById(R.id.timeTv);
        Holder.sendNameTv = (TextView) v.findViewById(R.id.sendNameTv);
        Holder.avatarIv = (ImageView) v.findViewById(R.id.avatarIv);
        Holder.contentTv = (TextView) v.findViewById(R.id.contentTv);
        Holder.voiceLayout = (VoiceLinearLayout) v.findViewById(R.id.voiceLayout);
        Holder.imageView = (ImageView) v.findViewById(R.id.imageView);
        Holder.newMsgView = (ImageView) v.findViewById(R.id.newMsgView);
        Holder.fileRl = (RelativeLayout) v.findViewById(R.id.fileRl);
        Holder.fileIv = (ImageView) v.findViewById(R.id.fileIv);
        Holder.fileNameTv = (TextView) v.findViewById(R.id.fileNameTv);
        Holder.fileSizeTv = (TextView) v.findViewById(R.id.fileSizeTv);

        return Holder;
    }

    /**
     * Same ids as the left layout, plus the progress bar and resend button, and without the sender
     * name and dot.
     */
    private RightHolder findRightView(View v) {
        RightHolder Holder = new RightHolder();
        Holder.itemRl = (RelativeLayout) v.findViewById(R.id.itemRl);
        Holder.timeTv = (TextView) v.findViewById(R.id.timeTv);
        Holder.avatarIv = (ImageView) v.findViewById(R.id.avatarIv);
        Holder.contentTv = (TextView) v.findViewById(R.id.contentTv);
        Holder.voiceLayout = (VoiceLinearLayout) v.findViewById(R.id.voiceLayout);
        Holder.imageView = (ImageView) v.findViewById(R.id.imageView);
        Holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        Holder.resendBtn = (ImageButton) v.findViewById(R.id.resendBtn);
        Holder.fileRl = (RelativeLayout) v.findViewById(R.id.fileRl);
        Holder.fileIv = (ImageView) v.findViewById(R.id.fileIv);
        Holder.fileNameTv = (TextView) v.findViewById(R.id.fileNameTv);
        Holder.fileSizeTv = (TextView) v.findViewById(R.id.fileSizeTv);

        return Holder;
    }

    private NoticeHolder findNoticeView(View v) {
        NoticeHolder holder = new NoticeHolder();
        holder.messageTv = (TextView) v.findViewById(R.id.messageTv);

        return holder;
    }

    //暂不处理
    private void goUserDetail(Holder holder, boolean isRight, String fromJytUserId){
    }

    /**
     * Implemented by the host and called only from the click and long-click listeners set above.
     * Each call is skipped when callback is null.
     */
    public interface Callback {
        void voicePlay(MsgDetail msgDetail, int position, boolean isLeft, ImageView beforeBtn, ImageView afterBtn, TextView timeTv);
        void resendMsg(MsgDetail msgDetail);
        void onLongClick(MsgDetail msgDetail);
    }

}
