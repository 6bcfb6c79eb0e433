package com.meltabex.bglast.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.meltabex.bglast.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji codes in text and the images that show them. getFileText loads one face set from the
 * assets, one "drawableName,[code]" entry per line: set 1 is the small emoji of "emoji", set 2 the
 * big DADA stickers of "dadatu". The loaded set fills emojiLists, page by page, and is the one
 * getExpressionString draws.
 *
 * Each getFileText call puts a new list in emojiLists, so a list a caller already holds keeps the
 * set it was read for.
 */
public class FaceConversionUtil {
    /** Small emoji per page; each page ends with the delete key. */
    private static final int SMALL_PAGE_SIZE = 20;
    /** Big stickers per page: ChatActivity numbers them page * 10 + position. */
    private static final int BIG_PAGE_SIZE = 10;
    private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil mFaceConversionUtil;

    /** Code to drawable id of the loaded set. */
    private Map<String, Integer> emojiMap = new HashMap<String, Integer>();

    /** The loaded set, split into pages. */
    public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    private FaceConversionUtil() {
    }

    public static FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * Turns every code of the loaded set found in text into its image; anything else stays text.
     * The string itself keeps the codes, so its text is what gets sent.
     */
    public SpannableString getExpressionString(Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        Matcher matcher = FACE_CODE.matcher(spannableString);
        while (matcher.find()) {
            Integer resId = emojiMap.get(matcher.group());
            if (resId != null && resId != 0) {
                spannableString.setSpan(new ImageSpan(scaledFace(context, resId)), matcher.start(),
                        matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /** The emoji code spanText shown as the image imgId, for adding to an input. */
    public SpannableString addFace(Context context, int imgId, String spanText) {
        SpannableString spannable = new SpannableString(spanText);
        spannable.setSpan(new ImageSpan(scaledFace(context, imgId)), 0, spanText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** An emoji image sized to sit in a line of text (20dp). */
    private Drawable scaledFace(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /**
     * Loads face set page (1 small emoji, 2 big stickers) into emojiMap and a new emojiLists.
     * An asset that cannot be read leaves an empty set.
     */
    public void getFileText(Context context, int page) {
        List<String> lines = page == 1 ? FileUtils.getEmojiFile(context) : FileUtils.getFaceFile(context);
        Map<String, Integer> map = new HashMap<String, Integer>();
        List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
        if (lines != null) {
            for (String line : lines) {
                String[] text = line.trim().split(",");
                if (text.length < 2) {
                    continue;
                }
                int resId = context.getResources().getIdentifier(text[0], "drawable", context.getPackageName());
                if (resId != 0) {
                    map.put(text[1], resId);
                    ChatEmoji emoji = new ChatEmoji();
                    emoji.setId(resId);
                    emoji.setCharacter(text[1]);
                    emoji.setFaceName(text[0]);
                    emojis.add(emoji);
                }
            }
        }
        emojiMap = map;
        List<List<ChatEmoji>> lists = new ArrayList<List<ChatEmoji>>();
        int pageSize = page == 1 ? SMALL_PAGE_SIZE : BIG_PAGE_SIZE;
        for (int start = 0; start < emojis.size(); start += pageSize) {
            List<ChatEmoji> pageList = new ArrayList<ChatEmoji>(
                    emojis.subList(start, Math.min(start + pageSize, emojis.size())));
            if (page == 1) {
                // Blank cells fill a short last page so the delete key keeps its place at the end.
                while (pageList.size() < pageSize) {
                    ChatEmoji blank = new ChatEmoji();
                    blank.setCharacter("");
                    pageList.add(blank);
                }
                ChatEmoji delete = new ChatEmoji();
                delete.setId(R.drawable.face_del_icon);
                delete.setCharacter("");
                pageList.add(delete);
            }
            lists.add(pageList);
        }
        emojiLists = lists;
    }
}
