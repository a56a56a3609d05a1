/*
 * Runs a four-page setup wizard in a ViewPager that records which sensors trigger the alarm, the
 * alarm mode, a sampled light range and how to notify, then opens AlarmActivity. onCreate builds
 * and wires the pages before initSensors creates prefs and the shared editor. This order works
 * because the page listeners only touch prefs when the user acts. Each page writes its own keys
 * through that one editor and applies them when moving forward. A single sensor listener,
 * registered in onResume and removed in onPause, widens the min and max light bounds while
 * sampling is on.
 */
package wang.buxiang.phonerecycler.function.alarm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.ui.activity.BaseActivity;
import wang.buxiang.phonerecycler.ui.adapter.GuidePagerAdapter;

public class AlarmIndexActivity extends BaseActivity {

    /**
     * Sensor choices from the first page; at least one must be true before the wizard moves on,
     * and all four are saved under their matching keys.
     */
    boolean lightOpened = false;
    boolean moveOpened = false;
    boolean locationOpened = false;
    boolean voiceOpened = false;
    /**
     * Set by whichever button is pressed on the second page and saved under alarmValueKey.
     */
    boolean alarmMode = false;
    /**
     * Notification choices from the last page, mirrored from their check boxes and saved only when
     * the final page is confirmed.
     */
    boolean voiceAlarm = false;
    boolean smsAlarm = false;
    boolean phoneAlarm = false;
    /**
     * True while the start button shows its pause state; the light listener only records readings
     * while this is set.
     */
    boolean sampling = false;
    ViewPager viewPager;
    TextView lightText;
    SensorManager sensorManager;
    Sensor lightSensor;
    Sensor linearAccelSensor;
    SharedPreferences prefs;
    /**
     * One editor is shared by all pages; each page puts its own keys and calls apply, so values
     * from earlier pages are already written when later pages apply theirs.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * -1 marks that no reading has arrived yet, so the first light event sets both bounds at once.
     */
    float maxLight = -1;
    float minLight = -1;

