/*
 * Loads emoji sets into the FaceConversionUtil instance from getInstace and checks how codes in
 * text turn into image spans. getFileText(context, 1) fills emojiLists with pages of small emojis
 * and getFileText(context, 2) with big stickers; both tests use the instance that getInstace
 * returns, and the second ends by loading set 1 again so that the small set is what stays loaded.
 */
package com.meltabex.bglast.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.meltabex.bglast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceConversionUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void emojiCodeInTextBecomesAnImageSpanOverTheCode() {
        FaceConversionUtil util = FaceConversionUtil.getInstace();
        util.getFileText(context, 1);
        // Page 0, cell 0: the first small emoji, whose code is used as the text to convert.
        ChatEmoji first = util.emojiLists.get(0).get(0);
        String code = first.getCharacter();

        SpannableString shown = util.getExpressionString(context, "hi " + code + " [nocode]");
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // The span starts at 3, just after "hi ", and ends after the code's length; "[nocode]"
        // gets no span, hence exactly one.
        assertEquals(3, shown.getSpanStart(spans[0]));
        assertEquals(3 + code.length(), shown.getSpanEnd(spans[0]));
        // The text under the image is still the code, which is what gets sent.
        assertEquals("hi " + code + " [nocode]", shown.toString());

        // addFace builds the span text from a drawable id and its code, as when an emoji is typed.
        SpannableString typed = util.addFace(context, first.getId(), code);
        assertEquals(code, typed.toString());
        assertEquals(1, typed.getSpans(0, typed.length(), ImageSpan.class).length);
        // The chat's delete key is the last cell of every small-emoji page.
        assertEquals(R.drawable.face_del_icon, util.emojiLists.get(0).get(20).getId());
    }

    @Test
    public void bigStickersArePagedTenAtATimeInDadaOrder() {
        FaceConversionUtil util = FaceConversionUtil.getInstace();
        util.getFileText(context, 2);
        // ChatActivity sends page 1, cell 3 as "[DADA_13]" and shows it as drawable dada13.
        assertEquals(R.drawable.dada13, util.emojiLists.get(1).get(3).getId());
        assertEquals("[DADA_13]", util.emojiLists.get(1).get(3).getCharacter());
        // Loads the small set back into the instance once the sticker checks are done.
        util.getFileText(context, 1);
    }
}
