/*
 * Reads the first sheet of an .xls file into rows of Excel cells. The title row fixes the column
 * count once trailing blank titles are trimmed. Every later row is cut or padded to that width,
 * with missing cells as empty text. Absent or all-blank rows are dropped, and rows are numbered by
 * kept position, so Excel.row equals the index in the returned list.
 */
package com.velvotro.landing.model.excel;

import com.velvotro.landing.entity.Excel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取成绩表格（xls）的第一个工作表：第0行为标题（第0列为姓名列标题，其余为科目），
 * 以下每行第0列为学生姓名，其余为分数。列数以标题行为准，全空的行跳过
 */
public abstract class ExcelReader {

    public static List<List<Excel>> readExcel(String path) throws Exception {
        ArrayList<List<Excel>> excelList = new ArrayList<List<Excel>>();
        // The stream is closed in finally, even when parsing throws.
        InputStream in = new FileInputStream(path);
        try {
            // HSSFWorkbook reads only the binary .xls format; an .xlsx file makes it throw.
            Sheet sheet = new HSSFWorkbook(in).getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            Row titleRow = sheet.getRow(sheet.getFirstRowNum());
            // A sheet whose first row is missing yields an empty list.
            if (titleRow == null) {
                return excelList;
            }
            // 去掉标题行末尾的空列
            int colNum = titleRow.getLastCellNum();
            // Example: titles Name, Math, blank, blank give getLastCellNum 4, which is trimmed to
            // colNum 2.
            while (colNum > 0 && formatter.formatCellValue(titleRow.getCell(colNum - 1)).trim().isEmpty()) {
                colNum--;
            }
            for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                // Taken before this row is added, so a skipped row doesn't use up a number.
                int rowIndex = excelList.size();
                ArrayList<Excel> rowList = new ArrayList<Excel>();
                boolean empty = true;
                for (int c = 0; c < colNum; c++) {
                    Cell cell = row.getCell(c);
                    // DataFormatter returns the text as displayed, so a number keeps its cell
                    // format; with no evaluator passed, a formula cell yields its formula text.
                    String content = cell == null ? "" : formatter.formatCellValue(cell).trim();
                    if (!content.isEmpty()) {
                        empty = false;
                    }
                    Excel excel = new Excel();
                    excel.setRow(rowIndex);
                    excel.setCol(c);
                    excel.setContent(content);
                    // rowIndex 0 is always the title row, because a blank title row makes colNum 0
                    // and then every row counts as empty; so 0 marks a title, 1 the name column
                    // and 2 a score.
                    excel.setType(rowIndex == 0 ? 0 : (c == 0 ? 1 : 2));
                    rowList.add(excel);
                }
                if (!empty) {
                    excelList.add(rowList);
                }
            }
        } finally {
            in.close();
        }
        return excelList;
    }
}
