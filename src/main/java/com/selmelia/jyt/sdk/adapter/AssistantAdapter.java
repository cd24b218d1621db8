/*
 * List adapter that draws each ContentMsg as one row. It reads the title, detail, click flag, link
 * and amount from the message's JSON extension, picks one tag code from the message's tag list,
 * and then, by tag, either shows a text row (some with two-line truncation) or switches to a
 * payment layout with a signed, colored amount. The click flag decides both whether the arrow is
 * shown and whether any listener is attached, through setOnClick. Rows are recycled through
 * ViewHolder, so every call first resets visibility, line limits, ellipsizing and the listener
 * before it binds new data.
 */
package com.selmelia.jyt.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.entity.ContentMsg;
import com.selmelia.jyt.sdk.helper.TagCodeHelper;
import com.selmelia.jyt.sdk.utils.JsonEntityUtils;
import com.selmelia.jyt.tool.activity.common.CommonWebViewActivity;
import com.selmelia.jyt.tool.adapter.MBaseAdapter;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.DateUtils;
import com.selmelia.jyt.tool.utils.StringUtil;
import com.selmelia.jyt.tool.utils.ToastUtils;

import java.util.List;

public class AssistantAdapter extends MBaseAdapter {

    private static final String TAG = AssistantAdapter.class.getName();
    private Context context;
    private List<ContentMsg> msgList;

    /**
     * Both colors are resolved once in the constructor: red for income amounts and black for
     * expenses in the payment layout.
     */
    private int redColor;
    private int blackColor;

