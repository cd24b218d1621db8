/*
 * Draws one row of a five-column score table as a ListView-style adapter, with row 0 as the
 * header. The constructor fixes a single height for all cells in the row by measuring the longest
 * text. The header row uses every cell for this, while other rows use only their first cell.
 * getView resets each recycled cell, fills in its text and colours, and after layout sizes the
 * mask overlay to the cell. The mask is shown on cells marked incorrect, but never in the header
 * row.
 */
package com.velvotro.landing.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.entity.Excel;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.view.ExcelMaskView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

public class ExcelAdapter extends MBaseAdapter{

    private static final String TAG=ExcelAdapter.class.getSimpleName();
    private Context context;
    private List<Excel> excelList;
    /**
     * Index of this row in the table; 0 marks the header row, which changes colours, truncation
     * and height rules.
     */
    private int row;
    /**
     * One fifth of the screen width, matching the fixed five columns.
     */
    private int singleWidth;
    private int rowHeight;
    /**
     * Number of cells with data; getView leaves positions at or beyond it blank.
     */
    private int size=0;
    private int dp13;
    private int dp15;
    private int dp40;
    private int dp44;

    /**
     * Colours are resolved once here so getView does not query resources for every cell.
     */
    private int color_ebf8ff,color_white,color_48afe2,color_999999,color_ff7b37;

    public ExcelAdapter(Context context,List<Excel> excelList,int row){
        this.context=context;
        this.excelList=excelList;
        this.row=row;
        if(!Validators.isEmpty(excelList)){
            size=excelList.size();
        }
        int screenWith= DisplayUtils.getDisplayMetrics().widthPixels;
        singleWidth=screenWith/5;
        dp13=(int) DisplayUtils.getPxByDp(13);
        dp15=(int) DisplayUtils.getPxByDp(15);
        dp40=(int) DisplayUtils.getPxByDp(40);
        dp44=(int) DisplayUtils.getPxByDp(44);
        //---color
        color_ebf8ff=context.getResources().getColor(R.color.color_ebf8ff);
        color_white=context.getResources().getColor(R.color.color_white);
        color_48afe2=context.getResources().getColor(R.color.color_48afe2);

        color_999999=context.getResources().getColor(R.color.color_999999);
        color_ff7b37=context.getResources().getColor(R.color.color_ff7b37);

        // Default heights, kept if no non-empty text is found below.
        if(row==0){
            rowHeight=dp40;
        }else{
            rowHeight=dp44;
        }
        //初始化Cell height
        if(!Validators.isEmpty(excelList)){
            String maxContent="";
            for (Excel excel:excelList){
                if (excel==null){
                    continue;
                }
                // Non-header rows size themselves from the first cell only; indexOf uses equals,
                // so an element equal to the first also passes.
                if(row!=0&&excelList.indexOf(excel)!=0){
                    continue;
                }
                String content=excel.getContent();
                // Header text is truncated exactly as in getView so the measured text matches what
                // is drawn.
                if(row==0){
                    if(StringUtil.getRealLength(content)>20){
                        content=StringUtil.cutOut(content,20,"");
                    }
                }
                // Picks the longest string by character count, not by measured width.
                if(content.length()>maxContent.length()){
                    //取长度最长的那个数据
                    maxContent=content;
                }
            }
            LogUtils.debug(TAG,"maxContent："+maxContent);
            if(!Validators.isEmpty(maxContent)){
                TextView textView=new TextView(context);
                textView.setText(maxContent);
                textView.setTextSize(13);
                TextPaint paint=textView.getPaint();
                //得到文字宽度
                float width=paint.measureText(maxContent);
                //获取文字行数
                int line=(int) Math.ceil(width/singleWidth);
                LogUtils.debug(TAG,"文字宽度："+width+"，单元格宽度："+singleWidth);
                LogUtils.debug(TAG,"文字行数："+line);
                // Each line is counted as 13dp tall; at density 3 that is 39px, so 3 lines give
                // 117px.
                int height=line*dp13;
                LogUtils.debug(TAG,"文字高度："+height);
                // Header pads with 13dp above and below and has a minimum of 40dp; other rows pad
                // 15dp and have a minimum of 44dp. E.g. at density 3, 117 + 78 = 195px beats the
                // 120px minimum.
                if(row==0){
                    rowHeight=height+dp13*2;
                    if(rowHeight<dp40){
                        rowHeight=dp40;
                    }
                }else{
                    rowHeight=height+dp15*2;
                    if(rowHeight<dp44){
                        rowHeight=dp44;
                    }
                }
            }
        }
        LogUtils.debug(TAG,"rowHeight："+rowHeight);
    }

    @Override
    public int getCount() {
        // Always five columns, even when fewer cells have data; the extra positions render as
        // empty cells.
        return 5;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView==null){
            holder=new Holder();
            convertView=LayoutInflater.from(context).inflate(R.layout.score_excel_check_item,null);
            holder.contentTv=(TextView) convertView.findViewById(R.id.contentTv);
            holder.maskView=(ExcelMaskView) convertView.findViewById(R.id.maskView);
            convertView.setTag(holder);
        }else{
            holder=(Holder) convertView.getTag();
        }
        //init
        holder.contentTv.setText("");
        holder.contentTv.setEnabled(false);
        holder.contentTv.setWidth(singleWidth);
        holder.maskView.setVisibility(View.GONE);
        holder.maskView.getLayoutParams().width=singleWidth;
        if(row==0){
            holder.contentTv.setBackgroundColor(color_ebf8ff);
        }else{
            holder.contentTv.setBackgroundColor(color_white);
        }
        holder.contentTv.getLayoutParams().height=rowHeight;
        // Blank cells keep the background and height set above so the row stays aligned.
        if (Validators.isEmpty(excelList)||position>size-1){
            return convertView;
        }
        Excel excel=excelList.get(position);
        if (excel==null){
            return convertView;
        }
        final boolean isCorrect=excel.isCorrect();
        String content=excel.getContent();
        if(row==0){
            if(StringUtil.getRealLength(content)>20){
                content=StringUtil.cutOut(content,20,"");
            }
        }
        holder.contentTv.setText(content);
        // The anonymous listener needs a final reference, and holder is assigned in two branches.
        final Holder capturedHolder = holder;
        final boolean isEnable=row!=0;
        //init view value
        if(row==0||position==0){
            holder.contentTv.setBackgroundColor(color_ebf8ff);
            holder.contentTv.setTextColor(color_48afe2);
        }else{
            holder.contentTv.setBackgroundColor(color_white);
            holder.contentTv.setTextColor(color_999999);
        }
        // The text view's height is only known after layout, so the mask is sized then. The
        // listener removes itself so it runs once per bind.
        holder.contentTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                capturedHolder.maskView.getLayoutParams().height = capturedHolder.contentTv.getHeight();
                // Only cells in non-header rows that are marked incorrect get the visible mask;
                // all others hide it.
                if(isEnable&&!isCorrect&&row!=0) {
                    capturedHolder.maskView.setVisibility(View.VISIBLE);
                    capturedHolder.maskView.setView(DisplayUtils.getPxByDp(1), color_ff7b37, color_ff7b37, 0.1f);
                }else{
                    capturedHolder.maskView.setVisibility(View.GONE);
                }
                capturedHolder.contentTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        return convertView;
    }

    /**
     * Cached on each inflated cell via setTag so recycled views skip findViewById.
     */
    public static class Holder {

        public TextView contentTv;
        public ExcelMaskView maskView;
    }
}
