/*
 * Runs an armed alarm screen that watches the ambient light sensor and raises an alarm when a
 * reading leaves a stored range. onCreate loads every setting from a private preferences file
 * before wiring the views, so the listener and triggerAlarm always read loaded values. The sensor
 * listener is registered in onResume and removed only in onDestroy, so readings keep arriving
 * while the screen is paused. A detection calls triggerAlarm, which can play a looping sound, send
 * an SMS and place a call, at most once until the user taps the icon to re-arm.
 */
package wang.buxiang.phonerecycler.function.alarm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.ui.activity.BaseActivity;
import wang.buxiang.phonerecycler.ui.activity.FeedBackActivity;

/**
 * 短信提醒 拨打电话
 *
 */
public class AlarmActivity extends BaseActivity {
    /**
     * Preferences handle opened in loadSettings; every field below is filled from it once, so
     * edits made elsewhere take effect only when a new instance of this screen is created.
     */
    SharedPreferences mPref;

    //各检测项是否开启
    boolean mLightOpenedFlag = false;
    boolean mMoveOpenedFlag = false;
    boolean mLocationOpenedFlag = false;
    boolean mVoiceOpenedFlag = false;
    boolean mAlarmValueBoolean = false;
    boolean mVoiceAlarmBoolean;
    boolean mSmsAlarmBoolean;
    boolean mPhoneAlarmBoolean;
    /**
     * Inclusive light range in the sensor's units; both default to -1 when unset, so with
     * detection on and no stored limits any reading of 0 or more exceeds the maximum and triggers.
     */
    float mMaxLight = -1.0f;
    float mMinLight = -1.0f;
    /**
     * Latch that lets triggerAlarm act only once; only a tap on the icon clears it.
     */
    boolean mTriggered = false;
    String mAlarmPhone;
    String mAlarmSms;
    ImageView mImg;
    ConstraintLayout menuLayout;
    SensorManager mSensorManager;
    Sensor mLightSensor;
    MediaPlayer mp;

