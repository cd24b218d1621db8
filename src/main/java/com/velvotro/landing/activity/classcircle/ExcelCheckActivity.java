/*
 * Shows an imported score grid for checking and editing: row 0 holds subject titles after a corner
 * cell, column 0 holds student names, and the other cells hold scores. validateExcel marks cells
 * wrong for duplicate titles, for duplicate names or names not on the class roster, and for a bad
 * score format. Subject tags select up to four columns, and getSelectDataList copies column 0 plus
 * those columns into selectedList for the row adapter. Tapping a cell opens an input box whose
 * confirm writes into excelList, revalidates and refreshes. Column and row deletions renumber
 * cells through resetExcelData before revalidating, and the next button forwards the grid only
 * when every checked cell is correct.
 */
package com.velvotro.landing.activity.classcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.ExcelAdapter;
import com.velvotro.landing.adapter.RowExcelAdapter;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.Excel;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.model.SoftKeyBoardListener;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.WhiteProgressDialogUtils;
import com.velvotro.landing.view.DelEditText;
import com.velvotro.landing.view.MyListView;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Excel核对页面
 */
public class ExcelCheckActivity extends BaseActivity {

	private static final String TAG = ExcelCheckActivity.class.getSimpleName();

	@InjectView(R.id.rootLayout)
	private RelativeLayout rootLayout;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtn2)
	private Button rightBtn;

	// 是否是外部导入的Excel
	private boolean isExternalExcel;

	/**
	 * Class id read from the "param.group.id" extra (default 0); it selects the student roster in
	 * initData and is passed on to SendScoreActivity.
	 */
	private long classId;

	/**
	 * Names of the class's student members; a name cell is marked correct only if its content
	 * appears here and is not duplicated.
	 */
	private List<String> classNameList = new ArrayList<String>();

	/**
	 * Full grid, indexed by row and then column, with row 0 as the header and column 0 as names.
	 * Edits and deletions change it in place, and it is what the next button forwards.
	 */
	private List<List<Excel>> excelList = new ArrayList<List<Excel>>();
	/**
	 * Rows of excelList cut down to column 0 plus the selected subject columns, holding the same
	 * Excel objects. It backs RowExcelAdapter and is rebuilt by getSelectDataList.
	 */
	private List<List<Excel>> selectedList = new ArrayList<List<Excel>>();

	private ClazzMemberDao memberDao = DBManager.getClazzMemberDao();

	@InjectView(R.id.scrollView)
	private ScrollView scrollView;
	@InjectView(R.id.subjectLayout)
	private TagFlowLayout subjectLayout;
	@InjectView(R.id.contentListView)
	private MyListView contentListView;

	@InjectView(R.id.bottomLayout)
	private RelativeLayout bottomLayout;
	@InjectView(R.id.modifyBtn)
	private Button modifyBtn;

	@InjectView(R.id.inputBoxLayout)
	private RelativeLayout inputBoxLayout;
	@InjectView(R.id.closeBtn)
	private Button closeBtn;
	@InjectView(R.id.inputEt)
	private DelEditText inputEt;
	@InjectView(R.id.confirmBtn)
	private Button confirmBtn;
	@InjectView(R.id.cancelBtn)
	private Button cancelBtn;

	/**
	 * When true, subject tags show delete buttons and onSelected/unSelected ignore taps; toggled
	 * by modifyBtn.
	 */
	private boolean isModifyMode = false;

	/**
	 * Row 0 without its corner cell, so tag position p stands for excelList column p + 1.
	 */
	private List<Excel> titleList = new ArrayList<Excel>();
	private TagAdapter<Excel> subjectAdapter;

	// 已选的科目下标
	private Set<Integer> selectSubjectIndex = new HashSet<Integer>();

	private int unSelectTextColor;
	private int selectTextColor;

	private LayoutInflater inflater;

	private RowExcelAdapter rowExcelAdapter;
	/**
	 * Grid position of the last tapped cell, with lastCol taken from the cell's stored col in the
	 * full grid; (0,0) means nothing is being edited, and confirmBtn does nothing in that case.
	 */
	private int lastRow = 0;
	private int lastCol = 0;

	/**
	 * View of the last tapped cell; when a different cell is tapped, its error mask is redrawn
	 * from the previous cell's validity.
	 */
	private View lastExcelView;

	private int color_ff7b37;
	/**
	 * Popup width used by initPopWindow.
	 */
	int px110;
	int px20;
	int dp15;

	@InjectView(R.id.guideLayout)
	private RelativeLayout guideLayout;
	@InjectView(R.id.guideIv)
	private ImageView guideIv;
	@InjectView(R.id.okBtn)
	private ImageButton okBtn;

	private PopupWindow popupWindow;

	/**
	 * Row waiting for confirmation in the delete popup; set by onDelete and reset to 0 after
	 * deleteRowExcel.
	 */
	private int deleteRowIndex = 0;

	/**
	 * initData and initTitle run at once behind a progress dialog. The list, tags, popup and guide
	 * are built 2000 ms later and the content is then revealed. initListView must come before
	 * initView, because the default tag selection reaches onSelected, which calls rowExcelAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excel_check_activity);

		rootLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.color_transparent));
		WhiteProgressDialogUtils.instance(this).show("信息识别中", false);

		scrollView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);

		initData();

		initTitle();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initListView();
				initView();
				initPopWindow();

				initDeleteGuide();
				WhiteProgressDialogUtils.instance(ExcelCheckActivity.this).dismiss(ExcelCheckActivity.this);

				rightBtn.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}, 2000);
	}

	/**
	 * Reads the intent extras, builds the roster from student members (skipping null entries),
	 * copies the grid and validates it before titleList is taken from row 0. It then caches
	 * colours and dp-to-px sizes.
	 */
	private void initData() {
		isExternalExcel = getIntent().getBooleanExtra("is_external_excel", false);
		classId = getIntent().getLongExtra("param.group.id", 0);

		List<ClazzMember> memberList = memberDao.getMembersByCidAndType(classId, UserType.STUDENT.getValue());
		if (!Validators.isEmpty(memberList)) {
			for (ClazzMember member : memberList) {
				if (member == null) {
					continue;
				}
				classNameList.add(member.getName());
			}
		}

		LogUtils.debug(TAG, "班级成员JSON：" + classNameList);

		// If the extra is missing or empty, excelList stays empty, no subject tags appear and the
		// next button only logs.
		List<List<Excel>> list = (List<List<Excel>>) getIntent().getSerializableExtra("param.excel.data");
		if (!Validators.isEmpty(list)) {
			excelList.addAll(list);
		}

		LogUtils.debug(TAG, "总数据长度：" + excelList.size());

		validateExcel();
		initTitleList();

		color_ff7b37 = getResources().getColor(R.color.color_ff7b37);

		px110 = (int) DisplayUtils.getPxByDp(110);
		px20 = (int) DisplayUtils.getPxByDp(20);
		dp15 = (int) DisplayUtils.getPxByDp(15);
		inflater = LayoutInflater.from(this);

		selectTextColor = getResources().getColor(R.color.color_white);
		unSelectTextColor = getResources().getColor(R.color.color_333333);
	}

	/**
	 * The right button stays hidden until the delayed setup in onCreate reveals it.
	 */
	private void initTitle() {
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});

		title.setText("信息核对");

		rightBtn.setVisibility(View.GONE);
		rightBtn.setText("下一步");
		rightBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (Validators.isEmpty(titleList)) {
					LogUtils.debug(TAG, "科目为空");
				} else {
					if (!Validators.isEmpty(excelList)) {
						boolean isExcelRight = true;
						boolean isWhile = true;
						// isWhile stops the outer loop at the first null or incorrect cell. An
						// empty row breaks the outer loop directly. Cell (0,0) is skipped because
						// validateExcel never sets a flag on the corner cell.
						for (int i = 0; i < excelList.size() && isWhile; i++) {
							List<Excel> list = excelList.get(i);
							if (Validators.isEmpty(list)) {
								isExcelRight = false;
								break;
							} else {
								for (int j = 0; j < list.size(); j++) {
									if (i == 0 && j == 0) {
										continue;
									}
									Excel excel = list.get(j);
									if (excel == null) {
										isExcelRight = false;
										isWhile = false;
										break;
									} else {
										boolean isCorrect = excel.isCorrect();
										if (isCorrect) {
											continue;
										} else {
											isExcelRight = false;
											isWhile = false;
											break;
										}
									}
								}
							}
						}

						// The whole excelList is forwarded, including subject columns that are not
						// selected.
						if (isExcelRight) {
							Intent intent = new Intent(ExcelCheckActivity.this, SendScoreActivity.class);
							intent.putExtra("is_external_excel", isExternalExcel);
							intent.putExtra("param.excel.data", (Serializable) excelList);
							intent.putExtra("param.group.id", classId);
							startActivity(intent);
						} else {
							ToastUtils.displayTextShort(ExcelCheckActivity.this, "“【科目或题型名称、姓名】”项数据还有错误，请更改后再进入下一步！");
						}
					} else {
						LogUtils.debug(TAG, "数据为空");
					}
				}
			}
		});
	}

	/**
	 * Rebuilds titleList from row 0 minus its first cell. An empty grid leaves it empty.
	 */
	private void initTitleList() {
		titleList.clear();

		if (!Validators.isEmpty(excelList) && !Validators.isEmpty(excelList.get(0))) {
			List<Excel> list = excelList.get(0);
			if (!Validators.isEmpty(list)) {
				titleList.addAll(list);
				titleList.remove(0);
			}
		}

		LogUtils.debug(TAG, "科目标题JSON：" + JSONArray.toJSONString(titleList));
	}

	private void initView() {
		SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
			@Override
			public void keyBoardShow(int height) {
				LogUtils.debug(TAG, "软件盘弹出");
			}

			@Override
			public void keyBoardHide(int height) {
				LogUtils.debug(TAG, "软件盘收起");
			}
		});

		// Each tag is coloured by two things: whether its position is selected, and whether
		// validateSubjectTitle finds both the title and every score in column position + 1
		// correct.
		subjectAdapter = new TagAdapter<Excel>(titleList) {
			@Override
			public View getView(FlowLayout parent, final int position, Excel excel) {
				if (excel == null) {
					return null;
				}

				View view = inflater.inflate(R.layout.score_subject_check_item, parent, false);

				TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
				final Button deleteBtn = (Button) view.findViewById(R.id.deleteBtn);

				String content = excel.getContent();
				if (content == null) {
					content = "";
				}

				// Text is shortened with StringUtil once its real length passes 20.
				if (StringUtil.getRealLength(content) > 20) {
					content = StringUtil.cutOut(content, 23, "...");
				}

				nameTv.setText(content);

				boolean isCorrect = validateSubjectTitle(excel, position);

				if (selectSubjectIndex.contains(position)) {
					nameTv.setTextColor(selectTextColor);

					if (isCorrect) {
						nameTv.setBackgroundResource(R.drawable.shape_score_correct_select_subject);
					} else {
						nameTv.setBackgroundResource(R.drawable.shape_score_wrong_select_subject);
					}
				} else {
					nameTv.setTextColor(unSelectTextColor);

					if (isCorrect) {
						nameTv.setBackgroundResource(R.drawable.shape_score_correct_unselect_subject);
					} else {
						nameTv.setBackgroundResource(R.drawable.shape_score_wrong_unselect_subject);
					}
				}

				if (isModifyMode) {
					deleteBtn.setVisibility(View.VISIBLE);
					deleteBtn.setOnClickListener(new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							// The last remaining column cannot be removed; reapplying the current
							// selection redraws the tags.
							if (titleList.size() == 1) {
								LogUtils.debug(TAG, "最少选中一个，所以不能删除");
								ToastUtils.displayTextShort(ExcelCheckActivity.this, "至少保留一列数据");
								subjectAdapter.setSelectedList(selectSubjectIndex);
							} else {
								// 删除
								for (List<Excel> rowList : excelList) {
									if (Validators.isEmpty(rowList)) {
										continue;
									}
									if (position + 1 <= rowList.size() - 1) {
										rowList.remove(position + 1);
									}
								}

								// Only done when the deleted subject was selected. Example:
								// deleting position 1 (column 2) with lastCol 3 gives lastCol 2;
								// with lastCol 2 the edit target is cleared.
								if (selectSubjectIndex.contains(position)) {
									if (position + 1 == lastCol) {
										lastCol = 0;
									} else if (position + 1 < lastCol) {
										lastCol = lastCol - 1;
										if (lastCol < 0) {
											lastCol = 0;
										}
									}
								}

								// 重置所有数据的row和col值
								resetExcelData();

								// 数据校验
								validateExcel();

								// 修改科目标题数据
								initTitleList();

								LogUtils.debug(TAG, "删除之后的数据JSON：" + JSONArray.toJSONString(excelList));

								// Iterates a copy so the set can change inside the loop. The
								// deleted index is dropped and higher indices move down one; for
								// example, {0,3} after deleting position 1 becomes {0,2}.
								if (!Validators.isEmpty(selectSubjectIndex)) {
									List<Integer> list = new ArrayList<Integer>(selectSubjectIndex);
									for (Integer index : list) {
										if (index >= position) {
											selectSubjectIndex.remove(index);
											if (index != position) {
												index = index - 1;
												selectSubjectIndex.add(index);
											}
										}
									}
								}

								LogUtils.debug(TAG, "删除科目后，已选中的科目下标：" + JSONArray.toJSONString(selectSubjectIndex));

								subjectAdapter.setSelectedList(selectSubjectIndex);

								// 刷新表格列表数据
								getSelectDataList();
								rowExcelAdapter.notifyDataSetChanged();

								// Closes the input box, since the cell being edited may have moved
								// or gone.
								cancelBtn.performClick();
							}
						}
					});
				} else {
					deleteBtn.setVisibility(View.GONE);
				}

				return view;
			}

			// Ignored in edit mode, when four subjects are already chosen, or when the position is
			// already chosen. Otherwise it adds the index, rebuilds selectedList and repaints this
			// tag view directly.
			@Override
			public void onSelected(int position, View view) {
				LogUtils.debug(TAG, "Adapter--onSelected--position：" + position);

				if (isModifyMode) {
					LogUtils.debug(TAG, "当前为编辑模式，无法选择");
				} else {
					if (selectSubjectIndex.size() == 4) {
						LogUtils.debug(TAG, "已经达到最大个数");
					} else {
						if (selectSubjectIndex.contains(position)) {
							LogUtils.debug(TAG, "已经选中了，不再选中");
						} else {
							LogUtils.debug(TAG, "正常选中");

							Excel excel = titleList.get(position);
							selectSubjectIndex.add(position);

							// 刷新表格列表数据
							getSelectDataList();
							rowExcelAdapter.notifyDataSetChanged();

							cancelBtn.performClick();

							TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
							Button deleteBtn = (Button) view.findViewById(R.id.deleteBtn);
							deleteBtn.setVisibility(View.GONE);

							nameTv.setTextColor(selectTextColor);
							boolean isCorrect = validateSubjectTitle(excel, position);
							if (isCorrect) {
								nameTv.setBackgroundResource(R.drawable.shape_score_correct_select_subject);
							} else {
								nameTv.setBackgroundResource(R.drawable.shape_score_wrong_select_subject);
							}
						}
					}
				}
			}

			// Keeps at least one subject: reapplying the selection restores the tag's checked
			// state. lastCol shifts the same way as on column deletion, so a later confirm still
			// finds the right cell.
			@Override
			public void unSelected(int position, View view) {
				LogUtils.debug(TAG, "Adapter--unSelected--position：" + position);

				if (isModifyMode) {
					LogUtils.debug(TAG, "当前为编辑模式，无法取消选择");
				} else {
					if (selectSubjectIndex.size() == 1) {
						LogUtils.debug(TAG, "最少要选择一个");
						subjectAdapter.setSelectedList(selectSubjectIndex);
					} else {
						if (!selectSubjectIndex.contains(position)) {
							LogUtils.debug(TAG, "根本就没选中，不再取消选中");
						} else {
							LogUtils.debug(TAG, "正常取消选中");

							if (position + 1 == lastCol) {
								lastCol = 0;
							} else if (position + 1 < lastCol) {
								lastCol = lastCol - 1;
								if (lastCol < 0) {
									lastCol = 0;
								}
							}

							Excel excel = titleList.get(position);
							selectSubjectIndex.remove(Integer.valueOf(position));

							// 刷新表格列表数据
							getSelectDataList();
							rowExcelAdapter.notifyDataSetChanged();

							cancelBtn.performClick();

							TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
							Button deleteBtn = (Button) view.findViewById(R.id.deleteBtn);
							deleteBtn.setVisibility(View.GONE);

							nameTv.setTextColor(unSelectTextColor);
							boolean isCorrect = validateSubjectTitle(excel, position);
							if (isCorrect) {
								nameTv.setBackgroundResource(R.drawable.shape_score_correct_unselect_subject);
							} else {
								nameTv.setBackgroundResource(R.drawable.shape_score_wrong_unselect_subject);
							}
						}
					}
				}
			}
		};
		subjectLayout.setAdapter(subjectAdapter);

		// 科目默认选择前4个
		Set<Integer> pos = new HashSet<Integer>();
		int count = 0;
		for (int i = 0; i < titleList.size(); i++) {
			pos.add(i);
			count++;
			if (count == 4) {
				break;
			}
		}

		subjectAdapter.setSelectedList(pos);

		// The button tag holds the current mode. Reapplying the selection re-renders the tags so
		// their delete buttons appear or hide.
		modifyBtn.setTag(false);
		modifyBtn.setText("编辑");
		modifyBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				boolean tag = (Boolean) modifyBtn.getTag();

				isModifyMode = !tag;
				modifyBtn.setTag(!tag);
				modifyBtn.setText(tag ? "编辑" : "完成");

				subjectAdapter.setSelectedList(selectSubjectIndex);
			}
		});

		closeBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				cancelBtn.performClick();
			}
		});

		// Empty input is rejected. Title and name cells accept any text, and score cells must pass
		// validateScore. The target cell is looked up in excelList by lastRow and lastCol.
		confirmBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				String content = inputEt.getText().toString().trim();
				if (Validators.isEmpty(content)) {
					ToastUtils.displayTextShort(ExcelCheckActivity.this, "请输入内容");
				} else {
					if (lastRow == 0 && lastCol == 0) {
						LogUtils.debug(TAG, "点击的是姓名这个单元格，不进行修改");
					} else {
						Excel lastExcelData = getExcelByRowAndCol(excelList, lastRow, lastCol);
						if (lastExcelData == null) {
							LogUtils.debug(TAG, "当前点击的单元格对象为空，不进行修改");
						} else {
							if (lastRow == 0 || lastCol == 0) {
								// 点击的是标题或姓名
							} else {
								// 点击的是分数
								boolean isRight = validateScore(content);
								if (!isRight) {
									ToastUtils.displayTextShort(ExcelCheckActivity.this, "分数格式不对");
									return;
								}
							}

							// Drops a trailing ".0", so "85.0" is stored as "85".
							if(content != null && content.endsWith(".0")){
								content = content.substring(0, content.length() -2);
							}

							lastExcelData.setContent(content);

							// 重新校验
							validateExcel();

							// Only a header edit changes subject titles, so titleList is rebuilt
							// just then.
							if (lastRow == 0) {
								// 修改科目标题数据
								initTitleList();
							} 
							
							subjectAdapter.setSelectedList(selectSubjectIndex);
							// 刷新寻表格列表数据
							getSelectDataList();
							rowExcelAdapter.notifyDataSetChanged();

							// 清空光标上的内容
							inputEt.setText("");

							// 隐藏输入框
							inputBoxLayout.setVisibility(View.GONE);

							// 收起键盘
							ExcelCheckActivity.this.setSoftInputStatus(inputEt, false);
						}
					}
				}
			}
		});

		// Clears, hides the input box and closes the keyboard. Other handlers reuse it through
		// performClick.
		cancelBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 清空光标上的内容
				inputEt.setText("");

				// 隐藏输入框
				inputBoxLayout.setVisibility(View.GONE);

				// 收起键盘
				ExcelCheckActivity.this.setSoftInputStatus(inputEt, false);
			}
		});
	}

	/**
	 * Reuses a copy/delete layout with copy hidden and delete relabelled as whole-row deletion.
	 * The popup is focusable and has a transparent background, with outside touches enabled so a
	 * tap elsewhere can close it.
	 */
	private void initPopWindow() {
		LinearLayout popWindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.circle_copy_and_delete, null);
		LinearLayout copy = (LinearLayout) popWindow.findViewById(R.id.pop_copy);
		LinearLayout delete = (LinearLayout) popWindow.findViewById(R.id.pop_delete);
		TextView commenWorld = (TextView) popWindow.findViewById(R.id.commen_word);
		commenWorld.setText("删除整行");
		copy.setVisibility(View.GONE);

		LinearLayout cancel = (LinearLayout) popWindow.findViewById(R.id.pop_cancel);

		// 删除
		delete.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				deleteRowExcel(deleteRowIndex);
				popupWindow.dismiss();
			}
		});

		// 取消
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(popWindow, px110, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
		popupWindow.setOutsideTouchable(true);
	}

	private void initDeleteGuide() {
		// Reads a flag stored in getNoticeDB under "score_delete_guide" (default true). The ok
		// button writes false, so the guide shows only until it is dismissed once.
		boolean isFirstGuide = getNoticeDB().getBooleanValue("score_delete_guide", true);
		if (isFirstGuide) {
			guideLayout.setVisibility(View.VISIBLE);

			okBtn.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					getNoticeDB().setBooleanValue("score_delete_guide", false);
					guideLayout.setVisibility(View.GONE);
				}
			});

			// The empty listener makes the overlay take clicks so views beneath it get none.
			guideLayout.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {

				}
			});

			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideIv.getLayoutParams();
			float iconWidth = DisplayUtils.getPxByDp(375);
			float iconHeight = DisplayUtils.getPxByDp(195);
			params.width = DisplayUtils.getDisplayMetrics().widthPixels;
			// Keeps the image at the 375:195 ratio across the screen width; for example, 1080 px
			// wide gives 1080 * 195 / 375 = 561 px high.
			params.height = (int) (params.width * iconHeight / iconWidth);
			// Once the list has been laid out, the image is placed 50 dp below its first row. The
			// listener then removes itself so the position is computed only once.
			contentListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int h1 = contentListView.getTop();
					LogUtils.debug(TAG, "contentListView.getTop()：" + h1);
					int h2 = 0;
					View view = contentListView.getChildAt(0);
					if (view != null) {
						h2 = view.getHeight();
					}

					LogUtils.debug(TAG, "view.getHeight()：" + h2);
					int top = (int) (h1 + h2 + DisplayUtils.getPxByDp(50));

					params.setMargins(0, top, 0, 0);

					guideIv.setLayoutParams(params);
					contentListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}
	}

	/**
	 * The adapter shows selectedList. Its click callback gives a row and a position within the
	 * displayed row, and its delete callback gives a row to remove.
	 */
	private void initListView() {
		rowExcelAdapter = new RowExcelAdapter(this, selectedList, new RowExcelAdapter.OnExcelClickListener() {
			@Override
			public void onClick(View view, String content, int row, int col) {
				// 上次点击的单元格
				Excel lastExcel = null;

				if (lastRow != 0 || lastCol != 0) {
					lastExcel = getExcelByRowAndCol(excelList, lastRow, lastCol);
				}

				// 当前点击的单元格
				Excel excel = getExcelByRowAndCol(selectedList, row, col);
				if (excel == null) {
					LogUtils.debug(TAG, "点击的单元格数据为空");
				} else {
					LogUtils.debug(TAG, "上次点击的对象" + (lastExcel == null ? "为空" : "不为空"));
					LogUtils.debug(TAG, "上次点击的对象JSON：" + JSON.toJSONString(lastExcel));

					LogUtils.debug(TAG, "上次点击了（" + lastRow + "，" + lastCol + "）");
					LogUtils.debug(TAG, "当前点击了（" + row + "，" + col + "）");
					LogUtils.debug(TAG, "当前点击的对象JSON：" + JSON.toJSONString(excel));

					inputBoxLayout.setVisibility(View.VISIBLE);

					inputEt.requestFocus();
					inputEt.requestFocusFromTouch();
					inputEt.setText(Validators.isEmpty(content) ? "" : content.trim());

					// Header and name cells get a text keyboard; score cells get a decimal number
					// keyboard.
					if (row == 0 || col == 0) {
						// 点击的是标题或姓名
						inputEt.setInputType(InputType.TYPE_CLASS_TEXT);
					} else {
						// 点击的是分数
						inputEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}

					ExcelCheckActivity.this.setSoftInputStatus(inputEt, true);

					// Same-cell detection compares object identity between the previous cell
					// (looked up in excelList) and the tapped cell.
					if (lastExcel != null && lastExcel == excel) {
						// 重复点击同一个单元格
						LogUtils.debug(TAG, "重复点击同一个单元格");

						lastRow = row;
						lastCol = excel.getCol();

						lastExcelView = view;

						LogUtils.debug(TAG, "点击后（" + lastRow + "，" + lastCol + "）");
					} else {
						// 不是同一个单元格

						LogUtils.debug(TAG, "不是同一个单元格");

						if (lastExcelView != null) {
							LogUtils.debug(TAG, "将之前点击的view恢复原样");
							if (lastExcel != null) {
								boolean isCorrect = lastExcel.isCorrect();
								int type = lastExcel.getType();

								ExcelAdapter.Holder holder = (ExcelAdapter.Holder) lastExcelView.getTag();
								// The previous cell's mask is hidden if the cell is correct or has
								// type 0; otherwise an orange frame is drawn over it.
								if (isCorrect || type == 0) {
									holder.maskView.setVisibility(View.GONE);
								} else {
									holder.maskView.setVisibility(View.VISIBLE);
									holder.maskView.setView(DisplayUtils.getPxByDp(1), color_ff7b37, color_ff7b37, 0.1f);
								}
							}
						}

						lastRow = row;
						lastCol = excel.getCol();

						lastExcelView = view;

						LogUtils.debug(TAG, "点击后（" + lastRow + "，" + lastCol + "）");
					}

					inputEt.setSelection(inputEt.length());
				}
			}
		}, new RowExcelAdapter.OnRowDeleteListener() {
			@Override
			public void onDelete(final View view, final int row) {
				LogUtils.debug(TAG, "准备删除第" + (row + 1) + "行");

				// Row 0 is the header and cannot be removed. Other rows are remembered in
				// deleteRowIndex until the popup's delete is pressed.
				if(row == 0){
					LogUtils.debug(TAG, "第一行是标题不能删除");
				}else{
					deleteRowIndex = row;
					if (popupWindow != null) {
						int[] windowPos = calculatePopWindowPos(view, popupWindow.getContentView());
						popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, windowPos[0], windowPos[1]);
					}
				}
			}
		});
		contentListView.setAdapter(rowExcelAdapter);
	}

	/**
	 * Returns null for an empty list, a row past the end or an empty row. The column is matched by
	 * comparing col with indexOf of each non-null cell, so a col beyond the row also gives null.
	 */
	private Excel getExcelByRowAndCol(List<List<Excel>> sourceList, int row, int col) {
		if (Validators.isEmpty(sourceList)) {
			return null;
		}

		if (row > sourceList.size() - 1) {
			return null;
		}

		List<Excel> excels = sourceList.get(row);
		if (Validators.isEmpty(excels)) {
			return null;
		}

		for (Excel excel : excels) {
			if (excel != null) {
				int indexCol = excels.indexOf(excel);
				if (indexCol == col) {
					return excel;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps the edit target pointing at the same row: for example, deleting row 2 with lastRow 5
	 * gives 4, and deleting lastRow itself clears the target. It then renumbers and revalidates,
	 * because duplicate names may no longer clash.
	 */
	private void deleteRowExcel(int row) {
		if (row == lastRow) {
			lastRow = 0;
			lastCol = 0;
		} else if (row < lastRow) {
			lastRow = lastRow - 1;
			if (lastRow < 0) {
				lastRow = 0;
			}
		}

		if (row < excelList.size()) {
			excelList.remove(row);
		}

		resetExcelData();

		validateExcel();

		getSelectDataList();
		rowExcelAdapter.notifyDataSetChanged();
		// Tags are redrawn because a column's validity depends on the rows that remain.
		subjectAdapter.setSelectedList(selectSubjectIndex);

		LogUtils.debug(TAG, "行删除成功");

		deleteRowIndex = 0;
	}

	/**
	 * Column 0 is always kept, and column k is kept when k - 1 is selected; for example, selection
	 * {0,2} keeps columns 0, 1 and 3. Null cells are skipped, and a row left empty is not added.
	 */
	private void getSelectDataList() {
		selectedList.clear();

		for (List<Excel> list : excelList) {
			List<Excel> temp = new ArrayList<Excel>();

			for (Excel excel : list) {
				if (excel == null) {
					continue;
				}

				int index = list.indexOf(excel);
				if (index == 0) {
					temp.add(excel);
				} else {
					if (selectSubjectIndex.contains(index - 1)) {
						temp.add(excel);
					}
				}
			}

			if (!Validators.isEmpty(temp)) {
				selectedList.add(temp);
			}
		}
	}

	/**
	 * Writes each cell's current list position into its row and col. Tap lookups and name
	 * validation read these stored values, so this must run after any removal. It expects every
	 * row and cell to be non-null.
	 */
	private void resetExcelData() {
	    LogUtils.debug(TAG, "重新设置excel数据的行和列");
		for (int i = 0; i < excelList.size(); i++) {
			List<Excel> excels = excelList.get(i);
			for (int j = 0; j < excels.size(); j++) {
				Excel excel = excels.get(j);
				excel.setRow(i);
				excel.setCol(j);
			}
		}
	}

	/**
	 * Makes three passes over the grid: subject titles, then the name column, then scores. Each
	 * pass sets every cell it reaches, so a cell that was wrong before can become correct.
	 */
	private void validateExcel() {
		if (!Validators.isEmpty(excelList)) {

			// 获取科目列表
			List<Excel> rowList = excelList.get(0);
			if (!Validators.isEmpty(rowList) && rowList.size() > 1) {
				// 去掉第一个
				rowList = rowList.subList(1, rowList.size());

				// 获取所有科目名称
				List<String> nameList = new ArrayList<String>();
				for (Excel excel : rowList) {
					if (excel == null) {
						continue;
					}

					nameList.add(excel.getContent());
				}

				// 去重，名称重复就给下标
				List<Integer> indexList = getIndexList(nameList);
				for (int i = 0; i < rowList.size(); i++) {
					Excel excel = rowList.get(i);
					if (excel == null) {
						continue;
					}

					if (indexList.contains(i)) {
						// 重复的名称下标
						excel.setCorrect(false);
					} else {
						excel.setCorrect(true);
					}
				}
			}

			// 获取学生名称列表
			List<String> colList = new ArrayList<String>();
			List<Excel> nameColList = new ArrayList<Excel>();
			for (List<Excel> list : excelList) {
				if (!Validators.isEmpty(list)) {
					Excel excel = list.get(0);
					// The header row is excluded by its stored row, so the stored rows must be
					// current.
					if (excel != null && excel.getRow() != 0) {
						// 排除第一行
						nameColList.add(excel);
						colList.add(excel.getContent());
					}
				}
			}

			// 去重，重复的就给下标
			List<Integer> indexList = getIndexList(colList);
			for (int i = 0; i < nameColList.size(); i++) {
				Excel excel = nameColList.get(i);
				if (excel == null) {
					continue;
				}

				if (indexList.contains(i)) {
					// 重复的名称下标
					excel.setCorrect(false);
				} else {
					// 与班级成员匹配
					if (classNameList.contains(excel.getContent())) {
						excel.setCorrect(true);
					} else {
						excel.setCorrect(false);
					}
				}
			}

			// 数据 0——姓名，1..n——科目
			for (int i = 1; i < excelList.size(); i++) {
				List<Excel> excels = excelList.get(i);
				// Rows with only a name cell have no scores to check.
				if (excels == null || excels.size() < 2) {
					continue;
				}

				for (int j = 1; j < excels.size(); j++) {
					Excel excel = excels.get(j);
					if (excel == null) {
						continue;
					}

					// 分数格式校验
					// 1.不能为空值
					// 2.整数部分除0外首位不能为0
					// 3.整数部分不超过3位
					// 4.小数部分最多一位
					String content = excel.getContent();
					if (Validators.isEmpty(content)) {
						excel.setCorrect(false);
					} else {
						boolean isRight = validateScore(excel.getContent());
						excel.setCorrect(isRight);
					}
				}
			}

			LogUtils.debug(TAG, "校验后JSON：" + JSONArray.toJSONString(excelList));
		}
	}

	/**
	 * Accepts an integer part of 0 or 1 to 3 digits without a leading zero, plus at most one
	 * decimal digit. "100" and "999.9" pass; "1000", "05", "9.25" and ".5" fail.
	 */
	private boolean validateScore(String content) {
		if (Validators.isEmpty(content)) {
			LogUtils.debug(TAG, "分数为空");
			return false;
		}

		Pattern pattern = Pattern.compile("^(0|[1-9]\\d{0,2})(\\.\\d{1})?$");
		Matcher matcher = pattern.matcher(content);
		boolean isRight = matcher.matches();
		if (isRight) {
			try {
				double score = Double.parseDouble(content);
				LogUtils.debug(TAG, "数字的值为：" + score);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.debug(TAG, "转换成数字失败");
				return false;
			}
		} else {
			LogUtils.debug(TAG, "不匹配正则表达式");
		}

		return isRight;
	}

	/**
	 * A tag is correct only if its title cell is correct and every row's cell at column position +
	 * 1 is non-null and correct. Rows too short to reach that column are not checked, while an
	 * empty row fails.
	 */
	private boolean validateSubjectTitle(Excel excel, int position) {
		if (excel == null) {
			return false;
		}

		boolean isCorrect = excel.isCorrect();
		if (!isCorrect) {
			LogUtils.debug(TAG, "当前科目就校验不通过，不再校验科目下的分数了");
			return false;
		}

		// 科目校验通过，再校验科目下的分数
		LogUtils.debug(TAG, "当前科目校验通过，继续校验科目下的分数");
		if (position < 0) {
			LogUtils.debug(TAG, "position小于0，不存在科目，基本上是数据问题");
			return false;
		}

		if (Validators.isEmpty(excelList)) {
			LogUtils.debug(TAG, "源数据为空");
			return false;
		}

		for (List<Excel> list : excelList) {
			if (Validators.isEmpty(list)) {
				LogUtils.debug(TAG, "行数据为空");
				return false;
			}

			for (int i = 0; i < list.size(); i++) {
				if (position + 1 == i) {
					Excel data = list.get(i);
					if (data == null) {
						LogUtils.debug(TAG, "单元格数据为空");
						return false;
					}

					boolean correct = data.isCorrect();
					if (!correct) {
						LogUtils.debug(TAG, "当前科目下的分数校验不正确");
						return false;
					}
				}
			}
		}

		LogUtils.debug(TAG, "当前科目下所有的分数校验通过");
		return true;
	}

	/**
	 * Counts each string in a HashMap, then returns every index whose string occurs more than
	 * once; for example, [A,B,A,C,B] gives 0, 2, 1 and 4. Callers only use contains, so the order
	 * does not matter. An empty input gives an immutable empty list.
	 */
	private List<Integer> getIndexList(List<String> list) {
		if (Validators.isEmpty(list)) {
			return Collections.emptyList();
		}

		Map<String, Integer> map = new HashMap<String, Integer>();
		for (String str : list) {
			Integer count = map.get(str);
			count = (count == null) ? 1 : count + 1;
			map.put(str, count);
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

		List<Integer> indexList = new ArrayList<Integer>();
		Set<String> nameSet = new HashSet<String>(sList);
		for (String name : nameSet) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(name)) {
					indexList.add(i);
				}
			}
		}

		LogUtils.debug(TAG, "重复下标JSON：" + JSONArray.toJSONString(indexList));

		return indexList;
	}
}
