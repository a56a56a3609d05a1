/*
 * Reacts to download manager broadcasts. On a completed download whose ID matches the one stored
 * in MyApplication, it checks that the download succeeded. It then opens InstallNewApkActivity on
 * success, or shows a failure toast otherwise, and afterwards clears the stored ID. Notification
 * clicks are only logged.
 */
package wang.buxiang.phonerecycler.recever;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.Toast;

import java.util.Arrays;

import wang.buxiang.phonerecycler.ui.activity.InstallNewApkActivity;
import wang.buxiang.phonerecycler.utils.MyApplication;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A missing extra yields -1.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Downloads started elsewhere also trigger this broadcast, so only the ID recorded for
            // the update download is handled.
            if (MyApplication.getDownloadId() == downloadId) {
                // 如果下载的是最新的id
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                // Filters by both ID and successful status, so an empty cursor means the download
                // did not succeed.
                query.setFilterById(downloadId);
                query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                Cursor cursor = downloadManager.query(query);
                if (cursor.moveToFirst()) {


                    // 1开启安装
                    SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
                    String versionName = sp.getString("lastDownloadVerdionName", "1.0");
                    String updateLog = sp.getString("lastDownloadUpdateLog", "更新内容");
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        String currentVersionName = packageManager.getPackageInfo("wang.buxiang.phonerecycler", 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }


                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                    // activity.
                    Intent installUpdate = new Intent(context, InstallNewApkActivity.class);
                    installUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(installUpdate);
                } else {
                    Toast.makeText(context, "下载更新失败", Toast.LENGTH_SHORT).show();
                }
                if (cursor != null) {
                    cursor.close();
                }
                // -2 never equals a real download ID or the -1 default, so any repeated broadcast
                // for this download is ignored.
                MyApplication.setDownloadId(-2);
            }
        }else if(intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
            System.out.println("用户点击了通知");
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            System.out.println("ids: " + Arrays.toString(ids));
        }

    }


}
