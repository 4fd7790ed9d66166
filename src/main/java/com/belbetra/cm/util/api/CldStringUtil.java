package com.belbetra.cm.util.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks and splitting of user input.
 */
public class CldStringUtil {

    private static CldStringUtil mInstance;

    /** Anything but letters, digits and Chinese characters, spaces included. */
    private static final Pattern SPEC_CHAR = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5]");

    public static synchronized CldStringUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CldStringUtil();
        }
        return mInstance;
    }

    public boolean isContainSpecChar(String text) {
        return text != null && SPEC_CHAR.matcher(text).find();
    }

    /** The non-empty parts of content between separators. */
    public List<String> spltContent(String content, String separator) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(content)) {
            return list;
        }
        for (String part : content.split(Pattern.quote(separator))) {
            if (!TextUtils.isEmpty(part)) {
                list.add(part);
            }
        }
        return list;
    }
}
