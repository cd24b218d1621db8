/*
 * Exercises sending a camera photo, an album photo and a file from the chat screens, and checks
 * what reaches the peer's inbox and what the server stored. pick opens the chat's tool grid and
 * returns the intent the chat started for a result. The test then supplies what the other app
 * would leave behind (a JPEG from photo at the camera's output path, a MediaStore row made by
 * album, or a file URI) and hands it back with receiveResult. receivedImage and served compare the
 * uploaded bytes with the chat's local medium image. One test holds the service work in
 * RunJobs.held and runs it by hand to fix the order of a group photo and a single-chat text;
 * another test starts with a rejected upload token in QiniuManager.token.
 */
package com.selmelia.jyt.sdk.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ContentMsg;
import com.selmelia.jyt.sdk.service.chat.ChatJobIntentService;
import com.selmelia.jyt.tool.activity.album.PhoneAlbumActivity;
import com.selmelia.jyt.tool.activity.album.PreviewImageActivity;
import com.selmelia.jyt.tool.activity.viewimage.ViewImageActivity;
import com.selmelia.jyt.tool.qiniu.QiniuManager;
import com.selmelia.jyt.tool.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Sends through the Qiniu form-upload stand-in, picking from the chat's tool grid (camera, album, file). */
public class SendFileTest extends ChatTestBase {

