/*
 * Lays out a score table as one GridView per row, with each row's cells supplied by an
 * ExcelAdapter built from that row's list of Excel cells. Row 0 is the read-only header: taps and
 * long presses on it are only logged. On any other row, a tap highlights the cell's mask and
 * reports the cell text, row and column to OnExcelClickListener. A long press reports the row to
 * OnRowDeleteListener.
 */
package com.velvotro.landing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velvotro.landing.R;
import com.velvotro.landing.entity.Excel;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

public class RowExcelAdapter extends MBaseAdapter{
    private Context context;
    
    private List<List<Excel>> excelList;
    private OnExcelClickListener onExcelClickListener;
    private OnRowDeleteListener onRowDeleteListener;
    
    private int color_ff7b37;
    private int color_transparent;
    
    /**
     * Column width is one fifth of the screen width in pixels, so five cells fit across; a screen
     * 1080 px wide gives 216 px columns.
     */
    private int singleWidth;

    public RowExcelAdapter(Context context, List<List<Excel>> list, OnExcelClickListener onExcelClickListener, OnRowDeleteListener onRowDeleteListener) {
        this.context = context;
        this.excelList = list;
        this.onExcelClickListener = onExcelClickListener;
        this.onRowDeleteListener = onRowDeleteListener;
        
        int screenWith = DisplayUtils.getDisplayMetrics().widthPixels;
        singleWidth = screenWith / 5;
        
        // Highlight colors are resolved once here instead of on every tap.
        color_ff7b37 = context.getResources().getColor(R.color.color_ff7b37);
        color_transparent = context.getResources().getColor(R.color.color_transparent);
    }
    
    @Override
    public int getCount() {
        return Validators.isEmpty(excelList) ? 0 : excelList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Rows are recycled whenever convertView exists, so each call below rebinds the adapter
        // and both listeners for the current position.
        if(convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.score_excel_gridview_item, null);
            holder.excelGridView = (GridView) convertView.findViewById(R.id.excelGridView);
            
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        final List<Excel> list = excelList.get(position);
        // An empty or null row clears the grid's adapter, so a recycled view does not keep the
        // previous row's cells.
        if(Validators.isEmpty(list)) {
            holder.excelGridView.setAdapter(null);
            return convertView;
        }
        
        ExcelAdapter adapter = new ExcelAdapter(context, list, position);
        
        holder.excelGridView.setAdapter(adapter);
        holder.excelGridView.setColumnWidth(singleWidth);
        holder.excelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if(position == 0) {
                    LogUtils.debug("zf", "科目不能修改");
                } else if(pos > list.size() - 1) {
                    LogUtils.debug("zf", "列下标越界");
                } else {
                    Excel excel = list.get(pos);
                    // The cell view's tag must be an ExcelAdapter.Holder. The mask is made visible
                    // before the listener runs, and a null cell is reported as an empty string.
                    final ExcelAdapter.Holder excelHolder = (ExcelAdapter.Holder) view.getTag();

                    excelHolder.maskView.setVisibility(View.VISIBLE);
                    excelHolder.maskView.setView(DisplayUtils.getPxByDp(2), color_ff7b37, color_transparent, 0);
                    
                    if(onExcelClickListener != null) {
                        onExcelClickListener.onClick(view, excel == null ? "" : excel.getContent(), position, pos);
                    }
                }
            }
        });
        
        holder.excelGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                if(position == 0) {
                    LogUtils.debug("zf", "科目不能删除");
                } else if(pos > list.size() - 1) {
                    LogUtils.debug("zf", "列下标越界");
                } else {
                    if(onRowDeleteListener != null) {
                        onRowDeleteListener.onDelete(view, position);
                    }
                }
                // Returning true consumes the long press in every case, so the same gesture does
                // not also fire the tap handler.
                return true;
            }
        });
        
        return convertView;
    }

    /**
     * Receives the tapped cell's view, its text, the row index (position) and the column index
     * (pos).
     */
    public interface OnExcelClickListener {
        
        void onClick(View view, String text, int position,  int pos);
    }
    
    /**
     * Receives the long-pressed cell's view and its row index; the adapter itself removes nothing.
     */
    public interface OnRowDeleteListener {
        
        void onDelete(View view, int position);
    }

    private static class Holder {
        GridView excelGridView; // 表格gridView
    }
}
