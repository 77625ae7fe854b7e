package cn.daltara.base;

import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments that MyTaskActivity hosts; each one names itself.
 */
public abstract class BaseFragment extends Fragment {

	public abstract String getFragmentName();
}
