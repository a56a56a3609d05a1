/*
 * Checks SettingsActivity and UpdateService against the server StubRule starts. The default
 * function chosen in settings is stored in the info preferences and opened by the main screen. An
 * update check, tapped or hourly, either finds the app current or starts a download when
 * version.json offers a newer version. The default data set gives the current answer; each update
 * test then writes its own version.json to a temporary folder and restarts the server on it.
 */
package wang.buxiang.phonerecycler;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import wang.buxiang.phonerecycler.function.numberrecoder.NumberRecoderActivity;
import wang.buxiang.phonerecycler.service.UpdateService;
import wang.buxiang.phonerecycler.ui.activity.MainActivity;
import wang.buxiang.phonerecycler.ui.activity.SettingsActivity;
import wang.buxiang.phonerecycler.utils.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public StubRule stub = new StubRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void defaultFunctionIsStoredAndMainScreenOpensIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.sw_auto_open)).performClick();
        settings.findViewById(R.id.tv_default_function).performClick();
        Screens.choose(2);

        SharedPreferences prefs = settings.getSharedPreferences("info", 0);
        assertTrue(prefs.getBoolean("autoOpenFunction", false));
        assertEquals(2, prefs.getInt("defultFunction", 0));

        // With automatic opening on and function 2 stored, building the main screen starts the
        // counter screen at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(NumberRecoderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps "check for update" and runs the service it starts. */
    static void checkForUpdate(SettingsActivity settings) {
        // Robolectric records a started service without running it, so the intent is taken from
        // the application and the service is built and given onStartCommand by hand, with flags 0
        // and start id 1.
        settings.findViewById(R.id.bt_check_update).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void checkForUpdateSaysLatestOrDownloadsNewerVersion() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        checkForUpdate(settings);
        // On the default data the tapped check ends in the up-to-date toast.
        StubRule.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        File data = folder.newFolder();
        // A versionCode of 2 counts as newer than the installed app, so the same tap now starts a
        // download.
        Files.write(new File(data, "version.json").toPath(),
                "{\"versionCode\":2,\"versionName\":\"2.0\",\"updateLog\":\"修复问题\"}".getBytes(StandardCharsets.UTF_8));
        stub.start(data);
        checkForUpdate(settings);
        StubRule.waitFor(() -> "发现新版本，正在下载".equals(ShadowToast.getTextOfLatestToast()));

        // The offered version's name and update log are kept in the info preferences.
        SharedPreferences info = settings.getSharedPreferences("info", 0);
        assertEquals("2.0", info.getString("lastDownloadVerdionName", null));
        assertEquals("修复问题", info.getString("lastDownloadUpdateLog", null));
        DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download request is looked up by the id MyApplication holds, and its URI points at
        // the update package on the app's own server, which the proxy routes to the test server.
        assertEquals("http://app-server.example:9999/phoneRecyclerServer/PhoneRecycler.apk",
                shadowOf(shadowOf(downloads).getRequest(MyApplication.getDownloadId())).getUri().toString());
    }

    @Test
    public void hourlyCheckIsSilentWhenLatestAndDownloadsNewerVersion() throws Exception {
        // The service is only created, not started, so the check here can come only from the
        // hourly schedule it sets up, which idling the main looper for an hour runs.
        Robolectric.buildService(UpdateService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // The sleep and one idle give the hourly request's reply time to arrive, so a missing
        // toast means the check was silent rather than unfinished.
        Thread.sleep(300);
        StubRule.waitFor(() -> true);
        // Unlike the tapped check, an hourly check that finds no newer version shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        File data = folder.newFolder();
        Files.write(new File(data, "version.json").toPath(),
                "{\"versionCode\":2,\"versionName\":\"2.0\",\"updateLog\":\"修复问题\"}".getBytes(StandardCharsets.UTF_8));
        stub.start(data);
        // Another hour of looper time runs the next check, which now finds version 2 and downloads
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        StubRule.waitFor(() -> "发现新版本，正在下载".equals(ShadowToast.getTextOfLatestToast()));
    }
}
