/*
 * Lets the user edit either a class name or a student name, chosen by the PARAM_TYPE extra, and
 * return the new value to the caller. onCreate runs initData to read the intent extras and prefill
 * the editor, then initTitle to set the title and wire the back and save buttons. On save,
 * checkData tests the network and the text length, then submitChange or submitStuNameChange posts
 * to the server. A successful post puts the new name on the launching intent, plus the pinyin for
 * students, and finishes with RESULT_OK. A failed post shows the server message and re-enables the
 * save button.
 */
package com.velvotro.landing.activity.classcircle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.StringUtil;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;

public class ChangeClassNameActivity extends BaseActivity {
	/**
	 * Intent extra keys read by initData. The numeric extras default to 0 when the caller leaves
	 * them out.
	 */
	public static final String PARAM_CONTENT = "param_content";
	public static final String PARAM_CLASSID = "param_classId";
	public static final String PARAM_PID = "param_pId";
	public static final String PARAM_STUPID = "param_stu_pId";
	public static final String PARAM_TYPE = "param_type";
	
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.contentEt)
	private EditText contentEditText;
	@InjectView(R.id.rightBtn2)
	private Button rightBtn;
	/**
	 * Holds the original text from the caller. It prefills the editor and lets the submit methods
	 * spot an unchanged value.
	 */
	private String content;
	private int changType;// 0修改班级名称  1修改学生名字
	private long classId;
	private long pid;
	private long stuPid;
	LoginedUser loginedUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_name);
		
		// initData must run first because initTitle reads changType to choose the title and the
		// submit path.
		initData();
		initTitle();
	}
	
	private void initData() {
		loginedUser = getLoginedUser();
		content = getIntent().getStringExtra(PARAM_CONTENT);
		classId = getIntent().getLongExtra(PARAM_CLASSID, 0);
		pid = getIntent().getLongExtra(PARAM_PID, 0);
		stuPid = getIntent().getLongExtra(PARAM_STUPID, 0);
		changType = getIntent().getIntExtra(PARAM_TYPE, 0);
		
		// A missing class id or pid shows an error toast and requests finish. finish() only
		// schedules closing, so the prefill below still runs.
		if (classId == 0 || pid == 0) {
			showToastShort("数据异常，请重试");
			finish();
		}
		
		if (!Validators.isEmpty(content)) {// 显示原来的内容
			contentEditText.setText(content);
			contentEditText.setSelection(content.length());// 将光标移至文字末尾
		}
		
	}

	private void initTitle() {
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
	
		// Any other type value leaves the title text from the layout.
		if (changType == 0) {
			title.setText("班级维护");
		} else if (changType == 1) {
			title.setText("修改姓名");
		}
		
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// This local shadows the field, so the field still holds the original text for the
				// unchanged-value check.
				String content = contentEditText.getText().toString().trim();
				
				if (checkData(content)) {
					// Disabling blocks repeat submits while the request runs. Only the fail
					// callbacks re-enable it, because success and the unchanged case both finish
					// the activity.
					rightBtn.setEnabled(false);
					
					if (changType == 0) {
						submitChange(content);
					} else if (changType == 1) {
						submitStuNameChange(content);
					} 
				}
			}
		});
	}
	
	/**
	 * 校验数据
	 */
	private boolean checkData(String content) {
		// Checks the network first, then the length from StringUtil.getRealLength with inclusive
		// bounds: 6 to 20 for a class name, 4 to 16 for a student name. For example, a class name
		// of real length 5 is rejected and one of length 6 passes. Other type values skip the
		// length check.
		boolean result = false;
		
		if (!ContextUtils.isNetworkAvailable(ChangeClassNameActivity.this)) {
			showToastShort("请先连接Wifi或蜂窝网络");
			return result;
		}
		
		if (changType == 0) {
			if (content == null || StringUtil.getRealLength(content) > 20 || 
					StringUtil.getRealLength(content) < 6) {
				showToastShort("请输入正确的班级名称！");
				return result;
			}
		} else if (changType == 1){
			if (content == null || StringUtil.getRealLength(content) > 16 || 
					StringUtil.getRealLength(content) < 4) {
				showToastShort("请输入正确的学生姓名！");
				return result;
			}
		} 
		
		result = true;
		return result;
	}

	private void submitChange(final String newContent) {
		// If the text is unchanged, the activity closes without a request and without setting a
		// result.
		if (newContent.equals(content)) {
			finish();
		} else {	
			BaseHttpTask modifyClassTask = new BaseHttpTask(ChangeClassNameActivity.this, false);
			modifyClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				
				@Override
				public void successCallback(Results r) {
					showToastShort(r.getMessage());
					
					// The new name is added to the intent that launched this activity, so the
					// caller gets its own extras back plus "newName".
					getIntent().putExtra("newName", newContent);
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				}
			});
			
			modifyClassTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			
				@Override
				public void failCallback(Results r) {
					showToastShort(r.getMessage());
					rightBtn.setEnabled(true);
				}
			});
			
			// The endpoint is built from the logged-in user's website config base URL plus a fixed
			// path.
			String httpUrl = loginedUser.getWebsiteConfig().getMpUrl() + "/class/modifyClass.htm";
			Params params = new Params(httpUrl);
			
			// Post fields: cname is the new name, cid the class id and pid the pid extra.
			HashMap<String, Object> paramsMap = new HashMap<String,Object>();
			paramsMap.put("cname", newContent);
			paramsMap.put("cid", classId);
			paramsMap.put("pid", pid);
			Params postParams = new Params(paramsMap);
			modifyClassTask.execute(params, postParams);
		}
	}
	
	private void submitStuNameChange(final String newContent) {
		if (newContent.equals(content)) {
			finish();
		} else {
			BaseHttpTask modifyStuNameTask = new BaseHttpTask(ChangeClassNameActivity.this, false);
			modifyStuNameTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Results r) {
					// The pinyin is read as a String from the Results object.
					String pinyin = (String) r.getObject();
					showToastShort(r.getMessage());
					
					getIntent().putExtra("newName", newContent);
					getIntent().putExtra("pinyin", pinyin);
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				}
			});
			
			modifyStuNameTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			
				@Override
				public void failCallback(Results r) {
					showToastShort(r.getMessage());
					rightBtn.setEnabled(true);
				}
			});
			
			// Extracts the "pinyin" field from the response JSON. The success callback then reads
			// a String from r.getObject().
			modifyStuNameTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
				@Override
				public Object dataCallback(JSONObject jsonObject) throws JSONException {
					return jsonObject.getString("pinyin");
				}
			});
			
			String httpUrl = loginedUser.getWebsiteConfig().getMpUrl() + "/class/modifyStuName.htm";
			Params params = new Params(httpUrl);
			
			// Same fields as the class rename, plus spid for the student being renamed.
			HashMap<String, Object> paramsMap = new HashMap<String,Object>();
			paramsMap.put("name", newContent);
			paramsMap.put("cid", classId);
			paramsMap.put("pid", pid);
			paramsMap.put("spid", stuPid);
			Params postParams = new Params(paramsMap);
			modifyStuNameTask.execute(params, postParams);
		}
	}
}
