package cn.daltara.office.adapter;

/**
 * 
 * DragAdapter的typeinterface接口，解耦使用   
 */
public interface DragGridBaseAdapter {

    /**
     * 重新排列数据
     * 
     * @param oldPosition
     * @param newPosition
     */
    public void reorderItems(int oldPosition, int newPosition);
    
    /**
     * 设置某个item隐藏
     * 
     * @param hidePosition
     */
    public void setHideItem(int hidePosition);
    
    /**
     * 设置是否显示删除
     * 
     * @param delete
     */
    public void setDeleteShow(boolean delete);
}
