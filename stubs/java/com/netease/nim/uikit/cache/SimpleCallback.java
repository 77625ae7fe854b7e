// Stand-in for the NetEase IM UI kit's SimpleCallback (com.netease.nim.uikit, never published as a package).
package com.netease.nim.uikit.cache;

public interface SimpleCallback<T> {
    void onResult(boolean success, T result);
}