    public AssistantAdapter(Context context, List<ContentMsg> msgList) {
        this.context = context;
        this.msgList = msgList;

        redColor = context.getResources().getColor(R.color.jyt_color_ff3b30);
        blackColor = context.getResources().getColor(R.color.jyt_color_black);
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows.
        return Validators.isEmpty(msgList) ? 0 : msgList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its child views are cached in a ViewHolder kept in the view's
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jyt_listview_assistant_item, null);

            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            viewHolder.line = (View) convertView.findViewById(R.id.line);
            viewHolder.arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);
            viewHolder.payLayout = (RelativeLayout) convertView.findViewById(R.id.payLayout);
            viewHolder.payStatusTv = (TextView) convertView.findViewById(R.id.payStatusTv);
            viewHolder.payTimeTv = (TextView) convertView.findViewById(R.id.payTimeTv);
            viewHolder.payContentTv = (TextView) convertView.findViewById(R.id.payContentTv);
            viewHolder.payMoneyTv = (TextView) convertView.findViewById(R.id.payMoneyTv);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reset first, because a recycled row may have last shown the payment layout or a hidden
        // item.
        viewHolder.payLayout.setVisibility(View.GONE);
        viewHolder.itemLayout.setVisibility(View.VISIBLE);
        final ContentMsg contentMsg = msgList.get(position);
        // A null entry still returns the row, with its text layout hidden.
        if (contentMsg == null) {
            viewHolder.itemLayout.setVisibility(View.GONE);
            return convertView;
        }
        long sendTime = contentMsg.getSendTime();
        List<String> tagList = contentMsg.getTagList();
        String title = "", detail = "", linkUrl = "";
        int click = 0;
        // If parsing gives null, title, detail and linkUrl keep their empty defaults and click
        // stays 0.
        JSONObject jsonObject = JSON.parseObject(contentMsg.getExtJson());
        if (jsonObject != null) {
            title = JsonEntityUtils.getNotNullString(jsonObject, "title");
            detail = JsonEntityUtils.getNotNullString(jsonObject, "detail");
            // fastjson's getIntValue gives 0 when the key is absent, and 0 means the row shows no
            // arrow and gets no listener.
            click = jsonObject.getIntValue("click");
            jsonObject.getIntValue("mType");
            linkUrl = jsonObject.getString("linkUrl");
        }

        viewHolder.titleTv.setText(title);
        // Undo the two-line truncation that some tags apply, since a recycled row would otherwise
        // keep it.
        viewHolder.contentTv.setMaxLines(Integer.MAX_VALUE);
        viewHolder.contentTv.setEllipsize(null);

        if (Validators.isEmpty(detail)) {
            viewHolder.contentTv.setVisibility(View.GONE);
        }else {
            viewHolder.contentTv.setVisibility(View.VISIBLE);
            viewHolder.contentTv.setText(detail);
        }

        viewHolder.timeTv.setText(DateUtils.getSendTimeString(sendTime));
        // Clear the listener and hide the divider and arrow now, because a message without tags
        // returns early and must not keep a recycled row's click behaviour.
        viewHolder.itemLayout.setOnClickListener(null);
        viewHolder.line.setVisibility(View.GONE);
        viewHolder.arrowImg.setVisibility(View.GONE);

        if (Validators.isEmpty(tagList)) {
            return convertView;
        }

        // The first tag that is non-empty and appears in TagCodeHelper.tagCodeList wins; otherwise
        // the first tag is used. Example: ["a","xytz"] with only "xytz" known gives "xytz", and
        // ["a","b"] gives "a".
        String tagCode = tagList.get(0);
        for (String tagCode2 : tagList) {
            if (!Validators.isEmpty(tagCode2) && TagCodeHelper.tagCodeList.contains(tagCode2)) {
                tagCode = tagCode2;
                break;
            }
        }

        View.OnClickListener listener = null;
        // The arrow depends only on click, not on the tag, so the bind and unbind rows can show it
        // while setOnClick receives a null listener for them.
        if (click != 0) {           // 控制是否显示箭头，若跳转箭头都要显示
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.arrowImg.setVisibility(View.VISIBLE);
        }
        // The click target is the text row by default; the payment branch changes it to payLayout
        // because the text row is hidden there.
        View view = viewHolder.itemLayout; //有可能绑定了支付布局
        if ("msgNotice".equals(tagCode)) { // 通知
            viewHolder.contentTv.setMaxLines(2);
            viewHolder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
            listener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                }
            };
        }  else if ("remindNotice".equals(tagCode)) {// 提醒
            viewHolder.contentTv.setMaxLines(2);
            viewHolder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
            listener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                }
            };
        } else if ("examInfo".equals(tagCode)) {
            listener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                }
            };
        } else if ("xytz".equals(tagCode)) {// 校园通知
            viewHolder.contentTv.setMaxLines(2);
            viewHolder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
            listener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                }
            };
        } else if ("qjsp".equals(tagCode)) {
            listener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                }
            };
        } else if ("bindAccount".equals(tagCode) || "unBindAccount".equals(tagCode)) {
            // 账号绑定/解绑消息不响应点击
        } else if ("hfcz".equals(tagCode) || "hffc".equals(tagCode) || "scyjf".equals(tagCode) || "zqxyzf".equals(tagCode) || "payReport".equals(tagCode)) {                    // 充值扣费项信息
            // Payment tags hide the text row and show the payment layout in its place.
            viewHolder.itemLayout.setVisibility(View.GONE);
            viewHolder.payLayout.setVisibility(View.VISIBLE);

            float cash = 0;
            if (jsonObject != null) {
                // Missing or unparsed JSON leaves cash at 0, which is then shown as income.
                cash = jsonObject.getFloatValue("cash");
            }
            String money = StringUtil.getBalance(cash);
            String payTimeStr = DateUtils.getSendTimeString(sendTime);
            viewHolder.payContentTv.setText(title);
            // Example: cash -12.5 is shown in black without a prefix; cash 30 is shown in red with
            // "+" before it. Zero takes the income branch.
            if (cash < 0) {// 支出
                viewHolder.payMoneyTv.setTextColor(blackColor);
                viewHolder.payMoneyTv.setText(money);
            }else {// 收入
                viewHolder.payMoneyTv.setTextColor(redColor);
                viewHolder.payMoneyTv.setText("+" + money);
            }
            viewHolder.payTimeTv.setText(payTimeStr);
            // For payment rows the detail text is shown as the status line, not as the body.
            viewHolder.payStatusTv.setText(detail);
            listener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                }
            };
            view = viewHolder.payLayout;
        } else if ("compositionDetail".equals(tagCode)) {
            listener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                }
            };
        } else if (!Validators.isEmpty(linkUrl)) {
            final String finalLinkUrl = linkUrl;

            listener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    CommonWebViewActivity.showWebViewPageByUrl(context, finalLinkUrl);
                }
            };
        } else {
            // No known tag and no link: a tap shows a short toast asking the user to upgrade.
            listener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    ToastUtils.displayTextShort(context, "当前版本过低，请升级到最新版本");
                }
            };
        }

        setOnClick(view, click, listener);

        return convertView;
    }

    /**
     * A null view is ignored. When click is 0 the listener is cleared even if one was built, so
     * the flag always wins over the tag.
     */
    private void setOnClick(View view, int click, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        if (click == 0) {           // 控制是否能够判断二级页面
            view.setOnClickListener(null);
        }else {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Holds the child views of both layouts, since both live inside the same inflated row.
     */
    private static class ViewHolder {
        RelativeLayout itemLayout;
        TextView titleTv, contentTv, timeTv;
        View line;
        ImageView arrowImg;

        RelativeLayout payLayout;
        TextView payStatusTv, payTimeTv;
        TextView payContentTv, payMoneyTv;
    }

    private void gotoGradePraiseWebView(final long id, final long otherId, final int flag) {
    }
}
