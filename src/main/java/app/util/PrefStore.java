package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.URLUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's saved values (login, link, token and device data), kept in one SharedPreferences file.
 */
public class PrefStore {
    public static final String PREF_NAME = "atxpertbus";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * A key never set, or set to null (which removes it), reads as "".
     */
    public static String getValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    // 저장된 로그인 정보를 쿼리 문자열로 만든다
    public static String getQueryParams(Context context) {
        return "?userId=" + getValue(context, "userId")
                + "&password=" + getValue(context, "password")
                + "&emailDomain=" + getValue(context, "emailDomain")
                + "&companyId=" + getValue(context, "companyId")
                + "&linkUrl=" + getValue(context, "LINK_URL")
                + "&isMain=true";
    }

    // 웹 요청에 보낼 헤더
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("tokenId", getValue(context, "tokenId"));
        headers.put("dVersion", getValue(context, "dVersion"));
        headers.put("dModel", getValue(context, "dModel"));
        return headers;
    }

    // 다운로드 URL 과 컨텐츠 타입으로 저장할 파일 이름을 만든다
    public static String getFileName(String url, String contentType) {
        return URLUtil.guessFileName(url, null, contentType);
    }
}
