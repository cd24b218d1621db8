/*
 * Manages the SDK's files. getDir builds and creates folders under the app's files folder, and the
 * name helpers put voice and image files into them. getPath turns a picked Uri into a readable
 * local path, copying content when needed. The rest download, open, pick, size and classify files
 * and append log lines, with JytApplication.getContext supplying the Context where no caller
 * passes one.
 */
package com.selmelia.jyt.tool.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * The SDK's folders under the app's own files folder (external when there is one); every folder
 * name ends with "/".
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * This runs on every lookup, so a folder deleted at runtime is made again on the next call;
     * the trailing "/" lets callers append a file name directly.
     */
    private static String getDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir is null when shared storage is not available, so the internal files
        // folder is used instead.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static String getChatImageDir(Context context) {
        return getDir(context, "jyt/chat/image");
    }

    public static String getTempImageDir(Context context) {
        return getDir(context, "jyt/temp");
    }

    public static String getImageCacheDir(Context context) {
        return getDir(context, "jyt/cache/image");
    }

    public static String getDownloadImageDir(Context context) {
        return getDir(context, "jyt/download");
    }

    public static String getClassVoiceDir(Context context) {
        return getDir(context, "jyt/voice/class");
    }

    public static String getQiniuUploadFileDir(Context context) {
        return getDir(context, "jyt/qiniu");
    }

    /** Local file of a chat voice by its id. */
    public static String getVoiceFileName(String voiceId) {
        // The voice id becomes the file name, so id "abc" gives ".../jyt/chat/voice/abc.amr".
        return getDir(JytApplication.getContext(), "jyt/chat/voice") + voiceId + ".amr";
    }

    /** Local file of a chat image by its name ("id/m" or "id/l"), under the chat image folder. */
    public static String getDrawableFileName(String name) {
        return getChatImageDir(JytApplication.getContext()) + name;
    }

    /**
     * The file path of a picked document. A content Uri without a file path is copied into the
     * temp folder, whose copy is returned.
     */
    public static String getPath(Context context, Uri uri, boolean isImage, boolean isVideo) {
        // A file Uri already names a path, so no query or copy is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The DATA column is used only when it names a file this app can read; otherwise
                // the content is copied below.
                if (dataIndex >= 0 && cursor.getString(dataIndex) != null && new File(cursor.getString(dataIndex)).canRead()) {
                    return cursor.getString(dataIndex);
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // The display name, when present, names the copy.
                name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
            }
        } catch (Exception e) {
            // A failed query is logged but not fatal: the method still tries to copy the content.
            LogUtils.error(TAG, "getPath", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // Each copy goes into its own folder named by the current time in ms, so picks with the
        // same name don't overwrite each other. getName drops any folder parts of the name, and
        // "file" is used when no name is known.
        File copy = new File(getTempImageDir(context) + System.currentTimeMillis(), name == null ? "file" : new File(name).getName());
        copy.getParentFile().mkdirs();
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // openInputStream may return null, and then there is nothing to copy.
            if (in == null) {
                return null;
            }
            copy(in, new FileOutputStream(copy));
            return copy.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.error(TAG, "getPath", e);
            return null;
        }
    }

    public static long getFileSize(File file) {
        // A file that does not exist gives 0, so it looks the same as an empty one.
        return file.exists() ? file.length() : 0;
    }

    /** The extension after the last ".", lower case; "" when there is none. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the last name part is searched, so a dot in a folder name is ignored: "a.b/readme"
        // gives "" and "x/Pic.JPG" gives "jpg".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** The icon name of a file type: jyt_icon_NAME. */
    public static String getReExtName(String fileType) {
        // Matching ignores case. Null or unknown types give "other", and rar and 7z share the zip
        // icon.
        String type = fileType == null ? "" : fileType.toLowerCase();
        if (type.equals("doc") || type.equals("docx")) {
            return "word";
        } else if (type.equals("xls") || type.equals("xlsx")) {
            return "excel";
        } else if (type.equals("ppt") || type.equals("pptx")) {
            return "ppt";
        } else if (type.equals("pdf") || type.equals("txt") || type.equals("zip")) {
            return type;
        } else if (type.equals("rar") || type.equals("7z")) {
            return "zip";
        } else if (type.equals("jpg") || type.equals("jpeg") || type.equals("png") || type.equals("gif")) {
            return "image";
        }
        return "other";
    }

    /** Lets the user pick a file; the Uri comes back to onActivityResult with requestCode. */
    public static void chooseLocalFile(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // CATEGORY_OPENABLE limits the pick to content that can be opened as a stream, which
        // getPath needs for its copy.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // If no app is able to pick, the start fails and a toast is shown instead.
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.displayTextShort(activity, "没有可用的文件管理器");
        }
    }

    /** Opens a document (a url or a local path) in an app that shows its type. */
    public static void openDocument(Context context, String name, String path) {
        if (path == null) {
            return;
        }
        // Text starting with "http" is taken as a url; anything else is taken as a local path.
        Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(name != null ? name : path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the viewer; the read grant lets the viewer
        // read the Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A url is set without a type, and so is a local file whose extension has no known MIME
        // type.
        if (mime != null && !path.startsWith("http")) {
            intent.setDataAndType(uri, mime);
        } else {
            intent.setData(uri);
        }
        try {
            // Any failure to start, not only a missing app, ends in the toast.
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.displayTextShort(context, "没有可以打开该文件的应用");
        }
    }

    /** Downloads url to path; false on failure. */
    public static boolean loadVoiceUrl(String url, String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 12 seconds.
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(12000);
            File file = new File(path);
            file.getParentFile().mkdirs();
            // An HTTP error status makes getInputStream throw, so it is reported as a failure like
            // any other.
            copy(connection.getInputStream(), new FileOutputStream(file));
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "下载失败：" + url, e);
            // The partial file is removed, so a failed download is not later taken for a complete
            // one.
            new File(path).delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Appends a dated line to the log file of that name. */
    public static void saveLog(String tag, String msg, String fileName) {
        Context context = JytApplication.getContext();
        if (context == null) {
            return;
        }
        PrintWriter writer = null;
        try {
            // true opens the file for appending; the file sits in the jyt/log folder.
            writer = new PrintWriter(new FileWriter(getDir(context, "jyt/log") + fileName, true));
            // Each line is the date, the tag and the message, separated by spaces.
            writer.println(DateUtils.date2String(new Date()) + " " + tag + " " + msg);
        } catch (IOException e) {
            LogUtils.error(TAG, "saveLog", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    public static void saveErrorLog(String tag, Exception e) {
        // The full stack trace goes into the error log file named by Constants.LOGOUT_ERROR.
        saveLog(tag, android.util.Log.getStackTraceString(e), Constants.LOGOUT_ERROR);
    }

    /**
     * Takes ownership of both streams: they are closed even when the copy fails, so callers must
     * not use them afterwards.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
