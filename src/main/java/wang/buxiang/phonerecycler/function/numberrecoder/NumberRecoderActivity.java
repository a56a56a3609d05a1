/*
 * Counts how many times something comes close to the phone's proximity sensor. The start button
 * toggles the counting flag, the sensor listener adds one to count on each near reading while that
 * flag is on, and the clear button resets count and pauses. onCreate builds the views before it
 * registers the sensor, because the listener writes to numberText. onDestroy unregisters the
 * listener, and the back key asks for confirmation before the screen closes.
 */
package wang.buxiang.phonerecycler.function.numberrecoder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.ui.activity.BaseActivity;
import wang.buxiang.phonerecycler.ui.activity.FeedBackActivity;

/**
 * 利用距离传感器的计数器
 */
public class NumberRecoderActivity extends BaseActivity {

    /**
     * Shows count in the bank-card digit font loaded in initViews.
     */
    TextView numberText;
    Button startButton;
    Button clearButton;
    SensorManager sensorManager;
    /**
     * Number of near readings taken while counting was on; reset only by the clear button.
     */
    int count = 0;
    Typeface typeface;
    /**
     * Gates the sensor listener: readings that arrive while this is false are logged but not
     * counted.
     */
    boolean counting = false;

    /**
     * Registers the proximity listener at game rate, and also wires the feedback button to open
     * FeedBackActivity.
     */
    private void setupSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);// 获取Sensor.TYPE_PROXIMITY类型的传感器
        // The same listener instance is unregistered in onDestroy.
        sensorManager.registerListener(sensorListener, sensor,
                SensorManager.SENSOR_DELAY_GAME);

        findViewById(R.id.ibt_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NumberRecoderActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });
    }

    SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For the proximity sensor, values[0] is the distance reading.
            float[] values = event.values;
            int sensorType = event.sensor.getType();
            switch (sensorType) {
                case Sensor.TYPE_PROXIMITY:
                    // A reading of 0 means something is right at the sensor. For example, with
                    // counting on and count 3, covering the sensor sends 0 and the display shows
                    // 4. Non-zero readings, such as uncovering it, change nothing.
                    if (values[0] == 0 && counting) {
                        numberText.setText((++count) + "");
                    }
                    Log.i("NumberRecoder", values[0] + "");
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Loads the font and sets the initial state: count 0, counting off, and the clear button
     * hidden, so clearing is offered only while paused.
     */
    private void initViews() {

        typeface = Typeface.createFromAsset(getAssets(),"fonts/银行卡数字字体Farrington7B_Qiqi.ttf");
        numberText = findViewById(R.id.tv_num);
        numberText.setTypeface(typeface);
        startButton = findViewById(R.id.bt_start);
        clearButton = findViewById(R.id.bt_clear);
        clearButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips between counting and paused. The label, colour and clear button
                // visibility all follow the new state: counting shows a red "暂停" button, while
                // paused shows a green "开始" button and reveals clear.
                counting = !counting;
                startButton.setText(counting ? "暂停" : "开始");
                startButton.setBackgroundResource(counting ? R.drawable.shape_red_oval : R.drawable.shape_green_oval);
                clearButton.setVisibility(counting ? View.GONE : View.VISIBLE);

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets count to 0 and shows it in one step, then returns the buttons to the paused
                // look, matching the state after initViews.
                numberText.setText((count=0)+"");
                counting = false;
                clearButton.setVisibility(View.GONE);
                startButton.setText("开始");
                startButton.setBackgroundResource(R.drawable.shape_green_oval);
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_recoder);
        initViews();
        setupSensor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(sensorListener);
    }


    /**
     * Returns true for the back key so the system does not close the screen itself. The activity
     * finishes only if the exit button in the dialog is pressed, and cancel just dismisses the
     * dialog. All other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_function_recorder_num)
                    .setTitle("计次器")
                    .setMessage(R.string.quit_current_funcion)
                    .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancle, null)
                    .create()
                    .show();

        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
