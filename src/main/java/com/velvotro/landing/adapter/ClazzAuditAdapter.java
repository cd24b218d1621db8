/*
 * Lists class audit entries in one of two modes. In select mode, each row shows a checkbox
 * reflecting whether the entry is in selectedList and reports changes through SelectCallBack.
 * Otherwise, rows with auditType 1 show their result as a coloured status, and other rows show
 * reject and pass buttons that report through AuditCallBack. The adapter does not change
 * selectedList itself, so the caller updates it and passes it back with notifyDataSetChanged to
 * redraw.
 */
package com.velvotro.landing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.entity.ClazzAudit;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 班级审核适配器
 * 
 */
public class ClazzAuditAdapter extends MBaseAdapter {

    private Context context;
    private List<ClazzAudit> auditList;
    private List<ClazzAudit> selectedList;
    private SelectCallBack selectCallBack;
    private AuditCallBack auditCallBack;
    // 是否是选择模式
    private boolean isSelectMode = false;
    /**
     * 15dp in pixels, used as the separator's left indent on rows of auditType 1 outside select
     * mode.
     */
    private int dp15;

    public ClazzAuditAdapter(Context context, List<ClazzAudit> auditList, boolean isSelectMode, List<ClazzAudit> selectedList,
            SelectCallBack selectCallBack, AuditCallBack auditCallBack) {

        this.context = context;
        this.auditList = auditList;
        this.isSelectMode = isSelectMode;
        this.selectedList = selectedList;
        this.selectCallBack = selectCallBack;
        this.auditCallBack = auditCallBack;
        dp15 = (int) DisplayUtils.getPxByDp(15.0f);
    }
    
    /**
     * Swaps all three inputs at once, since the checkbox state and the row layout depend on them
     * together.
     */
    public void notifyDataSetChanged(List<ClazzAudit> auditList, List<ClazzAudit> selectedList, boolean isSelectMode){
    	this.auditList = auditList;
        this.selectedList = selectedList;
        this.isSelectMode = isSelectMode;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (Validators.isEmpty(auditList)) {
            return 0;
        }
        return auditList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView, so no listener, margin or
        // checked state carries over from another entry.
        final Holder holder = new Holder();
        View view = LayoutInflater.from(context).inflate(R.layout.clazz_audit_item, null);
        holder.selectCb = view.findViewById(R.id.selectCb);
        holder.iconIv = view.findViewById(R.id.iconIv);
        holder.nameTv = view.findViewById(R.id.nameTv);
        holder.contentTv = view.findViewById(R.id.contentTv);
        holder.timeTv = view.findViewById(R.id.timeTv);
        holder.statusTv = view.findViewById(R.id.statusTv);
        holder.line = view.findViewById(R.id.line);
        holder.operationLayout = view.findViewById(R.id.operationLayout);
        holder.rejectBtn = view.findViewById(R.id.rejectBtn);
        holder.passBtn = view.findViewById(R.id.passBtn);
        holder.divider = view.findViewById(R.id.divider);

        final ClazzAudit audit = auditList.get(position);
        // A null entry renders as an empty View instead of a row.
        if (audit == null) {
            return new View(context);
        }

        // A null selection list is replaced with an empty one so contains() below works, and that
        // new list is kept in the field.
        if (selectedList == null) {
            selectedList = new ArrayList<ClazzAudit>();
        }

        final int auditType = audit.getAuditType();
        final int status =  audit.getStatus();

        // 默认都不显示
        holder.selectCb.setVisibility(View.GONE);
        // Visibility and margin are reset before the mode checks, which then switch on only what
        // each case needs.
        holder.line.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lineLayoutParmas = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
        lineLayoutParmas.setMargins(0, 0, 0, 0);
        holder.operationLayout.setVisibility(View.GONE);

        if (isSelectMode) {
            holder.selectCb.setVisibility(View.VISIBLE);
            // The checked state is set before the listener is attached, so restoring it does not
            // fire select for rows already chosen.
            holder.selectCb.setChecked(false);
            boolean isSelect = selectedList.contains(audit);
            if (isSelect) {
                holder.selectCb.setChecked(true);
            }
            holder.line.setVisibility(View.GONE);
            holder.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectCallBack != null) {
                        selectCallBack.select(isChecked, audit);
                    }
                }
            });

        } else {
            // auditType 1 rows show a result rather than actions: the separator is indented, and
            // the divider and buttons stay hidden.
            if (auditType == 1) {
                lineLayoutParmas.setMargins(dp15, 0, 0, 0);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.operationLayout.setVisibility(View.VISIBLE);

                holder.rejectBtn.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        if (auditCallBack != null) {
                            // Both buttons report the tapped button, the audit, and a flag that is
                            // true for reject and false for pass.
                            auditCallBack.audit(holder.rejectBtn, true, audit);
                        }
                    }
                });

                holder.passBtn.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        if (auditCallBack != null) {
                            auditCallBack.audit(holder.passBtn, false, audit);
                        }
                    }
                });
            }
        }

        String url = audit.getIcon();
        if (Validators.isEmpty(url)) {
            holder.iconIv.setImageResource(R.drawable.img_list_user_default);
        } else {
            GlideUtil.getInstance().loadCornerImage(context, holder.iconIv, url, true, R.drawable.img_list_user_default, R.drawable.img_list_user_default, true, 5.0f);
        }

        if (!Validators.isEmpty(audit.getSubject())) {
            // With a subject, the name reads subject, then 老师, then title; for example, subject A
            // and title B gives A老师B.
            holder.nameTv.setText(audit.getSubject() + "老师" + audit.getTitle());
        } else {
            holder.nameTv.setText(audit.getTitle());
        }

        holder.contentTv.setText(audit.getContent());

        holder.statusTv.setVisibility(View.GONE);
        holder.timeTv.setVisibility(View.VISIBLE);
        Date createTime = audit.getCreateTime();
        // A missing time and the epoch date (time 0) both show as empty text.
        if (createTime != null && !createTime.equals(new Date(0))) {
            holder.timeTv.setText(DateUtils.getSendTimeString(createTime.getTime()));
        } else {
            holder.timeTv.setText("");
        }

        // For auditType 1 the status replaces the time: status 0 shows 已拒绝 in orange, 1 shows 已通过
        // in blue, and any other value sets no text.
        if (auditType == 1) {
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.timeTv.setVisibility(View.GONE);
            if (status == 0) {
                holder.statusTv.setText("已拒绝");
                holder.statusTv.setTextColor(Color.parseColor("#FF993E"));
            } else if (status == 1) {
                holder.statusTv.setText("已通过");
                holder.statusTv.setTextColor(Color.parseColor("#3A9AFF"));
            }

        }

        // The params object was edited in place above; setting it back applies the margin chosen
        // for this row.
        holder.line.setLayoutParams(lineLayoutParmas);

        return view;

    }

    private static class Holder {

        CheckBox selectCb;
        ImageView iconIv;
        TextView nameTv;
        TextView contentTv;
        TextView timeTv;
        TextView statusTv;
        View line;
        LinearLayout operationLayout;
        Button rejectBtn;
        Button passBtn;
        View divider;
    }

    /**
     * Called on each checkbox change with the new checked state and that row's audit.
     */
    public interface SelectCallBack {

        /** 选择回调 **/
        void select(boolean isChecked, ClazzAudit audit);
    }

    /**
     * Called from the reject or pass button with that button's view, isReject set for reject, and
     * the row's audit.
     */
    public interface AuditCallBack {

        /** 审核回调 **/
        void audit(View view, boolean isReject, ClazzAudit audit);
    }
}
