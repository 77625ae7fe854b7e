// Stand-in for the NetEase IM UI kit's ToolBarOptions (com.netease.nim.uikit, never published as a package).
package com.netease.nim.uikit.model;

public class ToolBarOptions {
    public int titleId;
    public String titleString;
    public int logoId;
    public int navigateId;
    public boolean isNeedNavigate;
}
