// Stand-in for the company's back-end web services (not available here; see Backend.java).
package cn.daltara.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request to the back-end stand-in: URL parts, query and form parameters (decoded), file parts, raw body. */
public final class Request {

    /** A multipart file part. */
    public static final class Part {
        public final String name, fileName, contentType;
        public final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method, url, host, path;
    /** The path's last segment: the ASMX method name. */
    public final String name;
    /** Query and form parameters merged, URL-decoded (UTF-8). */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();
    public final String contentType;
    public final byte[] body;

    Request(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        method = exchange.getRequestMethod();
        host = uri.getHost() != null ? uri.getHost() : hostHeader != null ? hostHeader.replaceAll(":\\d+$", "") : "";
        url = uri.getHost() != null ? uri.toString() : "http://" + hostHeader + uri;
        path = uri.getRawPath() == null ? "/" : uri.getPath();
        name = path.substring(path.lastIndexOf('/') + 1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        contentType = type == null ? "" : type;
        body = exchange.getRequestBody().readAllBytes();
        parseForm(uri.getRawQuery());
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1));
        } else if (contentType.startsWith("multipart/")) {
            parseMultipart(contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
    }

    /** A parameter, or null. */
    public String param(String key) {
        return params.get(key);
    }

    public String param(String key, String fallback) {
        String value = params.get(key);
        return value == null ? fallback : value;
    }

    /** The body as UTF-8 text. */
    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String boundary) {
        // ISO-8859-1 keeps one char per byte, so part contents are cut out of the body unchanged
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = all.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length();
            if (all.startsWith("--", headersStart)) {
                break;
            }
            int headersEnd = all.indexOf("\r\n\r\n", headersStart);
            int next = all.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = all.substring(headersStart, headersEnd);
            byte[] content = all.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String partName = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                String partType = headers.replaceAll("(?is).*content-type:\\s*([^\r\n]+).*", "$1");
                files.put(partName, new Part(partName, new String(fileName.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8), partType.equals(headers) ? "" : partType, content));
            } else if (partName != null) {
                params.put(partName, new String(content, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** Refuses a request whose appkey is not the signature of values (util.Key, as the app signs). */
    public void checkAppkey(String... values) {
        if (!cn.daltara.util.Key.getAppKey(values).equals(param("appkey"))) {
            throw new IllegalArgumentException("bad appkey");
        }
    }

    /**
     * One chunk of the app's chunked Base64 uploads (ImgStr, Index of PageCount, TotalLength), kept in area's "pending"
     * under key: null while chunks are missing, then their text joined in Index order ("" when not TotalLength long).
     */
    public String chunk(JsonObject area, String key) {
        if (!area.has("pending")) {
            area.add("pending", new JsonObject());
        }
        JsonObject pending = area.getAsJsonObject("pending");
        JsonObject parts = pending.has(key) ? pending.getAsJsonObject(key) : new JsonObject();
        pending.add(key, parts);
        parts.addProperty(param("Index", "1"), param("ImgStr", ""));
        int count = Integer.parseInt(param("PageCount", "1"));
        if (parts.size() < count) {
            return null;
        }
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            data.append(parts.has(String.valueOf(i)) ? parts.get(String.valueOf(i)).getAsString() : "");
        }
        pending.remove(key);
        return data.length() == Integer.parseInt(param("TotalLength", "-1")) ? data.toString() : "";
    }
}
