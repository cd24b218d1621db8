/*
 * Builds the screen where a logged-in user composes a class notice, homework or showcase post,
 * picks target classes (and, for notices, members), attaches up to nine images and, for notices
 * and homework, an optional voice clip, then hands the result to ClazzShareService. onCreate
 * restores saved media state, then initData reads the intent and database to fill the class,
 * member and pid maps, and the views are set up from that state. Pressing send disables the button
 * through the handler, validates with check(), and starts the service. Success and failure
 * broadcasts from outside this screen either finish the screen or re-enable the button.
 */
package com.velvotro.landing.activity.classcircle;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.album.TempAlbumResource;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.ClazzAlbumAdapter;
import com.velvotro.landing.adapter.ClazzSelectAdapter;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.ShareTypeEnum;
import com.velvotro.landing.helper.ImageItem;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.model.MediaPlayerModel;
import com.velvotro.landing.service.classcircle.ClazzShareService;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.ImageContextUtils;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.PermissionManager;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.utils.ThreadUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.EmotionEditText;
import com.velvotro.landing.view.MyGridView;
import com.velvotro.landing.view.MyListView;
import com.velvotro.landing.view.NewProgressDialog;
import com.velvotro.landing.voice.VoiceRecorderModel;
import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps composing state in fields shared by listeners, adapters, broadcast receivers and the
 * background image task, so most methods read and mutate the same selection lists and maps.
 */
