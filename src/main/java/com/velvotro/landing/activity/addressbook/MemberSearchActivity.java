/*
 * Searches the members of one class, whose id comes in the "group_id" extra, and lists the
 * matching teachers and students under section headers. onCreate must call initData, then
 * initAdapter, then initView: the adapter is built with the head teacher pid that initData finds,
 * and the text watcher added in initView relies on that adapter. Each non-blank keyword rebuilds
 * baseMenuDtoList in place from memberDao.searchMember and then refreshes the adapter. A blank
 * keyword only brings the foreground cover back.
 */
package com.velvotro.landing.activity.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.ClazzMemberAdapter;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.BaseMenuDto;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.MemberMenuDto;
import com.velvotro.landing.entity.SplitMenuDto;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.view.DelEditText;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 班级成员搜索
 */
public class MemberSearchActivity extends BaseActivity {
    private static final String TAG = MemberSearchActivity.class.getSimpleName();
    @InjectView(R.id.cancelBtn)
    private Button cancelBtn;
    @InjectView(R.id.searchEdText)
    private DelEditText searchEdText;
    @InjectView(R.id.searchLv)
    private ListView searchLv;
    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;
    @InjectView(R.id.noDataText)
    private TextView noDataText;
    @InjectView(R.id.noDataImage)
    private ImageView noDataImage;
    @InjectView(R.id.foreground)
    private View foreground;
    private ClazzMemberAdapter clazzmemberAdapter;
    /**
     * Holds the section titles already added during the current search. getClazzMemberList checks
     * it so each initial letter gets only one header, and showSearchResult clears it before every
     * rebuild.
     */
    private List<String> letters = new ArrayList<>();
    private ClazzMemberDao memberDao = DBManager.getClazzMemberDao();
    private long cId;
    /**
     * The adapter is given this same list instance, so the list is cleared and refilled, never
     * replaced.
     */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<>();
    /**
     * Pid of the class head teacher, handed to the adapter; stays 0 when no local class row is
     * found.
     */
    private long masterPid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_search);
        initData();
        initAdapter();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "requestCode：" + requestCode);
        // 如果成功回调该界面，则发送广播更新数据
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Only RESULT_OK with request code 1 is handled here; any other result leaves the
            // search open.
            sendBroadcast(new Intent(Constants.ACTION_UPDATE_CONTACT));
            finish();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 查询班级成员
        cId = getIntent().getLongExtra("group_id", 0L);
        if (cId == 0) {
            LogUtils.debug(TAG, "班级id为空");
            showToastShort("班级不存在");
            finish();
        }
        // The class is looked up by the logged-in user's id and type together with cId. When no
        // row matches, masterPid keeps its default of 0.
        Clazz clazz = DBManager.getClazzDao().getClazzByIds(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), cId);
        if (null != clazz) {
            // 班主任
            masterPid = clazz.getManagerPid();
        }
        LogUtils.debug(TAG, "班级id：" + cId + "，班主任pid：" + masterPid);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The cover starts visible because the field is empty. Setting a click listener, even an
        // empty one, makes the view clickable, so it absorbs taps while it is shown.
        foreground.setVisibility(View.VISIBLE);
        foreground.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
            }
        });
        searchEdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.debug(TAG, "afterTextChanged--s：" + s.toString());
                // Because the text is trimmed, a key of only spaces counts as empty: the cover
                // comes back and the earlier results stay unchanged behind it.
                String key = s.toString().trim();
                if (key.length() > 0) {
                    foreground.setVisibility(View.GONE);
                    showSearchResult(key);
                } else {
                    foreground.setVisibility(View.VISIBLE);
                }
            }
        });
        // 取消
        cancelBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 关闭输入法
                setSoftInputStatus(searchEdText, false);
                finish();
            }
        });
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        if (null == clazzmemberAdapter) {
            clazzmemberAdapter = new ClazzMemberAdapter(this, baseMenuDtoList, false, null, masterPid, null);
            initEmptyView();
            // While baseMenuDtoList is empty, the list shows noDataLayout instead, with the image
            // and text set by initEmptyView.
            searchLv.setEmptyView(noDataLayout);
            searchLv.setAdapter(clazzmemberAdapter);
        }
    }

    /**
     * 初始化emptyview
     */
    private void initEmptyView() {
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setImageResource(R.drawable.img_createclass_nodate);
        noDataText.setText("无搜索结果，请更换关键字");
    }

    /**
     * 展示搜索结果
     */
    private void showSearchResult(String key) {
        // Both lists are cleared first. A letter left in letters from an earlier search would stop
        // its header from being added again.
        baseMenuDtoList.clear();
        letters.clear();
        List<ClazzMember> memberList = memberDao.searchMember(cId, key, false);
        List<BaseMenuDto> allList = getClazzMemberList(memberList);
        if (!Validators.isEmpty(allList)) {
            baseMenuDtoList.addAll(allList);
        }
        LogUtils.debug(TAG, "baseMenuDtoList JSON：" + JSONArray.toJSONString(baseMenuDtoList));
        // The adapter shares baseMenuDtoList, so when nothing matches, the clear followed by this
        // notify empties the visible list.
        clazzmemberAdapter.notifyDataSetChanged();
    }

    /**
     * 对列表进行分组和排序
     */
    private List<BaseMenuDto> getClazzMemberList(List<ClazzMember> clazzMemberList) {
        // Members that are neither teachers nor students are dropped. Teachers sit under a single
        // "老师" header, and students follow with a new header whenever a new upper-cased first
        // pinyin letter appears. Example: teachers wang and li, and students zhang, wuli and
        // wangfang, come out as 老师, li, wang, W, wangfang, wuli, Z, zhang.
        List<BaseMenuDto> allList;
        if (Validators.isEmpty(clazzMemberList)) {
            // Immutable, but the caller only checks this list and copies from it.
            allList = Collections.emptyList();
        } else {
            // 老师列表
            List<ClazzMember> teacherList = new ArrayList<>();
            // 学生列表
            List<ClazzMember> studentList = new ArrayList<>();
            for (ClazzMember clazzMember : clazzMemberList) {
                // 分老师 学生
                if (clazzMember.getUserType() == UserType.TEACHER.getValue()) {
                    teacherList.add(clazzMember);
                } else if (clazzMember.getUserType() == UserType.STUDENT.getValue()) {
                    studentList.add(clazzMember);
                }
            }
            sortByPinYin(teacherList);
            sortByPinYin(studentList);
            allList = new ArrayList<>();

            if (!Validators.isEmpty(teacherList)) {
                letters.add("老");
                allList.add(new SplitMenuDto("老师"));
                for (ClazzMember clazzMember : teacherList) {
                    MemberMenuDto memberMenuDto = new MemberMenuDto();
                    memberMenuDto.setMember(clazzMember);
                    allList.add(memberMenuDto);
                }
            }
            if (!Validators.isEmpty(studentList)) {
                for (ClazzMember clazzMember : studentList) {
                    String s;
                     // A student with no pinyin gets no header of its own. The sort puts null
                     // pinyin first, so such students appear directly after the teacher block.
                     if (Validators.isEmpty(clazzMember.getPinyin())) {
                        s = "";
                    } else {
                        // Only the first character is used, upper-cased, so "zhangsan" gives the
                        // header "Z".
                        s = clazzMember.getPinyin().substring(0, 1).toUpperCase();
                    }
                    if (!Validators.isEmpty(s) && !letters.contains(s)) {
                        letters.add(s);
                        allList.add(new SplitMenuDto(s));
                    }
                    MemberMenuDto memberMenuDto = new MemberMenuDto();
                    memberMenuDto.setMember(clazzMember);
                    allList.add(memberMenuDto);
                }
            }
        }
        return allList;
    }

    /**
     * 根据拼音排序
     */
    private void sortByPinYin(List<ClazzMember> memberList) {
        // Null pinyin compares as the empty string and sorts first. compareTo is case-sensitive,
        // so uppercase letters sort before lowercase ones. The sort is stable, so members with
        // equal pinyin keep their search order.
        if (!Validators.isEmpty(memberList)) {
            Collections.sort(memberList, new Comparator<ClazzMember>() {
                @Override
                public int compare(ClazzMember o1, ClazzMember o2) {
                    String p1 = o1.getPinyin() == null ? "" : o1.getPinyin();
                    String p2 = o2.getPinyin() == null ? "" : o2.getPinyin();
                    return p1.compareTo(p2);
                }
            });
        }
    }

    @Override
    protected void onBackPress() {
        // Sends the back key through the cancel button, so the soft keyboard is closed the same
        // way before the screen finishes.
        cancelBtn.performClick();
    }
}
