// Stand-in for the NetEase IM UI kit's TFragment (com.netease.nim.uikit, never published as a package):
// a support Fragment that knows the id of the container it is shown in.
package com.netease.nim.uikit.common.fragment;

import android.support.v4.app.Fragment;

public class TFragment extends Fragment {

    private int containerId;

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }
}
