/*
 * Shows and edits the settings of one group chat: icon, name, member count with a row of member
 * avatars, announcement and a pin-to-top checkbox. On creation it reads the group id from the
 * launching intent. It fills the screen from the local group and member tables first, then asks
 * GroupHelper for fresh group data. On success it writes title, avatar and top time into the chat
 * category row, broadcasts a refresh, fetches members over HTTP and redraws. Name and announcement
 * edits return through onActivityResult, and the checkbox posts the pin state to the server.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.R2;
import com.selmelia.jyt.sdk.adapter.chat.GroupMemberIconAdapter;
import com.selmelia.jyt.sdk.common.RequestCodeInfo;
import com.selmelia.jyt.sdk.db.ChatCategoryDao;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.db.EtohUserDao;
import com.selmelia.jyt.sdk.db.GroupInfoDao;
import com.selmelia.jyt.sdk.db.GroupMemberDao;
import com.selmelia.jyt.sdk.db.MsgDao;
import com.selmelia.jyt.sdk.entity.EtohUser;
import com.selmelia.jyt.sdk.entity.GroupInfo;
import com.selmelia.jyt.sdk.entity.GroupMember;
import com.selmelia.jyt.sdk.enums.GroupTypeEnums;
import com.selmelia.jyt.sdk.helper.GroupHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.helper.UserHelper;
import com.selmelia.jyt.sdk.utils.JsonEntityUtils;
import com.selmelia.jyt.tool.activity.base.BaseActivity;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Params;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.glide.GlideLoader;
import com.selmelia.jyt.tool.view.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**群聊设置*/
public class JytGroupChatSettingActivity extends BaseActivity {

    private static final String TAG = JytGroupChatSettingActivity.class.getSimpleName();

    /**
     * Category key sent with curJytId and groupId on every chat category write, so only this
     * group's row of this kind is changed.
     */
    private String tagCode = "groupChat";

    /**
     * Current user id, compared with the group creator id to decide who may rename the group or
     * edit its announcement.
     */
    private String curJytId;
    private String groupId;
    /**
     * Replaced when the remote fetch succeeds; initMemberView and the click listeners read it, so
     * it must be set before they run.
     */
    private GroupInfo groupInfo;
    /**
     * Avatars handed to the grid: either the first showCount members copied in, or the same list
     * object as the full member list when that is short enough.
     */
    private List<GroupMember> showMembers = new ArrayList<>();
    /**
     * User id to local user record, filled after member profiles are refreshed.
     */
    private Map<String,EtohUser> userId2EtohUserMap = new HashMap<>();
    private GroupMemberIconAdapter groupMemberIconAdapter;
    /**
     * Full member list, first from the local table, then from the server; it is passed whole to
     * the member list screen.
     */
    private List<GroupMember> groupMemberList;
    /**
     * Ids returned with the member list, used to refresh profiles and to look up local user
     * records.
     */
    private Set<String> memberIds;
    /**
     * Maximum number of avatars shown in the grid.
     */
    private int showCount = 6;

    @BindView(R2.id.returnBtn)
    RelativeLayout returnBtn;
    @BindView(R2.id.group_icon)
    ImageView groupIcon;
    @BindView(R2.id.group_name_title)
    TextView groupNameTitle;
    @BindView(R2.id.member_numLayout)
    RelativeLayout memberNumLayout;
    @BindView(R2.id.member_num)
    TextView memberNum;
    @BindView(R2.id.memberImageView)
    MyGridView memberImageView;
    @BindView(R2.id.groupNameLayout)
    RelativeLayout groupNameLayout;
    @BindView(R2.id.group_name)
    TextView groupName;
    @BindView(R2.id.name_arrowImg)
    ImageView nameArrowImg;
    @BindView(R2.id.groupAnnouncementLayout)
    RelativeLayout groupAnnouncementLayout;
    @BindView(R2.id.group_announcement)
    TextView groupAnnouncement;
    @BindView(R2.id.clearLayout)
    RelativeLayout clearLayout;
    @BindView(R2.id.groupIndexCb)
    CheckBox groupIndexCb;

