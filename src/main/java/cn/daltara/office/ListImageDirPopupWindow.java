/*
 * Declares only the callback interface and adds no fields or methods to PopupWindow.
 */
package cn.daltara.office;

import android.widget.PopupWindow;

import cn.daltara.util.ImageFloder;

/**
 * 图片文件夹选择弹窗；选中文件夹后回调 OnImageDirSelected。
 */
public class ListImageDirPopupWindow extends PopupWindow
{
	public interface OnImageDirSelected
	{
		void selected(ImageFloder floder);
	}
}
