/*
 * Settings screen that reads and writes the "info" preferences. A switch stores autoOpenFunction,
 * a text view shows and changes the index stored under defultFunction, and a button starts
 * UpdateService. The "info" file is also where HttpUtils.downloadUpdate keeps the last downloaded
 * version and where IndexActivity keeps lastShowIndexVerdionCode.
 */
package wang.buxiang.phonerecycler.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.service.UpdateService;

/**
 * 设置：启动时自动打开的默认功能，检查更新
 */
public class SettingsActivity extends BaseActivity {

    SharedPreferences prefs;
    TextView defaultFunctionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = getSharedPreferences("info", MODE_PRIVATE);
        final String[] functionNames = getResources().getStringArray(R.array.function_names);

        Switch autoOpenSwitch = findViewById(R.id.sw_auto_open);
        // The switch starts unchecked when the key was never written, and every toggle is written
        // at once with apply, so there is no save step.
        autoOpenSwitch.setChecked(prefs.getBoolean("autoOpenFunction", false));
        autoOpenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("autoOpenFunction", isChecked).apply();
            }
        });

        defaultFunctionView = findViewById(R.id.tv_default_function);
        // The stored index goes straight into function_names, so it must stay below that array's
        // length. With nothing stored, 0 picks the first name.
        defaultFunctionView.setText("默认功能：" + functionNames[prefs.getInt("defultFunction", 0)]);
        defaultFunctionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog marks the currently stored index as selected, using the same default
                // of 0 as the label.
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("默认功能")
                        .setSingleChoiceItems(functionNames, prefs.getInt("defultFunction", 0), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.edit().putInt("defultFunction", which).apply();
                                // The label is rebuilt from which rather than read back from
                                // prefs, because apply writes asynchronously.
                                defaultFunctionView.setText("默认功能：" + functionNames[which]);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        findViewById(R.id.bt_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts the service with showNewVersionTip set to true. Repeated taps
                // deliver the intent again to the running service.
                startService(new Intent(SettingsActivity.this, UpdateService.class).putExtra("showNewVersionTip", true));
            }
        });
    }
}