    /**
     * Each DAO is fetched once, when the activity instance is built.
     */
    private GroupInfoDao groupInfoDao = DBManager.getGroupInfoDao();
    private GroupMemberDao groupMemberDao = DBManager.getGroupMemberDao();
    private EtohUserDao etohUserDao = DBManager.getEtohUserDao();
    private MsgDao msgDao = DBManager.getMsgDao();
    private ChatCategoryDao chatCategoryDao = DBManager.getChatCategoryDao();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyt_group_chat_setting);

        // groupId must be read before initView uses it.
        getIntentData();
        initTitle();
        initView();

    }

    private void getIntentData() {
        curJytId = JytUserHelper.curJytId;
        // May be null or empty; getLocalGroupInfo then shows a toast and skips the local load, but
        // the remote fetch still runs.
        groupId = getIntent().getStringExtra("groupId");
        LogUtils.debug(TAG, "groupId:"+groupId);
    }

    private void initTitle(){
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        returnBtn.setVisibility(View.VISIBLE);
    }

    private void initView(){
        // Local data is drawn first so the screen has content while the request runs; both paths
        // end in initWidget.
        getLocalGroupInfo();
        getGroupInfo();
    }

    private void getLocalGroupInfo() {
        if(Validators.isEmpty(groupId)){
            showToastShort("群Id不能为空");
            return;
        }
        // With no local row nothing is drawn here, and the screen waits for the remote result.
        groupInfo = groupInfoDao.getGroupInfo(curJytId,groupId);
        if(groupInfo!=null){
            int memberCount = groupInfo.getMemberNum();
            // Count from the stored group field; initMemberView then overwrites it with the local
            // list size.
            memberNum.setText(memberCount+"人");

            groupMemberList = groupMemberDao.getGroupMembers(groupId);
            initMemberView(groupMemberList);
            initWidget();
        }

    }

    private void getGroupInfo() {
        GroupHelper.getGroupInfo(JytGroupChatSettingActivity.this,false,groupId,new CommonCallback() {
            @Override
            public void onFailed(Results results) {
                showToastShort(results.getMessage());
            }

            @Override
            public void onSuccess(Results results) {
                if(results!=null&&results.getObject()!=null){
                    groupInfo = (GroupInfo) results.getObject();
                    // The null checks fall back to an empty title, an empty avatar and top time 0.
                    long topTime = groupInfo != null?groupInfo.getTopTime():0L;
                    String title = groupInfo != null?groupInfo.getGroupName():"";
                    String avatar = groupInfo != null?groupInfo.getIconUrl():"";
                    updateChatCategory(title,avatar,topTime);
                    notifyTopTime();
                    // The member request is asynchronous, so initWidget below runs at once with
                    // whatever groupMemberList holds now.
                    getGroupMember();
                    initWidget();
                }

            }
        });
    }

    /**
     * Partial update: an empty title or avatar is left out so the stored value stays, while
     * top_time is always written, so a group with top time 0 leaves the row unpinned.
     */
    private void updateChatCategory(String title,String avatar,long topTime) {
        ContentValues values = new ContentValues();
        if (!Validators.isEmpty(title)) {
            values.put("title", title);
        }
        if (!Validators.isEmpty(avatar)) {
            values.put("avatar", avatar);
        }
        values.put("top_time",topTime);
        if (values.size() == 0) {
            return;
        }
        chatCategoryDao.modifyCategory(curJytId, groupId,tagCode,values);
    }

    /**
     * Like updateChatCategory but without top_time; if title and avatar are both empty, nothing is
     * written.
     */
    private void updateNameAndIcon(String title,String avatar) {
        ContentValues values = new ContentValues();
        if (!Validators.isEmpty(title)) {
            values.put("title", title);
        }
        if (!Validators.isEmpty(avatar)) {
            values.put("avatar", avatar);
        }
        if (values.size() == 0) {
            return;
        }
        chatCategoryDao.modifyCategory(curJytId, groupId,tagCode,values);
    }

    private void updateTopTime(long topTime) {
        chatCategoryDao.modifyTopTime(curJytId, groupId,tagCode,topTime);
    }

    /**
     * Sends two broadcasts with fixed actions, the second with the extra commandCode set to 3;
     * called after changes to name, avatar or pin time so listeners can refresh.
     */
    private void notifyTopTime() {
        sendBroadcast(new Intent("com.velvotro.landingchat_category_refresh"));
        Intent intent = new Intent("com.velvotro.landingaction_chat_common_transaction");
        intent.putExtra("commandCode", 3);
        sendBroadcast(intent);
    }

    private void getGroupMember() {
        BaseHttpTask task = new BaseHttpTask(JytGroupChatSettingActivity.this, false, 2);

        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){

            @Override
            public void successCallback(Results results) {
                // The map is built by JsonEntityUtils.getGroupMember in dataCallback below; a null
                // map gives an empty list and an empty id set.
                Map<String, Object> map = (Map<String, Object>)results.getObject();
                groupMemberList = (map == null ? new ArrayList<GroupMember>() : (List<GroupMember>) map.get("memberList"));
                memberIds = ((map == null ? new HashSet<String>() : (Set<String>) map.get("memberIds")));

                // Profiles are refreshed before the local user table is read, so the lookup below
                // sees the updated records.
                UserHelper.checkUsers(JytGroupChatSettingActivity.this, memberIds, false, new CommonCallback() {
                    @Override
                    public void onFailed(Results results) {
                        if(results!=null){
                            showToastShort(results.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Results results) {
                        LogUtils.debug(TAG,"用户资料更新成功");
                        userId2EtohUserMap = etohUserDao.getEtohUsers(memberIds.toArray(new String[memberIds.size()]));
                        // A member without a local user record keeps its current pinyin and icon.
                        for(int i = 0;i < groupMemberList.size();i++){
                            GroupMember groupMember = groupMemberList.get(i);
                            if(groupMember!=null){
                                EtohUser user = userId2EtohUserMap.get(groupMember.getUserId());
                                if(user!=null){
                                    groupMember.setPinYin(user.getPinyin());
                                    groupMember.setUserIcon(user.getHeadIcon());
                                    groupMemberList.set(i,groupMember);
                                }
                            }
                        }

                        // Redraws first, then replaces the stored members of this group with the
                        // enriched list, so the next local load matches the server.
                        initMemberView(groupMemberList);
                        groupMemberDao.deleteAndInsertBatch(groupId,groupMemberList);

                    }
                });
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){
            @Override
            public void failCallback(Results results){
                showToastShort(results.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback(){
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException{
                return JsonEntityUtils.getGroupMember(jsonObject);
            }
        });

        String url = JytEnvConfigs.getInstance().getOpenApi() + "/msg/getGroupMemberInfo.htm";
        Params params = new Params(url);

        Map<String, Object> params_map = new HashMap<>();
        params_map.put("groupId", groupId);

        // The first Params carries the URL, the second the form fields; only groupId is sent.
        task.execute(params, new Params(params_map));
    }

    /**
     * Sets both the label and groupInfo's member number from the list size, so the member-list
     * click guard sees the latest count. With 10 members the label reads 10人 and the grid gets
     * members 0 to 5; with 4 members the list itself is shown.
     */
    private void initMemberView(List<GroupMember> groupMemberList) {
        // A null or empty list hides the grid and sets the count to zero.
        if(Validators.isEmpty(groupMemberList)){
            groupInfo.setMemberNum(0);
            memberNum.setText("0人");
            memberImageView.setVisibility(View.GONE);
        }else{
            groupInfo.setMemberNum(groupMemberList.size());
            int memberCount = groupMemberList.size();
            memberNum.setText(memberCount + "人");
            this.showMembers.clear();
            // 只展示前 showCount 个成员头像
            if (groupMemberList.size() > showCount) {
                for (int i = 0; i < showCount; i++) {
                    showMembers.add(groupMemberList.get(i));
                }
            } else {
                this.showMembers = groupMemberList;
            }
            // The adapter is built once; later calls pass it the new list.
            if(groupMemberIconAdapter==null) {
                groupMemberIconAdapter = new GroupMemberIconAdapter(JytGroupChatSettingActivity.this, showMembers);
                memberImageView.setAdapter(groupMemberIconAdapter);

            }else{
                groupMemberIconAdapter.notifyDataSetChanged(showMembers);
            }
        }
    }

    private void initWidget(){
        // Both load paths call this; without group data nothing can be drawn.
        if(groupInfo==null){
            showToastShort("群资料获取失败");
            return;
        }

        // No icon URL shows the default image; otherwise a circular image is loaded with the
        // default as placeholder.
        if(Validators.isEmpty(groupInfo.getIconUrl())){
            groupIcon.setImageResource(R.mipmap.jyt_img_list_user_default);
        }else {
            GlideLoader.loadCirclePic(JytGroupChatSettingActivity.this,R.mipmap.jyt_img_list_user_default,groupInfo.getIconUrl(),groupIcon);
        }
        final String gName = groupInfo.getGroupName();
        // An empty name leaves the previous text in place.
        if(!Validators.isEmpty(gName)){
            groupNameTitle.setText(gName);
            groupName.setText(gName);
        }

        memberNumLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // With zero members there is nothing to list, so the click is ignored.
                if(groupInfo.getMemberNum()==0){
                    return;
                }
                Intent intent = new Intent(JytGroupChatSettingActivity.this, JytGroupMemberActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupMaster", groupInfo.getCreatorId());
                intent.putExtra("groupMemberList",(Serializable) groupMemberList);
                startActivity(intent);
            }
        });

        // Address-type groups cannot be renamed and have no announcement row; other groups allow
        // renaming only by their creator.
        if(groupInfo.getGroupType() == GroupTypeEnums.ADDRESS.getValue()){
            groupNameLayout.setEnabled(false);
            nameArrowImg.setVisibility(View.GONE);
        }else{
            if(groupInfo.getCreatorId().equals(curJytId)){
                groupNameLayout.setEnabled(true);
                nameArrowImg.setVisibility(View.VISIBLE);
                groupNameLayout.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Intent intent = new Intent(JytGroupChatSettingActivity.this, ChangeGroupNameActivity.class);
                        intent.putExtra("groupName", gName);
                        intent.putExtra("groupId", groupId);
                        // This request code is matched in onActivityResult to read back "groupName".
                        startActivityForResult(intent, RequestCodeInfo.CHANGE_GROUP_NAME);
                    }
                });

            }else{
                groupNameLayout.setEnabled(false);
                nameArrowImg.setVisibility(View.GONE);
            }
        }

        // 未设置 is shown when there is no announcement text.
        if(Validators.isEmpty(groupInfo.getBrief())){
            groupAnnouncement.setText("未设置");
        }else{
            groupAnnouncement.setText(groupInfo.getBrief());
        }
        if(groupInfo.getGroupType() == GroupTypeEnums.ADDRESS.getValue()){
            groupAnnouncementLayout.setVisibility(View.GONE);
        }else{
            groupAnnouncementLayout.setVisibility(View.VISIBLE);
            groupAnnouncementLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(JytGroupChatSettingActivity.this,GroupAnnouncementActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("groupBrief", groupInfo.getBrief());
                    // The creator opens the editor for a result; others only view it, and only
                    // when a brief exists.
                    if(groupInfo.getCreatorId().equals(curJytId)){
                        intent.putExtra("is_group_create",true);
                        startActivityForResult(intent, RequestCodeInfo.CHANGE_GROUP_BRIEF);
                    }else{
                        if(Validators.isEmpty(groupInfo.getBrief())){
                            showToastShort("该群主还未发布群公告哦！");
                        }else{
                            intent.putExtra("is_group_create",false);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
        clearLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
            }

        });

        // A positive top time means the group is pinned.
        if(groupInfo.getTopTime() > 0){
            groupIndexCb.setChecked(true);
        }else{
            groupIndexCb.setChecked(false);
        }
        // A checkbox toggles before its click listener runs, so the new state chooses pin (1) or
        // unpin (0).
        groupIndexCb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (groupIndexCb.isChecked()) {
                    setGroupTop(1);
                } else {
                    setGroupTop(0);
                }
            }
        });

    }

    /***
     * 设置群聊置顶
     *
     * @param isChecked 1 置顶，0 取消置顶
     */
    public void setGroupTop(final int isChecked) {
        BaseHttpTask task = new BaseHttpTask(JytGroupChatSettingActivity.this, false, 2);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                // dataCallback below returns the raw JSON; getLongValue yields 0 when topTime is
                // absent.
                JSONObject result = (JSONObject) results.getObject();
                long topTime = result.getLongValue("topTime");
                // The server's time goes into memory, the group table and the chat category row,
                // then is broadcast.
                groupInfo.setTopTime(topTime);
                groupInfoDao.modifyTopTime(curJytId,groupId,topTime);
                updateTopTime(topTime);
                notifyTopTime();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){
            @Override
            public void failCallback(Results results){
                // On failure the checkbox is flipped back: a failed unpin (0) checks it again, a
                // failed pin (1) unchecks it.
                if(isChecked == 0){
                    groupIndexCb.setChecked(true);
                }else{
                    groupIndexCb.setChecked(false);
                }

            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return jsonObject;
            }
        });

        String url = JytEnvConfigs.getInstance().getOpenApi() + "/msg/mpMsgTop.htm";
        Params params = new Params(url);

        Map<String, Object> params_map = new HashMap<>();
        // Sends chatType 0, the group id as chatId, the current user id and the pin flag.
        params_map.put("chatType", 0);
        params_map.put("chatId", groupId);
        params_map.put("jytUserId", curJytId);
        params_map.put("top", isChecked);
        task.execute(params, new Params(params_map));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == RequestCodeInfo.CHANGE_GROUP_NAME) {
            // The new name goes to groupInfo, both labels and the category title (the icon URL is
            // rewritten as it is), then listeners are notified.
            String groupNameU = data.getStringExtra("groupName");
            groupInfo.setGroupName(groupNameU);
            groupNameTitle.setText(groupNameU);
            groupName.setText(groupNameU);
            updateNameAndIcon(groupInfo.getGroupName(),groupInfo.getIconUrl());
            notifyTopTime();
        }else if(requestCode == RequestCodeInfo.CHANGE_GROUP_BRIEF){
            // Only the in-memory group and the label change; nothing is stored or broadcast.
            String grouptBrief = data.getStringExtra("groupBrief");
            groupInfo.setBrief(grouptBrief);
            if(Validators.isEmpty(grouptBrief)){
                groupAnnouncement.setText("未设置");
            }else{
                groupAnnouncement.setText(grouptBrief);
            }
        }
    }

}
