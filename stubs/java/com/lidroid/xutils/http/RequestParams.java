// Stand-in for xUtils' RequestParams (com.lidroid.xutils, not served by any registry): query-string and
// form-body parameters, encoded in the given charset (UTF-8 unless one is given). Used by HttpUtils.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final String charset;
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public String getCharset() {
        return charset;
    }

    /** The url with the query-string parameters added. */
    public String appendQuery(String url) throws UnsupportedEncodingException {
        if (queryParams.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + encode(queryParams);
    }

    /** The body parameters as an application/x-www-form-urlencoded body. */
    public byte[] formBody() throws UnsupportedEncodingException {
        return encode(bodyParams).getBytes(charset);
    }

    private String encode(List<String[]> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], charset)).append('=')
                    .append(p[1] == null ? "" : URLEncoder.encode(p[1], charset));
        }
        return sb.toString();
    }
}
