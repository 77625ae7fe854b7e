/*
 * Stand-in for android.test.AndroidTestCase (the platform's instrumentation test base, which
 * android-all does not carry). It holds only what the app's in-app tests (cn.daltara.test.*) call:
 * the Context they run in, handed in by whoever runs them.
 */
package android.test;

import android.content.Context;

public class AndroidTestCase {
	protected Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
