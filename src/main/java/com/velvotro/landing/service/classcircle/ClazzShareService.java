/*
 * Sends one class-circle post (notice, homework, class scene or performance) to the server in the
 * background, one queued intent at a time. onHandleIntent reads the post and its targets from the
 * intent extras and checks the network. It then cuts and uploads the pictures (at most nine) and
 * an optional voice file to cloud storage, and finally POSTs a form to an endpoint chosen by the
 * share type. The upload steps leave the remote URLs in imageUrlList and voicePath, and
 * uploadNotice reads them, so dealImage and dealVoice must finish first. Every outcome on these
 * paths ends in a success or failure broadcast.
 */
package com.velvotro.landing.service.classcircle;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.enums.ShareTypeEnum;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.model.FileUploadModel;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.ImageCuttingUtils;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * IntentService runs onHandleIntent on one worker thread and handles intents one after another.
 * The mutable fields below therefore hold the state of the current send only and are overwritten
 * by the next intent.
 */
public class ClazzShareService extends IntentService {
    public static final String TAG = ClazzShareService.class.getSimpleName();

    /**
     * Id of the sending person, defaulting to 0 when the extra is absent. On non-expression sends
     * a 0 aborts the send.
     */
    private long currentPId;
    /**
     * Local file paths parsed from the share's picture JSON; dealImage trims this list to nine
     * entries.
     */
    private List<String> imageUrls;
    private ClazzShare share;
    private List<String> imageUrlList = new ArrayList<String>();
    private String voicePath;
    private LoginedUser loginedUser;
    private FileUploadModel fileUploadModel = new FileUploadModel();
    /**
     * Maps a class id to a person id, which getCList adds to that class's teacher recipients when
     * it is non-zero.
     */
    private Map<Long, Long> allPidMap;
    private List<Long> selectedClazzIds;
    /**
     * May be null; getCList then leaves out every class that has members to choose from.
     */
    private Map<Long, List<ClazzMember>> selectedMemberMap;
    private Map<Long, List<ClazzMember>> allMemberMap;
    private  Map<Long, Integer> clazzMemberCountMap;
    /**
     * This field and the four below it are read only for expression shares, and only the type 5
     * request sends them.
     */
    private long currentCId;
    private int perType;
    private int status;
    private int score;
    private List<Long> selectedStudentIds;
    /**
     * A value of 0 means the request also carries selectedStudentIds as the targets.
     */
    private int isAll;
    /**
     * Extra keys that a starting intent must use; the expression and selection keys are inline
     * literals in onHandleIntent.
     */
    public static final String SHARE = "share";
    public static final String LOGINED_USER = "loginedUser";
    public static final String ALL_PID_MAP = "all_pid_map";
    public static final String CURRENT_P_ID = "current_person_Id";
    public static final String CLAZZ_MEMBER_COUNT_MAP = "clazz_member_count_map";
    public static final String ALL_MEMBER_MAP = "all_member_map";
    public ClazzShareService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // One service instance handles queued sends in turn; each post carries only its own uploads.
        imageUrlList.clear();
        // dealVoice sets voicePath only when it uploads something, so clearing it keeps an earlier
        // post's voice from being resent.
        voicePath = null;
        currentPId = intent.getLongExtra(CURRENT_P_ID, 0);
        loginedUser = (LoginedUser) intent.getSerializableExtra(LOGINED_USER);
        share = (ClazzShare) intent.getSerializableExtra(SHARE);
        // Expression shares target one class and a student list, not the per-class maps, and they
        // skip the input check in the other branch.
        if(share.getShareType() == ShareTypeEnum.EXPRESSION.getValue()) {
            currentCId = intent.getLongExtra("classcircle_classid",0);
            currentPId = intent.getLongExtra(CURRENT_P_ID, 0);
            perType = intent.getIntExtra("expression_type", 0);
            status = intent.getIntExtra("expression_status", 0);
            score = intent.getIntExtra("expression_score", 0);
            selectedStudentIds = (List<Long>)intent.getSerializableExtra("selected_student_ids");
            isAll = intent.getIntExtra("expression_is_all", 0);
        }else {
            allPidMap = (Map<Long, Long>)intent.getSerializableExtra(ALL_PID_MAP);

            selectedClazzIds = (List<Long>)intent.getSerializableExtra("selected_clazz_ids");
            allMemberMap = (Map<Long, List<ClazzMember>>) intent.getSerializableExtra(ALL_MEMBER_MAP);
            clazzMemberCountMap = (Map<Long, Integer>)intent.getSerializableExtra(CLAZZ_MEMBER_COUNT_MAP);
            // Missing sender, share, user, pid map or class selection ends the send with a toast
            // and a failure broadcast before any upload.
            if(currentPId == 0 || share == null || loginedUser == null || allPidMap == null
                    || allPidMap.isEmpty() || Validators.isEmpty(selectedClazzIds)) {
                ToastUtils.displayTextShort2Ui(this, "发送失败");
                broadcastClassCircle(false);
                return;
            }
            // Read after the check because it may legitimately be absent; getCList copes with
            // null.
            selectedMemberMap = (Map<Long, List<ClazzMember>>) intent.getSerializableExtra("selected_member_map");
        }
        String pics = share.getPicture();
        // The picture field holds a JSON array of local paths; for example ["/sdcard/a.jpg"] gives
        // a one-element list.
        imageUrls = JSON.parseArray(pics, String.class);
        //网络判定
        if (!ContextUtils.isNetworkAvailable(this)) {
            ToastUtils.displayTextShort2Ui(this, "请先连接Wifi或蜂窝网络");
            broadcastClassCircle(false);
        } else if(!dealImage()){
            broadcastClassCircle(false);
        }else if(!dealVoice()){
            broadcastClassCircle(false);
        }else{
            uploadNotice();
        }

    }

    /**
     * 处理图片
     */
    private boolean dealImage() {
        // An empty picture list is not an error; the step succeeds with nothing uploaded.
        if(!Validators.isEmpty(imageUrls)) {
            // Several pictures get small ("s") and large ("l") cuts. A single picture gets middle
            // ("m") and large cuts plus a recorded picture size.
            if(imageUrls.size() > 1) {
                if(imageUrls.size() > 9) {
                    // Caps the post at nine pictures; for example, 12 paths mean only the first 9
                    // are cut and uploaded.
                    imageUrls = imageUrls.subList(0, 9);
                }
                for(String imageUrl : imageUrls){
                    // A fresh id per picture groups its variants under one local folder and one
                    // remote folder.
                    String id = UUIDUtils.createId();
                    Map<String, String> filePathMap = new HashMap<String, String>();
                    filePathMap.put("s", Constants.CLASS_IMAGE_PATH + id + "/" + "s" );
                    filePathMap.put("l", Constants.CLASS_IMAGE_PATH + id + "/" + "l" );
                    try {
                        ImageCuttingUtils.cutSmallImage(this, Uri.parse("file://" + imageUrl), filePathMap);
                    } catch (Throwable e) {
                        LogUtils.error("error.out", e.getMessage(), e);
                        ToastUtils.displayTextShort2Ui(this,"图片处理出错，请重试");
                        return false;
                    }
                    // HashMap iteration order is unspecified. It does not matter here, because
                    // only the "l" upload adds a URL, so imageUrlList gets one URL per picture in
                    // imageUrls order.
                    for(String key : filePathMap.keySet()) {
                        if(!uploadImageOrVoice2Upy(filePathMap.get(key), id, key, "image")) {
                            return false;
                        }
                    }
                }
            } else {
                String id = UUIDUtils.createId();
                Map<String, String> filePathMap = new HashMap<String, String>();
                filePathMap.put("m", Constants.CLASS_IMAGE_PATH + id + "/" + "m" );
                filePathMap.put("l", Constants.CLASS_IMAGE_PATH + id + "/" + "l" );
                try {
                    ImageCuttingUtils.cutingMiddleImage(this, Uri.parse("file://" + imageUrls.get(0)), filePathMap);
                } catch (Throwable e) {
                    LogUtils.error("error.out", e.getMessage(), e);
                    ToastUtils.displayTextShort2Ui(this,"图片处理出错啦，请重试");
                    return false;
                }
                // The size is taken from the middle cut; uploadNotice sends it only when exactly
                // one picture URL was collected.
                share.setPicSize(ImageUtils.getImageTips(filePathMap.get("m")));
                for(String key :filePathMap.keySet()) {
                    if(!uploadImageOrVoice2Upy(filePathMap.get(key), id, key, "image")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 云上传语音
     */
    private boolean dealVoice(){
        // No voice means there is nothing to upload, and the step succeeds.
        if(Validators.isEmpty(share.getVoice())) {
            return true;
        }
        // The key is empty because voice uploads are named by id alone as an .mp3.
        return uploadImageOrVoice2Upy(share.getVoice(), UUIDUtils.createId(), "", "voice");
    }

    private void uploadNotice(){
        // The base URL comes from the logged-in user's website config; each share type appends its
        // own endpoint below.
        String url = loginedUser.getWebsiteConfig().getMpUrl();
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("pId", currentPId);
        if(!Validators.isEmpty(share.getContent())) {
            paramsMap.put("content", share.getContent());
        }
        if(!Validators.isEmpty(imageUrlList)) {
            paramsMap.put("pictures", imageUrlList);
            // picSize accompanies only a single-picture post, matching the one case where
            // dealImage computes it.
            if(imageUrlList.size() == 1 && !Validators.isEmpty(share.getPicSize())) {
                paramsMap.put("picSize", share.getPicSize());
            }
        }
        if(!Validators.isEmpty(voicePath)) {
            paramsMap.put("voices", voicePath);
            paramsMap.put("voiceSencond", share.getVoiceSecond());
        }
        // Share types 2 to 5 each pick an endpoint and extra fields. Any other type returns at
        // default before the request, so no broadcast is sent for it.
        switch (share.getShareType()) {
            case 2:
                url += "/message/addNotice.htm";
                List<CList> list = getCList();
                if(!Validators.isEmpty(list)) {
                    paramsMap.put("cList", list);
                }
                break;
            case 3:
                url += "/message/addHomework.htm";
                if(!Validators.isEmpty(share.getTitle())) {
                    paramsMap.put("title", share.getTitle());
                }
                paramsMap.put("cIds", getCids());
                break;
            case 4:
                url += "/message/addClassscene.htm";
                paramsMap.put("allowComment", share.getAllowComment());
                paramsMap.put("cIds", getCids());
                break;
            case 5:
                url += "/message/addPerformance.htm";
                paramsMap.put("cId", currentCId);
                paramsMap.put("perType", perType);
                paramsMap.put("isAll", isAll);
                paramsMap.put("score", score);
                paramsMap.put("status", status);
                // With isAll 0 the performance applies only to the listed students; otherwise the
                // student list is left out.
                if(isAll == 0) {
                    paramsMap.put("studentIds", selectedStudentIds);
                }
                break;
            default:
                return;
        }
        try {
            // Blocking POST, which is acceptable because this runs on the service's worker thread.
            String ret = HttpUtils.requestURLPost(url, paramsMap, false, "");
            LogUtils.debug("debug.out", ret);
            if(StringUtils.isEmpty(ret)) {
                LogUtils.error("error.out", "分享数据上传失败，原因：服务器返回数据空");
                ToastUtils.displayTextShort2Ui(this,"服务器返回错误");
                broadcastClassCircle(false);
            } else {
                JSONObject obj = JSON.parseObject(ret);
                // Only a "success" field equal to "1" counts as success; otherwise any server
                // message is shown and failure is broadcast.
                if("1".equals(JsonEntityUtils.getNotNullString(obj, "success"))) {
                    LogUtils.debug(TAG, "分享成功");
                    broadcastClassCircle(true);
                } else {
                    LogUtils.error("error.out", "服务返回失败");
                    String message = JsonEntityUtils.getNotNullString(obj, "message");
                    if(!Validators.isEmpty(message)){
                        ToastUtils.displayTextShort2Ui(this, message);
                    }
                    broadcastClassCircle(false);
                }
            }
        } catch (Throwable e) {
            LogUtils.error("error.out", e.getMessage(), e);
            broadcastClassCircle(false);
        }

    }

    /**
     * Builds one recipient entry per selected class. An entry is either the whole class (isAll 1)
     * or explicit teacher and student person-id lists.
     */
    private List<CList> getCList() {
        List<CList> list = new ArrayList<CList>();
        List<ClazzMember> selectMember = null;
        for(Long cId : selectedClazzIds) {
            if(selectedMemberMap != null) {
                selectMember = selectedMemberMap.get(cId);
            }
            List<ClazzMember> allMember = allMemberMap.get(cId);
            int memberCount = clazzMemberCountMap.get(cId);
            // A class with no listed members and a count of 1 has only the head teacher, so it is
            // sent to everyone.
            if(Validators.isEmpty(allMember) && memberCount == 1) {
                //班级没有其他成员、只有班主任时，默认发给所有人
                CList cList = new CList();
                cList.setcId(cId);
                cList.setIsAll(1);
                list.add(cList);
                continue;
            }
            // Classes lacking either the selection or the member list get no entry at all.
            if(selectMember == null || allMember == null) {
                continue;
            }

            CList cList = new CList();
            cList.setcId(cId);
            // Selecting as many members as the class lists means everyone; for example, 30 of 30
            // gives isAll 1 with no id lists.
            if(selectMember.size() == allMember.size()) {
                cList.setIsAll(1);
            } else {
                cList.setIsAll(0);
                List<Long> tList = new ArrayList<Long>();
                List<Long> sList = new ArrayList<Long>();
                // Members are split by user type; null members and other types are dropped.
                for(ClazzMember member : selectMember) {
                    if(member == null) {
                        continue;
                    }
                    if(member.getUserType() == UserType.TEACHER.getValue()) {
                        tList.add(member.getPid());
                    } else if(member.getUserType() == UserType.STUDENT.getValue()) {
                        sList.add(member.getPid());
                    }
                }
                // For example, if class 7 maps to pid 42, then 42 joins class 7's teacher list; a
                // null or 0 value adds nothing.
                Long value = allPidMap.get(cId);
                if(value != null && value != 0) {
                    tList.add(value);
                }
                cList.settList(tList);
                cList.setsList(sList);
            }
            list.add(cList);
        }
        return list;
    }

    /**
     * Homework and class-scene posts send the selected class ids unchanged.
     */
    private List<Long> getCids() {
        return selectedClazzIds;
    }


    /**
     * Listeners learn the result of a send only through these two actions.
     */
    private void broadcastClassCircle(boolean isSuccess) {
        Intent intent;
        if(!isSuccess) {
            LogUtils.debug(TAG, "发送失败广播");
            intent = new Intent(Constants.CLAZZ_WRITE_NOTICE_FAILED);
        } else {
            LogUtils.debug(TAG, "发送成功广播");
            intent = new Intent(Constants.CLAZZ_WRITE_NOTICE_SUCCESS);
        }
        sendBroadcast(intent);
    }

    /**
     * 上传图片或语音
     */
    private boolean uploadImageOrVoice2Upy(String localFilePath, String uuId, String key, String type) {
        String saveFilePath;
        if(type.equals("image")) {
            saveFilePath = "/upload/class/" + DateUtils.getIndexName() + uuId + "/" + key + ".jpg";
        } else {
            saveFilePath = "/upload/class/" + DateUtils.getIndexName() + uuId + ".mp3";
        }
        LogUtils.debug(TAG, "上传图片或语音 saveFilePath：" + saveFilePath);
        Result<String> result = fileUploadModel.uploadFileToUpySync(this, localFilePath, saveFilePath);
        boolean isSuccess;
        if (result.isSuccess()) {
            LogUtils.debug(TAG, "上传图片或语音成功");
            // Only the large cut's URL goes into the post; the small and middle cuts are uploaded
            // but their URLs are not kept.
            if(key.equals("l") && type.equals("image")) {
                imageUrlList.add(result.getValue());
            } else if(type.equals("voice")) {
                voicePath = result.getValue();
            }
            isSuccess = true;
        } else {
            ToastUtils.displayTextShort2Ui(this, "云上传失败");
            LogUtils.debug(TAG, "上传图片或语音失败");
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Serializable recipient entry placed under "cList" in the notice request. isAll 1 means the
     * whole class; otherwise tList and sList carry teacher and student person ids.
     */
    private class CList implements Serializable{
        private long cId;
        private int isAll;
        private List<Long> sList;
        private List<Long> tList;

        public long getcId() {
            return cId;
        }
        public void setcId(long cId) {
            this.cId = cId;
        }
        public int getIsAll() {
            return isAll;
        }
        public void setIsAll(int isAll) {
            this.isAll = isAll;
        }
        public List<Long> getsList() {
            return sList;
        }
        public void setsList(List<Long> sList) {
            this.sList = sList;
        }
        public List<Long> gettList() {
            return tList;
        }
        public void settList(List<Long> tList) {
            this.tList = tList;
        }
    }


}
