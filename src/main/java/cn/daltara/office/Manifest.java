/*
 * Holds two permission name strings as public constants in a nested permission class so they can
 * be referenced as fields.
 */
package cn.daltara.office;

public final class Manifest 
{

    public static final class permission 
    {
            public static final String office = "getui.permission.GetuiService.cn.daltara.office";
            public static final String RECEIVE_MSG = "cn.daltara.office.permission.RECEIVE_MSG";
    }
}
