/*
 * Builds an exam record from spreadsheet rows passed in the launching intent and posts it, with
 * each student's scores, to the server. Row 0 is the header and column 0 holds student names. Each
 * remaining header cell becomes one editable row in subjectLayout. That row is either matched to a
 * system subject or, in the single-subject-with-question-types mode, named as a question type.
 * onCreate must fill titleList and examType (in initView) before initSubjectView builds the rows.
 * On the finish button, getViewData copies the rows into dataList, validateData checks that
 * snapshot, and uploadScore reads the same dataList plus the cells of excelList to build the
 * request.
 */
package com.velvotro.landing.activity.classcircle;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.SubjectDao;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzSubject;
import com.velvotro.landing.entity.ExamSubject;
import com.velvotro.landing.entity.Excel;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.QuestionType;
import com.velvotro.landing.entity.QuestionTypeScore;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.ScoreData;
import com.velvotro.landing.entity.ScoreList;
import com.velvotro.landing.enums.ExamTypeEnum;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.WhiteProgressDialogUtils;
import com.velvotro.landing.utils.alterdialog.SendScoreDialogUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * dataList and titleList are never edited in place. Each is cleared and refilled whenever it is
 * read again from the views or the header row.
 */
public class SendScoreActivity extends BaseActivity {

	private final static String TAG = SendScoreActivity.class.getSimpleName();

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@InjectView(R.id.rightBtn2)
	private Button rightBtn;

	@InjectView(R.id.examTypeLayout)
	private RelativeLayout examTypeLayout;

	@InjectView(R.id.examTypeTip)
	private TextView examTypeTip;

	@InjectView(R.id.typeTip)
	private TextView typeTip;

	@InjectView(R.id.examTypeCb)
	private CheckBox examTypeCb;

	@InjectView(R.id.scoreTimeTv)
	private TextView scoreTimeTv;

	@InjectView(R.id.timeLayout)
	private RelativeLayout timeLayout;

	@InjectView(R.id.scoreTitleEt)
	private EditText scoreTitleEt;

	@InjectView(R.id.subjectLayout)
	private LinearLayout subjectLayout;

	@InjectView(R.id.showRankCb)
	private CheckBox showRankCb;

	@InjectView(R.id.bottomLayout)
	private RelativeLayout bottomLayout;

	@InjectView(R.id.closeBtn)
	private Button closeBtn;

	/** 是否EXCEl导入 */
	private boolean isExternalExcel;

	/** 班级Id */
	private long cId;

	/** 年级ID */
	private long pId;

	/** 导入的excel数据 */
	private List<List<Excel>> excelList;

	/** excel 第一行 */
	private List<Excel> titleList = new ArrayList<Excel>();

	/** 评分数据 */
	private List<ScoreData> dataList = new ArrayList<ScoreData>();

	/** 分析类型 */
	private ExamTypeEnum examType = ExamTypeEnum.SINGLESUB;

	/** 存放系统科目格式：<科目名称, 实体类> */
	private Map<String, ClazzSubject> sysSubMap = new HashMap<String, ClazzSubject>();

	/** 系统科目 */
	private List<String> sysSubList = new ArrayList<String>();

	/** 存放显示的科目 */
	private List<String> showList = new ArrayList<String>();

	/**
	 * Both DAOs are fetched when the activity object is constructed and are read only in initData.
	 */
	private SubjectDao subjectDao = DBManager.getSubjectDao();

	private ClazzDao clazzDao = DBManager.getClazzDao();

