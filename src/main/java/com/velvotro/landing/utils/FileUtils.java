/*
 * Builds local paths for temporary images and voice recordings, and wraps Apache Commons IO for
 * copying, appending text logs and downloading. saveErrorLog formats a stack trace with a
 * timestamp and passes it to writeLogcat, which appends it to a file. getPath turns a Uri into a
 * readable local file, copying the content under Constants.EXCEL_PATH when no existing path is
 * found. IO errors are logged and become null or no-op results, except in copyFile, which throws.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.velvotro.landing.common.Constants;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Date;

/**
 * 应用内文件工具类
 */
public abstract class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 发送前压缩图片的临时存放路径
     */
    public static String getImageFileName(String id) {
        return Constants.IMAGE_PATH_TEMP + id + ".jpg";
    }

    /**
     * 录音文件路径
     */
    public static String getVoiceFileName(String id) {
        return Constants.VOICE_PATH_CLASS + id + ".amr";
    }

    public static long getFileSize(File file) {
        // A null or missing file gives 0 instead of throwing.
        return file != null && file.exists() ? file.length() : 0;
    }

    public static boolean deleteFile(String path) {
        // Returns false for a null path or when the delete does not succeed.
        return path != null && new File(path).delete();
    }

    /**
     * 扩展名，不含点，没有时返回null
     */
    public static String getExtension(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory name. For "a.b/c", dot 1 is before
        // slash 3, so the result is null; "a/b.txt" gives "txt", and "a/b." gives an empty string.
        return dot < 0 || dot < path.lastIndexOf('/') ? null : path.substring(dot + 1);
    }

    public static void copyFile(String src, String dst) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(new File(src), new File(dst));
    }

    /**
     * 追加一段文本到日志文件
     */
    public static void writeLogcat(String text, String filePath, Context context) {
        try {
            // The final true appends instead of overwriting. The added newline keeps each call on
            // its own entry, written in UTF-8.
            org.apache.commons.io.FileUtils.writeStringToFile(new File(filePath), text + "\n", "UTF-8", true);
        } catch (IOException e) {
            LogUtils.error(TAG, "写日志失败：" + filePath, e);
        }
    }

    /**
     * 把异常堆栈追加到LOG_OUT_PATH下的error.out
     */
    public static void saveErrorLog(String tag, Throwable throwable, Context context) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        // Each entry is a timestamp, the tag, and then the full stack trace text on the following
        // lines.
        writeLogcat(DateUtils.date2StringBySecond(new Date()) + " " + tag + "\n" + sw, Constants.LOG_OUT_PATH + "error.out", context);
    }

    /**
     * 下载文件到本地，失败时删除不完整的文件
     */
    public static void loadVoiceUrl(String url, String localPath) {
        try {
            org.apache.commons.io.FileUtils.copyURLToFile(new URL(url), new File(localPath));
        } catch (IOException e) {
            LogUtils.error(TAG, "下载失败：" + url, e);
            // The partly written file is removed, so a later existence check does not find a
            // truncated download.
            new File(localPath).delete();
        }
    }

    /**
     * 取Uri对应的本地路径。微信文件提供者的路径形如/external/xxx，对应外部存储下的xxx；
     * 其它无法直接得到路径的内容复制到EXCEL_PATH下
     */
    public static String getPath(Context context, Uri uri, boolean isWeChatProvider) {
        // A file Uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (isWeChatProvider && uri.getPath() != null && uri.getPath().startsWith("/external/")) {
            // Strips "/external" but keeps the slash after it. For example,
            // "/external/Download/a.pdf" becomes the external storage root plus "/Download/a.pdf".
            path = Environment.getExternalStorageDirectory() + uri.getPath().substring("/external".length());
        } else {
            Cursor cursor = null;
            try {
                // Asks the provider for the MediaStore DATA column. A provider without it throws
                // or returns no row, and either way path simply stays null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "查询路径失败：" + uri);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // A path is used only when it points to an existing file; otherwise the content is copied
        // out.
        if (path != null && new File(path).exists()) {
            return path;
        }
        try {
            // The copy is named after the Uri's last path segment. String.valueOf turns a missing
            // segment into "null", and getName keeps only the part after any slash inside the
            // segment.
            String copyPath = Constants.EXCEL_PATH + new File(String.valueOf(uri.getLastPathSegment())).getName();
            org.apache.commons.io.FileUtils.copyInputStreamToFile(context.getContentResolver().openInputStream(uri), new File(copyPath));
            return copyPath;
        } catch (Exception e) {
            LogUtils.error(TAG, "读取文件失败：" + uri, e);
            return null;
        }
    }
}
