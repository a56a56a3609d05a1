/*
 * Application subclass that stores the application context in a static field and sets up the image
 * loader with default configuration. It also holds the id of the update download: -2 until
 * HttpUtils.downloadUpdate sets it.
 */
package wang.buxiang.phonerecycler.utils;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so static helpers that call getContext() only work after the
     * application has started.
     */
    static Context context;
    /**
     * 正在下载的更新的id
     */
    static long downloadId = -2;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }

    public static long getDownloadId() {
        return downloadId;
    }

    public static void setDownloadId(long downloadId) {
        MyApplication.downloadId = downloadId;
    }
}
