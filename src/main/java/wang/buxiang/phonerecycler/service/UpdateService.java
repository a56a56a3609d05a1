/*
 * Polls the server for a newer app version. onCreate schedules checkUpdateTask, which reposts
 * itself every updateInterval and fires a "checkUpdate" request whose reply comes back to
 * updateHandler as message 0. The handler compares the reply's versionCode with the installed one
 * and starts the download only when it is higher. A start command triggers an immediate check and
 * sets showNewVersionTip, so only a check the user started reports "already up to date".
 */
package wang.buxiang.phonerecycler.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import wang.buxiang.phonerecycler.utils.HttpUtils;

public class UpdateService extends Service {

    /**
     * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000.
     */
    int updateInterval = 1000 * 60 * 60 ;
    /**
     * When true, the next up-to-date reply shows a toast; the flag is then cleared.
     */
    boolean showNewVersionTip = false;

    Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    try {
                        // msg.obj must be a JSON string with versionCode, versionName and
                        // updateLog; a parse error or missing key only prints the stack trace.
                        JSONObject response = new JSONObject((String) msg.obj);
                        int newVersionCode = response.getInt("versionCode");
                        String newVersionName = response.getString("versionName");
                        String updateLog = response.getString("updateLog");
                        PackageInfo packageInfo = getPackageManager().getPackageInfo("wang.buxiang.phonerecycler", 0);
                        // For example, installed 5 and server 5 means no update, and a toast
                        // appears only if the tip was requested; server 6 starts the download.
                        if(newVersionCode<=packageInfo.versionCode){
                            // 不需要更新,弹出已是最新版本提示,适用于后台自动检查时不提示,点击"检查更新"时提示的更新
                            if(showNewVersionTip){
                                showNewVersionTip = false;
                                Toast.makeText(UpdateService.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(UpdateService.this, "发现新版本，正在下载", Toast.LENGTH_SHORT).show();
                            HttpUtils.downloadUpdate(newVersionCode,newVersionName,updateLog);
                        }
                    } catch (JSONException|PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return true;
        }
    });
    Runnable checkUpdateTask = new Runnable() {
        @Override
        public void run() {
            // 反复执行
            updateHandler.postDelayed(this, updateInterval);

            // 每次执行时，都检查更新
            HttpUtils.postJsonAsync("checkUpdate", "", updateHandler);
            // Timed checks stay silent when there is nothing new.
            showNewVersionTip = false;
        }
    };

    public UpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 执行一个由消息队列控制的间隔执行的函数
        updateHandler.postDelayed(checkUpdateTask, updateInterval);

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // intent is null when the system restarts the service, so no immediate check runs then.
        if (intent != null){
            // 由标识表示 是由于"点击检查更新"而要检查更新
            HttpUtils.postJsonAsync("checkUpdate", "", updateHandler);
            showNewVersionTip = intent.getBooleanExtra("showNewVersionTip", false);
        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the hourly cycle.
        updateHandler.removeCallbacks(checkUpdateTask);
    }
}
