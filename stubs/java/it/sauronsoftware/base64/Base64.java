// Stand-in for javabase64's Base64 (it.sauronsoftware.base64, not served by any registry): the decode call
// the app makes, handed on to the JDK's java.util.Base64 (MIME decoder: line breaks are skipped).
package it.sauronsoftware.base64;

public class Base64 {

    public static byte[] decode(byte[] bytes) {
        return java.util.Base64.getMimeDecoder().decode(bytes);
    }
}
