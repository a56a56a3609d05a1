/*
 * Robolectric tests of the death-time functions. The guide stores sex and birth date and estimates
 * a death date. It then sets deadtime_hasIndexed so that later launches of function 1 skip it. The
 * countdown's settings pages restyle the screen at once and persist. A rebuilt activity is checked
 * against every stored value. The helper's life-expectancy table and age names are checked
 * directly, and two more function ids are checked to open their screens.
 */
package wang.buxiang.phonerecycler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import wang.buxiang.phonerecycler.function.calendar.CalendarActivity;
import wang.buxiang.phonerecycler.function.deadtime.DeadTimeActivity;
import wang.buxiang.phonerecycler.function.deadtime.DeadTimeHelper;
import wang.buxiang.phonerecycler.function.deadtime.DeadTimeIndexActivity;
import wang.buxiang.phonerecycler.function.giftbook.GiftBookActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wang.buxiang.phonerecycler.Screens.back;
import static wang.buxiang.phonerecycler.Screens.choose;
import static wang.buxiang.phonerecycler.Screens.confirm;
import static wang.buxiang.phonerecycler.Screens.openFunction;
import static wang.buxiang.phonerecycler.Screens.page;

@RunWith(RobolectricTestRunner.class)
public class DeadTimeTest {

    @Test
    public void guideEstimatesDeathDateAndOpensCountdownFromThenOn() {
        // With no deadtime_hasIndexed flag stored yet, function id 1 resolves to the guide rather
        // than the countdown.
        Intent guideIntent = openFunction(1);
        assertEquals(DeadTimeIndexActivity.class.getName(), guideIntent.getComponent().getClassName());
        DeadTimeIndexActivity guide = Robolectric.buildActivity(DeadTimeIndexActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.radioButtonWomen).performClick();
        ((DatePicker) guide.findViewById(R.id.datePicker)).updateDate(1990, 0, 1);
        guide.findViewById(R.id.bt_birth_next).performClick();

        SharedPreferences prefs = guide.getSharedPreferences("info_deadtime", 0);
        // Choosing women stores sex 0. The default -1 makes an unwritten value fail.
        assertEquals(0, prefs.getInt("deadtime_sex", -1));
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(prefs.getLong("deadtime_birthTime", 0));
        assertEquals(1990, birth.get(Calendar.YEAR));
        // The expectation uses 79.43 years of twelve 30-day months, multiplied in float. 360 ×
        // 79.43 = 28594.8 days, about 2.47 × 10^12 ms, added to the stored birth time.
        long life = (long) (12.0f * 79.43f * 30.0f * 24.0f * 60.0f * 60.0f * 1000.0f);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(birth.getTimeInMillis() + life)),
                ((TextView) guide.findViewById(R.id.tv_dead_time)).getText().toString());

        guide.findViewById(R.id.bt_start).performClick();
        assertEquals(DeadTimeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("deadtime_hasIndexed", false));
        // Once the guide has stored its flag, the same function id opens the countdown directly.
        assertEquals(DeadTimeActivity.class.getName(), openFunction(1).getComponent().getClassName());
    }

    @Test
    public void settingsPagesChangeTheCountdownAtOnceAndAreStored() {
        // 50L makes the product long: 50 × 360 × 24 × 3600000 = 1,555,200,000,000 ms, which
        // overflows int.
        long deadTime = System.currentTimeMillis() + 50L * 360 * 24 * 3600000;
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("info_deadtime", 0);
        // commit writes synchronously, so the activity built next reads this death time.
        prefs.edit().putLong("deadtime_deadTime", deadTime).commit();
        DeadTimeActivity countdown = Robolectric.buildActivity(DeadTimeActivity.class).setup().get();
        ViewPager pager = countdown.findViewById(R.id.viewPagerSet);
        TextView time = countdown.findViewById(R.id.tv_time);
        TextView date = countdown.findViewById(R.id.tv_date);
        assertEquals(View.VISIBLE, pager.getVisibility());

        page(pager, R.id.bt_time_formate, "设置倒计时精度").findViewById(R.id.bt_time_formate).performClick();
        choose(0);
        // Idling 20 ms lets the countdown redraw in years. Since the span was set to fifty 360-day
        // years, the test expects 49.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("年", ((TextView) countdown.findViewById(R.id.tv_unit)).getText().toString());
        assertEquals("49", time.getText().toString());
        page(pager, R.id.bt_change, "设置死期格式").findViewById(R.id.bt_change).performClick();
        // Date format 3 shows month and day only, checked against the stored death time.
        choose(3);
        assertEquals(new SimpleDateFormat("M月d日").format(new Date(deadTime)), date.getText().toString());
        pager.setCurrentItem(2);
        page(pager, R.id.bt_change, "设置倒计时字体").findViewById(R.id.bt_change).performClick();
        choose(2);
        pager.setCurrentItem(3);
        page(pager, R.id.bt_right, "增大倒计时字号").findViewById(R.id.bt_right).performClick();
        // One tap on the enlarge button must give a 70 sp countdown, which is stored as 70f.
        assertEquals(70 * countdown.getResources().getDisplayMetrics().scaledDensity, time.getTextSize(), 0.01);
        pager.setCurrentItem(4);
        // One tap on the shrink button must leave the death date at 20 sp, which is checked as a
        // stored 20f below.
        page(pager, R.id.bt_left, "减小死期字号").findViewById(R.id.bt_left).performClick();
        pager.setCurrentItem(5);
        page(pager, R.id.tv_title, "设置背景颜色").findViewById(R.id.img_blue).performClick();
        page(pager, R.id.tv_title, "设置倒计时颜色").findViewById(R.id.img_red).performClick();
        page(pager, R.id.tv_title, "设置死期颜色").findViewById(R.id.img_green).performClick();
        int red = countdown.getResources().getColor(R.color.red);
        assertEquals(red, time.getCurrentTextColor());
        // The last page's next tap hides the pager. The rebuilt screen must restore unit, colors,
        // background, date format and sizes without showing it.
        page(pager, R.id.tv_title, "设置死期颜色").findViewById(R.id.img_next).performClick();
        assertEquals(View.GONE, pager.getVisibility());

        DeadTimeActivity again = Robolectric.buildActivity(DeadTimeActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.viewPagerSet).getVisibility());
        assertEquals("年", ((TextView) again.findViewById(R.id.tv_unit)).getText().toString());
        assertEquals(red, ((TextView) again.findViewById(R.id.tv_time)).getCurrentTextColor());
        assertEquals(countdown.getResources().getColor(R.color.green), ((TextView) again.findViewById(R.id.tv_date)).getCurrentTextColor());
        assertEquals(countdown.getResources().getColor(R.color.blue), ((ColorDrawable) again.findViewById(R.id.main_layout).getBackground()).getColor());
        assertEquals(new SimpleDateFormat("M月d日").format(new Date(deadTime)), ((TextView) again.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(2, prefs.getInt("dead_time_timeFont", 0));
        assertEquals(70f, prefs.getFloat("dead_time_timeSize", 0), 0);
        assertEquals(20f, prefs.getFloat("dead_time_dateSize", 0), 0);

        again.findViewById(R.id.tv_time).performClick();
        // After the countdown is tapped, the first back leaves the settings pager hidden. The
        // second back needs confirmation before the screen finishes.
        back(again);
        assertEquals(View.GONE, again.findViewById(R.id.viewPagerSet).getVisibility());
        back(again);
        confirm();
        assertTrue(again.isFinishing());
    }

    @Test
    public void lifeExpectancyTableFollowsSexAndProvince() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("info_deadtime", 0);
        prefs.edit().putInt("deadtime_sex", 1).putString("deadtime_locationProvince", "广东省").commit();
        // Comparisons use a delta of 0. Sex 1 in this province gives 74.00 and sex 0 gives 79.37,
        // while unknown sex -1 with a name matching no province gives 76.34.
        assertEquals(74.00f, DeadTimeHelper.calculateGuessAge(RuntimeEnvironment.getApplication()), 0);
        prefs.edit().putInt("deadtime_sex", 0).commit();
        assertEquals(79.37f, DeadTimeHelper.calculateGuessAge(RuntimeEnvironment.getApplication()), 0);
        prefs.edit().putInt("deadtime_sex", -1).putString("deadtime_locationProvince", "火星").commit();
        assertEquals(76.34f, DeadTimeHelper.calculateGuessAge(RuntimeEnvironment.getApplication()), 0);
    }

    @Test
    public void ageNamesFollowSexAndAge() {
        // The same age can name differently by sex. For example, age 13 names differently for sex
        // 0 and sex 1, and so does age 20.
        assertEquals("初度", DeadTimeHelper.getAgeLevelName(0, 0));
        assertEquals("豆蔻年华", DeadTimeHelper.getAgeLevelName(0, 13));
        assertEquals("舞勺之年", DeadTimeHelper.getAgeLevelName(1, 13));
        assertEquals("弱冠", DeadTimeHelper.getAgeLevelName(1, 20));
        assertEquals("桃李年华", DeadTimeHelper.getAgeLevelName(0, 20));
        assertEquals("期颐", DeadTimeHelper.getAgeLevelName(1, 100));
    }

    @Test
    public void giftBookAndCalendarScreensOpen() {
        // Ids 4 and 5 resolve to the gift book and calendar screens, and each must show its window
        // once set up.
        Intent giftBook = openFunction(4);
        assertEquals(GiftBookActivity.class.getName(), giftBook.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(GiftBookActivity.class, giftBook).setup().get().getWindow().getDecorView().isShown());
        Intent calendar = openFunction(5);
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(CalendarActivity.class, calendar).setup().get().getWindow().getDecorView().isShown());
    }
}
