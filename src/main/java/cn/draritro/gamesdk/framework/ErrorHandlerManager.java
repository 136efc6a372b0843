/*
 * Installs a process-wide uncaught-exception handler. It logs the crash with the thread name, the
 * crashConfig JSON and the stack trace, then hands the crash to whichever handler was the default
 * before. configErrorHandler may run before or after installation, since crashConfig is read only
 * when a crash happens.
 */
package cn.draritro.gamesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.draritro.component.tools.log.K3Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 崩溃记录：未捕获的异常写入SDK日志（K3Logger），再交给原来的处理器
 */
public class ErrorHandlerManager {
    private static ErrorHandlerManager instance;

    public static synchronized ErrorHandlerManager getInstance() {
        if (instance == null) {
            instance = new ErrorHandlerManager();
        }
        return instance;
    }

    /**
     * What configErrorHandler set; it goes with every crash record.
     */
    private final JSONObject crashConfig = new JSONObject();
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean installed = false;

    private ErrorHandlerManager() {
    }

    /**
     * Installs the handler once; a second call would otherwise hand crashes on to itself.
     */
    public synchronized void initErrorHandler(Context context) {
        if (installed) {
            return;
        }
        installed = true;
        // Captured at install time; a handler installed by other code afterwards is not seen here.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                K3Logger.eM("crash in thread " + thread.getName() + " " + crashConfig + "\n"
                        + Log.getStackTraceString(throwable));
                // Passing the crash on keeps the previous behaviour, such as the system ending the
                // process; with no previous handler only the log line is written.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * 崩溃记录带上游戏的包名
     */
    public void configErrorHandler(Context context, String packageName) throws JSONException {
        // A later call overwrites the same key rather than adding a second one.
        crashConfig.put("package_name", packageName);
    }
}