    /**
     * Wires the last page: three check boxes drive the notify flags and show or hide the number
     * fields, and the confirm button validates, saves everything and leaves the wizard.
     */
    private void setupNotifyPage(View notifyPage) {
        EditText smsInput = notifyPage.findViewById(R.id.edt_sms);
        EditText phoneInput = notifyPage.findViewById(R.id.edt_phone);
        ((CheckBox) notifyPage.findViewById(R.id.cb_voice)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                voiceAlarm = isChecked;
            }
        });
        ((CheckBox) notifyPage.findViewById(R.id.cb_sms)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                smsAlarm = isChecked;
                // Each toggle refills the field with the saved number, replacing any text typed
                // before; on first use the saved value is an empty string.
                smsInput.setText(prefs.getString(AlarmConfig.PrefKeys.alarmSmsKey, ""));
                smsInput.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((CheckBox) notifyPage.findViewById(R.id.cb_phone)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                phoneAlarm = isChecked;
                phoneInput.setText(prefs.getString(AlarmConfig.PrefKeys.alarmPhoneKey, ""));
                phoneInput.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });
        notifyPage.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked: an enabled method needs exactly 11 characters, so 10
                // or 12 characters shows a toast and nothing is saved. The SMS number is checked
                // before the phone number, so only the first problem is reported.
                if (smsAlarm && smsInput.getText().toString().length() != 11) {
                    Toast.makeText(AlarmIndexActivity.this, "请输入正确的短信通知号码", Toast.LENGTH_SHORT).show();
                } else if (phoneAlarm && phoneInput.getText().toString().length() != 11) {
                    Toast.makeText(AlarmIndexActivity.this, "请输入正确的电话通知号码", Toast.LENGTH_SHORT).show();
                } else {
                    // hasIndexedKey set to true records that the wizard finished; both number
                    // strings are saved even when their method is switched off.
                    prefsEditor.putBoolean(AlarmConfig.PrefKeys.hasIndexedKey, true);
                    prefsEditor.putBoolean(AlarmConfig.PrefKeys.smsAlarmKey, smsAlarm);
                    prefsEditor.putBoolean(AlarmConfig.PrefKeys.phoneAlarmKey, phoneAlarm);
                    prefsEditor.putBoolean(AlarmConfig.PrefKeys.voiceAlarmKey, voiceAlarm);
                    prefsEditor.putString(AlarmConfig.PrefKeys.alarmPhoneKey, phoneInput.getText().toString());
                    prefsEditor.putString(AlarmConfig.PrefKeys.alarmSmsKey, smsInput.getText().toString());
                    prefsEditor.apply();
                    startActivity(new Intent(AlarmIndexActivity.this, AlarmActivity.class));
                    // finish removes the wizard so that Back from AlarmActivity does not return to
                    // it.
                    finish();
                }
            }
        });
    }

    /**
     * Wires the light sampling page: start toggles sampling, and once sampling is paused the reset
     * and OK buttons appear to discard or keep the sampled range.
     */
    private void setupLightPage(View valuePage) {
        lightText = valuePage.findViewById(R.id.tv_light);
        Button resetButton = valuePage.findViewById(R.id.bt_reset);
        Button okButton = valuePage.findViewById(R.id.bt_ok);
        Button startButton = valuePage.findViewById(R.id.bt_start);
        startButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing start again pauses; reset and OK are hidden while sampling, so the
                // range cannot be saved or cleared mid-sample.
                sampling = !sampling;
                startButton.setText(sampling ? "暂停" : "开始");
                startButton.setBackgroundResource(sampling ? R.drawable.shape_red_oval : R.drawable.shape_green_oval);
                resetButton.setVisibility(sampling ? View.GONE : View.VISIBLE);
                okButton.setVisibility(sampling ? View.GONE : View.VISIBLE);
            }
        });
        View.OnClickListener resetListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restoring -1 makes the next reading set both bounds afresh, and the start button
                // returns to its initial state.
                maxLight = -1;
                minLight = -1;
                lightText.setText("光线取值范围");
                sampling = false;
                resetButton.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                startButton.setText("开始");
                startButton.setBackgroundResource(R.drawable.shape_green_oval);
            }
        };
        resetButton.setOnClickListener(resetListener);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no light event arrived while sampling, both values saved here are still -1.
                prefsEditor.putFloat(AlarmConfig.PrefKeys.maxLightKey, maxLight);
                prefsEditor.putFloat(AlarmConfig.PrefKeys.minLightKey, minLight);
                prefsEditor.apply();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        valuePage.findViewById(R.id.tv_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                // Going back also discards the sampled range and stops sampling.
                resetListener.onClick(view);
            }
        });
    }

    /**
     * Both buttons on the mode page store the chosen mode and advance; they differ only in the
     * value given to alarmMode.
     */
    private void setupAlarmKindPage(View valueKindPage) {
        valueKindPage.findViewById(R.id.bt_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alarmMode = true;
                showWarningAndAdvance();
            }
        });
        valueKindPage.findViewById(R.id.bt_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alarmMode = false;
                showWarningAndAdvance();
            }
        });
        valueKindPage.findViewById(R.id.tv_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
    }

    /**
     * First page: each check box mirrors one sensor flag, and the next button refuses to advance
     * until at least one is checked.
     */
    private void setupDataPage(View dataPage) {
        ((CheckBox) dataPage.findViewById(R.id.cb_light)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lightOpened = isChecked;
                // lightText belongs to the light page and is assigned in setupLightPage, which
                // runs after this method but before any check box can be tapped, so the field is
                // set when this listener fires.
                lightText.setVisibility(lightOpened ? View.VISIBLE : View.GONE);
            }
        });
        ((CheckBox) dataPage.findViewById(R.id.cb_location)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                locationOpened = isChecked;
            }
        });
        ((CheckBox) dataPage.findViewById(R.id.cb_move)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moveOpened = isChecked;
            }
        });
        ((CheckBox) dataPage.findViewById(R.id.cb_voice)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                voiceOpened = isChecked;
            }
        });
        dataPage.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!voiceOpened && !moveOpened && !lightOpened && !locationOpened) {
                    Toast.makeText(AlarmIndexActivity.this, "至少选择一种警报依据", Toast.LENGTH_SHORT).show();
                } else {
                    // The four flags are saved only when the move succeeds, so a rejected attempt
                    // writes nothing.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    prefsEditor.putBoolean(AlarmConfig.PrefKeys.lightOpenedKey, lightOpened);
                    prefsEditor.putBoolean(AlarmConfig.PrefKeys.locationOpenedKey, locationOpened);
                    prefsEditor.putBoolean(AlarmConfig.PrefKeys.moveOpenedKey, moveOpened);
                    prefsEditor.putBoolean(AlarmConfig.PrefKeys.voiceOpenedKey, voiceOpened);
                    prefsEditor.apply();
                }
            }
        });
    }

    /**
     * Opens the private preferences file and its editor, looks up the light and linear
     * acceleration sensors, and asks for the SMS and call permissions together when either one is
     * not granted.
     */
    private void initSensors() {
        prefs = getSharedPreferences(AlarmConfig.PrefKeys.prefFileName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        linearAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE}, 0);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE}, 0);
        }
    }

    /**
     * The page order fixes the indexes that the next and previous buttons rely on: 0 sensors, 1
     * mode, 2 light sampling, 3 notification.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.viewPager);
        View dataPage = View.inflate(this, R.layout.item_alarm_chose_sensor, null);
        View valueKindPage = View.inflate(this, R.layout.item_alarm_chose_value_kind, null);
        View valuePage = View.inflate(this, R.layout.item_alarm_get_value, null);
        View notifyPage = View.inflate(this, R.layout.item_alarm_chose_alarm_kind, null);
        List<View> views = new ArrayList<>();
        views.add(dataPage);
        views.add(valueKindPage);
        views.add(valuePage);
        views.add(notifyPage);
        viewPager.setAdapter(new GuidePagerAdapter(views));
        setupDataPage(dataPage);
        setupAlarmKindPage(valueKindPage);
        setupLightPage(valuePage);
        setupNotifyPage(notifyPage);
    }

    /**
     * Called from either mode button: moves from page 1 to the light page, stores alarmMode, then
     * shows a dialog telling the user to keep sampling from several angles and situations until
     * the values stop changing.
     */
    void showWarningAndAdvance() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        prefsEditor.putBoolean(AlarmConfig.PrefKeys.alarmValueKey, alarmMode);
        prefsEditor.apply();
        new AlertDialog.Builder(AlarmIndexActivity.this)
                .setTitle("注意").setMessage("请持续、多角度、情境采集数据，直到各参数都保持不变").setPositiveButton("知道了", null)
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_index);
        initViewPager();
        // initSensors runs after initViewPager, so prefs and prefsEditor are still null during
        // page setup; the page listeners only use them after onCreate returns.
        initSensors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(sensorListener);
    }

    // While sampling, tracks the lowest and highest light level seen
    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Linear acceleration events also reach this listener but are dropped by this type
            // check.
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                if (sampling) {
                    // Example: readings 30, 10, 50 while sampling first set both bounds to 30,
                    // then lower min to 10, then raise max to 50, so the page shows the range
                    // 10.0-50.0.
                    if (event.values[0] > maxLight || maxLight == -1) {
                        maxLight = event.values[0];
                    }
                    if (event.values[0] < minLight || minLight == -1) {
                        minLight = event.values[0];
                    }
                    lightText.setText("当前光线强度范围：" + minLight + "-" + maxLight);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Readings stop whenever the activity is paused, so a sample in progress gets no values
        // until onResume registers again; the sampling flag itself keeps its value.
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both sensors share one listener at the game delay rate; registration is repeated on
        // every resume because onPause removes it.
        sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, linearAccelSensor, SensorManager.SENSOR_DELAY_GAME);
    }
}
