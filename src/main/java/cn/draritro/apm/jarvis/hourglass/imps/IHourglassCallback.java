/*
 * Hooks Hourglass calls: one per tick, then one on start and one on stop.
 */
package cn.draritro.apm.jarvis.hourglass.imps;

/**
 * 定时器回调
 */
public interface IHourglassCallback {

    /**
     * 每个时间间隔到达时回调（定时器线程）
     */
    void pointOfTime();

    void onStart();

    void onStop();
}
