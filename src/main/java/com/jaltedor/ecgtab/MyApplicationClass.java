/*
 * Application entry point that, on process start, initializes logging and the app config, builds
 * the shared OkHttp client and, in ecgNet builds, sets up the update check. It counts started
 * activities through its own lifecycle callbacks, so the static isLaunching flag stays true from
 * onCreate until the first activity starts. onCreate fixes the order: SDKs first, then network,
 * then callback registration. initSdks is public and static, and it checks each logger before
 * initializing it, so a repeated call leaves an initialized logger as it is.
 */
package com.jaltedor.ecgtab;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jaltedor.ecgtab.config.APP;
import com.jaltedor.ecgtab.config.AppFeatures;
import com.jaltedor.util.EmLog;
import com.xuexiang.xupdate.entity.UpdateError;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import callback.UpdateErrorListener;
import http.HttpClientHolder;
import logging.AppLogger;
import okhttp3.OkHttpClient;
import ssl.SslConfigFactory;
import update.UpdateManagerBuilder;
import utils.AppVersionUtils;

public class MyApplicationClass extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set true in onCreate and cleared when the first activity starts; it is static so other
     * classes can read it.
     */
    public static boolean isLaunching = false;
    /**
     * Number of activities currently started; onActivityStarted raises it and onActivityStopped
     * lowers it.
     */
    private int startedCount = 0;

    public static void initSdks(Application ctx) {
        if (!AppLogger.isInitialized()) {
            AppLogger.init(ctx);
        }
        if (!EmLog.initialized) {
            EmLog.init(null, EmLog.LogLevel.Info);
        }
        APP.init(ctx);
    }

    private void initNetwork() {
        if (AppFeatures.ClientConfig.ecgNetEnabled) {
            // The ecgNet branch builds the client without the custom SSL settings, and it is the
            // only branch that starts the update check.
            HttpClientHolder.initClient(new OkHttpClient.Builder()
                    .b(20000L, TimeUnit.MILLISECONDS)
                    .H(20000L, TimeUnit.MILLISECONDS)
                    .a());

            checkUpdate();
        } else {
            // Other builds take a socket factory and trust manager from SslConfigFactory, created
            // here with three null arguments.
            final SslConfigFactory.SslConfig sslConfig = SslConfigFactory.create(null, null, null);
            HttpClientHolder.initClient(new OkHttpClient.Builder()
                    .b(20000L, TimeUnit.MILLISECONDS)
                    .H(20000L, TimeUnit.MILLISECONDS)
                    .hostnameVerifier(new HostnameVerifier() {

                        @Override
                        public boolean verify(String arg0, SSLSession arg1) {
                            // Delegates to the platform default verifier, so host checking behaves
                            // as it does for HttpsURLConnection.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(arg0, arg1);
                        }
                    })
                    .I(sslConfig.socketFactory, sslConfig.trustManager)
                    .a());
        }
    }

    private void checkUpdate() {
        // Sets the updater to query by GET on Wi-Fi only, sending the request type, the app's
        // version code and the app key, with auto mode and silent install off, and registers it
        // with init(this).
        UpdateManagerBuilder.get()
                .debug(false)
                .isWifiOnly(true)
                .isGet(true)
                .isAutoMode(false)
                .param("type", "apk-ver")
                .param("versionCode", AppVersionUtils.getVersionCode(this))
                .param("appKey", APP.appKey)
                .setApkCacheDir(AppConfig.PathConfig.apkCacheDir)
                .setOnUpdateFailureListener(new UpdateErrorListener() {
                    @Override
                    public void onFailure(UpdateError error) {
                        // 2004: no new version available, not reported
                        if (error.getCode() != 2004) {
                            // Every failure code other than 2004 is written to the app log.
                            AppLogger.log(error.toString());
                        }
                    }
                })
                .supportSilentInstall(false)
                .setIUpdateHttpService(new OKHttpUpdateHttpService())
                .init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any initialization, so code that runs during startup sees the launching
        // state.
        isLaunching = true;

        initSdks(this);
        initNetwork();
        // Registered last; these callbacks only change startedCount and isLaunching.
        this.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the step from 0 to 1 clears the flag. Later starts after every activity has stopped
        // leave it false, because only onCreate sets it to true.
        if (startedCount == 1) {
            isLaunching = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pairs with the increment in onActivityStarted; falling back to 0 does not set
        // isLaunching again.
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
