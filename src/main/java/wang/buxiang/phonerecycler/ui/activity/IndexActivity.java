/*
 * Decides on launch whether to show a one-page permission guide or go straight to MainActivity,
 * using a version code stored in the "info" preferences. onCreate loads the preferences and
 * compares the stored code with the installed package's versionCode. On a match it starts
 * MainActivity and finishes. Otherwise initViewPager inflates the permission page,
 * setupPermissionViews binds five permission check boxes and the start button, and
 * refreshPermissionStates syncs the boxes with the granted permissions. Pressing start records the
 * current versionCode, so later launches skip the guide until the version changes.
 */
package wang.buxiang.phonerecycler.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.ui.adapter.GuidePagerAdapter;
import wang.buxiang.phonerecycler.utils.AppUtils;

/**
 * 引导活动
 */
public class IndexActivity extends BaseActivity {

    ViewPager viewPager;
    /**
     * Holds the pages given to GuidePagerAdapter; only the permission page is ever added.
     */
    List<View> pageViews = new ArrayList<>();

    /**
     * Opened in loadPreferences. The start button writes the shown version through editor, and
     * onCreate reads it back through prefs on the next launch.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    
    //权限相关
    CheckBox phoneStateBox,locationBox,storageBox,smsBox,phoneBox;
    Button startButton;

    /**
     * Must run before refreshPermissionStates, which dereferences every box and the start button
     * assigned here.
     */
    private void setupPermissionViews(View permissionPage) {
        //权限项
        phoneStateBox = permissionPage.findViewById(R.id.checkBoxgetPhoneState);
        locationBox = permissionPage.findViewById(R.id.checkBoxGetLocation);
        storageBox = permissionPage.findViewById(R.id.checkBoxWriteSD);
        smsBox = permissionPage.findViewById(R.id.checkBoxSms);
        phoneBox = permissionPage.findViewById(R.id.checkBoxPhone);
        //开启按钮
        startButton = permissionPage.findViewById(R.id.bt_start);
        // Stays disabled until refreshPermissionStates finds all five permission groups granted.
        startButton.setEnabled(false);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // apply() writes in the background. The stored value is the one onCreate
                    // compares against on later launches.
                    editor.putInt("lastShowIndexVerdionCode",getPackageManager().getPackageInfo("wang.buxiang.phonerecycler",0).versionCode);
                    editor.apply();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(IndexActivity.this,MainActivity.class));
                IndexActivity.this.finish();
            }
        });
        //权限设置
        phoneStateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box. Refreshing first resets every box to its
                // real grant state, so unticking a box whose permission is granted ticks it again.
                refreshPermissionStates(IndexActivity.this);
                if(ActivityCompat.checkSelfPermission(IndexActivity.this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    phoneStateBox.setChecked(false);
                    AppUtils.requestPermissionsWithDialog(IndexActivity.this,new String[]{Manifest.permission.READ_PHONE_STATE},getString(R.string.why_need_get_phone_state));
                }
            }
        });

        locationBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPermissionStates(IndexActivity.this);
                // The box shows ticked when either location permission is granted, but a click
                // asks for both whenever either one is still missing. This box is not forced
                // unticked here; refreshPermissionStates has already set it.
                if(ActivityCompat.checkSelfPermission(IndexActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(IndexActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED)
                {
                    AppUtils.requestPermissionsWithDialog(IndexActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},
                            getString(R.string.why_need_get_location));
                }
            }
        });

        storageBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPermissionStates(IndexActivity.this);
                // Follows the same rule as location: read or write access alone ticks the box, and
                // a click asks for both while either is missing.
                if(ActivityCompat.checkSelfPermission(IndexActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(IndexActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)
                {
                    AppUtils.requestPermissionsWithDialog(IndexActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            getString(R.string.why_need_write_sd));
                }
            }
        });

        smsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPermissionStates(IndexActivity.this);
                // Each single-permission box is forced unticked before the request, so it only
                // shows ticked after a later refresh finds the permission granted.
                if(ActivityCompat.checkSelfPermission(IndexActivity.this, Manifest.permission.SEND_SMS)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    smsBox.setChecked(false);
                    AppUtils.requestPermissionsWithDialog(IndexActivity.this,new String[]{Manifest.permission.SEND_SMS},getString(R.string.why_need_sms));
                }
            }
        });

        phoneBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPermissionStates(IndexActivity.this);
                if(ActivityCompat.checkSelfPermission(IndexActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    phoneBox.setChecked(false);
                    AppUtils.requestPermissionsWithDialog(IndexActivity.this,new String[]{Manifest.permission.CALL_PHONE},getString(R.string.why_need_phone));
                }
            }
        });
    }

    /**
     * This must run before initViewPager, because the start button's listener writes through
     * editor.
     */
    private void loadPreferences() {
        prefs = getSharedPreferences("info",MODE_PRIVATE);
        editor = prefs.edit();
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.viewPager);
        //权限页
        View getPermissionPage = View.inflate(this,R.layout.item_viewpager_get_permission,null);
        setupPermissionViews(getPermissionPage);
        pageViews.add(getPermissionPage);

        GuidePagerAdapter adapter = new GuidePagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        refreshPermissionStates(this);
    }

    /**
     * 用于刷新权限选择按钮的状态显示
     */
    public void refreshPermissionStates(Activity context)
    {
        // Called from every box click, from initViewPager and from both result callbacks. All five
        // boxes are recomputed each time, not only the one that changed.
        phoneStateBox.setChecked(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED);
        locationBox.setChecked( ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
        storageBox.setChecked( ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        smsBox.setChecked(ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED);
        phoneBox.setChecked(ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED);

        // Example: phone state, coarse location only, read storage only, SMS and call granted
        // gives five ticks and enables the start button.
        if(phoneStateBox.isChecked() && locationBox.isChecked() && storageBox.isChecked() && smsBox.isChecked() && phoneBox.isChecked())
        {
            startButton.setEnabled(true);
        }
    }

    //权限回调刷新权限项显示
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes after any returned activity result, whatever the request code.
        refreshPermissionStates(IndexActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        loadPreferences();
        try {
            // 同一版本已看过引导，直接进入主界面
            if (prefs.getInt("lastShowIndexVerdionCode", -1) == getPackageManager().getPackageInfo("wang.buxiang.phonerecycler", 0).versionCode) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                // Returning here skips initViewPager, so the permission views are never created on
                // this path.
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the installed package cannot be found, the code falls through and the guide is
            // shown.
            e.printStackTrace();
        }
        initViewPager();
    }

    //权限回调刷新权限项显示
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refreshes for any request code, so permission results from every box update all of them.
        refreshPermissionStates(IndexActivity.this);
    }
}
