/*
 * Walks a spreadsheet opened from outside the app through score import against the test server. It
 * writes a three-row xls to external storage and launches the welcome screen with a VIEW intent
 * for it. Each following screen is built from the intent the previous one started: main screen,
 * class choice, table check, score sending and finally the class feed. On the check screen the
 * test confirms that both bad cells in the last row are masked, that going on is refused while
 * errors remain, and that corrections clear the masks.
 */
package com.velvotro.landing.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.WelcomeActivity;
import com.velvotro.landing.activity.classcircle.ChooseClazzActivity;
import com.velvotro.landing.activity.classcircle.ClassCircleActivity;
import com.velvotro.landing.activity.classcircle.ExcelCheckActivity;
import com.velvotro.landing.activity.classcircle.SendScoreActivity;
import com.velvotro.landing.activity.fragment.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An xls opened with the app: class choice, check and correct the table, send the scores. */
public class ScoreImportTest extends LandingTest {

    @Test
    public void openedXlsIsCheckedCorrectedAndSent() throws Exception {
        // The returned class id is what the class choice must pass on to the check screen.
        long cid = Scores.teacherWithClass(server, base, "13800000082", "张三", "李四");
        File xls = new File(Environment.getExternalStorageDirectory(), "Download/scores.xls");
        xls.getParentFile().mkdirs();
        // try-with-resources closes both workbook and stream, so the file is fully written before
        // the app reads it.
        try (HSSFWorkbook book = new HSSFWorkbook(); OutputStream out = new FileOutputStream(xls)) {
            Sheet sheet = book.createSheet();
            // Row 0 is the header; the last row pairs a name missing from the class with a
            // non-numeric score, giving two errors at row 2, columns 0 and 1.
            String[][] rows = {{"姓名", "语文"}, {"张三", "90"}, {"李五", "abc"}};
            for (int r = 0; r < rows.length; r++) {
                sheet.createRow(r).createCell(0).setCellValue(rows[r][0]);
                sheet.getRow(r).createCell(1).setCellValue(rows[r][1]);
            }
            book.write(out);
        }
        // The VIEW intent opens the file as another app would; the welcome screen must hand over
        // to the main screen, which then starts the class choice flagged as an external
        // spreadsheet.
        Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(xls))).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent choose = nextStarted();
        assertEquals(ChooseClazzActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getBooleanExtra("is_external_excel", false));

        Robolectric.buildActivity(ChooseClazzActivity.class, choose).setup();
        Intent check = nextStarted();
        assertEquals(ExcelCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(cid, check.getLongExtra("param.group.id", 0));

        Activity checkScreen = Robolectric.buildActivity(ExcelCheckActivity.class, check).setup().get();
        // Advancing the looper three seconds lets the check screen's delayed work finish before
        // its masks are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, Scores.mask(checkScreen, 2, 0).getVisibility());
        assertEquals(View.VISIBLE, Scores.mask(checkScreen, 2, 1).getVisibility());
        // While masked cells remain, next only shows the error toast, so the next started intent
        // checked later is still the send screen.
        click(checkScreen, R.id.rightBtn2);
        assertEquals("“【科目或题型名称、姓名】”项数据还有错误，请更改后再进入下一步！", ShadowToast.getTextOfLatestToast());
        // 关闭 closes the input box a cell tap opened and keeps the bottom bar with 编辑.
        Scores.tap(checkScreen, 2, 0);
        assertEquals(View.VISIBLE, checkScreen.findViewById(R.id.inputBoxLayout).getVisibility());
        click(checkScreen, R.id.closeBtn);
        assertEquals(View.GONE, checkScreen.findViewById(R.id.inputBoxLayout).getVisibility());
        assertEquals(View.VISIBLE, checkScreen.findViewById(R.id.bottomLayout).getVisibility());

        // Putting a class member's name in column 0 fixes that cell; the score is then entered as
        // the same bad value to show the format check runs on edit.
        Scores.edit(checkScreen, 2, 0, "李四");
        Scores.edit(checkScreen, 2, 1, "abc");
        assertEquals("分数格式不对", ShadowToast.getTextOfLatestToast());
        // A decimal score passes the format check and the mask on that cell goes away.
        Scores.edit(checkScreen, 2, 1, "85.0");
        assertEquals(View.GONE, Scores.mask(checkScreen, 2, 1).getVisibility());
        click(checkScreen, R.id.rightBtn2);
        Intent send = nextStarted();
        assertEquals(SendScoreActivity.class.getName(), send.getComponent().getClassName());

        // The send screen needs an exam title and a full mark before it submits.
        Activity sendScreen = Robolectric.buildActivity(SendScoreActivity.class, send).setup().get();
        ((TextView) sendScreen.findViewById(R.id.scoreTitleEt)).setText("期中考试语文成绩");
        ((TextView) sendScreen.findViewById(R.id.scoreEt)).setText("100");
        click(sendScreen, R.id.rightBtn2);
        // Sending opens a confirmation dialog asynchronously; the test waits until its confirm
        // button exists, then presses it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        Intent circle = nextStarted();
        assertEquals(ClassCircleActivity.class.getName(), circle.getComponent().getClassName());
        final Activity feed = Robolectric.buildActivity(ClassCircleActivity.class, circle).setup().get();
        // The feed loads from the server, so the test polls until some view shows the submitted
        // title.
        await(() -> find(feed.getWindow().getDecorView(), "期中考试语文成绩") != null);
    }
}
