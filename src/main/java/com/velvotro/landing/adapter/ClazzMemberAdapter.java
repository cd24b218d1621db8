/*
 * Renders one class's members as a flat list of group headers and member rows, with all roles
 * mixed together. getView chooses the row kind from each BaseMenuDto. A SplitMenuDto becomes a
 * header showing its name, a MemberMenuDto becomes a member row, and a null entry or null member
 * becomes an empty View. In select mode each member row shows a checkbox whose state comes from
 * selectPidAndTypeMap and whose user changes go out through SelectMemberCallBack. Outside select
 * mode, tapping a row opens the member's detail screen. The owner pushes a new selection map
 * through notifyDataSetChanged(Map) to redraw the checkboxes.
 */
package com.velvotro.landing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.addressbook.UserDetailActivity;
import com.velvotro.landing.entity.BaseMenuDto;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.MemberMenuDto;
import com.velvotro.landing.entity.SplitMenuDto;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 一个班级成员的列表的adapter，所有老师、家长不分角色，按分组显示
 */

public class ClazzMemberAdapter extends MBaseAdapter {
    private final static String TAG = ClazzMemberAdapter.class.getSimpleName();

    private Context context;
    /**
     * Decides for every member row whether a checkbox appears or a row tap opens the detail
     * screen; a row never has both.
     */
    private boolean isSelectMode = false;
    private List<BaseMenuDto> baseMenuDtoList;

    /**
     * Keys are "pid_userType" strings built in getView; only containsKey is used, so the Long
     * values are never read here.
     */
    private Map<String, Long> selectPidAndTypeMap;// 已选班级成员的pid和userType
    /**
     * A member counts as head teacher only when its pid equals this value and its user type is the
     * teacher type.
     */
    private long masterPid;
    private SelectMemberCallBack memberCallBack;

    public ClazzMemberAdapter(Context context, List<BaseMenuDto> baseMenuDtoList,
            boolean isSelectMode, Map<String, Long> selectPidAndTypeMap, long masterPid,
            SelectMemberCallBack memberCallBack) {
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
        this.isSelectMode = isSelectMode;
        this.selectPidAndTypeMap = selectPidAndTypeMap;
        this.masterPid = masterPid;
        this.memberCallBack = memberCallBack;
    }