    /** Opens the tool grid and picks tool i; the activity the chat starts for its result. */
    static Intent pick(JytChatActivity chat, int tool) {
        // The camera and album tools need the camera and external storage, so both permissions are
        // granted and storage is marked mounted before the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.addBtn).performClick();
        GridView grid = chat.findViewById(R.id.weixinToolGridView);
        // The tool index follows the grid order used by the tests below: 0 opens the camera, 1 the
        // album and 2 the file picker.
        grid.performItemClick(null, tool, tool);
        // Robolectric returns null here if the tool started nothing for a result, so reading
        // .intent then fails with a NullPointerException.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** The stored upload behind a file URL of the stub server. */
    static byte[] served(String url) throws Exception {
        // The URL must start with base + "/files/"; the rest of it names the file resolved under
        // server.store.filesDir.
        assertTrue(url, url.startsWith(base + "/files/"));
        return Files.readAllBytes(server.store.filesDir.resolve(url.substring((base + "/files/").length())));
    }

    /** A photo as the camera app or the gallery leaves it. */
    static void photo(OutputStream out) {
        // Every test writes this same 64x48 red bitmap, compressed as a JPEG at quality 90.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** Waits for the image the peer gets and checks it is the chat's medium image, as uploaded. */
    static void receivedImage(List<JSONObject> inbox) throws Exception {
        idle(() -> !inbox.isEmpty());
        // The pic URL must end in /m.jpg, and its parent folder name is the image id; for example
        // .../files/<id>/m.jpg gives the id <id>.
        String pic = inbox.get(0).getJSONObject("extJson").getString("pic");
        assertTrue(pic, pic.endsWith("/m.jpg"));
        String imgId = new File(pic).getParentFile().getName();
        // FileUtils.getDrawableFileName(imgId + "/m") gives the chat's local copy of the medium
        // image, which must match the uploaded bytes exactly.
        assertArrayEquals(Files.readAllBytes(new File(FileUtils.getDrawableFileName(imgId + "/m")).toPath()), served(pic));
    }

    @Test
    public void photoFromCameraIsUploadedSentAndOpensInTheViewer() throws Exception {
        String b = user("b");
        List<JSONObject> inbox = peer(b);
        JytChatActivity chat = open(b, false);
        Intent camera = pick(chat, 0);
        // The camera intent carries EXTRA_OUTPUT, the file URI where the chat expects the photo,
        // and the JPEG is written straight to that path.
        try (OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo(out);
        }
        // The result carries no data intent, so the chat has to find the photo at the output path
        // it chose itself.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        ListView list = chat.findViewById(R.id.listView);
        // The test treats the single row's progress bar turning GONE as the end of sending; the
        // resend button staying GONE then separates success from failure.
        idle(() -> list.getAdapter().getCount() == 1 && row(list, 0, R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(list, 0, R.id.resendBtn).getVisibility());
        receivedImage(inbox);

        row(list, 0, R.id.itemRl).performClick();
        ViewImageActivity viewer = started(ViewImageActivity.class);
        // The viewer shows its images in fragments; with one photo, the first fragment's imageView
        // is the tapped one.
        ImageView photo = viewer.getSupportFragmentManager().getFragments().get(0).getView().findViewById(com.selmelia.jyt.tool.R.id.imageView);
        // The large image, fetched from the server, replaces the small loading icon and fills the viewer's width.
        idle(() -> photo.getDrawable().getIntrinsicWidth() == photo.getWidth());
    }

    @Test
    public void groupPhotoUploadedAfterTheSameServiceTookASingleChatTextStillGoesToTheGroup() throws Exception {
        String bob = user("bob"), c = user("c"), group = user("g");
        List<JSONObject> groupInbox = peer(bob), cInbox = peer(c);
        say(bob, group, "welcome", true);
        JytChatActivity groupChat = open(group, true);
        // While held is set, RunJobs keeps each enqueued work intent instead of running it, so
        // both sends below queue up untouched.
        RunJobs.held = new ArrayList<>();
        Intent camera = pick(groupChat, 0);
        try (OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo(out);
        }
        shadowOf(groupChat).receiveResult(camera, Activity.RESULT_OK, null);
        // The text goes to a separate one-to-one chat with c while the group photo's work is still
        // held.
        SendTextTest.type(open(c, false), "hello");
        // held is reset to null after the intents are taken, so later enqueues run again on their
        // own.
        List<Intent> works = RunJobs.held;
        RunJobs.held = null;
        // One service takes both works in a row on this thread, so the photo's upload and send, which
        // finish on the main looper, can only finish after the text's work was handled.
        ChatJobIntentService service = Robolectric.buildService(ChatJobIntentService.class).create().get();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent work : works) {
            onHandleWork.invoke(service, work);
        }

        // The photo must reach bob, who receives it as a member of the group, and the text must
        // reach c.
        receivedImage(groupInbox);
        idle(() -> !cInbox.isEmpty());
        assertEquals("hello", cInbox.get(0).getJSONObject("extJson").getString("msgText"));
        for (JSONObject got : Arrays.asList(groupInbox.get(0), cInbox.get(0))) {
            // Each message's own row gets its real id, the sent status and, for the photo, its URL.
            idle(() -> DBManager.getMsgDao().getMsgSingle(me, got.getString("msgId")) != null);
            ContentMsg row = DBManager.getMsgDao().getMsgSingle(me, got.getString("msgId"));
            // The receiveId of each delivered message must equal its stored row's chat id: the
            // group for the photo and c for the text. A row written with the other message's
            // target fails here.
            assertEquals(got.getString("receiveId"), row.getChatId());
            assertEquals(0, row.getAuditType());
            assertEquals(got.getJSONObject("extJson").getString("pic"), JSONObject.parseObject(row.getExtJson()).getString("pic"));
        }
    }

    /** A photo in the phone's album; the chat's album picker, opened. */
    static PhoneAlbumActivity album(Intent albumIntent) throws Exception {
        ContentValues media = new ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.jpg");
        media.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting the MediaStore row gives a DATA path where the picker will look, and the JPEG
        // is then written to that path.
        Uri picture = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(picture, null, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
        row.close();
        // The folder named by DATA may not exist yet, so it is created before the file is opened.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            photo(out);
        }
        // The picker is built only after the photo is on disk, so its query already finds it.
        return Robolectric.buildActivity(PhoneAlbumActivity.class, albumIntent).setup().get();
    }

    @Test
    public void photoPickedInTheAlbumIsSent() throws Exception {
        String b = user("b");
        List<JSONObject> inbox = peer(b);
        JytChatActivity chat = open(b, false);
        Intent albumIntent = pick(chat, 1);
        PhoneAlbumActivity album = album(albumIntent);
        View screen = album.getWindow().getDecorView();
        // Grid item 0 is the single photo inserted by album. find matches the done label 完成 by
        // prefix, so extra text after it still matches.
        find(screen, GridView.class, null).performItemClick(null, 0, 0);
        find(screen, TextView.class, "完成").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The chat is given only RESULT_OK with no data intent; it has to learn the picked photo
        // some other way.
        shadowOf(chat).receiveResult(albumIntent, Activity.RESULT_OK, null);
        receivedImage(inbox);
    }

    @Test
    public void albumPreviewWithNothingPickedSendsTheImageShown() throws Exception {
        String b = user("b");
        List<JSONObject> inbox = peer(b);
        JytChatActivity chat = open(b, false);
        Intent albumIntent = pick(chat, 1);
        PhoneAlbumActivity album = album(albumIntent);
        find(album.getWindow().getDecorView(), TextView.class, "预览").performClick();
        Intent previewIntent = shadowOf(album).getNextStartedActivityForResult().intent;
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, previewIntent).setup().get();
        preview.findViewById(com.selmelia.jyt.tool.R.id.rightBtn).performClick();
        // The preview's result goes to the album first, and the result code the album then sets is
        // passed on to the chat.
        shadowOf(album).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        shadowOf(chat).receiveResult(albumIntent, shadowOf(album).getResultCode(), null);
        receivedImage(inbox);
    }

    /** The first view of the type (with a text starting so) under root. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // A null text matches any view of the type. A non-null text casts root to TextView, so
        // give a text only for TextView types. The search goes depth-first, parent before
        // children, and the first match wins.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().startsWith(text))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void fileWithRejectedTokenIsUploadedAfterTokenRefresh() throws Exception {
        String b = user("b");
        List<JSONObject> inbox = peer(b);
        JytChatActivity chat = open(b, false);
        // The token is a fixed prefix plus a URL-safe Base64 policy with scope chat and a deadline
        // one hour from now (seconds since the epoch), so it does not look expired before the
        // server rejects it.
        String stale = "stub:forged:" + Base64.getUrlEncoder().encodeToString(
                ("{\"scope\":\"chat\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        // Writing the static field directly makes the next upload use this token.
        QiniuManager.token = stale;
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(doc.toPath(), "minutes".getBytes(StandardCharsets.UTF_8));
        // Tool 2 is the file picker, and its result data is a file URI for notes.txt in the cache
        // dir.
        shadowOf(chat).receiveResult(pick(chat, 2), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));

        idle(() -> !inbox.isEmpty());
        JSONObject ext = inbox.get(0).getJSONObject("extJson");
        assertEquals("notes.txt", ext.getString("fileName"));
        assertArrayEquals("minutes".getBytes(StandardCharsets.UTF_8), served(ext.getString("fileUrl")));
        // The token must have changed, which shows that a new one was fetched before the upload
        // that succeeded.
        assertNotEquals(stale, QiniuManager.token);
    }
}
