package cn.talreren.shop.util;

import android.content.Context;
import android.icu.text.Transliterator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

import cn.talreren.shop.R;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * 汉字转拼音（ICU Han-Latin）与搜索关键字高亮。
 */
public class CharacterParser {
    private static final int HIGHLIGHT_COLOR = 0xFF1E88E5;
    private static Transliterator toLatin;

    /**
     * Latin spelling of a name, upper case without tones: "张三" gives "ZHANG SAN", "Tom" gives
     * "TOM". Empty for null.
     */
    public static synchronized String getSpelling(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (toLatin == null) {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return toLatin.transliterate(name).toUpperCase(Locale.ROOT);
    }

    /**
     * Side bar letter of a name: "A" to "Z", or "#" when the spelling does not start with a letter.
     */
    public static String getFirstLetter(String name) {
        String spelling = getSpelling(name == null ? null : name.trim());
        if (spelling.length() > 0 && spelling.charAt(0) >= 'A' && spelling.charAt(0) <= 'Z') {
            return spelling.substring(0, 1);
        }
        return "#";
    }

    /**
     * text with [start, end) coloured. A range outside the text leaves it plain.
     */
    public static SpannableStringBuilder getSpannable(String text, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (start >= 0 && end <= builder.length() && start < end) {
            builder.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * A message's text with every occurrence of filter coloured, ignoring case. Content other than
     * text shows as empty.
     */
    public static SpannableStringBuilder getColoredChattingRecord(String filter, MessageContent content, Context context) {
        String text = content instanceof TextMessage ? ((TextMessage) content).getContent() : null;
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(filter) || TextUtils.isEmpty(text)) {
            return builder;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerFilter = filter.toLowerCase(Locale.ROOT);
        int color = context.getResources().getColor(R.color.save_button_color);
        int index = lowerText.indexOf(lowerFilter);
        while (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), index, index + filter.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerFilter, index + filter.length());
        }
        return builder;
    }
}
