/*
 * Static helpers shared by the screens. startDefaultFunction turns a numeric function id into a
 * target screen. For the death-time and alarm functions it sends first-time users to their guide
 * screen until the guide's flag is stored. requestPermissionsWithDialog shows the reason first and
 * asks the system only after the positive button. installApk opens the package that
 * HttpUtils.downloadUpdate saves. It depends on MyApplication.getContext() being set in
 * MyApplication.onCreate and on both sides using HttpUtils.UPDATE_APK_NAME in the app's external
 * Downloads folder.
 */
package wang.buxiang.phonerecycler.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.function.alarm.AlarmActivity;
import wang.buxiang.phonerecycler.function.alarm.AlarmConfig;
import wang.buxiang.phonerecycler.function.alarm.AlarmIndexActivity;
import wang.buxiang.phonerecycler.function.calendar.CalendarActivity;
import wang.buxiang.phonerecycler.function.clock.ClockActivity;
import wang.buxiang.phonerecycler.function.deadtime.DeadTimeActivity;
import wang.buxiang.phonerecycler.function.deadtime.DeadTimeIndexActivity;
import wang.buxiang.phonerecycler.function.giftbook.GiftBookActivity;
import wang.buxiang.phonerecycler.function.numberrecoder.NumberRecoderActivity;

public class AppUtils {

    /**
     * Builds a new options object on every call, caching images both in memory and on disk.
     */
    public static DisplayImageOptions createImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 按功能id打开功能：0时钟 1死期 2计次器 3报警器 4礼金簿 5日历；死期和报警器未引导过时先打开引导
     */
    public static void startDefaultFunction(Context context, int id) {
        Class<?> target;
        switch (id) {
            case 0:
                target = ClockActivity.class;
                break;
            case 1:
                // The death-time flag lives in the info_deadtime file. For example, id 1 with
                // deadtime_hasIndexed unset or false opens DeadTimeIndexActivity, and once the
                // guide stores true it opens DeadTimeActivity.
                target = context.getSharedPreferences("info_deadtime", Context.MODE_PRIVATE).getBoolean("deadtime_hasIndexed", false)
                        ? DeadTimeActivity.class : DeadTimeIndexActivity.class;
                break;
            case 2:
                target = NumberRecoderActivity.class;
                break;
            case 3:
                // Same guide-first choice as the death-time case, but the file name and key come
                // from AlarmConfig.PrefKeys.
                target = context.getSharedPreferences(AlarmConfig.PrefKeys.prefFileName, Context.MODE_PRIVATE).getBoolean(AlarmConfig.PrefKeys.hasIndexedKey, false)
                        ? AlarmActivity.class : AlarmIndexActivity.class;
                break;
            case 4:
                target = GiftBookActivity.class;
                break;
            case 5:
                target = CalendarActivity.class;
                break;
            default:
                // Any id outside 0 to 5, such as -1 or 6, starts nothing.
                return;
        }
        // The intent gets no FLAG_ACTIVITY_NEW_TASK, so context is expected to be an Activity, as
        // it is in the tests.
        context.startActivity(new Intent(context, target));
    }

    /**
     * 先说明理由，用户同意后再申请权限
     */
    public static void requestPermissionsWithDialog(final Activity activity, final String[] permissions, String reason) {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(reason)
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 0 is what the activity's onRequestPermissionsResult will
                        // receive. If the user cancels, nothing is requested and no result
                        // arrives.
                        ActivityCompat.requestPermissions(activity, permissions, 0);
                    }
                })
                .setNegativeButton(R.string.cancle, null)
                .create()
                .show();
    }

    public static String getAndroidId(Context context) {
        // Returns the device's Settings.Secure ANDROID_ID string as read from the content
        // resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so the caller must dismiss it
     * itself.
     */
    public static AlertDialog createLoadingDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .create();
    }

    /**
     * 打开下载好的安装包
     */
    public static void installApk() {
        Context context = MyApplication.getContext();
        // Must match the destination used in HttpUtils.downloadUpdate, which is the same folder
        // and the same file name.
        File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), HttpUtils.UPDATE_APK_NAME);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the application context, not an Activity, starts the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