    @Override
    public int getCount() {
        return Validators.isEmpty(baseMenuDtoList) ? 0 : baseMenuDtoList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The recycled view is discarded, so every call inflates a new row and a fresh holder, and
        // nothing from an earlier binding carries over.
        convertView = null;
        final BaseMenuDto temp = baseMenuDtoList.get(position);
        // A null entry still gets a view, a blank one, so positions keep matching the list.
        if (temp == null) {
            convertView = new View(context);
        } else if (temp instanceof SplitMenuDto) {//头布局
            SplitHolder splitHolder = new SplitHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.address_split_letter_item,
                    null);
            splitHolder.tipTv = (TextView) convertView.findViewById(R.id.nameTv);

            SplitMenuDto splitMenuDto = (SplitMenuDto) temp;
            splitHolder.tipTv.setText(splitMenuDto.getName());
        } else if (temp instanceof MemberMenuDto) {//内容item
            final ClazzMember member = ((MemberMenuDto) temp).getMember();
            if (member == null) {
                convertView = new View(context);
            } else {
                MemberHolder holder = new MemberHolder();
                int type = member.getUserType();
                long pid = member.getPid();
                boolean isMaster = false;//true->班主任
                // Both checks are needed, so a parent who happens to share the head teacher's pid
                // gets no head-teacher badge or locked checkbox.
                if (pid == masterPid && type == UserType.TEACHER.getValue()) {
                    isMaster = true;
                }

                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.address_member_item, null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
                holder.selectCb = (CheckBox) convertView.findViewById(R.id.selectCb);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
                holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                holder.subjectTv = (TextView) convertView.findViewById(R.id.subjectTv);
                holder.numTv = (TextView) convertView.findViewById(R.id.parentNumTv);
                holder.line = convertView.findViewById(R.id.line);

                // The divider is hidden when this member is the last item overall or the next item
                // is null or a group header, so dividers only separate members inside one group.
                holder.line.setVisibility(View.VISIBLE);
                if (position == baseMenuDtoList.size() - 1) {//最后一个成员
                    holder.line.setVisibility(View.GONE);
                } else {
                    BaseMenuDto next = baseMenuDtoList.get(position + 1);
                    if (next == null || next instanceof SplitMenuDto) {//该成员为本组最后一个成员
                        holder.line.setVisibility(View.GONE);
                    }
                }

                if (isSelectMode) {
                    // A null map is replaced by an empty one, so every checkbox then starts
                    // unchecked.
                    if (selectPidAndTypeMap == null) {
                        selectPidAndTypeMap = new HashMap<String, Long>();
                    }
                    holder.selectCb.setVisibility(View.VISIBLE);
                    holder.selectCb.setChecked(false);
                    holder.selectCb.setEnabled(true);
                    // For pid 42 and user type value t the key is "42_t"; the owner's map must use
                    // the same format for the row to show as checked.
                    String key = pid + "_" + type;
                    LogUtils.debug(TAG, "选中成员map的key：" + key);
                    if (selectPidAndTypeMap.containsKey(key)) {//有选中的
                        holder.selectCb.setChecked(true);
                        // The head teacher is locked only when already present in the map; an
                        // unselected head teacher's checkbox stays enabled.
                        if (isMaster) {//班主任不可取消
                            holder.selectCb.setEnabled(false);
                        }
                    }
                    // The listener is attached after setChecked, so setting the initial state
                    // while binding does not fire the callback; only user toggles reach
                    // selectOneMember.
                    holder.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (memberCallBack != null) {
                                memberCallBack.selectOneMember(isChecked, member);
                            }
                        }
                    });
                } else {
                    holder.selectCb.setVisibility(View.GONE);
                }

                // Teachers show an avatar and a subject badge; every other user type shows a
                // bound-parent count instead.
                if (type == UserType.TEACHER.getValue()) {//老师
                    holder.iconIv.setVisibility(View.VISIBLE);
                    holder.subjectTv.setVisibility(View.VISIBLE);
                    holder.numTv.setVisibility(View.GONE);

                    String url = member.getIcon();
                    String subject = member.getSubject();
                    GlideUtil.getInstance()
                            .loadCornerImage(context, holder.iconIv, url, true,
                                    R.drawable.img_list_user_default,
                                    R.drawable.img_list_user_default, true, 5.0f);

                    // The head teacher gets a distinct badge background, colour and fixed label;
                    // other teachers get their subject followed by the word for teacher.
                    if (isMaster) {//班主任
                        holder.subjectTv.setBackgroundResource(R.drawable.bg_master_subject);
                        holder.subjectTv.setText("班主任");
                        holder.subjectTv.setTextColor(context.getResources().getColor(R.color.color_head));
                    } else {//普通老师
                        holder.subjectTv.setBackgroundResource(R.drawable.bg_subject);
                        holder.subjectTv.setText(subject + "老师");
                        holder.subjectTv.setTextColor(context.getResources().getColor(R.color.color_999999));
                    }
                } else {//其他成员（家长）
                    holder.iconIv.setVisibility(View.GONE);
                    holder.subjectTv.setVisibility(View.GONE);
                    holder.numTv.setVisibility(View.VISIBLE);

                    int num = member.getNum();
                    // With num 3 the count reads as three bound parents, with num 0 it reads as no
                    // parent bound, and any other value, such as 1, hides the count.
                    if (num > 1) {
                        holder.numTv.setText("绑定" + num + "个家长");
                    } else if (num == 0){
                        holder.numTv.setText("未绑定家长");
                    }else {
                        holder.numTv.setVisibility(View.GONE);
                    }
                }

                // In select mode the row listener is cleared so that only the checkbox reacts to
                // taps.
                if (!isSelectMode) {
                    holder.layout.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            //跳转成员详情页
                            Intent intent = new Intent(context, UserDetailActivity.class);
                            // context must be an Activity for the cast below; the result returns
                            // with request code 1.
                            intent.putExtra("param.classmember", member);
                            ((Activity) context).startActivityForResult(intent, 1);
                        }
                    });
                } else {
                    holder.layout.setOnClickListener(null);
                }

                String name = member.getName();
                holder.nameTv.setText(name);
            }
        }
        return convertView;
    }

    /**
     * Swaps in the new selection map by reference and redraws; rows read it on their next bind.
     */
    public void notifyDataSetChanged(Map<String, Long> selectPidAndTypeMap) {//更新班级成员选中状态
        this.selectPidAndTypeMap = selectPidAndTypeMap;
        notifyDataSetChanged();
    }

    /**
     * Receives each user toggle of a member checkbox with its new checked state.
     */
    public interface SelectMemberCallBack {
        void selectOneMember(boolean isChecked, ClazzMember member);
    }

    private static class MemberHolder {
        View line;
        TextView nameTv;
        TextView numTv;
        RelativeLayout layout;
        CheckBox selectCb;
        TextView subjectTv;
        ImageView iconIv;
    }

    private static class SplitHolder {
        TextView tipTv;
    }
}
