package cn.daltara.office.chat.rts.doodle.action;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Class Action
 * <p/>
 * A single action object for RTS-ink, including start, move and draw
 */
public abstract class Action {

    /**
     * param of start or move
     */
    protected float startX;
    protected float startY;
    protected float stopX;
    protected float stopY;

    /**
     * param for paint object
     */
    protected int color = Color.BLACK;
    protected int size;

    /**
     * Stop starts equal to start, so an action drawn before any onMove call covers only the origin
     * point.
     */
    Action(float originX, float originY, int mColor, int pSize) {
        startX = originX;
        startY = originY;
        stopX = originX;
        stopY = originY;
        color = mColor;
        size = pSize;
    }

    /**
     * isSequentialAction determines if a frame should be sent for this action
     */
    public boolean isSequentialAction() {
        // Defaults to false; subclasses that need a frame sent return true.
        return false;
    }

    /**
     * onStart handles the start of a action
     */
    public void onStart(Canvas cvs) {
    }

    /**
     * onMove handles moving this action
     */
    public abstract void onMove(float posX1, float posY1);

    public abstract void onDraw(Canvas cvs);
}
