/*
 * Lists the logged-in user's classes from the local database and lets the user pick one. The
 * chosen class id, the Excel data passed in and the external-Excel flag are then forwarded to
 * ExcelCheckActivity. onCreate runs initData, initTitle and initList in that order, since the list
 * adapter and the button handlers depend on the extras read first. The adapter callback updates
 * the shared selection state: selectCid in single mode and selectedClazzIds otherwise. The confirm
 * button reads selectCid. In single mode with exactly one class, onCreate selects that class and
 * clicks confirm itself.
 */
package com.velvotro.landing.activity.classcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.adapter.ClazzSelectAdapter;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.Excel;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级
 */
public class ChooseClazzActivity extends BaseActivity {
	private static final String TAG = ChooseClazzActivity.class.getSimpleName();

	public static final String PARAM_TITLE = "param.title";
	public static final String PARAM_RIGHT_NAME = "param.right.name";
	public static final String PARAM_EXCEL_DATA = "param.excel.data";
	public static final String PARAM_GROUP_ID = "param.group.id";
	public static final String PARAM_TYPE = "param.type";
	public static final String IS_EXTERNAL_EXCEL = "is_external_excel";
	public static final String PARAM_SELECT_CLASS_ID = "param_select_class_id";

	/**
	 * The value of this extra is one of NONE, SINGLE or MULTIPLE.
	 */
	public static final String PARAM_SELECT_MODE = "param.select.mode";

	public static final int NONE = 0;
	public static final int SINGLE = 1;
	public static final int MULTIPLE = 2;

	/**
	 * Only TYPE_EXCEL has behaviour in the confirm handler.
	 */
	public static final String PARAM_FROM_TYPE = "param.from.type";
	public static final int TYPE_EXCEL = 0;

