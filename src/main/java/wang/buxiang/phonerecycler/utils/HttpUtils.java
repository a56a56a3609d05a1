/*
 * Talks to the app server on a new background thread per call and reports back through a Handler.
 * The message has what 0 with the UTF-8 body as obj on HTTP 200, and what 1 on any other status or
 * an IOException. postJsonAsync serializes an object with Gson and posts it to BASE_URL plus an
 * action name, while getUrlAsync GETs any full URL. downloadUpdate records the new version's name
 * and log in the "info" preferences, queues the package on the system DownloadManager and keeps
 * the id in MyApplication.
 */
package wang.buxiang.phonerecycler.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与服务器通信：结果发给handler，what为0时obj是响应内容，否则为1
 */
public class HttpUtils {

    public static final String BASE_URL = "http://app-server.example:9999/phoneRecyclerServer/";
    public static final String UPDATE_APK_NAME = "PhoneRecycler.apk";

    public static void postJsonAsync(String action, Object request, Handler handler) {
        // The action is appended to BASE_URL as is, so it must carry no leading slash.
        request(BASE_URL + action, new Gson().toJson(request), handler);
    }

    public static void getUrlAsync(String url, Handler handler) {
        request(url, null, handler);
    }

    /**
     * body为null时用GET，否则POST该JSON
     */
    static void request(final String url, final String body, final Handler handler) {
        // The handler, not this thread, decides where results are handled: messages run on the
        // handler's looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each time out after 10 seconds. A timeout throws an
                    // IOException and ends as what 1.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // A null body leaves the default GET method. Any body, even an empty string,
                    // makes the request a JSON POST.
                    if (body != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // Only exactly 200 counts as success. For example, 201 or 404 both send what 1
                    // with no obj.
                    if (connection.getResponseCode() == 200) {
                        handler.obtainMessage(0, read(connection.getInputStream())).sendToTarget();
                    } else {
                        handler.obtainMessage(1).sendToTarget();
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Also covers failures while reading the body, so the handler always gets
                    // exactly one message per request.
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }).start();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4096-byte chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * 记下新版本的名称和更新内容，开始下载安装包
     */
    public static void downloadUpdate(int versionCode, String versionName, String updateLog) {
        Context context = MyApplication.getContext();
        context.getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                .putString("lastDownloadVerdionName", versionName)
                .putString("lastDownloadUpdateLog", updateLog)
                .apply();
        // The package is fetched from BASE_URL plus UPDATE_APK_NAME and saved under that same
        // name, which AppUtils.installApk later opens.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(BASE_URL + UPDATE_APK_NAME));
        request.setTitle("PhoneRecycler " + versionName);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, UPDATE_APK_NAME);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the new download's id, which replaces the -2 default held in
        // MyApplication.
        MyApplication.setDownloadId(downloadManager.enqueue(request));
    }
}
