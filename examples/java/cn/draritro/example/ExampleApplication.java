/*
 * Hands the Application's two start-up points to KKKGameSdk, attachBaseContext and then
 * initApplication after super.onCreate, before any activity is created.
 */
package cn.draritro.example;

import android.app.Application;
import android.content.Context;

import cn.draritro.gamesdk.KKKGameSdk;

/**
 * The example game's Application: hands its start-up to the SDK.
 */
public class ExampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        KKKGameSdk.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KKKGameSdk.getInstance().initApplication(this);
    }
}
