/*
 * Integer codes 1 to 7 identify which profile field a user-info edit targets: nickname, gender,
 * birthday, phone, email, signature or alias.
 */
package cn.daltara.office.chat.contact.constant;

public class UserConstant {
    /**
     * 用户信息修改业务
     */
    // 昵称
    public static final int KEY_NICKNAME = 1;
    // 性别
    public static final int KEY_GENDER = 2;
    // 生日
    public static final int KEY_BIRTH = 3;
    // 电话
    public static final int KEY_PHONE = 4;
    // 邮箱
    public static final int KEY_EMAIL = 5;
    // 签名
    public static final int KEY_SIGNATURE = 6;
    // 别名
    public static final int KEY_ALIAS = 7;
}