public class SendNoticeActivity extends BaseActivity {
	private static final String TAG = SendNoticeActivity.class.getSimpleName();
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtn2)
	private Button rightBtn;
	@InjectView(R.id.sendNoticeRoot)
	private RelativeLayout sendNoticeRoot;
	@InjectView(R.id.content)
	private EmotionEditText content;
	@InjectView(R.id.albumDisplayView)
	private MyGridView albumDisplayView;
	/**
	 * Shows selectedImageUrlList in the grid; it is created once and afterwards only refreshed.
	 */
	private ClazzAlbumAdapter albumAdapter;
	@InjectView(R.id.voiceArea)
	private LinearLayout voiceArea;
	@InjectView(R.id.voiceBtnLayout)
	private RelativeLayout voiceBtnLayout;
	@InjectView(R.id.voiceLayout)
	private RelativeLayout voiceLayout;
	@InjectView(R.id.voiceShowText)
	private TextView voiceShowText;
	@InjectView(R.id.voiceShowImage)
	private ImageButton voiceShowImage;
	@InjectView(R.id.voiceShowDelete)
	private ImageButton voiceShowDelete;
	@InjectView(R.id.voiceShowLayout)
	private LinearLayout voiceShowLayout;
	// 发作业相关变量
	@InjectView(R.id.homeWorkTitleLayout)
	private LinearLayout homeWorkTitleLayout;
	@InjectView(R.id.homeTitleEdit)
	private EditText homeTitleEdit;
	@InjectView(R.id.wordMaxCountTv)
	private TextView wordMaxCountTv;
	@InjectView(R.id.wordCurCountTv)
	private TextView wordCurCountTv;
	// 是否要显示输入字数
	private boolean needWordCountTip = false;
	/**
	 * Trimmed text length from which the counter views become visible, e.g. 900 for notices and 90
	 * for homework or showcase.
	 */
	private int initShowCount;
	/**
	 * Hard limit on trimmed content length: 1000 for notices, 140 for homework and showcase;
	 * longer text is cut back in afterTextChanged.
	 */
	private int maxCount;
	private VoiceRecorderModel voiceRecorderModel;
	private MediaPlayerModel mediaPlayerModel;
	private PopupWindow voicePopupWindow;
	/**
	 * Path of the current local voice file, or empty or null when there is none; it is deleted on
	 * back, on delete and before a new recording replaces it.
	 */
	private String voiceUrl;
	/**
	 * Recording length in milliseconds; uploadNotice divides it by 1000, so 12500 becomes 12
	 * seconds.
	 */
	private long timeLength;
	// 动态图片list
	private ArrayList<String> selectedImageUrlList = new ArrayList<>();
	public static final String IS_FROM_CLAZZ_LIST = "is_from_clazz_list";
	// 从班级进入
	private boolean isFromClazzList = false;
	// 发通知、发作业还是发风采
	public static final String SHARE_TYPE = "share_type";
	/**
	 * One of the ShareTypeEnum values; it decides the title, hints, limits, visible sections,
	 * validation rules and whether members can be picked.
	 */
	private int shareType;
	private Dialog dialog;
	private BroadcastReceiver sendSuccessReceiver;
	private BroadcastReceiver sendFailedReceiver;
	// 查询班级的GROUP_ID
	public static final String GROUP_ID = "group_id";
	/**
	 * Class the screen was opened for; it is pre-selected, sorted to the top of the list and
	 * reopened after a send if the screen came from the class list.
	 */
	private long classId;
	/**
	 * Pid of the logged-in user in classId, taken from the Clazz row; it is 0 when that row is
	 * missing.
	 */
	private long currentPId;
	private String className;
	/**
	 * Both DAOs are fetched when the field is initialised, before onCreate runs.
	 */
	private ClazzDao clazzDao = DBManager.getClazzDao();
	private ClazzMemberDao clazzMemberDao = DBManager.getClazzMemberDao();
	// 所有的班级信息
	private List<Clazz> allClazzList = new ArrayList<>();
	// 所有班级的id集合
	private List<Long> allClazzIds = new ArrayList<>();
	// 所有班级人数集合
	private Map<Long, Integer> clazzMemberCountMap = new HashMap<>();
	// 所有的班级人员
	private Map<Long, List<ClazzMember>> allMemberMap = new HashMap<>();
	// 所有的班级id和pid关联map，方便发通知
	private Map<Long, Long> allPidMap = new HashMap<>();
	/**
	 * Created once in initClassAdapter with the selection collections; later changes are pushed to
	 * it through notifyDataSetChanged.
	 */
	private ClazzSelectAdapter clazzAdapter;
	// 已选择的班级人员信息，去除的人已经删除了
	private Map<Long, List<ClazzMember>> selectedMemberMap = new HashMap<>();
	// 已选择的班级信息
	private List<Long> selectedClazzIds = new ArrayList<>();
	// 可以选人员界面
	public static final int REQUEST_CLAZZ_MEMBER = 1000;
	// 是否可以查看更多成员
	private boolean canSelectPerson = false;
	@InjectView(R.id.allowCommentLayout)
	private RelativeLayout allowCommentLayout;
	@InjectView(R.id.allowCommentCb)
	private CheckBox allowCommentCb;
	@InjectView(R.id.class_listView)
	private MyListView classListView;
	@InjectView(R.id.selectAllTv)
	private TextView selectAllTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_send_notice);

		// Restoring before initData and initView lets initWidget show a restored voice clip and
		// lets the album adapter start with the restored images. initData must come before
		// initTitle and initView because both branch on shareType and canSelectPerson.
		loadIfDestroy(savedInstanceState);
		initData();
		initTitle();
		initView();
	}

	/**
	 * Title text stays empty for an unknown shareType, while the back and send buttons are still
	 * wired.
	 */
	private void initTitle() {
		String titleStr = "";
		if (shareType == ShareTypeEnum.NOTICE.getValue()) {
			titleStr = "发通知";
		} else if (shareType == ShareTypeEnum.HOME_WORK.getValue()) {
			titleStr = "发作业";
		} else if (shareType == ShareTypeEnum.ELEGANCE.getValue()) {
			titleStr = "发风采";
		}

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Backing out discards any recorded voice file, since it would never be uploaded.
				FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
				finish();
			}
		});

		title.setText(titleStr);

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		rightBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Message 0 disables the send button at once; every path that does not start the
				// service sends message 1 to enable it again.
				handler.sendEmptyMessage(0);
				setSoftInputStatus(content, false);
				sendNotice();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayerModel != null) {
			mediaPlayerModel.pause();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Code 3 matches the storage permission request made by the album add callback; only the
		// first result is checked because one permission is requested.
		if (requestCode == 3) {
			LogUtils.debug(TAG, "请求SD卡权限回调");
			if (grantResults != null && grantResults.length > 0) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					ToastUtils.displayTextShort(this, "没有文件读取权限，无法正常使用相册");
				} else {
					showAlbumPopWindow();
				}
			}
		}
	}

	/**
	 * Fills the selection model. allClazzList comes from every class owned by the user, and
	 * allPidMap and allClazzIds are derived from it. For notices, all members of every class are
	 * loaded and the entry class is pre-selected with all its members. For homework and showcase,
	 * only the entry class id is pre-selected.
	 */
	private void initData() {
		isFromClazzList = getIntent().getBooleanExtra(IS_FROM_CLAZZ_LIST, false);
		shareType = getIntent().getIntExtra(SHARE_TYPE, ShareTypeEnum.NOTICE.getValue());
		classId = getIntent().getLongExtra(GROUP_ID, 0L);
		// The lookup uses the user id and type together with classId; when no row matches,
		// currentPId stays 0 and className stays null.
		Clazz clazz = clazzDao.getClazzByIds(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), classId);
		if (clazz != null) {
			currentPId = clazz.getPId();
			className = clazz.getClassName();
		}
		allClazzList = clazzDao.getClazzByOwnerId(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue());
		// Reorders the list so the entry class is shown first.
		allClazzList = sortClazz(allClazzList);

		// Every branch turns the counter on. Only notices enable member picking, so the class
		// adapter and the select-all logic work on members only for notices.
		if (shareType == ShareTypeEnum.NOTICE.getValue()) {
			needWordCountTip = true;
			initShowCount = 900;
			maxCount = 1000;
			canSelectPerson = true;
			content.setHint("请填写通知内容...");
		} else if (shareType == ShareTypeEnum.HOME_WORK.getValue()) {
			needWordCountTip = true;
			initShowCount = 90;
			maxCount = 140;
			content.setHint("请填写作业内容...");
		} else if (shareType == ShareTypeEnum.ELEGANCE.getValue()) {
			needWordCountTip = true;
			initShowCount = 90;
			maxCount = 140;
			content.setHint("请填写风采内容...");
		}

		mediaPlayerModel = new MediaPlayerModel(this);

		// The pid map is keyed by class id, so duplicate class ids collapse to the last pid, while
		// allClazzIds keeps every occurrence.
		if (!Validators.isEmpty(allClazzList)) {
			for (Clazz c : allClazzList) {
				allPidMap.put(c.getClassId(), c.getPId());
				allClazzIds.add(c.getClassId());
			}
		}

		// 发通知
		if (shareType == ShareTypeEnum.NOTICE.getValue()) {
			allMemberMap = clazzMemberDao.getOtherMembersMap(allPidMap, false);
			// Pre-selects the entry class with all its members; if the class has no members in the
			// map, only the id is selected.
			selectOneClazzMember(classId, allMemberMap.get(classId));
			clazzMemberCountMap = clazzMemberDao.getClazzMemberCount(allClazzIds, false);
			// 发作业风采
		} else {
			if (shareType == ShareTypeEnum.HOME_WORK.getValue()) {
				// 作业标题名称
				createHomeWorkTitle();
				// Puts the cursor at the end of the generated title so the user can edit it
				// straight away.
				homeTitleEdit.setSelection(homeTitleEdit.getEditableText().toString().trim().length());
			}
			selectOneClazz(classId);
		}

		LogUtils.debug(TAG, "所有班级JSON：" + JSONArray.toJSONString(allClazzList));
		LogUtils.debug(TAG, "所有成员map JSON：" + JSON.toJSONString(allMemberMap));
		LogUtils.debug(TAG, "选中成员map JSON：" + JSON.toJSONString(selectedMemberMap));
		LogUtils.debug(TAG, "选中班级ids JSON：" + JSON.toJSONString(selectedClazzIds));
	}

	/**
	 * Builds a default title from today's month and day and the user's subject in the entry class,
	 * e.g. "03月15日的数学作业"; with no member row the subject part is empty.
	 */
	private void createHomeWorkTitle() {
		String date = DateUtils.date2String(new Date(), "MM月dd日");
		String subject = "";
		ClazzMember member = clazzMemberDao.getMemberByIdsAndType(classId, currentPId, getLoginedUser().getUserType().getValue());
		if (member != null) {
			subject = member.getSubject();
		}
		homeTitleEdit.setText(date + "的" + subject + "作业");
	}

	private void initView() {
		initWidget();
		initListener();
		initReceiver();
	}

	/**
	 * Marks a class as selected and makes its selected member list equal to memberList. If an
	 * entry already exists, it is cleared and refilled so that members removed earlier come back.
	 * A new entry is created only for a non-empty list, so a class can be selected without a
	 * member entry.
	 */
	private void selectOneClazzMember(long cid, List<ClazzMember> memberList) {
		if (!selectedClazzIds.contains(cid)) {
			selectedClazzIds.add(cid);
		}
		if (selectedMemberMap == null) {
			selectedMemberMap = new HashMap<>();
		}

		// The existing list object is reused rather than replaced, so any holder of that list sees
		// the refill.
		if (selectedMemberMap.containsKey(cid)) {
			selectedMemberMap.get(cid).clear();
			if (!Validators.isEmpty(memberList)) {
				selectedMemberMap.get(cid).addAll(memberList);
			}
		} else {
			if (!Validators.isEmpty(memberList)) {
				selectedMemberMap.put(cid, new ArrayList<>(memberList));
			}
		}
	}

	/**
	 * Id-only selection used when members cannot be picked; adding an id that is already there
	 * does nothing.
	 */
	private void selectOneClazz(long cid) {
		if (!selectedClazzIds.contains(cid)) {
			selectedClazzIds.add(cid);
		}
	}

	private void unSelectOneClazzMember(long cid) {
		if (selectedClazzIds.contains(cid)) {
			selectedClazzIds.remove(cid);
		}
		if (selectedMemberMap.containsKey(cid)) {
			selectedMemberMap.remove(cid);
		}
	}

	private void unSelectOneClazz(long cid) {
		if (selectedClazzIds.contains(cid)) {
			selectedClazzIds.remove(cid);
		}
	}

	/**
	 * Returns a new list in the same order, except that the entry class is moved to index 0; e.g.
	 * ids [5, 7, 9] with classId 7 give [7, 5, 9].
	 */
	private List<Clazz> sortClazz(List<Clazz> clazzList) {
		List<Clazz> list = new ArrayList<>();
		for (Clazz clazz : clazzList) {
			// 将当前选中班级排到第一个
			if (clazz.getClassId() == classId) {
				list.add(0, clazz);
			} else {
				list.add(clazz);
			}
		}
		return list;
	}

	/**
	 * Stops playback before sending, so the preview does not keep playing while the upload starts.
	 * A failed check shows its message, if any, and re-enables the button; a passed check starts
	 * the service and leaves the button disabled until a broadcast arrives.
	 */
	private void sendNotice() {
		if (mediaPlayerModel != null) {
			mediaPlayerModel.pause();
		}

		Results results = check();
		if (results == null) {
			handler.sendEmptyMessage(1);
		} else if (!results.isSuccess()) {
			String msg = results.getMessage();
			if (!Validators.isEmpty(msg)) {
				showToastShort(msg);
			}
			handler.sendEmptyMessage(1);
		} else {
			uploadNotice();
		}
	}

	/**
	 * Returns the first failing rule as a failed Results with a user message, or success with an
	 * empty message. The network is checked first, then rules per type in a fixed order, so the
	 * user fixes one problem at a time.
	 */
	private Results check() {
		if (!ContextUtils.isNetworkAvailable(this)) {
			return new Results(false, "请先连接Wifi或蜂窝网络");
		}

		// Content is trimmed, so text made only of whitespace counts as empty.
		String words = content.getEditableText().toString().trim();
		if (shareType == ShareTypeEnum.NOTICE.getValue()) {
			if (Validators.isEmpty(words)) {
				return new Results(false, "请填写通知内容后再发送");
			} else if (Validators.isEmpty(selectedClazzIds)) {
				return new Results(false, "请选择通知人再发送");
			}
		} else if (shareType == ShareTypeEnum.HOME_WORK.getValue()) {
			String title = homeTitleEdit.getEditableText().toString().trim();
			// Title length is measured with StringUtil.getRealLength and must be 8 to 36
			// inclusive; an empty title fails first.
			if (Validators.isEmpty(title) || StringUtil.getRealLength(title) < 8 || StringUtil.getRealLength(title) > 36) {
				return new Results(false, "请填写8-36个字符的作业名称");
			} else if (Validators.isEmpty(words)) {
				return new Results(false, "请填写作业内容后再发送");
			} else if (Validators.isEmpty(selectedImageUrlList)) {
				return new Results(false, "请添加作业图片后再发送");
			} else if (Validators.isEmpty(selectedClazzIds)) {
				return new Results(false, "请选择班级后再发送");
			}
		} else if (shareType == ShareTypeEnum.ELEGANCE.getValue()) {
			if (Validators.isEmpty(words)) {
				return new Results(false, "请填写风采内容后再发送");
			} else if (Validators.isEmpty(selectedImageUrlList)) {
				return new Results(false, "请添加风采图片后再发送");
			} else if (Validators.isEmpty(selectedClazzIds)) {
				return new Results(false, "请选择班级后再发送");
			}
		} else {
			// An unknown share type fails with an empty message, so sendNotice shows no toast and
			// only re-enables the button.
			return new Results(false, "");
		}

		return new Results(true, "");
	}

	/**
	 * 启动服务发送通知、作业或风采
	 */
	private void uploadNotice() {
		// Packs the composed post into a ClazzShare; pictures are stored as a JSON array string of
		// local paths and are set only when at least one exists.
		ClazzShare share = new ClazzShare();
		share.setShareType(shareType);
		share.setContent(content.getEditableText().toString().trim());
		if (!Validators.isEmpty(selectedImageUrlList)) {
			share.setPicture(JSONArray.toJSONString(selectedImageUrlList));
		}
		if (!Validators.isEmpty(voiceUrl)) {
			share.setVoice(voiceUrl);
			// The voice length is sent in whole seconds, truncated; e.g. 8999 ms becomes 8.
			share.setVoiceSecond((int) (timeLength / 1000));
		}
		if (shareType == ShareTypeEnum.ELEGANCE.getValue()) {
			share.setAllowComment(allowCommentCb.isChecked() ? 1 : 0);
			// 发作业
		} else if (shareType == ShareTypeEnum.HOME_WORK.getValue()) {
			// 作业标题名称
			share.setTitle(homeTitleEdit.getEditableText().toString().trim());
		}

		// The service receives the whole selection model, both maps and the chosen ids, through
		// Serializable extras, and this screen does not wait for a result here. Completion comes
		// back only through the success or failure broadcasts registered in initReceiver.
		Intent intent = new Intent(this, ClazzShareService.class);
		intent.putExtra("current_person_Id", currentPId);
		intent.putExtra("all_pid_map", (Serializable) allPidMap);
		intent.putExtra("clazz_member_count_map", (Serializable) clazzMemberCountMap);
		intent.putExtra("loginedUser", getLoginedUser());
		intent.putExtra("share", share);
		intent.putExtra("selected_clazz_ids", (Serializable) selectedClazzIds);
		intent.putExtra("selected_member_map", (Serializable) selectedMemberMap);
		intent.putExtra("all_member_map", (Serializable) allMemberMap);
		startService(intent);
	}

	/**
	 * Sets section visibility by share type. The voice popup is built only for notices and
	 * homework, so voicePopupWindow stays null for the other types, whose voice area is hidden.
	 */
	private void initWidget() {
		// 发通知、发作业可以录制语音
		if (shareType == ShareTypeEnum.NOTICE.getValue() || shareType == ShareTypeEnum.HOME_WORK.getValue()) {
			initVoicePop();
			voiceArea.setVisibility(View.VISIBLE);
			// After a restore, a saved voice path shows the playback row instead of the record
			// button.
			if (!Validators.isEmpty(voiceUrl)) {
				voiceBtnLayout.setVisibility(View.GONE);
				voiceLayout.setVisibility(View.VISIBLE);
				voiceShowText.setText(getStringTimeSecond(timeLength, 90, 0));
			} else {
				voiceBtnLayout.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.GONE);
			}

			// 发作业
			if (shareType == ShareTypeEnum.HOME_WORK.getValue()) {
				homeWorkTitleLayout.setVisibility(View.VISIBLE);
			}
			// 发风采
		} else if (shareType == ShareTypeEnum.ELEGANCE.getValue()) {
			voiceArea.setVisibility(View.GONE);
			allowCommentLayout.setVisibility(View.VISIBLE);
			// Showcase posts allow comments by default; the checkbox value is read in
			// uploadNotice.
			allowCommentCb.setChecked(true);
		}

		initAlbumAdapter();
		initClassAdapter();
	}

	/**
	 * Attaches the listeners for content scrolling, the length counter, voice record, play and
	 * delete, and select-all.
	 */
	private void initListener() {
		content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (view.getId() == R.id.content) {
					// Stops the parent from taking over the touch while the content field scrolls
					// its own text, and gives control back on ACTION_UP.
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						view.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				// Returning false lets the EditText still handle the touch for cursor placement
				// and scrolling.
				return false;
			}
		});

		if (needWordCountTip) {
			content.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Works on the trimmed text. With the notice limits, 950 characters show "950"
					// and "/1000". Pasting 1005 characters truncates to 1000 and shows
					// "1000/1000".
					String temp = content.getEditableText().toString().trim();
					if (temp.length() > maxCount) {
						wordCurCountTv.setVisibility(View.VISIBLE);
						wordMaxCountTv.setVisibility(View.VISIBLE);
						wordCurCountTv.setText("" + maxCount);
						wordMaxCountTv.setText("/" + maxCount);
						temp = temp.substring(0, maxCount);
						// setText fires this watcher again, but the new text is within maxCount,
						// so the second call only updates the counter.
						content.setText(temp);
						content.setSelection(temp.length());
					} else if (temp.length() >= initShowCount) {
						wordCurCountTv.setVisibility(View.VISIBLE);
						wordMaxCountTv.setVisibility(View.VISIBLE);
						wordCurCountTv.setText("" + temp.length());
						wordMaxCountTv.setText("/" + maxCount);
					} else {
						wordCurCountTv.setVisibility(View.INVISIBLE);
						wordMaxCountTv.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		voiceBtnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setSoftInputStatus(content, false);
				// The keyboard is hidden first so the popup sits at the bottom of the root layout
				// and is not covered.
				voicePopupWindow.showAtLocation(sendNoticeRoot, Gravity.BOTTOM, 0, 0);
			}
		});

		voiceShowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayerModel.playVoiceByUrl(SendNoticeActivity.this, voiceUrl, voiceShowImage);
			}
		});

		voiceShowDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voiceLayout.setVisibility(View.GONE);
				voiceBtnLayout.setVisibility(View.VISIBLE);
				if (mediaPlayerModel != null) {
					mediaPlayerModel.pause();
				}
				// The file is removed and voiceUrl cleared, so uploadNotice sends no voice and the
				// back button has nothing left to delete.
				FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
				voiceUrl = "";
			}
		});

		selectAllTv.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Acts as a toggle: when the selected count equals the number of classes it
				// deselects everything, otherwise it selects every class, with all members when
				// member picking is on.
				if (selectedClazzIds.size() == allClazzList.size()) {
					if (canSelectPerson) {
						for (Clazz clazz : allClazzList) {
							unSelectOneClazzMember(clazz.getClassId());
						}
						clazzAdapter.notifyDataSetChanged(selectedClazzIds, selectedMemberMap);
					} else {
						// Iterates over a copy because unSelectOneClazz changes selectedClazzIds
						// while the loop runs.
						List<Long> ids = new ArrayList<>(selectedClazzIds);
						for (Long cId : ids) {
							unSelectOneClazz(cId);
						}
						clazzAdapter.notifyDataSetChanged(selectedClazzIds);
					}
				} else {
					for (Clazz clazz : allClazzList) {
						if (canSelectPerson) {
							selectOneClazzMember(clazz.getClassId(), allMemberMap.get(clazz.getClassId()));
							clazzAdapter.notifyDataSetChanged(selectedClazzIds, selectedMemberMap);
						} else {
							selectOneClazz(clazz.getClassId());
							clazzAdapter.notifyDataSetChanged(selectedClazzIds);
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the class list adapter once over the shared selection collections; its callback
	 * routes select and deselect events into the same helpers that select-all uses.
	 */
	private void initClassAdapter() {
		if (selectedClazzIds == null) {
			selectedClazzIds = new ArrayList<>();
		}

		if (clazzAdapter == null) {
			clazzAdapter = new ClazzSelectAdapter(this, canSelectPerson, selectedClazzIds, allMemberMap, clazzMemberCountMap, selectedMemberMap, allClazzList, new ClazzSelectAdapter.ClazzSelectCallBack() {

				@Override
				public void selectOneClazz(int selectType, long cId) {
					LogUtils.debug(TAG, "选择班级回调");
					// 选中
					if (selectType == 0 || selectType == 1) {
						if (canSelectPerson) {
							SendNoticeActivity.this.selectOneClazzMember(cId, allMemberMap.get(cId));
							clazzAdapter.notifyDataSetChanged(selectedClazzIds, selectedMemberMap);
						} else {
							SendNoticeActivity.this.selectOneClazz(cId);
							clazzAdapter.notifyDataSetChanged(selectedClazzIds);
						}
						// 取消选中
					} else if (selectType == 2) {
						if (canSelectPerson) {
							SendNoticeActivity.this.unSelectOneClazzMember(cId);
							clazzAdapter.notifyDataSetChanged(selectedClazzIds, selectedMemberMap);
						} else {
							SendNoticeActivity.this.unSelectOneClazz(cId);
							clazzAdapter.notifyDataSetChanged(selectedClazzIds);
						}
					}
				}
			});

			classListView.setAdapter(clazzAdapter);
		} else {
			// On later calls the existing adapter is refreshed with the current selection instead
			// of being rebuilt.
			clazzAdapter.notifyDataSetChanged(selectedClazzIds, selectedMemberMap);
		}
	}

	private void initAlbumAdapter() {
		if (albumAdapter == null) {
			// The adapter receives the shared image list and a limit of 9.
			albumAdapter = new ClazzAlbumAdapter(this, albumDisplayView, selectedImageUrlList, 9, new ClazzAlbumAdapter.AlbumCallBack() {
				@Override
				public void delete(int position) {
					// 删除图片
					selectedImageUrlList.remove(position);
					albumAdapter.notifyDataSetChanged(selectedImageUrlList);
				}

				@Override
				public void add(View v) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					// 权限校验通过，才能访问相册
					boolean hasSDPermission = PermissionManager.requestPermissions(SendNoticeActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
							3);
					// When storage access is not yet held on Android M or later, a toast is shown
					// and the album waits for onRequestPermissionsResult with code 3. On older
					// versions the album always opens.
					if (!hasSDPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						showToastShort("没有文件读取权限，无法正常使用相册");
					} else {
						showAlbumPopWindow();
					}
				}
			});

			albumDisplayView.setAdapter(albumAdapter);
		} else {
			albumAdapter.notifyDataSetChanged(selectedImageUrlList);
		}
	}

	/**
	 * Request code 2 is camera capture and 1 is multi-select from the gallery; both are handled in
	 * onActivityResult.
	 */
	private void showAlbumPopWindow() {
		dialog = initPicSelectPopupWindow("", new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				ImageContextUtils.getImageFromCamera(SendNoticeActivity.this, 2);
			}
		}, new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Limits the gallery selection to the free slots out of 9; e.g. with 3 images
				// already chosen, at most 6 more can be picked.
				int limitSelect = 9 - selectedImageUrlList.size();
				ImageContextUtils.getMediaStoreImageForMulti(SendNoticeActivity.this, 1, limitSelect);
			}
		});

		dialog.show();
	}

	/**
	 * Inflates the recording popup and binds the recorder to its button. A finished recording
	 * deletes the previous voice file, resolves the new recording's path from its id, and passes
	 * it on for MP3 conversion. The voice row is updated only after conversion finishes.
	 */
	private void initVoicePop() {
		RelativeLayout popupWindow = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_voice_popup, null);
		voicePopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		Button voiceBtn = (Button) popupWindow.findViewById(R.id.voiceBtn);
		voiceRecorderModel = new VoiceRecorderModel(this, sendNoticeRoot, voiceBtn, 90);
		voiceRecorderModel.initVoiceButton(mediaPlayer, new VoiceRecorderModel.OnRecordFinishedListener() {

			@Override
			public void onSuccess(String voiceId, long voiceTimeLength, String voicePath) {
				setSoftInputStatus(content, false);
				voicePopupWindow.dismiss();
				LogUtils.debug(TAG, "录音时长：" + voiceTimeLength);
				FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
				String temp = com.velvotro.landing.utils.FileUtils.getVoiceFileName(voiceId);
				convertMp3(temp, voiceTimeLength);
			}
		});

		// Outside touches and the transparent background together let a tap outside, or the back
		// key, dismiss the popup.
		voicePopupWindow.setOutsideTouchable(true);
		voicePopupWindow.setTouchable(true);
		// 加入这句,就可以返回或点击外部关闭
		ColorDrawable dw = new ColorDrawable(0x00000000);
		voicePopupWindow.setBackgroundDrawable(dw);

		voicePopupWindow.setAnimationStyle(R.style.anim_popupwindow);

		popupWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voicePopupWindow.dismiss();
			}
		});
	}

	/**
	 * Stores the recording as the current voice and switches the voice area from the record button
	 * to the playback row with its duration.
	 */
	private void showVoice(String voice, long voiceTimeLength) {
		voiceUrl = voice;
		timeLength = voiceTimeLength;
		voiceLayout.setVisibility(View.VISIBLE);
		voiceBtnLayout.setVisibility(View.GONE);
		voiceShowText.setText(getStringTimeSecond(timeLength, 90, 0));
	}

	/**
	 * Converts the recording to MP3 asynchronously. On success the converted file is shown; on
	 * failure the original recording path is kept, so a clip is attached either way.
	 */
	private void convertMp3(final String temp, final long voiceTimeLength) {
		File file = new File(temp);
		IConvertCallback callback = new IConvertCallback() {
			@Override
			public void onSuccess(File convertedFile) {
				LogUtils.debug(TAG, "音频转换成功，转换后地址：" + convertedFile.getAbsolutePath());
				showVoice(convertedFile.getAbsolutePath(), voiceTimeLength);
			}

			@Override
			public void onFailure(Exception error) {
				LogUtils.debug(TAG, "音频转换失败");
				showVoice(temp, voiceTimeLength);
			}
		};
		AndroidAudioConverter.with(this).setFile(file).setFormat(AudioFormat.MP3).setCallback(callback).convert();

	}

	/**
	 * Registers the receivers for the send outcome; both are removed in onDestroy.
	 */
	private void initReceiver() {
		sendSuccessReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Opened from the class list, the screen opens the class circle for classId
				// instead of returning a result. Otherwise the caller gets RESULT_OK. In both
				// cases this screen then finishes.
				if (isFromClazzList) {
					Intent i = new Intent(SendNoticeActivity.this, ClassCircleActivity.class);
					i.putExtra(GROUP_ID, classId);
					SendNoticeActivity.this.startActivity(i);
				} else {
					SendNoticeActivity.this.setResult(RESULT_OK);
				}
				SendNoticeActivity.this.finish();
			}
		};
		registerReceiver(sendSuccessReceiver, new IntentFilter(Constants.CLAZZ_WRITE_NOTICE_SUCCESS));

		sendFailedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// On failure the screen stays open with its contents and only re-enables send so
				// the user can retry.
				handler.sendEmptyMessage(1);
			}
		};
		registerReceiver(sendFailedReceiver, new IntentFilter(Constants.CLAZZ_WRITE_NOTICE_FAILED));
	}

	/**
	 * Handles results only when resultCode is RESULT_OK: member selection (REQUEST_CLAZZ_MEMBER),
	 * camera capture (2) and gallery multi-select (1).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CLAZZ_MEMBER) {
				if (data != null) {
					// The returned selection replaces the fields entirely rather than merging into
					// them.
					selectedClazzIds = (List<Long>) data.getSerializableExtra("selected_clazz_ids");
					selectedMemberMap = (Map<Long, List<ClazzMember>>) data.getSerializableExtra("selected_member_map");
					clazzAdapter.notifyDataSetChanged(selectedClazzIds, selectedMemberMap);
				}

			} else if (requestCode == 2) {
				// The camera flow saves its output path in preferences under this key before
				// capture; the path is read back here because the returned intent is not used.
				String imagePath = getPreferenceModel().getString("take.pic.temp.url", null);
				if (Validators.isEmpty(imagePath)) {
					LogUtils.error("error.out", "拍照返回的结果result是null");
				} else {
					// Scans the original photo so it shows in the gallery, then stores a
					// compressed copy under a new UUID file name; only that copy is attached.
					MediaScannerConnection.scanFile(this, new String[] { imagePath }, null, null);
					try {
						String newImagePath = com.velvotro.landing.utils.FileUtils.getImageFileName(UUIDUtils.createId());
						ImageUtils.compressImage(this, imagePath, newImagePath);

						selectedImageUrlList.add(newImagePath);
						albumAdapter.notifyDataSetChanged();
					} catch (Throwable e) {
						LogUtils.error("error.out", e.getMessage(), e);
					}
				}
			} else if (requestCode == 1) {
				final NewProgressDialog newProgressDialog = new NewProgressDialog(this);
				newProgressDialog.show();

				// Compression runs off the main thread behind a progress dialog. Every adapter
				// refresh and the dialog dismiss are posted to the main thread through the
				// handler.
				ThreadUtils.schedule(new Runnable() {
					@Override
					public void run() {
						try {
							// 获取最新图片路径
							Iterator<ImageItem> iter = TempAlbumResource.getAllImageItemAndSortAndClear().iterator();
							while (iter.hasNext()) {
								ImageItem item = iter.next();

								String newImagePath = com.velvotro.landing.utils.FileUtils.getImageFileName(UUIDUtils.createId());
								Bitmap temp = ImageUtils.compressImage(SendNoticeActivity.this, item.imagePath, newImagePath);
								if (temp != null) {
									selectedImageUrlList.add(newImagePath);
								} else {
									// Images that fail to compress are skipped with a toast naming
									// the path; the others are still added.
									iter.remove();
									ToastUtils.displayTextShort2Ui(SendNoticeActivity.this, "图片地址[" + item.imagePath + "]" + "选择失败");
								}

								handler.post(new Runnable() {
									@Override
									public void run() {
										albumAdapter.notifyDataSetChanged();
									}
								});
							}
						} catch (Throwable e) {
							LogUtils.error("error.out", e.getMessage(), e);
							ToastUtils.displayTextShort2Ui(SendNoticeActivity.this, "图片处理失败，请重新尝试");
						} finally {
							// Dismissing in finally closes the progress dialog even when an image
							// throws partway through.
							handler.post(new Runnable() {
								@Override
								public void run() {
									newProgressDialog.dismiss();
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * Restores only the voice clip and the image list; class selections are rebuilt from the
	 * intent and database by initData.
	 */
	private void loadIfDestroy(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			timeLength = savedInstanceState.getLong("timeLength");
			voiceUrl = savedInstanceState.getString("voiceUrl");

			ArrayList<String> temp = savedInstanceState.getStringArrayList("selectedImageUrlList");
			if (!Validators.isEmpty(temp)) {
				selectedImageUrlList.addAll(temp);
			}
		}
	}

	/**
	 * Saves the same three values that loadIfDestroy reads back, under the same keys.
	 */
	private void saveIfDestroy(Bundle outState) {
		outState.putLong("timeLength", timeLength);
		outState.putString("voiceUrl", voiceUrl);
		outState.putStringArrayList("selectedImageUrlList", selectedImageUrlList);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		saveIfDestroy(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player, then unregisters the receivers; the null checks guard against
		// initReceiver not having run.
		if (mediaPlayerModel != null) {
			mediaPlayerModel.release();
		}

		if (sendSuccessReceiver != null) {
			unregisterReceiver(sendSuccessReceiver);
		}
		if (sendFailedReceiver != null) {
			unregisterReceiver(sendFailedReceiver);
		}
	}

	/**
	 * Toggles the send button: message 0 disables it, 1 enables it, and other codes are ignored.
	 * Posting through this handler also carries UI updates from the background image task to the
	 * main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (rightBtn != null) {
				switch (msg.what) {
				case 0:
					rightBtn.setEnabled(false);
					break;
				case 1:
					rightBtn.setEnabled(true);
					break;
				default:
					break;
				}
			}
		}
	};
}
