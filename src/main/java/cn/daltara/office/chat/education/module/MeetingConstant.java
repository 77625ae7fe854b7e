/*
 * Holds one shared string key for the full-screen type value.
 */
package cn.daltara.office.chat.education.module;

public class MeetingConstant {
    public static final String FULL_SCREEN_TYPE = "fullScreenType";
}
