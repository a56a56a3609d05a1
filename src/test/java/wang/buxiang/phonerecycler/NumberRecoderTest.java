package wang.buxiang.phonerecycler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import wang.buxiang.phonerecycler.function.numberrecoder.NumberRecoderActivity;
import wang.buxiang.phonerecycler.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumberRecoderTest {

    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    void proximity(float distance) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)).setValues(new float[]{distance}).build());
    }

    @Test
    public void countsNearReadingsOnlyWhileStartedPausesClearsAndAsksOnBack() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.startDefaultFunction(main, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        NumberRecoderActivity counter = Robolectric.buildActivity(NumberRecoderActivity.class, intent).setup().get();
        TextView number = counter.findViewById(R.id.tv_num);
        View start = counter.findViewById(R.id.bt_start);
        View clear = counter.findViewById(R.id.bt_clear);

        proximity(0);
        assertEquals("0", number.getText().toString());
        start.performClick();
        proximity(0);
        proximity(5);
        proximity(0);
        assertEquals("2", number.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        start.performClick();
        proximity(0);
        assertEquals("2", number.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("0", number.getText().toString());
        assertEquals("开始", ((TextView) start).getText().toString());

        counter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(counter.isFinishing());
    }
}
