package wang.buxiang.phonerecycler;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void all() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        String[] names = {"ui.activity.MainActivity","ui.activity.SearchActivity","ui.activity.FeedBackActivity","ui.activity.SettingsActivity","ui.activity.InstallNewApkActivity",
          "function.alarm.AlarmIndexActivity","function.alarm.AlarmActivity","function.clock.ClockActivity","function.clock.ChoseClockLayoutActivity",
          "function.deadtime.DeadTimeIndexActivity","function.deadtime.DeadTimeActivity","function.numberrecoder.NumberRecoderActivity","function.giftbook.GiftBookActivity","function.calendar.CalendarActivity"};
        for (String n : names) {
            try {
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName("wang.buxiang.phonerecycler." + n)).setup();
                System.out.println("OK " + n);
            } catch (Throwable t) { System.out.println("FAIL " + n + " " + t); t.printStackTrace(); }
        }
    }
}
