/*
 * Computes points along a cubic Bézier curve for Android property animation. The two control
 * points are fixed at construction, and each frame the animator supplies the start point, the end
 * point and the fraction.
 */
package cn.daltara.office.chat.education.im.ui.periscope;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

    private PointF pointF1;
    private PointF pointF2;

    public BezierEvaluator(PointF pointF1, PointF pointF2) {
        this.pointF1 = pointF1;
        this.pointF2 = pointF2;
    }

    @Override
    public PointF evaluate(float time, PointF startValue,
                           PointF endValue) {
        float timeLeft = 1.0f - time;
        // A new point is built on every call, so frames never share a returned instance.
        PointF point = new PointF();// 结果

        // Bernstein form with s = 1 - t: s³·P0 + 3s²t·P1 + 3st²·P2 + t³·P3; at t = 0.5 the weights
        // are 0.125, 0.375, 0.375 and 0.125.
        point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
                + 3 * timeLeft * timeLeft * time * (pointF1.x)
                + 3 * timeLeft * time * time * (pointF2.x)
                + time * time * time * (endValue.x);

        point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
                + 3 * timeLeft * timeLeft * time * (pointF1.y)
                + 3 * timeLeft * time * time * (pointF2.y)
                + time * time * time * (endValue.y);

        return point;
    }
}
