/*
 * Shows the installed version, the downloaded version and its update notes, and offers an install
 * button. The new version name and notes are read from the "info" preferences, and the installed
 * version comes from the package manager. Each value falls back to fixed text when it is missing.
 * The button calls AppUtils.installApk and closes this screen.
 */
package wang.buxiang.phonerecycler.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.utils.AppUtils;

/**
 * 用于下载完成的Apk的安装提示界面
 */
public class InstallNewApkActivity extends Activity {

    TextView currentVersionView,newVersionView,updateLogView;
    Button installButton;
    PackageInfo packageInfo;
    PackageManager packageManager;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_new_apk);
        String currentVersion;
        prefs = getSharedPreferences("info",MODE_PRIVATE);
        // These defaults apply when nothing has been stored under these keys, so the new-version
        // line can read 1.0.
        String newVersion = prefs.getString("lastDownloadVerdionName","1.0");
        String updateLog = prefs.getString("lastDownloadUpdateLog","更新内容");
        packageManager = getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo("wang.buxiang.phonerecycler",0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the lookup fails, 1.0 is shown instead of leaving the line without a version.
            currentVersion = "1.0";
        }

        //初始化视图
        installButton = findViewById(R.id.bt_install);
        updateLogView = findViewById(R.id.tv_update_log);
        currentVersionView = findViewById(R.id.tv_now_version);
        newVersionView = findViewById(R.id.tv_new_version);
        currentVersionView.setText("当前版本："+currentVersion);
        newVersionView.setText("最新版本："+newVersion);
        updateLogView.setText("更新内容："+updateLog);

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.installApk();
                // The screen closes as soon as installApk returns, whatever its result.
                InstallNewApkActivity.this.finish();
            }
        });
    }
}
