/*
 * Lists classes and, depending on the mode fixed at construction, shows a radio button or checkbox
 * per class for picking classes or their members. UNSELECT shows plain rows, SELECT_PART is a
 * single choice driven by selectCid, and SELECT_ALL is a multi choice driven by selectedClazzIds
 * and, when isSelectPerson is set, by the per-class member maps. When a select button is shown,
 * each bind stores a state code on its tag (0 none, 1 partial, 2 full), and a click hands that
 * code and the class id to ClazzSelectCallBack. The notifyDataSetChanged overloads let the owner
 * swap in new selection state and redraw. In member-picking mode a row tap opens the class's
 * member screen carrying the current selection.
 */
package com.velvotro.landing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.addressbook.AddressClazzBookActivity;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.view.MyListView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClazzSelectAdapter extends MBaseAdapter {
    private static final String TAG = ClazzSelectAdapter.class.getSimpleName();

    public static final int UNSELECT = 0;//班级radio不用选择的时候
    public static final int SELECT_PART = 1;//班级radio选择未全选的时候
    public static final int SELECT_ALL = 2;//班级radio选择全选的时候

    private int selectMode = UNSELECT;
    private Context context;
    /**
     * When true, rows show a selected/total count and an arrow, a row tap opens the member list,
     * and a selected class's checkbox is derived from its member selection.
     */
    private boolean isSelectPerson = false;
    private List<Clazz> classList;
    /**
     * Pixel sizes of 15dp and 6dp, computed once, used as the class name's left margin without and
     * with a visible select button.
     */
    private int dp15;
    private int dp6;

    /**
     * 存放选中的班级唯一标识的集合
     */
    private List<Long> selectedClazzIds;
    /**
     * Consulted only as a fallback, to decide whether a selected class that has no member records
     * counts as fully selected.
     */
    private Map<Long, Integer> clazzMemberCountMap;// 所有班级成员数量
    /**
     * Member lists keyed by class id; their sizes give the totals in the count text and drive the
     * full-versus-partial check.
     */
    private Map<Long, List<ClazzMember>> allMemberMap;// 所有班级成员
    private Map<Long, List<ClazzMember>> selectedMemberMap;// 已选班级成员

    private ClazzSelectCallBack selectCallBack;// 事件接口
    /**
     * The chosen class id in single-select mode; 0 means nothing is chosen.
     */
    private long selectCid;

    public ClazzSelectAdapter(Context context, List<Clazz> classList) {
        // Plain list: no select buttons, no counts, no row clicks.
        this(context, UNSELECT, false, null, 0, null, null, null, classList, null);
    }

    public ClazzSelectAdapter(Context context, long selectCid, List<Clazz> classList,
            ClazzSelectCallBack selectCallBack) {
        // Single-select mode with selectCid as the current choice.
        this(context, SELECT_PART, false, null, selectCid, null, null, null, classList,
                selectCallBack);
    }

    public ClazzSelectAdapter(Context context, boolean isSelectPerson,
            List<Long> selectedClazzIds, Map<Long, List<ClazzMember>> allMemberMap,
            Map<Long, Integer> clazzMemberCountMap, Map<Long, List<ClazzMember>> selectedMemberMap,
            List<Clazz> classList, ClazzSelectCallBack selectCallBack) {
        // Multi-select mode; isSelectPerson chooses between picking whole classes and picking
        // members inside them.
        this(context, SELECT_ALL, isSelectPerson, selectedClazzIds, 0, allMemberMap,
                clazzMemberCountMap, selectedMemberMap, classList, selectCallBack);
    }

    public ClazzSelectAdapter(Context context, int selectMode, boolean isSelectPerson,
            List<Long> selectedClazzIds, long selectCid, Map<Long, List<ClazzMember>> allMemberMap,
            Map<Long, Integer> clazzMemberCountMap, Map<Long, List<ClazzMember>> selectedMemberMap,
            List<Clazz> classList, ClazzSelectCallBack selectCallBack) {
        this.context = context;
        this.selectMode = selectMode;
        this.isSelectPerson = isSelectPerson;
        this.selectedClazzIds = selectedClazzIds;
        this.selectCid = selectCid;
        this.allMemberMap = allMemberMap;
        this.clazzMemberCountMap = clazzMemberCountMap;
        this.selectedMemberMap = selectedMemberMap;
        this.classList = classList;
        this.selectCallBack = selectCallBack;

        this.dp6 = (int) DisplayUtils.getPxByDp(6);
        this.dp15 = (int) DisplayUtils.getPxByDp(15);
    }

    /**
     * Each overload replaces selection state by reference and redraws the visible rows.
     */
    public void notifyDataSetChanged(List<Long> selectedClazzIds,
            Map<Long, List<ClazzMember>> selectedMemberMap) {
        this.selectedClazzIds = selectedClazzIds;
        this.selectedMemberMap = selectedMemberMap;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(List<Long> selectedClazzIds) {
        this.selectedClazzIds = selectedClazzIds;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(long selectCid) {
        this.selectCid = selectCid;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Validators.isEmpty(classList) ? 0 : classList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassViewHolder holder;
        // Rows are recycled through the holder stored as the view tag, so every property below is
        // reset on each bind instead of relying on the inflated defaults.
        if(convertView == null || convertView.getTag() == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.send_notice_class_item, null);
            holder = new ClassViewHolder();

            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            holder.selectBtn = (Button) convertView.findViewById(R.id.selectBtn);
            holder.className = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        }else{
            holder = (ClassViewHolder) convertView.getTag();
        }

        // 列表测量时不绑定数据
        if (parent instanceof MyListView && ((MyListView) parent).isOnMeasure) {
        } else {
            final Clazz clazz = classList.get(position);
            if (clazz == null) {
                // A null class yields a new blank View in place of the recycled row.
                return new View(context);
            } else {
                final long cId = clazz.getClassId();

                if (isSelectPerson) {
                    holder.count.setVisibility(View.VISIBLE);
                    holder.arrow.setVisibility(View.VISIBLE);
                } else {
                    holder.count.setVisibility(View.GONE);
                    holder.arrow.setVisibility(View.GONE);
                }

                // Starts from the no-button layout, with the button hidden and 15dp on both sides,
                // then switches to a 6dp left margin when a button is shown.
                holder.selectBtn.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) holder.className.getLayoutParams())
                        .setMargins(dp15, 0, dp15, 0);
                if (selectMode != UNSELECT) {//需要显示radio
                    holder.selectBtn.setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams) holder.className.getLayoutParams())
                            .setMargins(dp6, 0, dp15, 0);

                    // Tag 0 is the default "not selected" code; below it may become 1 (some
                    // members picked) or 2 (fully selected), and the button's click handler reads
                    // it back.
                    holder.selectBtn.setTag(0);
                    if (selectMode == SELECT_PART) {//单选班级
                        holder.selectBtn.setBackgroundResource(R.drawable.icon_radio);
                        // The 0 check keeps a class whose id is 0 from looking chosen when nothing
                        // is selected.
                        if (selectCid != 0 && selectCid == cId) {
                            holder.selectBtn.setTag(2);
                            holder.selectBtn.setBackgroundResource(R.drawable.icon_radio_sel);
                        }
                    } else {//多选班级
                        holder.selectBtn.setBackgroundResource(R.drawable.icon_checkbox);
                        if (selectedClazzIds != null && selectedClazzIds.contains(cId)) {//已选班级
                            if (isSelectPerson) {//选择人员页面
                                // Null maps are replaced with empty ones and kept in the fields,
                                // so the lookups below cannot hit a null map.
                                if (selectedMemberMap == null) {
                                    selectedMemberMap = new HashMap<Long, List<ClazzMember>>();
                                }
                                if (allMemberMap == null) {
                                    allMemberMap = new HashMap<Long, List<ClazzMember>>();
                                }
                                if (clazzMemberCountMap == null) {
                                    clazzMemberCountMap = new HashMap<Long, Integer>();
                                }

                                // With 10 members in allMemberMap and 3 in selectedMemberMap the
                                // class gets tag 1 and the half-checked icon; with 10 and 10 it
                                // gets tag 2. Only the sizes are compared, not the members
                                // themselves.
                                if (!Validators.isEmpty(selectedMemberMap.get(cId)) && !Validators.isEmpty(allMemberMap.get(cId))) {//本班有已选成员
                                    if (selectedMemberMap.get(cId).size() == allMemberMap.get(cId).size()) {//本班所有成员都被选中了
                                        holder.selectBtn.setTag(2);
                                        holder.selectBtn.setBackgroundResource(
                                                R.drawable.icon_checkbox_sel);
                                    } else {//本班有成员没有被选中
                                        holder.selectBtn.setTag(1);
                                        holder.selectBtn.setBackgroundResource(
                                                R.drawable.icon_checkbox_bansel);
                                    }
                                } else {//本班没有已选成员的记录
                                    // A selected class without member records counts as fully
                                    // selected when its count is above 0; with a count of 0 or no
                                    // entry it keeps tag 0 and the empty checkbox.
                                    Integer countValue = clazzMemberCountMap.get(cId);
                                    int count = countValue == null ? 0 : countValue;
                                    LogUtils.debug(TAG, "班级人数：" + count);
                                    if (count > 0) {//班级有成员则显示全选
                                        holder.selectBtn.setTag(2);
                                        holder.selectBtn.setBackgroundResource(
                                                R.drawable.icon_checkbox_sel);
                                    }
                                }
                            } else {//选择班级页面
                                // When whole classes are picked, being listed in selectedClazzIds
                                // is enough for tag 2.
                                holder.selectBtn.setTag(2);
                                holder.selectBtn.setBackgroundResource(R.drawable.icon_checkbox_sel);
                            }
                        }
                    }
                }

                holder.className.setText(clazz.getClassName());

                if (isSelectPerson) {//人员选择页
                    // Missing maps or entries count as 0, so 3 of 10 members picked shows "3/10"
                    // and a class with no data shows "0/0".
                    int selectNum = 0;
                    if (selectedMemberMap == null) {
                    } else if (selectedMemberMap.get(cId) == null) {
                    } else {
                        selectNum = selectedMemberMap.get(cId).size();
                    }

                    int groupSum = 0;
                    if (allMemberMap == null || Validators.isEmpty(allMemberMap.get(cId))) {
                    } else {
                        groupSum = allMemberMap.get(cId).size();
                    }
                    holder.count.setText(selectNum + "/" + groupSum);

                    holder.layout.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            //进入本班老师、家长
                            if (allMemberMap == null || Validators.isEmpty(allMemberMap.get(clazz.getClassId()))) {
                                LogUtils.debug(TAG, "Adapter点击--班级成员为空");
                                return;
                            }
                            // Passes the class name and id, its manager id and pid, its member
                            // list and the whole current selection; the result returns with
                            // request code 1000, and context must be an Activity for the cast.
                            Intent intent = new Intent(context, AddressClazzBookActivity.class);
                            intent.putExtra("is_select_mode", true);
                            intent.putExtra("group_name", clazz.getClassName());
                            intent.putExtra("group_id", cId);
                            intent.putExtra("master_id", clazz.getManagerId());
                            intent.putExtra("master_pid", clazz.getManagerPid());
                            intent.putExtra("one_clazz_member_list",
                                    (Serializable) allMemberMap.get(cId));
                            intent.putExtra("selected_member_map",
                                    (Serializable) selectedMemberMap);
                            intent.putExtra("selected_clazz_ids",
                                    (Serializable) selectedClazzIds);
                            ((Activity) context).startActivityForResult(intent, 1000);
                        }
                    });
                } else {
                    // In single-select mode tapping anywhere on the row acts like tapping the
                    // radio button, so both paths report the same tag.
                    if (selectMode == SELECT_PART) {//选择班级
                        final ClassViewHolder clickHolder = holder;
                        holder.layout.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {//模拟按钮点击
                                clickHolder.selectBtn.performClick();
                            }
                        });
                    } else {
                        holder.layout.setOnClickListener(null);
                    }
                }

                holder.selectBtn.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(final View v) {
                        // Reports the code stored at bind time; the button's look is not changed
                        // here, only on the next redraw.
                        int type = (Integer) v.getTag();
                        if (selectCallBack != null) {
                            selectCallBack.selectOneClazz(type, cId);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Receives the tapped class's bound state code (0, 1 or 2) and its id.
     */
    public interface ClazzSelectCallBack {
        void selectOneClazz(int type, long cid);
    }

    private static class ClassViewHolder {
        TextView className;
        TextView count;
        RelativeLayout layout;
        Button selectBtn;
        ImageView arrow;
    }
}