    /**
     * Compares only the first value of a light event with the stored range, and only when light
     * detection is enabled.
     */
    SensorEventListener lightSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                if (mLightOpenedFlag) {
                    // Strict comparisons keep the limits themselves inside the allowed range; with
                    // min 10 and max 50, a reading of 50 is ignored and 80 or 5 triggers.
                    if (event.values[0] > mMaxLight || event.values[0] < mMinLight) {
                        triggerAlarm("光线超过限制范围");
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /********************************************************
     * @define	:该方法初始化界面
     *
     * @return 返回值类型 :void
     *
     ********************************************************/
    private void initViews() {
        menuLayout = findViewById(R.id.setMenuLayout);
        // The settings menu starts hidden and is shown by a tap or a long press on the icon.
        menuLayout.setVisibility(View.GONE);

        mImg = findViewById(R.id.img_alarm);
        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while triggered re-arms the alarm by clearing the flag, restoring the icon
                // and stopping the sound. Otherwise it toggles the settings menu.
                if (mTriggered) {
                    mImg.setImageResource(R.drawable.ic_security_black_24dp);
                    mTriggered = false;
                    if (mp != null) mp.release();
                } else {
                    if (menuLayout.getVisibility() == View.VISIBLE) {
                        menuLayout.setVisibility(View.GONE);
                    } else {
                        menuLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Always shows the menu rather than toggling it; returning true consumes the press so the
        // tap handler does not also run and hide it again.
        mImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                menuLayout.setVisibility(View.VISIBLE);
                return true;
            }
        });

        // Opens the index screen and closes this one, so the alarm stops listening and new
        // settings are read by a fresh instance.
        findViewById(R.id.bt_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlarmActivity.this, AlarmIndexActivity.class));
                finish();
            }
        });

        findViewById(R.id.bt_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlarmActivity.this, FeedBackActivity.class));
            }
        });
    }


    /********************************************************
     * @define	:该方法获得设置参数
     *
     * @return 返回值类型 :void
     *
     ********************************************************/
    private void loadSettings() {

        mPref = getSharedPreferences(AlarmConfig.PrefKeys.prefFileName, Activity.MODE_PRIVATE);

        //从首选项文件中读取相应的参数
        mLightOpenedFlag = mPref.getBoolean(AlarmConfig.PrefKeys.lightOpenedKey, false);
        mMoveOpenedFlag = mPref.getBoolean(AlarmConfig.PrefKeys.moveOpenedKey, false);
        mLocationOpenedFlag = mPref.getBoolean(AlarmConfig.PrefKeys.locationOpenedKey, false);
        mVoiceOpenedFlag = mPref.getBoolean(AlarmConfig.PrefKeys.voiceOpenedKey, false);
        mAlarmValueBoolean = mPref.getBoolean(AlarmConfig.PrefKeys.alarmValueKey, false);
        mVoiceAlarmBoolean = mPref.getBoolean(AlarmConfig.PrefKeys.voiceAlarmKey, false);
        mSmsAlarmBoolean = mPref.getBoolean(AlarmConfig.PrefKeys.smsAlarmKey, false);
        mPhoneAlarmBoolean = mPref.getBoolean(AlarmConfig.PrefKeys.phoneAlarmKey, false);
        // Limits are read as floats under the same keys; a missing key yields -1 rather than an
        // error.
        mMaxLight = mPref.getFloat(AlarmConfig.PrefKeys.maxLightKey, -1.0f);
        mMinLight = mPref.getFloat(AlarmConfig.PrefKeys.minLightKey, -1.0f);
        mAlarmPhone = mPref.getString(AlarmConfig.PrefKeys.alarmPhoneKey, "");
        mAlarmSms = mPref.getString(AlarmConfig.PrefKeys.alarmSmsKey, "");

        // The light sensor is looked up here but registered in onResume, which runs after
        // onCreate.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // Makes the hardware volume keys adjust the music stream, the same stream the alarm sound
        // plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /********************************************************
     * @define	:触发报警（声音、短信、电话）
     *
     * @return 返回值类型 :void
     *
     ********************************************************/
    void triggerAlarm(String msg) {

        // The red icon is set on every detection, even when the latch already blocks the other
        // actions.
        mImg.setImageResource(R.drawable.ic_security_red_24dp);

        // Sound, SMS and call happen only on the first detection after arming; later readings out
        // of range only repaint the icon.
        if (!mTriggered) {

            mTriggered = true;


            if (mVoiceAlarmBoolean) {

                AudioManager aMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Raises the music stream to its maximum before playback so the alarm is loud
                // whatever the user's volume was.
                aMgr.setStreamVolume(AudioManager.STREAM_MUSIC, aMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
                mp = MediaPlayer.create(this, R.raw.alarm8);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Looping keeps the sound playing until a tap releases the player or the activity
                // is destroyed.
                mp.setLooping(true);
                mp.setVolume(1.0f, 1.0f);
                mp.start();
            }

            if (mSmsAlarmBoolean) {

                //获取短信管理器
                android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
                //拆分短信内容（手机短信长度限制）
                // This splits the text into parts that each fit one SMS, and each part is sent as
                // its own message.
                List<String> divideContents = smsManager.divideMessage(msg);
                for (String text : divideContents) {

                    // Each part goes to the stored SMS number; the text is the reason passed in,
                    // not the stored message.
                    smsManager.sendTextMessage(mAlarmSms, null, text, null, null);
                }
            }

            if (mPhoneAlarmBoolean) {

                // The stored phone number is trimmed before building the tel: URI; the call is
                // placed only if the CALL_PHONE permission is already granted, and otherwise it is
                // skipped with no prompt.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mAlarmPhone.trim()));
                //判断用户是否授权了CALL_PHONE权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        // Settings must load before initViews and before onResume registers the listener, since
        // both read the sensor and flag fields.
        loadSettings();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onPause is what keeps detection running while the
        // screen is in the background.
        mSensorManager.unregisterListener(lightSensorListener);
        if (mp != null) mp.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME asks for frequent readings so a change of light is seen quickly.
        mSensorManager.registerListener(lightSensorListener, mLightSensor, SensorManager.SENSOR_DELAY_GAME);
    }
}
