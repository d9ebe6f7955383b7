package com.lanvotra.huodongji.util;

public class ImgUtil {

    /**
     * Joins a relative image path to the list's domain. An absolute http(s) URL passes unchanged;
     * a null or empty path gives "" (callers skip the image then); a null domain leaves the path as
     * it is.
     */
    public static String getRealImagePath(String domain, String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://") || domain == null) {
            return path;
        }
        if (domain.endsWith("/") && path.startsWith("/")) {
            return domain + path.substring(1);
        }
        if (!domain.endsWith("/") && !path.startsWith("/")) {
            return domain + "/" + path;
        }
        return domain + path;
    }
}