	/**
	 * Gates the finish button. Message 0 disables it while a submit is being checked or uploaded,
	 * and message 1 enables it again after a failure. Messages are ignored while rightBtn is null.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (rightBtn != null) {
				switch (msg.what) {
				case 0:
					rightBtn.setEnabled(false);
					break;
				case 1:
					rightBtn.setEnabled(true);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_score_activity);
		initData();
		initTitle();
		initView();
		initSubjectView();
		initEvent();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// When the extras are absent, false marks an in-app import (sent as createType 1), and the
		// group id falls back to 0.
		isExternalExcel = intent.getBooleanExtra("is_external_excel", false);
		cId = intent.getLongExtra("param.group.id", 0);
		// pId stays 0 when no class matches this user and id, and it is uploaded as it is.
		Clazz clazz = clazzDao.getClazzByIds(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), cId);
		if (clazz != null) {
			pId = clazz.getPId();
		}
		// Each inner list is one sheet row. A missing extra is replaced by an empty list so later
		// size checks and loops work.
		excelList = (List<List<Excel>>) intent.getSerializableExtra("param.excel.data");
		if (excelList == null) {
			excelList = new ArrayList<List<Excel>>();
		}
		List<ClazzSubject> sysSubjects = subjectDao.getSubjectList();
		if (sysSubjects == null) {
			sysSubjects = new ArrayList<ClazzSubject>();
		}
		// Indexes system subjects by name, for matching header cells and selected labels. Null
		// entries and blank names are skipped. A repeated name keeps the last entity in sysSubMap
		// but appears twice in sysSubList, and so twice in the picker.
		for (ClazzSubject subject : sysSubjects) {
			if (subject == null) {
				continue;
			}
			String name = subject.getName();
			if (Validators.isEmpty(name)) {
				continue;
			}
			sysSubMap.put(name, subject);
			sysSubList.add(name);
		}
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		title.setText("考试信息");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				finish();
			}
		});

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("完成");
		rightBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Disabling first stops a second tap from starting another submit. Every failure
				// branch below re-enables the button, and a successful upload leaves it disabled.
				handler.sendEmptyMessage(0);
				setSoftInputStatus(scoreTitleEt, false);
				// A failure with an empty message means the missing-subject confirmation dialog
				// was shown. No toast appears then, and that dialog's confirm button starts the
				// upload itself.
				Results results = validateData();
				if (results == null) {
					handler.sendEmptyMessage(1);
				} else if (results.isSuccess() == false) {
					String msg = results.getMessage();
					if (!Validators.isEmpty(msg)) {
						showToastShort(msg);
					}
					handler.sendEmptyMessage(1);
				} else {
					uploadScore();
				}
			}
		});
	}

	private Results validateData() {
		Results results;
		
		// The network check comes first, so no other input is checked while offline.
		if (!ContextUtils.isNetworkAvailable(this)) {
			results = new Results(false, "请先连接Wifi或蜂窝网络");
			return results;
		}

		String createScoreName = scoreTitleEt.getEditableText().toString().trim();
		// Both bounds are inclusive, so real lengths of 8 and 36 pass.
		if (Validators.isEmpty(createScoreName) || StringUtil.getRealLength(createScoreName) < 8 || StringUtil.getRealLength(createScoreName) > 36) {
			results = new Results(false, "请填写8-36个字符的考试名称");
			return results;
		}

		// The field holds a date only if initTime or the date picker has written one.
		String times = scoreTimeTv.getText().toString();
		if (Validators.isEmpty(times)) {
			results = new Results(false, "请选择考试时间");
			return results;
		}

		// Refreshes dataList from the current rows. Every check below and uploadScore work on this
		// snapshot.
		getViewData();
		List<String> subjectList = new ArrayList<String>();
		List<String> queList = new ArrayList<String>();
		List<Integer> scoreList = new ArrayList<Integer>();
		// Every row's score is checked, unmatched subject rows included. Only subject rows with a
		// chosen system subject count toward the subject minimum.
		for (ScoreData data : dataList) {
			if (data == null) {
				continue;
			}
			scoreList.add(data.getScore());
			if (data.getType() == 1 && !"请选择".equals(data.getName())) {
				subjectList.add(data.getName());
			} else if (data.getType() == 2) {
				queList.add(data.getName());
			}
		}

		// Multi-subject mode needs two matched subjects, and every other type needs one. In
		// question-type mode only row 0 is a subject row, so that row must be matched.
		if (examType == ExamTypeEnum.MULTISUB) {
			if (subjectList.size() < 2) {
				results = new Results(false, "至少选择两个有效科目");
				return results;
			}
		} else {
			if (Validators.isEmpty(subjectList)) {
				results = new Results(false, "至少选择一个有效科目");
				return results;
			}
		}

		// Any name that appears twice yields at least two indices, so a size above 1 means two
		// rows point at the same system subject. Placeholder rows were left out of subjectList, so
		// they never collide.
		List<Integer> subIndexList = getIndexList(subjectList);
		if (subIndexList.size() > 1) {
			results = new Results(false, "请检查系统科目是否相同");
			return results;
		}

		// Question-type names must be distinct, and each must have a real length from 4 to 40
		// inclusive.
		if (!Validators.isEmpty(queList)) {
			List<Integer> queIndexList = getIndexList(queList);
			if (queIndexList.size() > 1) {
				results = new Results(false, "请检查题型是否相同");
				return results;
			}
			String msg = "";
			boolean success = true;
			for (String name : queList) {
				if (StringUtil.getRealLength(name) < 4 || StringUtil.getRealLength(name) > 40) {
					success = false;
					msg = "请输入正确的题型名称";
					break;
				}
			}
			if (!success) {
				results = new Results(false, msg);
				return results;
			}
		}

		String msg = "";
		boolean success = true;
		int index = -1;
		// Row 0 allows 1 to 300. Later rows allow 1 to 300 in multi-subject mode and 1 to 100
		// otherwise, matching the plus-button caps. A score of 0 fails; getViewData uses 0 for
		// blank or non-numeric input. Example: in question-type mode a second row of 120 fails.
		for (Integer score : scoreList) {
			index++;
			if (index == 0) {
				if (score <= 0 || score > 300) {
					success = false;
					msg = "请填写正确的满分值";
					break;
				}
			} else {
				if (examType == ExamTypeEnum.MULTISUB) {
					if (score <= 0 || score > 300) {
						success = false;
						msg = "请填写正确的满分值";
						break;
					}
				} else {
					if (score <= 0 || score > 100) {
						success = false;
						msg = "请填写正确的满分值";
						break;
					}
				}
			}
		}
		if (!success) {
			results = new Results(false, msg);
			return results;
		}

		// Collects the original header text of each subject row still on the placeholder. The
		// position equals the titleList index because initSubjectView builds one row per title
		// cell, in order.
		List<String> unKnownList = new ArrayList<String>();
		for (ScoreData data : dataList) {
			if (data != null && data.getType() == 1 && "请选择".equals(data.getName())) {
				Excel excel = titleList.get(data.getPosition());
				if (excel != null && !Validators.isEmpty(excel.getContent())) {
					unKnownList.add("“" + excel.getContent() + "”");
				}
			}
		}
		if (!Validators.isEmpty(unKnownList)) {
			String errorMsg = "系统未找到" + StringUtils.join(unKnownList.iterator(), ",") + "科目";
			// In single-subject modes an unmatched subject is always an error. Multi-subject mode
			// instead asks whether to continue. uploadScore then leaves the unmatched columns out
			// of both examSubject and scoreList.
			if (examType == ExamTypeEnum.SINGLESUBQUE || examType == ExamTypeEnum.SINGLESUB) {
				results = new Results(false, errorMsg);
				return results;
			} else {
				if (unKnownList.size() == dataList.size()) {
					results = new Results(false, errorMsg);
					return results;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage(errorMsg).setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						uploadScore();
					}
				});
				// The dialog is only shown while the activity is not finishing.
				if (!isFinishing()) {
					Dialog dialog = builder.create();
					dialog.show();
				}
				// Returned as a failure so the caller re-enables the button and does not upload
				// now. The dialog's confirm button uploads on its own.
				results = new Results(false, "");
				return results;
			}
		}

		results = new Results(true, "");
		return results;
	}

	/**
	 * 获取重复的下标
	 */
	private List<Integer> getIndexList(List<String> list) {
		// Returns every position of each name that occurs more than once. Example: [A, B, A, C, B]
		// counts A=2, B=2, C=1 and returns positions 0 and 2 plus 1 and 4, with the two names in
		// HashSet order. An empty input gives an immutable empty list, which callers only read.
		List<Integer> indexList;
		if (Validators.isEmpty(list)) {
			indexList = Collections.emptyList();
		} else {
			Map<String, Integer> map = new HashMap<String, Integer>();
			for (String str : list) {
				Integer num = map.get(str);
				if (num == null) {
					num = 1;
				} else {
					num += 1;
				}
				map.put(str, num);
			}
			Set<Map.Entry<String, Integer>> set = map.entrySet();
			Iterator<Map.Entry<String, Integer>> it = set.iterator();
			List<String> sList = new ArrayList<String>();
			while (it.hasNext()) {
				Map.Entry<String, Integer> entry = it.next();
				String key = entry.getKey();
				Integer value = entry.getValue();
				if (value > 1) {
					sList.add(key);
				}
			}
			indexList = new ArrayList<Integer>();
			Set<String> nameSet = new HashSet<String>(sList);
			Iterator<String> iterator = nameSet.iterator();
			while (iterator.hasNext()) {
				String name = iterator.next();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).equals(name)) {
						indexList.add(i);
					}
				}
			}
			LogUtils.debug(TAG, "重复下标JSON：" + JSONArray.toJSONString(indexList));
		}
		return indexList;
	}

	private void getViewData() {
		// Cleared first so that a repeated submit does not append a second copy of each row.
		dataList.clear();
		int count = subjectLayout.getChildCount();
		if (count == 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			View view = subjectLayout.getChildAt(i);
			if (view == null) {
				continue;
			}
			EditText recogText = (EditText) view.findViewById(R.id.recogSubjectEt);
			TextView sysView = (TextView) view.findViewById(R.id.sysSubjectTv);
			EditText scoreEt = (EditText) view.findViewById(R.id.scoreEt);
			ScoreData data = new ScoreData();
			data.setPosition(i);
			// Row 0 is always a subject row. Later rows are question types only in SINGLESUBQUE.
			// The subject id comes from the matched system subject and is 0 for the placeholder or
			// any label missing from sysSubMap.
			if (i == 0 || examType != ExamTypeEnum.SINGLESUBQUE) {
				data.setType(1);
				data.setName(sysView.getText().toString().trim());
				ClazzSubject subject = sysSubMap.get(data.getName());
				data.setId(subject != null ? Integer.parseInt(subject.getId()) : 0);
			} else {
				data.setType(2);
				data.setName(recogText.getEditableText().toString().trim());
			}
			// Blank or non-numeric score text becomes 0, which validateData then rejects.
			int score = 0;
			String str = scoreEt.getText().toString().trim();
			if (!Validators.isEmpty(str)) {
				try {
					score = Integer.parseInt(str);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			data.setScore(score);
			dataList.add(data);
		}
	}

	/**
	 * 上传
	 */
	private void uploadScore() {
		// The progress dialog stays up until one of the two callbacks dismisses it.
		WhiteProgressDialogUtils.instance(this).show("上传中");
		BaseHttpTask task = new BaseHttpTask(this, false, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results results) {
				// On success the button stays disabled. Confirming the result dialog opens the
				// class circle for the same group and closes this screen.
				WhiteProgressDialogUtils.instance(SendScoreActivity.this).dismiss(SendScoreActivity.this);
				SendScoreDialogUtils.show(SendScoreActivity.this, false, new SendScoreDialogUtils.OkOnclickListner() {
					@Override
					public void onClick(DialogInterface dialog) {
						dialog.dismiss();
						Intent intent = new Intent(SendScoreActivity.this, ClassCircleActivity.class);
						intent.putExtra("group_id", cId);
						startActivity(intent);
						finish();
					}
				}, null);
			}
		});
		// Re-enables the finish button so the user can retry.
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				if (!Validators.isEmpty(results.getMessage())) {
					ToastUtils.displayTextShort(SendScoreActivity.this, results.getMessage());
				}
				handler.sendEmptyMessage(1);
				WhiteProgressDialogUtils.instance(SendScoreActivity.this).dismiss(SendScoreActivity.this);
			}
		});

		// The endpoint is appended to the logged-in user's configured site URL. params1 carries
		// the URL and params2 the form map.
		String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/message/addExamScore.htm";
		Params params1 = new Params(httpUrl);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("cId", cId);
		// createType is 2 for an external Excel import and 1 otherwise. showRank is likewise sent
		// as 1 or 0.
		paramMap.put("createType", isExternalExcel ? 2 : 1);
		paramMap.put("examTime", scoreTimeTv.getText().toString());
		paramMap.put("examType", examType.getValue());
		paramMap.put("name", scoreTitleEt.getEditableText().toString().trim());
		paramMap.put("pId", pId);
		paramMap.put("showRank", showRankCb.isChecked() ? 1 : 0);

		List<ExamSubject> examSubjects = new ArrayList<ExamSubject>();
		// In the subject-only modes each row becomes an ExamSubject, except subject rows left on
		// the placeholder.
		if (examType == ExamTypeEnum.SINGLESUB || examType == ExamTypeEnum.MULTISUB) {
			for (ScoreData data : dataList) {
				if (data != null && (data.getType() != 1 || !"请选择".equals(data.getName()))) {
					ExamSubject examSubject = new ExamSubject();
					examSubject.setFullScore(data.getScore());
					examSubject.setSubjectId(data.getId());
					examSubjects.add(examSubject);
				}
			}
		} else {
			// In question-type mode a single ExamSubject is sent, with rows 1 onward as its
			// question types, and only if row 0 is matched. Otherwise examSubject is sent as an
			// empty list.
			ScoreData subjectData = dataList.get(0);
			if (!"请选择".equals(subjectData.getName())) {
				ExamSubject examSubject = new ExamSubject();
				examSubject.setFullScore(subjectData.getScore());
				examSubject.setSubjectId(subjectData.getId());
				List<QuestionType> questionTypes = new ArrayList<QuestionType>();
				for (int i = 1; i < dataList.size(); i++) {
					ScoreData data = dataList.get(i);
					if (data == null) {
						continue;
					}
					QuestionType type = new QuestionType();
					type.setFullScore(data.getScore());
					type.setTypeName(data.getName());
					questionTypes.add(type);
				}
				examSubject.setQuestionTypes(questionTypes);
				examSubjects.add(examSubject);
			}
		}
		paramMap.put("examSubject", examSubjects);

		// nameList and rowList stay parallel. Rows that are empty or start with a null cell are
		// skipped, so an entry's index in nameList can differ from its sheet row; rowList records
		// that row.
		List<ScoreList> scoreList = new ArrayList<ScoreList>();
		List<String> nameList = new ArrayList<String>();
		List<Integer> rowList = new ArrayList<Integer>();
		int rowIndex = -1;
		for (List<Excel> excels : excelList) {
			rowIndex++;
			if (Validators.isEmpty(excels)) {
				continue;
			}
			Excel excel = excels.get(0);
			if (excel == null) {
				continue;
			}
			nameList.add(excel.getContent());
			rowList.add(rowIndex);
		}
		// Drops the header's first cell so nameList holds only student names. Entry i is then read
		// from excelList row rowList.get(i).
		nameList.remove(0);
		rowList.remove(0);
		if (!Validators.isEmpty(nameList)) {
			// Produces one ScoreList entry per student per matched subject. Example: 3 students
			// and 2 matched subjects give 6 entries.
			if (examType == ExamTypeEnum.SINGLESUB || examType == ExamTypeEnum.MULTISUB) {
				for (int n = 0; n < nameList.size(); n++) {
					String name = nameList.get(n);
					for (ScoreData data : dataList) {
						if (data == null || data.getType() == 1 && "请选择".equals(data.getName())) {
							continue;
						}
						ScoreList scores = new ScoreList();
						scores.setStuName(name);
						scores.setSubjectId(data.getId());
						// The row is the student's own sheet row and the +1 on the column skips the
						// name column. Example: the second student's third subject is read from
						// row 2, column 3.
						int row = rowList.get(n);
						int col = dataList.indexOf(data) + 1;
						Excel excel = getExcelByRowAndCol(row, col);
						// A missing cell or non-numeric text gives a score of 0.
						double score = 0;
						if (excel != null) {
							try {
								score = Double.parseDouble(excel.getContent());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						scores.setScore(score);
						scoreList.add(scores);
					}
				}
			} else {
				// Question-type mode sends one ScoreList per student. The cell under row 0 is the
				// subject score, and later cells become question-type scores named after their
				// rows.
				boolean needUpload = true;
				for (int n = 0; n < nameList.size(); n++) {
					String name = nameList.get(n);
					if (!needUpload) {
						break;
					}
					ScoreList scores = new ScoreList();
					scores.setStuName(name);

					List<QuestionTypeScore> questionTypeScoreList = new ArrayList<QuestionTypeScore>();
					for (ScoreData data : dataList) {
						if (data == null) {
							continue;
						}
						int index = dataList.indexOf(data);
						int row = rowList.get(n);
						int col = index + 1;
						Excel excel = getExcelByRowAndCol(row, col);
						double score = 0;
						if (excel != null) {
							try {
								score = Double.parseDouble(excel.getContent());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						if (index != 0) {
							QuestionTypeScore questionTypeScore = new QuestionTypeScore();
							questionTypeScore.setTypeName(data.getName());
							questionTypeScore.setScore(score);
							questionTypeScoreList.add(questionTypeScore);
						} else {
							// When the subject row is unmatched, the loops stop. The partial entry
							// is still added, but the whole list is cleared below, so no student
							// scores are sent.
							if ("请选择".equals(data.getName())) {
								needUpload = false;
								break;
							}
							scores.setScore(score);
							scores.setSubjectId(data.getId());
						}
					}
					scores.setQuestionTypeScore(questionTypeScoreList);
					scoreList.add(scores);
				}
				if (!needUpload) {
					scoreList.clear();
				}
			}
		}
		paramMap.put("scoreList", scoreList);

		Params params2 = new Params(paramMap);
		task.execute(params1, params2);
	}

	/**
	 * Returns the cell at a sheet row and column index, or null in four cases: the sheet is empty,
	 * the row is past the end, the row is empty, or no non-null cell sits at that column. The
	 * position comes from indexOf on each non-null cell, so a null at col also gives null.
	 */
	private Excel getExcelByRowAndCol(int row, int col) {
		Excel excel;
		if (Validators.isEmpty(excelList)) {
			excel = null;
		} else {
			if (row > (excelList.size() - 1)) {
				excel = null;
			} else {
				List<Excel> excels = excelList.get(row);
				excel = null;
				if (!Validators.isEmpty(excels)) {
					for (Excel mExcel : excels) {
						if (mExcel == null) {
							continue;
						}
						int indexCol = excels.indexOf(mExcel);
						if (indexCol == col) {
							excel = mExcel;
							break;
						}
					}
				}
			}
		}

		return excel;
	}

	/**
	 * 获取成绩分析类型
	 */
	private void getExamType() {
		// titleList has to be refreshed from the header before it is counted.
		getTitleList();
		// One column gives SINGLESUB, and two or more columns naming a system subject give
		// MULTISUB. Anything else gives SINGLESUBQUE, including an empty header, where count stays
		// 0. Example: one system subject plus one unknown label gives count 1, so the first column
		// is the subject and the second a question type.
		if (titleList.size() == 1) {
			examType = ExamTypeEnum.SINGLESUB;
		} else {
			int count = 0;
			for (Excel excel : titleList) {
				String content = excel.getContent();
				if (!Validators.isEmpty(content) && sysSubMap.containsKey(content)) {
					count++;
				}
			}
			if (count >= 2) {
				examType = ExamTypeEnum.MULTISUB;
			} else {
				examType = ExamTypeEnum.SINGLESUBQUE;
			}
			LogUtils.debug(TAG, "识别出的考试类型：" + examType.getDescription());
		}
	}

	private void getTitleList() {
		// Copies the first sheet row without its first cell, the name-column header. An empty
		// sheet or empty first row leaves titleList empty, and then no subject rows are built.
		titleList.clear();
		List<Excel> list = excelList.isEmpty() ? null : excelList.get(0);
		if (!Validators.isEmpty(list)) {
			titleList.addAll(list);
			titleList.remove(0);
		}
	}

	private void initView() {
		scoreTitleEt.requestFocus();
		scoreTitleEt.requestFocusFromTouch();

		// getExamType must run before initExamTypeView, which reads examType, and before
		// initSubjectView, which onCreate calls after this method.
		initTime();
		getExamType();
		initExamTypeView();
		initBottomTip();
	}

	private void initSubjectView() {
		// Clearing first lets the checkbox listener rebuild every row. Scores, names and subject
		// choices the user had entered return to their defaults.
		subjectLayout.removeAllViews();
		for (int i = 0; i < titleList.size(); i++) {
			String content = "";
			Excel excel = titleList.get(i);
			if (excel != null) {
				content = excel.getContent();
			}
			// The total size is passed so the item can tell whether it is the last row.
			View view = getItemView(content, i, titleList.size());
			if (view != null) {
				subjectLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	private View getItemView(String content, int position, int totalSize) {
		View view = LayoutInflater.from(this).inflate(R.layout.send_score_subject_item, null);
		final EditText recogSubjectEt = (EditText) view.findViewById(R.id.recogSubjectEt);
		RelativeLayout sysSubjectLayout = (RelativeLayout) view.findViewById(R.id.sysSubjectLayout);
		final TextView sysSubjectTv = (TextView) view.findViewById(R.id.sysSubjectTv);
		RelativeLayout scoreControlLayout = (RelativeLayout) view.findViewById(R.id.scoreControlLayout);
		Button minusBtn = (Button) view.findViewById(R.id.minusBtn);
		Button plusBtn = (Button) view.findViewById(R.id.plusBtn);
		final EditText scoreEt = (EditText) view.findViewById(R.id.scoreEt);
		View line = view.findViewById(R.id.line);

		// The last row hides its divider, and middle rows indent it by 15dp.
		if (position == totalSize - 1) {
			line.setVisibility(View.GONE);
		} else if (position != 0) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) line.getLayoutParams();
			layoutParams.setMargins((int) DisplayUtils.getPxByDp(15f), 0, 0, 0);
		}

		recogSubjectEt.setText(content);
		// Header text that matches a system subject preselects it. Anything else shows the
		// placeholder, which validateData treats as unmatched.
		String sysSub = "请选择";
		if (sysSubMap.containsKey(content)) {
			sysSub = content;
		}
		sysSubjectTv.setText(sysSub);
		sysSubjectLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The list shows the placeholder followed by the system subjects, so a subject at
				// index k in sysSubList is item k+1. Example: with [A, B, C] and B shown, indexOf
				// gives 1 and item 2 is checked. While the label is the placeholder, item 1, the
				// first real subject, is preselected.
				List<String> itemList = new ArrayList<String>(sysSubList);
				int defaultSelect = 1;
				int index = itemList.indexOf(sysSubjectTv.getText().toString());
				if (index != -1) {
					defaultSelect = (index + 1);
				}
				itemList.add(0, "请选择");

				final String[] items = itemList.toArray(new String[itemList.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(SendScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				final DialogInterface.OnClickListener onClicked = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						// Choosing the placeholder puts the row back to unmatched.
						String name = items[item];
						sysSubjectTv.setText(name);
					}
				};
				builder.setTitle("请选择科目");
				builder.setSingleChoiceItems(items, defaultSelect, onClicked);

				AlertDialog dialog = builder.create();
				if (!isFinishing()) {
					dialog.show();
					// The size is applied to the dialog's window after show().
					Window window = dialog.getWindow();
					if (window != null) {
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.width = (int) DisplayUtils.getRealPx(600);
						lp.height = (int) DisplayUtils.getRealPx(1000);
						window.setAttributes(lp);
					}
				}
			}
		});

		// Question-type rows (not row 0, and only in SINGLESUBQUE) step by 2 up to 100. Subject
		// rows step by 10 up to 300. These caps match the limits in validateData.
		boolean isQuestion = false;
		int maxScore = 300;
		int step = 10;
		if (position != 0 && examType == ExamTypeEnum.SINGLESUBQUE) {
			isQuestion = true;
			maxScore = 100;
			step = 2;
		}

		// Question-type rows hide the subject picker, make the recognised name editable and wider,
		// and start at a score of 20.
		if (isQuestion) {
			recogSubjectEt.setSingleLine(true);
			sysSubjectLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) recogSubjectEt.getLayoutParams();
			textParams.weight = 2;
			LinearLayout.LayoutParams controlParams = (LinearLayout.LayoutParams) scoreControlLayout.getLayoutParams();
			controlParams.weight = 1;
			recogSubjectEt.setEnabled(true);
			recogSubjectEt.setBackgroundColor(getResources().getColor(R.color.color_f8f8f8));
			scoreEt.setText("20");
		}

		final int finalStep = step;
		minusBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				String str = scoreEt.getText().toString().trim();
				int score = 0;
				try {
					score = Integer.parseInt(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only a positive value is decremented, and the result is clamped at 0. Unparsable
				// text counts as 0, so the button then does nothing.
				if (score > 0) {
					score = score - finalStep;
					if (score < 0) {
						score = 0;
					}
					scoreEt.setText(score + "");
					scoreEt.setSelection(scoreEt.getText().length());
				}
			}
		});

		final int finalMaxScore = maxScore;
		plusBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				String str = scoreEt.getText().toString().trim();
				int score = 0;
				try {
					score = Integer.parseInt(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Adds the step and clamps to the cap. Example: a subject row at 295 becomes 300,
				// not 305, and a question row at 99 becomes 100.
				if (score < finalMaxScore) {
					score = score + finalStep;
					if (score > finalMaxScore) {
						score = finalMaxScore;
					}
					scoreEt.setText(score + "");
					scoreEt.setSelection(scoreEt.getText().length());
				}
			}
		});

		return view;
	}

	private void initTime() {
		// Defaults the exam date to today, in the same yyyy-MM-dd form the picker writes and the
		// upload sends as examTime.
		String time = DateUtils.date2String(new Date(), "yyyy-MM-dd");
		scoreTimeTv.setText(time);
	}

	private void initExamTypeView() {
		// The type row is 50dp high unless the type can be switched.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) examTypeLayout.getLayoutParams();
		params.height = (int) DisplayUtils.getPxByDp(50f);
		typeTip.setVisibility(View.GONE);
		examTypeCb.setVisibility(View.GONE);
		if (examType == ExamTypeEnum.SINGLESUB) {
			examTypeTip.setText("单科目分析");
		} else if (examType == ExamTypeEnum.MULTISUB) {
			examTypeTip.setText("多科目分析");
		} else {
			// SINGLESUBQUE shows the multi-subject label with an unchecked switch on a taller row,
			// and ticking the switch selects MULTISUB. This runs before initEvent attaches the
			// listener, so setChecked does not trigger a rebuild.
			examTypeTip.setText("多科目分析");
			params.height = (int) DisplayUtils.getPxByDp(70f);
			typeTip.setVisibility(View.VISIBLE);
			examTypeCb.setVisibility(View.VISIBLE);
			examTypeCb.setChecked(false);
		}
	}

	private void initBottomTip() {
		// The tip starts visible, and closeBtn hides it for the rest of this screen's life.
		bottomLayout.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		timeLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The picker opens on today and accepts dates from the start of the year set on
				// cal2018 up to the current moment.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Date takes years counted from 1900 and a zero-based month, the same
						// month form that DatePicker reports.
						String time = DateUtils.date2String(new Date(year - 1900, monthOfYear, dayOfMonth), "yyyy-MM-dd");
						LogUtils.debug(TAG, "datePicker--" + time);
						scoreTimeTv.setText(time);
					}
				};
				DatePickerDialog datePickerDialog = new DatePickerDialog(SendScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				
				Calendar cal2018 = Calendar.getInstance();
				cal2018.set(2018, 0, 1);
				long timeMillis2018 = cal2018.getTimeInMillis();
				datePickerDialog.getDatePicker().setMinDate(timeMillis2018);
				datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
				datePickerDialog.show();
			}
		});

		closeBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Only hides the tip; nothing else depends on it.
				bottomLayout.setVisibility(View.GONE);
			}
		});

		examTypeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switches only between the two multi-column modes. The rows are rebuilt so that
				// their types, caps and defaults follow the new type.
				examType = isChecked ? ExamTypeEnum.MULTISUB : ExamTypeEnum.SINGLESUBQUE;
				initSubjectView();
			}
		});
	}

}
