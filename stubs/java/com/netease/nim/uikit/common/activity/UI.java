// Stand-in for the NetEase IM UI kit's UI activity base (com.netease.nim.uikit, never published as a package):
// an AppCompatActivity declaring the members its subclass (the app's MainActivity) implements, and the
// main-thread handler it uses.
package com.netease.nim.uikit.common.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.List;

public abstract class UI extends AppCompatActivity {

    private Handler handler;

    protected final Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * This and the members below are abstract here, so a subclass must implement every one,
     * whereas the kit's UI supplies its own implementations.
     */
    public abstract void setToolBar(int toolBarId, ToolBarOptions options);

    public abstract void setToolBar(int toolbarId, int titleId, int logoId);

    public abstract Toolbar getToolBar();

    public abstract int getToolBarHeight();

    public abstract void onNavigateUpClicked();

    protected abstract void showKeyboard(boolean isShow);

    protected abstract void showKeyboardDelayed(View focus);

    public abstract boolean isDestroyedCompatible();

    public abstract TFragment addFragment(TFragment fragment);

    public abstract List<TFragment> addFragments(List<TFragment> fragments);

    public abstract TFragment switchContent(TFragment fragment);

    protected abstract TFragment switchContent(TFragment fragment, boolean needAddToBackStack);

    protected abstract boolean displayHomeAsUpEnabled();

    protected abstract boolean onMenuKeyDown();

    protected abstract void switchFragmentContent(TFragment fragment);

    protected abstract boolean isCompatible(int apiLevel);

    protected abstract <T extends View> T findView(int resId);
}
