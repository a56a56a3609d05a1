/*
 * Walks the alarm function end to end under Robolectric. The first open of function 3 gives a
 * setup wizard whose pages choose the light sensor, sample a brightness range and take the
 * notification numbers; the next open gives the alarm screen, which reacts to readings outside
 * that range. setUp gives the shadow SensorManager a light sensor and the shadow MediaPlayer a
 * known clip, smsService gives SmsManager a service to ask, and light sends one reading to every
 * listener. Icon, sound, text message and phone call are then checked as the alarm goes off, is
 * silenced and goes off again.
 */
package wang.buxiang.phonerecycler.function.alarm;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    Application app;
    SensorManager sensors;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The light sensor is added before any screen is built, so light has a default sensor to
        // send its readings from.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // Every data source is answered with a 300 ms clip that prepares without delay, so the
        // alarm's sound can be loaded and started in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Robolectric has no SMS service, which SmsManager.divideMessage asks for the subscription: give it one. */
    static void smsService() throws Exception {
        Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
        Object service = Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[]{sms},
                (proxy, method, args) -> method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? (Object) false : null);
        // The cache flag makes TelephonyManager hand out the cached ISms, which the next line sets
        // in place of a lookup of the system service.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", service);
    }

    void light(float lux) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_LIGHT)).setValues(new float[]{lux}).build());
    }

    @Test
    public void wizardSamplesRangeAndChecksNumbersThenAlarmRuns() throws Exception {
        smsService();
        Intent wizardIntent = Screens.openFunction(3);
        assertEquals(AlarmIndexActivity.class.getName(), wizardIntent.getComponent().getClassName());
        ActivityController<AlarmIndexActivity> wizardScreen = Robolectric.buildActivity(AlarmIndexActivity.class, wizardIntent).setup();
        AlarmIndexActivity wizard = wizardScreen.get();
        ViewPager pager = wizard.findViewById(R.id.viewPager);

        // Pages are picked by a view that only they contain, because a pager child's index need
        // not be its page number.
        View triggers = Screens.page(pager, R.id.cb_light, null);
        triggers.findViewById(R.id.tv_next).performClick();
        assertEquals("至少选择一种警报依据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        triggers.findViewById(R.id.cb_light).performClick();
        triggers.findViewById(R.id.tv_next).performClick();
        // The normal button on the second page both makes the choice and moves on, which puts the
        // pager at page 2.
        Screens.page(pager, R.id.bt_normal, null).findViewById(R.id.bt_normal).performClick();
        assertEquals(2, pager.getCurrentItem());

        View sampling = Screens.page(pager, R.id.tv_light, null);
        sampling.findViewById(R.id.bt_start).performClick();
        // Readings of 30, 12 and 45 give the range 12 to 45: the lowest and highest seen, in
        // whatever order they came.
        light(30);
        light(12);
        light(45);
        assertEquals("当前光线强度范围：12.0-45.0", ((TextView) sampling.findViewById(R.id.tv_light)).getText().toString());
        // In the background the wizard reads no sensor.
        wizardScreen.pause();
        light(200);
        wizardScreen.resume();
        assertEquals("当前光线强度范围：12.0-45.0", ((TextView) sampling.findViewById(R.id.tv_light)).getText().toString());
        // The second tap on start ends sampling, so the 100 that follows is left out; the alarm
        // screen later treats 50 as outside the range, which it would not do had 100 been taken
        // in.
        sampling.findViewById(R.id.bt_start).performClick();
        light(100);
        sampling.findViewById(R.id.bt_ok).performClick();

        View notify = Screens.page(pager, R.id.edt_sms, null);
        notify.findViewById(R.id.cb_voice).performClick();
        notify.findViewById(R.id.cb_sms).performClick();
        notify.findViewById(R.id.cb_phone).performClick();
        ((EditText) notify.findViewById(R.id.edt_sms)).setText("1380013800");
        ((EditText) notify.findViewById(R.id.edt_phone)).setText("13900139000");
        notify.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入正确的短信通知号码", ShadowToast.getTextOfLatestToast());
        ((EditText) notify.findViewById(R.id.edt_sms)).setText("13800138000");
        notify.findViewById(R.id.tv_ok).performClick();
        assertEquals(AlarmActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());

        // With the wizard finished, opening function 3 again goes straight to the alarm screen.
        Intent alarmIntent = Screens.openFunction(3);
        assertEquals(AlarmActivity.class.getName(), alarmIntent.getComponent().getClassName());
        // The call permission is granted before the screen is built, so that an alarm can place
        // the phone call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ActivityController<AlarmActivity> alarmScreen = Robolectric.buildActivity(AlarmActivity.class, alarmIntent).setup();
        AlarmActivity alarm = alarmScreen.get();
        ImageView icon = alarm.findViewById(R.id.img_alarm);
        // 30 lies inside 12 to 45 and leaves the icon black; 50 lies above the range and sets off
        // every chosen notice: icon, sound, text message and call.
        light(30);
        assertEquals(R.drawable.ic_security_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        light(50);
        assertEquals(R.drawable.ic_security_red_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(alarm.mp.isPlaying());
        assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("光线超过限制范围", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        Intent call = shadowOf(alarm).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900139000", call.getDataString());

        // The player is kept because silencing releases it to the END state, and afterwards the
        // screen may hold a different player.
        MediaPlayer sound = alarm.mp;
        icon.performClick();
        assertEquals(R.drawable.ic_security_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        // 5 lies below 12, so the alarm goes off again after being silenced.
        light(5);
        assertEquals(R.drawable.ic_security_red_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Destroying the screen also leaves its current player released.
        alarmScreen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm.mp).getState());
    }
}
