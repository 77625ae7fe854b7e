package cn.daltara.office.chat.education.doodle;

/**
 * 网络监听接口
 */

public interface OnlineStatusObserver {

    /**
     * 连接状态发生变化时回调
     *
     * @param isAvailable 网络连接是否可用
     */
    boolean onNetWorkChange(boolean isAvailable);
}
