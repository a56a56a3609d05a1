/*
 * Checks what happens when DownloadManager reports a finished download: the app's receiver opens
 * InstallNewApkActivity for a successful update download, toasts for a failed one, and ignores any
 * other id. downloadUpdate registers a request with Robolectric's shadow DownloadManager and marks
 * it successful. downloadCompleted broadcasts the completion and returns the activity that was
 * started, if any.
 */
package wang.buxiang.phonerecycler;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wang.buxiang.phonerecycler.ui.activity.InstallNewApkActivity;
import wang.buxiang.phonerecycler.utils.HttpUtils;
import wang.buxiang.phonerecycler.utils.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateInstallTest {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper delivers the broadcast to the registered receivers;
     * getNextStartedActivity gives null when none of them started an activity.
     */
    Intent downloadCompleted(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Downloads the update as UpdateService does and marks it done. */
    long downloadUpdate() {
        // Requests the update with version code 2, name 2.0 and its log; the request is then found
        // again through the id MyApplication holds.
        HttpUtils.downloadUpdate(2, "2.0", "修复问题");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only the shadow request's status changes; no file is fetched.
        shadowOf(shadowOf(downloads).getRequest(MyApplication.getDownloadId())).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return MyApplication.getDownloadId();
    }

    @Test
    public void completedDownloadOpensInstallScreenWhichSendsInstallerIntent() {
        Intent screen = downloadCompleted(downloadUpdate());
        assertEquals(InstallNewApkActivity.class.getName(), screen.getComponent().getClassName());

        InstallNewApkActivity install = Robolectric.buildActivity(InstallNewApkActivity.class, screen).setup().get();
        assertEquals("当前版本：1.0", ((TextView) install.findViewById(R.id.tv_now_version)).getText().toString());
        assertEquals("最新版本：2.0", ((TextView) install.findViewById(R.id.tv_new_version)).getText().toString());
        assertEquals("更新内容：修复问题", ((TextView) install.findViewById(R.id.tv_update_log)).getText().toString());
        // Tapping install hands the package to the system installer by an ACTION_VIEW intent of
        // the package MIME type and finishes the screen.
        install.findViewById(R.id.bt_install).performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getDataString().endsWith("/PhoneRecycler.apk"));
        assertTrue(install.isFinishing());
    }

    @Test
    public void failedDownloadToastsThoughAnEarlierOneSucceeded() {
        downloadUpdate();
        // Nothing was downloaded successfully under this id.
        MyApplication.setDownloadId(7);
        // The broadcast carries the stored id, so it is handled: the failure shows as a toast and
        // no screen starts, although the request downloadUpdate registered succeeded.
        assertNull(downloadCompleted(7));
        assertEquals("下载更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherDownloadIsIgnored() {
        downloadUpdate();
        // 12345 is not the stored id, so the broadcast starts nothing and shows no toast.
        assertNull(downloadCompleted(12345));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
