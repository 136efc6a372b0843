package cn.draritro.apm.jarvis.hourglass;

import cn.draritro.apm.jarvis.hourglass.imps.IHourglassCallback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Repeating timer on its own daemon thread, built as
 * new Hourglass(name).setConfig(config).setCallback(callback).builder(). Every TIME_INTERVAL ms it
 * calls pointOfTime(); with isStartTiming the first call comes at once, else after one interval.
 */
public class Hourglass {

    public static class HourglassConfig {
        public long TIME_INTERVAL = 60000L;
        public boolean isStartTiming = false;
    }

    private final String name;
    private HourglassConfig config = new HourglassConfig();
    private IHourglassCallback callback;
    private Timer timer;

    public Hourglass(String name) {
        this.name = name;
    }

    public Hourglass setConfig(HourglassConfig config) {
        this.config = config;
        return this;
    }

    public Hourglass setCallback(IHourglassCallback callback) {
        this.callback = callback;
        return this;
    }

    public Hourglass builder() {
        return this;
    }

    public synchronized void start() {
        if (timer != null || callback == null) {
            return;
        }
        timer = new Timer("Hourglass-" + name, true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    callback.pointOfTime();
                } catch (RuntimeException e) {
                    // one failed tick must not end the timer
                    e.printStackTrace();
                }
            }
        }, config.isStartTiming ? 0 : config.TIME_INTERVAL, config.TIME_INTERVAL);
        callback.onStart();
    }

    public synchronized void stop() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
        callback.onStop();
    }
}
