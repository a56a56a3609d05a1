/*
 * Robolectric tests of the clock screen. The first-run settings pager must write each choice to
 * the info_clock preferences and change the display at once. The menu opens the system alarm,
 * feedback, settings and layout screens. The first back press closes the pager and the second asks
 * before finishing. Hourly chime players end up released. Persistence is checked by building a
 * second activity against the same preferences.
 */
package wang.buxiang.phonerecycler;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.AlarmClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.nlf.calendar.Solar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import wang.buxiang.phonerecycler.function.clock.ChoseClockLayoutActivity;
import wang.buxiang.phonerecycler.function.clock.ClockActivity;
import wang.buxiang.phonerecycler.ui.activity.FeedBackActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wang.buxiang.phonerecycler.Screens.back;
import static wang.buxiang.phonerecycler.Screens.choose;
import static wang.buxiang.phonerecycler.Screens.confirm;
import static wang.buxiang.phonerecycler.Screens.dialog;
import static wang.buxiang.phonerecycler.Screens.page;

@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {

    @Rule
    public StubRule stub = new StubRule();

    @Before
    public void soundsPlay() {
        // Every media source reports a 300 ms duration and no preparation delay, so chimes can be
        // prepared and played without real sound files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void settingsChangeTheClockAtOnceAndAreStored() throws Exception {
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class).setup().get();
        ViewGroup pager = clock.findViewById(R.id.viewPagerSet);
        TextView time = clock.findViewById(R.id.tv_time);
        TextView date = clock.findViewById(R.id.tv_date);
        SharedPreferences prefs = clock.getSharedPreferences("info_clock", 0);
        assertEquals(View.VISIBLE, pager.getVisibility());
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, so 1 is added before the lunar date is built. For example,
        // January gives month 1.
        String lunar = " " + Solar.fromYmd(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)).getLunar();
        StubRule.waitFor(() -> date.getText().toString().endsWith(lunar));

        page(pager, R.id.tv_title, "设置时间格式").findViewById(R.id.tv_message).performClick();
        choose(1);
        StubRule.waitFor(() -> time.getText().length() == 5);
        // The default 0 differs from the chosen 1, so this only passes if the choice was really
        // written.
        assertEquals(1, prefs.getInt("clock_timeFormate", 0));
        page(pager, R.id.tv_title, "日期格式").findViewById(R.id.tv_message).performClick();
        choose(4);
        // Date format 4 is expected to begin with the full weekday name for today.
        StubRule.waitFor(() -> date.getText().toString().startsWith(new SimpleDateFormat("EEEE").format(new Date())));
        assertEquals(4, prefs.getInt("clock_dateFormate", 0));
        page(pager, R.id.tv_title, "时间字体").findViewById(R.id.imageView).performClick();
        choose(5);
        assertEquals(5, prefs.getInt("clock_timeFont", 0));

        ((SeekBar) page(pager, R.id.tv_title, "设置时间字号").findViewById(R.id.seekBar)).setProgress(120);
        assertEquals(120, prefs.getInt("clock_timeSize", 0));
        // The size is in sp, so the pixel size is 120 times scaledDensity. For example, density
        // 1.0 gives 120 px.
        assertEquals(120 * clock.getResources().getDisplayMetrics().scaledDensity, time.getTextSize(), 0.01);
        // Two next taps move past the time-size and date-size pages to the time-color page.
        page(pager, R.id.tv_title, "设置时间字号").findViewById(R.id.img_next).performClick();
        page(pager, R.id.tv_title, "设置日期字号").findViewById(R.id.img_next).performClick();
        ((SeekBar) page(pager, R.id.tv_title, "设置时间颜色").findViewById(R.id.seekBar)).setProgress(0x10000);
        // The progress is stored raw, as 0x10000, while the text takes the opaque color the screen
        // derives from it.
        assertEquals(0xFFFF0000, time.getCurrentTextColor());
        assertEquals(0x10000, prefs.getInt("clock_timeColor", 0));
        ((ViewPager) pager).setCurrentItem(8);
        ((Switch) page(pager, R.id.tv_title, "设置整点报时").findViewById(R.id.switchbar)).setChecked(false);
        // The getBoolean default is true, so only a stored false passes.
        assertFalse(prefs.getBoolean("clock_isAlarm", true));
        page(pager, R.id.tv_title, "设置整点报时").findViewById(R.id.img_next).performClick();
        assertEquals(View.GONE, pager.getVisibility());
        // The last next tap both hides the pager and stores clock_hasSetted, which is why the
        // second activity opens without it.
        assertTrue(prefs.getBoolean("clock_hasSetted", false));

        ClockActivity again = Robolectric.buildActivity(ClockActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.viewPagerSet).getVisibility());
    }

    @Test
    public void menuOpensAlarmSettingsLayoutAndFeedbackBackAsksAndChimesAreReleased() {
        ActivityController<ClockActivity> screen = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity clock = screen.get();
        View menu = clock.findViewById(R.id.setMenuLayout);
        // Tapping the time shows the menu holding the alarm, feedback, set and layout buttons.
        clock.findViewById(R.id.tv_time).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        clock.findViewById(R.id.bt_alarm).performClick();
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(clock).getNextStartedActivity().getAction());
        clock.findViewById(R.id.bt_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
        clock.findViewById(R.id.bt_set).performClick();
        assertEquals(View.VISIBLE, clock.findViewById(R.id.viewPagerSet).getVisibility());

        back(clock);
        // The first back only hides the settings pager. The second one brings up the exit dialog.
        assertEquals(View.GONE, clock.findViewById(R.id.viewPagerSet).getVisibility());
        back(clock);
        assertTrue(dialog().isShowing());
        confirm();
        assertTrue(clock.isFinishing());

        MediaPlayer chime = ReflectionHelpers.getField(clock, "player");
        // The next hour comes: its chime replaces this one.
        ReflectionHelpers.setField(clock, "lastHour", -1);
        // One simulated second on the main looper lets the screen notice the hour change and start
        // a new chime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(chime).getState());
        screen.pause().stop().destroy();
        // Destroying the screen must also end whichever player is held at that point.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(clock, "player")).getState());
    }

    @Test
    public void layoutPickerStoresOrientationAndLayoutAndOpensClock() {
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class).setup().get();
        clock.findViewById(R.id.bt_layout).performClick();
        assertEquals(ChoseClockLayoutActivity.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());

        ChoseClockLayoutActivity picker = Robolectric.buildActivity(ChoseClockLayoutActivity.class).setup().get();
        // The portrait button shows a grid of two layouts. Clicking position 1 stores portrait, so
        // clock_isLand becomes false against a default of true, stores layout 1, reopens the clock
        // and finishes the picker.
        picker.findViewById(R.id.ibt_port).performClick();
        GridView grid = picker.findViewById(R.id.portGridView);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        SharedPreferences prefs = picker.getSharedPreferences("info_clock", 0);
        assertFalse(prefs.getBoolean("clock_isLand", true));
        assertEquals(1, prefs.getInt("clock_layout", 0));
        assertEquals(ClockActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }
}
