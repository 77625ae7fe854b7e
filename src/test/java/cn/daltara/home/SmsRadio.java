package cn.daltara.home;

import android.telephony.SmsManager;
import java.util.ArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/** The phone's SMS radio under Robolectric (no SMS service on SDK 35): a text goes out as one part, recorded by ShadowSmsManager. */
@Implements(SmsManager.class)
public class SmsRadio extends ShadowSmsManager {
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        parts.add(text);
        return parts;
    }
}
