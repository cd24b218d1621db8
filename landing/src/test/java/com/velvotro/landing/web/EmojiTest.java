package com.velvotro.landing.web;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.style.ImageSpan;

import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.inputbox.InputFaceRelativeLayout;
import com.velvotro.landing.resource.ImagesResource;
import com.velvotro.landing.view.EmotionEditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J18 emoji input in the comment box: a tap inserts the tag shown as its image, delete takes the whole tag. */
public class EmojiTest extends LandingTest {

    @Test
    public void insertEmojiThenDeleteWholeTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.circle_elegance_detail);
        InputFaceRelativeLayout faces = activity.findViewById(R.id.inputBoxLayout);
        EmotionEditText content = activity.findViewById(R.id.content);
        content.setText("好");
        content.setSelection(1);
        faces.onItemClick(null, null, 1, 0);
        assertEquals("好$1$", content.getText().toString());
        assertEquals(1, content.getText().getSpans(0, content.length(), ImageSpan.class).length);

        int delete = Arrays.asList(ImagesResource.getPagedEmojiLists().get(0)).indexOf(R.drawable.del_face);
        faces.onItemClick(null, null, delete, 0);
        assertEquals("好", content.getText().toString());
    }
}
