// Stand-in for the company's back-end web services (not available here; see Backend.java).
package cn.daltara.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/** A reply of the back-end stand-in: status, content type and body, with the formats the app reads. */
public final class Reply {
    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";

    int status = 200;
    final String contentType;
    final byte[] body;

    private Reply(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    public Reply status(int status) {
        this.status = status;
        return this;
    }

    /** An ASMX web method's string result: {@code <string xmlns="http://tempuri.org/">text</string>}. */
    public static Reply asmxString(String text) {
        return xml("<string xmlns=\"http://tempuri.org/\">" + escape(text) + "</string>");
    }

    /** An ASMX web method's boolean result. */
    public static Reply asmxBoolean(boolean value) {
        return xml("<boolean xmlns=\"http://tempuri.org/\">" + value + "</boolean>");
    }

    /** An ASMX web method's int result. */
    public static Reply asmxInt(int value) {
        return xml("<int xmlns=\"http://tempuri.org/\">" + value + "</int>");
    }

    /** JSON: a gson JsonElement or any object whose toString() is JSON. */
    public static Reply json(Object json) {
        return bytes("application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(String text) {
        return bytes("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(contentType, body);
    }

    /** An XML document: the declaration and element. */
    static Reply xml(String element) {
        return bytes("text/xml; charset=utf-8", (XML + element).getBytes(StandardCharsets.UTF_8));
    }

    /** A picture of one colour (rgb), width x height, as format ("png" or "jpeg"). */
    static Reply picture(String format, int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return bytes("image/" + format, out.toByteArray());
    }

    /** XML text escaping, as the ASMX serializer does. */
    public static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
