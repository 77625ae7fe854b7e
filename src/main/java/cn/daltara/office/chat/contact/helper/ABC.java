/*
 * A serializable object with three package-private fields holding fixed default values.
 */
package cn.daltara.office.chat.contact.helper;

import java.io.Serializable;

public class ABC implements Serializable {
    String abc = "av";
    int a1 = 1;
    boolean a2 = true;
}