	/**
	 * Values for PARAM_TYPE: GO_BACK makes the return button finish, and any other value makes it
	 * open MainActivity.
	 */
	public static final int GO_BACK = 0;
	public static final int GO_MAINACTIVITY = 1;

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtn2)
	private Button rightBtn;
	@InjectView(R.id.clazzListView)
	private ListView clazzListView;

	// 空状态
	@InjectView(R.id.noDataLayout)
	private LinearLayout noDataLayout;
	@InjectView(R.id.noDataImage)
	private ImageView noDataImage;
	@InjectView(R.id.noDataText)
	private TextView noDataText;

	
	private String titleName;
	private String rightName;

	private int fromType = TYPE_EXCEL;
	private int type = GO_BACK;
	private int selectMode = NONE;
	private boolean isExternalExcel;

	private ClazzSelectAdapter selectAdapter;

	private List<List<Excel>> excelList = new ArrayList<List<Excel>>();

	private List<Clazz> clazzList = new ArrayList<Clazz>();
	/**
	 * Holds the ids picked in multiple mode. selectCid holds the single-mode pick, where 0 means
	 * none.
	 */
	private List<Long> selectedClazzIds = new ArrayList<Long>();

	private long selectCid;

	/**
	 * The DAO is fetched when the activity instance is built, before onCreate.
	 */
	private ClazzDao clazzDao = DBManager.getClazzDao();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_clazz_activity);

		initData();
		initTitle();
		initList();

		Clazz clazz = null;
		if(!Validators.isEmpty(clazzList)) {
			clazz = clazzList.get(0);
		}
		// A lone class counts as a user click: selectCid is set to it and the confirm handler
		// runs. With Excel input, that opens ExcelCheckActivity at once.
		if (selectMode == SINGLE && clazzList.size() == 1 && clazz != null) {// 如果只有一个班级的时候相当于自己点了下相应的班级
			selectCid = clazz.getClassId();
			rightBtn.performClick();
		}
	}

	private void initData() {
		isExternalExcel = getIntent()
				.getBooleanExtra(IS_EXTERNAL_EXCEL, false);
		titleName = getIntent().getStringExtra(PARAM_TITLE);
		if (Validators.isEmpty(titleName)) {
			titleName = "班级选择";
		}
		rightName = getIntent().getStringExtra(PARAM_RIGHT_NAME);
		if (Validators.isEmpty(rightName)) {
			rightName = "完成";
		}
		type = getIntent().getIntExtra(PARAM_TYPE, GO_BACK);
		selectMode = getIntent().getIntExtra(PARAM_SELECT_MODE, NONE);
		// The caller's preselected class applies only in single mode. A 0 or missing id leaves
		// nothing selected.
		if (selectMode == SINGLE) {// 根据传进来的id确定相应的班级
			long defaultCid = getIntent().getLongExtra(PARAM_SELECT_CLASS_ID, 0L);
			
			if(defaultCid != 0L) {
				selectCid = defaultCid;
			}
		}
		fromType = getIntent().getIntExtra(PARAM_FROM_TYPE, TYPE_EXCEL);
		if (fromType == TYPE_EXCEL) {
			// The Excel data arrives as a nested list, rows of Excel cells, and is passed on
			// unchanged on confirm.
			excelList = (List<List<Excel>>) getIntent().getSerializableExtra(
					PARAM_EXCEL_DATA);
		} 

	}

	private void initTitle() {
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (type == GO_BACK) {
					finish();
				} else {
					// This opens MainActivity without finishing this activity.
					startActivity(new Intent(ChooseClazzActivity.this,
							MainActivity.class));
				}
			}
		});

		title.setText(titleName);
		rightBtn.setText(rightName);

		rightBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// For any other fromType the confirm button does nothing.
				if (fromType == TYPE_EXCEL) {
					if (selectCid == 0L) {
						ToastUtils.displayTextShort(ChooseClazzActivity.this,
								"请选择班级");
					} else {
						Intent intent = new Intent(ChooseClazzActivity.this,
								ExcelCheckActivity.class);
						intent.putExtra(PARAM_EXCEL_DATA,
								(Serializable) excelList);
						intent.putExtra(PARAM_GROUP_ID,
								selectCid);
						intent.putExtra(IS_EXTERNAL_EXCEL,
								isExternalExcel);
						startActivity(intent);
					}
				} 
			}
		});
	}

	private void initList() {
		// Clearing first keeps repeated calls from adding duplicate classes.
		clazzList.clear();
		List<Clazz> list = clazzDao.getClazzByOwnerId(
				getLoginedUser().getLdUserId(), getLoginedUser().getUserType()
				.getValue());

		// The confirm button is made visible only when at least one class exists.
		if(!Validators.isEmpty(list)) {
			clazzList.addAll(list);
			rightBtn.setVisibility(View.VISIBLE);
		}

		// The adapter is created once. Later calls only refresh it against the reloaded clazzList.
		if (selectAdapter == null) {
			selectAdapter = new ClazzSelectAdapter(ChooseClazzActivity.this,
					selectMode, false, selectedClazzIds, selectCid, null, null,
					null, clazzList,
					new ClazzSelectAdapter.ClazzSelectCallBack() {

						@Override
						public void selectOneClazz(int selectType, long cId) {
							LogUtils.debug(TAG, "选择班级回调，班级id："+cId);
							if (selectMode == SINGLE) {
								LogUtils.debug(TAG, "单选");
								// selectType 0 selects and any other value deselects. For example,
								// selecting class 12 sets selectCid to 12, and deselecting it
								// resets selectCid to 0.
								if (selectType == 0) {
									selectCid = cId;
								} else {
									selectCid = 0;
								}
								selectAdapter.notifyDataSetChanged(selectCid);
							} else {
								LogUtils.debug(TAG, "多选");
								if (selectType == 0) {
									// The contains checks keep each id in the list at most once.
									if(!selectedClazzIds.contains(cId)) {
										selectedClazzIds.add(cId);
									}
								} else {
									if(selectedClazzIds.contains(cId)) {
										selectedClazzIds.remove(cId);
									}
								}
								selectAdapter
								.notifyDataSetChanged(selectedClazzIds);
							}
						}
					});

			// The empty view's image and text are set before it is attached, so a user with no
			// classes sees the filled-in empty state.
			initEmptyView();
			clazzListView.setAdapter(selectAdapter);
			clazzListView.setEmptyView(noDataLayout);
		} else {
			selectAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化空视图
	 */
	private void initEmptyView() {
		noDataImage.setVisibility(View.VISIBLE);
		noDataImage.setImageResource(R.drawable.img_txl_nodata);
		noDataText.setText("您还未创建或加入任何班级哦");
	}

}
