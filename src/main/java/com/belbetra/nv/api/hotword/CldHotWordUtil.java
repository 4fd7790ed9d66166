/*
 * Requests hot search words through the online search API and saves them in settings as one
 * newline-separated string, which getHotWord splits back into a list. A new list replaces the
 * saved one only when the request succeeds with enough non-empty words; otherwise the previous
 * words stay.
 */
package com.belbetra.nv.api.hotword;

import android.text.TextUtils;

import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtHotQuery;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近搜索热词：向服务器请求，结果保存在设置中供搜索页显示
 */
public class CldHotWordUtil {
    private static final String KEY_HOT_WORDS = "cldhotword_words";
    private static final String SEPARATOR = "\n";

    /** 请求热词，返回的非空热词不少于请求个数时保存 */
    public static void updateHotWord(final CldKSearchAPI.CldOlsHotQueryParam param) {
        // A null or invalid parameter sends no request.
        if (param == null || !param.isParamOK()) {
            return;
        }
        CldKSearchAPI.requestHotQuery(param, new CldKSearchAPI.ICldHotQueryListener() {
            @Override
            public void onResult(int errcode, ProtHotQuery.HotQueryResult result) {
                if (errcode != 0 || result == null || result.queries == null) {
                    return;
                }
                StringBuilder words = new StringBuilder();
                int count = 0;
                for (String word : result.queries) {
                    if (TextUtils.isEmpty(word)) {
                        continue;
                    }
                    if (count > 0) {
                        words.append(SEPARATOR);
                    }
                    // Newlines inside a word become spaces, so the saved string splits back into
                    // the same words.
                    words.append(word.replace(SEPARATOR, " "));
                    count++;
                }
                // With param.count 5 and four non-empty words, nothing is saved.
                if (count > 0 && count >= param.count) {
                    CldSetting.put(KEY_HOT_WORDS, words.toString());
                }
            }
        });
    }

    /** 已保存的热词，没有时为空列表 */
    public static List<String> getHotWord() {
        List<String> words = new ArrayList<String>();
        String saved = CldSetting.getString(KEY_HOT_WORDS, "");
        // An empty or missing setting gives an empty list rather than a list holding one empty
        // word.
        if (!TextUtils.isEmpty(saved)) {
            for (String word : saved.split(SEPARATOR)) {
                words.add(word);
            }
        }
        return words;
    }
}
