/*
 * Checks the counter screen, which counts proximity readings, through Robolectric's shadow
 * SensorManager: proximity sends one reading to every registered listener, and the test then walks
 * through start, pause, clear and the back button.
 */
package wang.buxiang.phonerecycler;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import wang.buxiang.phonerecycler.function.numberrecoder.NumberRecoderActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumberRecoderTest {

    /**
     * One manager per test instance both receives the added sensor and sends the readings.
     */
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    void proximity(float distance) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)).setValues(new float[]{distance}).build());
    }

    @Test
    public void countsNearReadingsOnlyWhileStartedPausesClearsAndAsksOnBack() {
        // Without this the manager has no default proximity sensor, and proximity would build its
        // events with a null sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        // Function id 2 leads to the counter screen, which is built from the intent it starts.
        Intent intent = Screens.openFunction(2);
        NumberRecoderActivity counter = Robolectric.buildActivity(NumberRecoderActivity.class, intent).setup().get();
        TextView number = counter.findViewById(R.id.tv_num);
        View start = counter.findViewById(R.id.bt_start);
        View clear = counter.findViewById(R.id.bt_clear);

        // A near reading before start leaves the count at 0.
        proximity(0);
        assertEquals("0", number.getText().toString());
        start.performClick();
        proximity(0);
        // Readings of 0, 5 and 0 after start give 2: each reading of 0 counts and the reading of 5
        // does not.
        proximity(5);
        proximity(0);
        assertEquals("2", number.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        // A second tap pauses counting: the count holds at 2 through another reading of 0, and
        // only now is the clear button shown.
        start.performClick();
        proximity(0);
        assertEquals("2", number.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("0", number.getText().toString());
        assertEquals("开始", ((TextView) start).getText().toString());

        // Back opens a confirmation dialog instead of leaving at once; the screen finishes only
        // after its positive button is tapped.
        Screens.back(counter);
        Screens.confirm();
        assertTrue(counter.isFinishing());
    }
}
