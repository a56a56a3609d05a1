/*
 * Shows a full-screen countdown to a deadline stored in the "info_deadtime" shared preferences,
 * with the deadline itself formatted as a date beneath it. onCreate loads every display setting
 * from those preferences into fields, binds the views, and then either opens an eight-page
 * settings ViewPager or hides it, depending on a stored flag. Each settings page writes its choice
 * back through one shared editor, updates the matching field and calls refreshDisplay, so the
 * screen changes at once and the choice survives a restart. The CountDownTimer built from the
 * stored deadline rewrites the number on every tick until onDestroy cancels it.
 */
package wang.buxiang.phonerecycler.function.deadtime;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.ui.activity.BaseActivity;
import wang.buxiang.phonerecycler.ui.adapter.GuidePagerAdapter;

/**
 * Most settings are stored as indexes into the arrays in DeadTimeConstants.DeadTimeDisplayOptions,
 * and the matching field holds the resolved value. A stored index therefore has to stay within the
 * bounds of the array it selects from.
 */
public class DeadTimeActivity extends BaseActivity {
    /**
     * Opened once in initPreferences; every read, including the deadline, goes through it.
     */
    SharedPreferences prefs;
    /**
     * One editor is reused for all writes, and each write is followed by apply(), which saves the
     * change asynchronously.
     */
    SharedPreferences.Editor editor;
    ViewPager viewPager;
    Typeface typeface; TextView timeView; TextView dateView; TextView unitView;
    int timeColor;
    int dateColor;
    int backgroundColor;
    float timeSize;
    float dateSize;
    SimpleDateFormat dateFormat;
    CountDownTimer countDownTimer;
    String unit;
    /**
     * Milliseconds per displayed unit; onTick divides the remaining time by this value, so a
     * change takes effect on the next tick.
     */
    long timeDivisor;
    /**
     * Loaded from hasSettedKey. When it is true, the settings pager starts hidden instead of being
     * built.
     */
    boolean hidden = false;
    /**
     * Loaded from isLandKey with a default of true, and applied as the requested orientation in
     * initViews.
     */
    boolean landscape = true;
    ConstraintLayout mainLayout;

    /**
     * Set on both the countdown and date text views, so tapping either one rebuilds the settings
     * pages and shows them again.
     */
    OnClickListener settingsClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showSettingsPages();
        }
    };
    /**
     * Shared by most pages to step the pager forward or back by one. The first and last pages each
     * use their own handler on one side instead.
     */
    OnClickListener nextClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };
    OnClickListener prevClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    };

    /**
     * The order matters here. Preferences must be loaded before initViews, because refreshDisplay
     * needs the format, typeface and colours. The views must be bound before the timer starts,
     * because onTick writes to timeView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this activity's window is visible, so the countdown
        // stays readable.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_dead_time);
        // initPreferences below overwrites both of these values from the stored time format index,
        // which defaults to 6.
        timeDivisor = 1;
        unit = "毫秒";
        initPreferences();
        initViews();
        // On the first run hasSettedKey is absent, so hidden is false and the pages open. Once the
        // last page has been confirmed, later launches start with the pager hidden.
        if (!hidden) {
            showSettingsPages();
        } else {
            viewPager.setVisibility(View.GONE);
        }
        // Starts the countdown only after both setup steps, whichever branch above was taken.
        countDownTimer.start();
    }

    /**
     * Binds the five colour swatches of the background page. Each swatch stores an index under
     * mainBackColorKey, sets the live colour, repaints and advances one page. Each stored index
     * must match that colour's position in the colors array, or the colour loaded on the next
     * start will differ from the one picked now.
     */
    private void setupBackgroundColorPage(final View itemView) {
        itemView.findViewById(R.id.img_pre).setOnClickListener(prevClickListener);
        itemView.findViewById(R.id.img_next).setOnClickListener(nextClickListener);
        ((TextView)itemView.findViewById(R.id.tv_title)).setText("设置背景颜色");
        itemView.findViewById(R.id.img_black).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundColor = getResources().getColor(R.color.black);
                // The index written here is the one initPreferences later looks up in the colors
                // array.
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.mainBackColorKey, 3);
                editor.apply();
                refreshDisplay();
                // Picking a colour also advances, so the user moves straight on to the next
                // setting.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_blue).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundColor = getResources().getColor(R.color.blue);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.mainBackColorKey, 1);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_white).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundColor = getResources().getColor(R.color.white);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.mainBackColorKey, 4);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_red).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundColor = getResources().getColor(R.color.red);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.mainBackColorKey, 0);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_green).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundColor = getResources().getColor(R.color.green);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.mainBackColorKey, 2);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
    }

    /**
     * Handles the last page. Its forward arrow replaces the shared handler: it hides the pager and
     * records hasSettedKey, so later launches skip the settings. Its swatches write dateColorKey
     * using the same index scheme as the background page.
     */
    private void setupDeadColorPage(final View itemView) {
        itemView.findViewById(R.id.img_pre).setOnClickListener(prevClickListener);
        itemView.findViewById(R.id.img_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the pager and saving the flag together make this the only place in this
                // activity that sets hasSettedKey.
                viewPager.setVisibility(View.GONE);
                editor.putBoolean(DeadTimeConstants.DeadTimeSettingKeys.hasSettedKey, true);
                editor.apply();
            }
        });
        ((TextView)itemView.findViewById(R.id.tv_title)).setText("设置死期颜色");
        itemView.findViewById(R.id.img_black).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dateColor = getResources().getColor(R.color.black);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.dateColorKey, 3);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_blue).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dateColor = getResources().getColor(R.color.blue);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.dateColorKey, 1);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_white).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dateColor = getResources().getColor(R.color.white);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.dateColorKey, 4);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_red).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dateColor = getResources().getColor(R.color.red);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.dateColorKey, 0);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_green).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dateColor = getResources().getColor(R.color.green);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.dateColorKey, 2);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
    }

    /**
     * Sets the countdown colour. timeColor is applied to both the number and the unit label in
     * refreshDisplay, so the two always share one colour.
     */
    private void setupCountdownColorPage(final View itemView) {
        itemView.findViewById(R.id.img_pre).setOnClickListener(prevClickListener);
        itemView.findViewById(R.id.img_next).setOnClickListener(nextClickListener);
        ((TextView)itemView.findViewById(R.id.tv_title)).setText("设置倒计时颜色");
        itemView.findViewById(R.id.img_black).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeColor = getResources().getColor(R.color.black);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.timeColorKey, 3);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_blue).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeColor = getResources().getColor(R.color.blue);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.timeColorKey, 1);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_white).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeColor = getResources().getColor(R.color.white);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.timeColorKey, 4);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_red).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeColor = getResources().getColor(R.color.red);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.timeColorKey, 0);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        itemView.findViewById(R.id.img_green).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeColor = getResources().getColor(R.color.green);
                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.timeColorKey, 2);
                editor.apply();
                refreshDisplay();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
    }

    /**
     * The deadline date's size changes in steps of 5 and the countdown's in steps of 10. Each
     * press saves the new float straight away. Unlike the colour pages, this page does not
     * advance, so the user can press several times in a row.
     */
    private void setupDeadFontSizePage(final View itemView) {
        itemView.findViewById(R.id.img_next).setOnClickListener(nextClickListener);
        itemView.findViewById(R.id.img_pre).setOnClickListener(prevClickListener);
        ((Button)itemView.findViewById(R.id.bt_right)).setText("增大死期字号");
        itemView.findViewById(R.id.bt_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the default of 25, two presses give 35, and that value is saved and
                // restored on the next launch.
                dateSize += 5F;
                editor.putFloat(DeadTimeConstants.DeadTimeSettingKeys.dateSizeKey, dateSize);
                editor.apply();
                refreshDisplay();
            }
        });
        ((Button)itemView.findViewById(R.id.bt_left)).setText("减小死期字号");
        itemView.findViewById(R.id.bt_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dateSize -= 5F;
                editor.putFloat(DeadTimeConstants.DeadTimeSettingKeys.dateSizeKey, dateSize);
                editor.apply();
                refreshDisplay();
            }
        });
    }

    /**
     * Same pattern as the date size page, for the countdown text, starting from a default of 60.
     */
    private void setupCountdownFontSizePage(final View itemView) {
        itemView.findViewById(R.id.img_next).setOnClickListener(nextClickListener);
        itemView.findViewById(R.id.img_pre).setOnClickListener(prevClickListener);
        ((Button)itemView.findViewById(R.id.bt_right)).setText("增大倒计时字号");
        itemView.findViewById(R.id.bt_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting from 60, one press stores 70 under timeSizeKey and applies it through
                // refreshDisplay.
                timeSize += 10F;
                editor.putFloat(DeadTimeConstants.DeadTimeSettingKeys.timeSizeKey, timeSize);
                editor.apply();
                refreshDisplay();
            }
        });
        ((Button)itemView.findViewById(R.id.bt_left)).setText("减小倒计时字号");
        itemView.findViewById(R.id.bt_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeSize -= 10F;
                editor.putFloat(DeadTimeConstants.DeadTimeSettingKeys.timeSizeKey, timeSize);
                editor.apply();
                refreshDisplay();
            }
        });
    }

    /**
     * Reads every display setting into fields and builds the timer. It must run before initViews,
     * since the orientation and the first refreshDisplay both depend on what it loads.
     */
    private void initPreferences() {
        prefs = getSharedPreferences("info_deadtime", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Both flags are read here, before any view exists, so onCreate can choose a branch
        // straight after initViews.
        landscape = prefs.getBoolean(DeadTimeConstants.DeadTimeSettingKeys.isLandKey, true);
        hidden = prefs.getBoolean(DeadTimeConstants.DeadTimeSettingKeys.hasSettedKey, false);
        // dateFormatKey defaults to 0 and selects a pattern from datePatterns. The cast is needed
        // because the element is used as a String pattern.
        dateFormat = new SimpleDateFormat(
                (String) DeadTimeConstants.DeadTimeDisplayOptions.datePatterns[prefs.getInt(
                        DeadTimeConstants.DeadTimeSettingKeys.dateFormatKey, 0)]);
        // The font file is loaded from the app's assets under "fonts/", using the stored font
        // index, which defaults to 0.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/" + DeadTimeConstants.DeadTimeDisplayOptions.fontFileNames[prefs.getInt(DeadTimeConstants.DeadTimeSettingKeys.timeFontKey,0)]);
        // The stored values are indexes into the colors array, and getResources().getColor turns
        // the chosen entry into a colour int. Both text colours default to index 3 and the
        // background to index 4.
        timeColor = getResources().getColor(DeadTimeConstants.DeadTimeDisplayOptions.colors[prefs.getInt(DeadTimeConstants.DeadTimeSettingKeys.timeColorKey, 3)]);
        dateColor = getResources().getColor(DeadTimeConstants.DeadTimeDisplayOptions.colors[prefs.getInt(DeadTimeConstants.DeadTimeSettingKeys.dateColorKey, 3)]);
        backgroundColor = getResources().getColor(DeadTimeConstants.DeadTimeDisplayOptions.colors[prefs.getInt(DeadTimeConstants.DeadTimeSettingKeys.mainBackColorKey, 4)]);
        // Sizes are stored as floats and passed to setTextSize, which reads them as scaled pixels.
        timeSize = prefs.getFloat(DeadTimeConstants.DeadTimeSettingKeys.timeSizeKey, 60);
        dateSize = prefs.getFloat(DeadTimeConstants.DeadTimeSettingKeys.dateSizeKey, 25);
        // One stored index, timeFormatKey with a default of 6, selects both the divisor and the
        // unit label, so unitMillis and timeUnits must list units in the same order.
        timeDivisor = DeadTimeConstants.DeadTimeDisplayOptions.unitMillis[prefs.getInt(DeadTimeConstants.DeadTimeSettingKeys.timeFormatKey, 6)];
        unit = DeadTimeConstants.DeadTimeDisplayOptions.timeUnits[prefs.getInt(DeadTimeConstants.DeadTimeSettingKeys.timeFormatKey, 6)];
        // counts down the remaining time until the stored deadline, ticking every 10 ms
        countDownTimer = new CountDownTimer(prefs.getLong("deadtime_deadTime", 0) - new Date().getTime(), 10) {
            @Override
            public void onTick(long l) {
                // Integer division drops the fraction. For example, with 125400 ms left and a
                // divisor of 1000, the text becomes "125".
                timeView.setText(l / timeDivisor + "");
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * Opens a single-choice dialog that shows one preview image per font, built from
     * fontDrawables. Selecting a font stores its index and rebuilds the typeface from
     * fontFileNames at that same index, so both arrays must list fonts in the same order. The page
     * stays put after a choice.
     */
    private void setupCountdownFontPage(final View itemView) {
        ((Button)itemView.findViewById(R.id.bt_change)).setText("设置倒计时字体");
        itemView.findViewById(R.id.bt_change).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row map has a single "iconId" entry, which the SimpleAdapter below binds to
                // img_icon in item_image.
                List<Map<String,Object>> fontMapList = new ArrayList<>();
                for (int i = 0; i < DeadTimeConstants.DeadTimeDisplayOptions.fontDrawables.length; ++i) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("iconId", DeadTimeConstants.DeadTimeDisplayOptions.fontDrawables[i]);
                    fontMapList.add(map);
                }
                SimpleAdapter adpt = new SimpleAdapter(
                        DeadTimeActivity.this,
                        fontMapList,
                        R.layout.item_image,
                        new String[]{"iconId"},
                        new int[]{R.id.img_icon});
                // The stored font index is passed as the pre-checked item, so the dialog opens
                // with the current font selected.
                new AlertDialog.Builder(DeadTimeActivity.this)
                        .setSingleChoiceItems(adpt, prefs.getInt(DeadTimeConstants.DeadTimeSettingKeys.timeFontKey, 0), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.timeFontKey, i);
                                editor.apply();
                                // A new Typeface is created from assets on each selection, and
                                // refreshDisplay applies it to the countdown only, not to the
                                // date.
                                typeface = Typeface.createFromAsset(getAssets(), "fonts/" + DeadTimeConstants.DeadTimeDisplayOptions.fontFileNames[i]);
                                refreshDisplay();
                                dialogInterface.dismiss();
                            }
                        }).create().show();
            }
        });
        itemView.findViewById(R.id.img_next).setOnClickListener(nextClickListener);
        itemView.findViewById(R.id.img_pre).setOnClickListener(prevClickListener);
    }

    /**
     * Binds the views and paints them once. refreshDisplay runs last because it needs mainLayout,
     * which is bound just before it.
     */
    private void initViews() {
        // The orientation comes from the stored landscape flag. Changing it on a running activity
        // can cause Android to recreate the activity.
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        timeView = findViewById(R.id.tv_time);
        dateView = findViewById(R.id.tv_date);
        unitView = findViewById(R.id.tv_unit);
        viewPager = findViewById(R.id.viewPagerSet);
        timeView.setOnClickListener(settingsClickListener);
        dateView.setOnClickListener(settingsClickListener);
        mainLayout = findViewById(R.id.main_layout);
        refreshDisplay();
    }

    /**
     * Offers the date formats as text previews from datePreviews. The chosen index selects a
     * pattern from datePatterns, so those two arrays have to correspond entry for entry. After a
     * choice, the dialog closes and the pager moves on one page.
     */
    private void setupDeadFormatPage(final View itemView) {
        ((Button)itemView.findViewById(R.id.bt_change)).setText("设置死期格式");
        itemView.findViewById(R.id.bt_change).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with the stored dateFormatKey index, defaulting to 0, already
                // checked.
                new AlertDialog.Builder(DeadTimeActivity.this)
                        .setSingleChoiceItems(DeadTimeConstants.DeadTimeDisplayOptions.datePreviews, prefs.getInt(DeadTimeConstants.DeadTimeSettingKeys.dateFormatKey, 0), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.dateFormatKey, i);
                                editor.apply();
                                dateFormat = new SimpleDateFormat((String) DeadTimeConstants.DeadTimeDisplayOptions.datePatterns[i]);
                                refreshDisplay();
                                dialogInterface.dismiss();
                                // The pager advances only after the new format has been applied.
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        }).create().show();
            }
        });
        itemView.findViewById(R.id.img_next).setOnClickListener(nextClickListener);
        itemView.findViewById(R.id.img_pre).setOnClickListener(prevClickListener);
    }

    /**
     * Inflates fresh page views and a new adapter on each call, so calling it again from a tap on
     * the time or date discards the previous page views and their listeners.
     */
    private void showSettingsPages() {
        viewPager.setVisibility(View.VISIBLE);
        List<View> pages = new ArrayList<>();
        // Several pages share the same layout file. Each setup method relabels its own title or
        // buttons, so one layout can serve more than one setting.
        View countdownPrecisionPage = View.inflate(this, R.layout.item_clock_set_time_transform, null);
        View deadFormatPage = View.inflate(this, R.layout.item_set_img_bt_img, null);
        View countdownFontPage = View.inflate(this, R.layout.item_set_img_bt_img, null);
        View countdownFontSizePage = View.inflate(this, R.layout.item_set_img_bt_bt_img, null);
        View deadFontSizePage = View.inflate(this, R.layout.item_set_img_bt_bt_img, null);
        View backgroundColorPage = View.inflate(this, R.layout.item_set_img_5img_img, null);
        View countdownColorPage = View.inflate(this, R.layout.item_set_img_5img_img, null);
        View deadColorPage = View.inflate(this, R.layout.item_set_img_5img_img, null);
        // The order pages are added here sets the swipe order. It runs from precision and formats,
        // through fonts and sizes, to the colours, and ends with the date colour, whose forward
        // arrow closes the pager.
        pages.add(countdownPrecisionPage);
        pages.add(deadFormatPage);
        pages.add(countdownFontPage);
        pages.add(countdownFontSizePage);
        pages.add(deadFontSizePage);
        pages.add(backgroundColorPage);
        pages.add(countdownColorPage);
        pages.add(deadColorPage);
        // The setup calls below run in a different order from the list above, which is harmless
        // because each one binds only the view it is given.
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        setupCountdownPrecisionPage(countdownPrecisionPage);
        setupDeadFormatPage(deadFormatPage);
        setupCountdownFontPage(countdownFontPage);
        setupCountdownFontSizePage(countdownFontSizePage);
        setupDeadFontSizePage(deadFontSizePage);
        setupCountdownColorPage(countdownColorPage);
        setupDeadColorPage(deadColorPage);
        setupBackgroundColorPage(backgroundColorPage);
    }

    /**
     * Binds the first page, which has no back arrow. It has a hide button that only changes
     * visibility, and a button that opens a dialog listing timeUnits.
     */
    private void setupCountdownPrecisionPage(final View itemView) {
        itemView.findViewById(R.id.img_next).setOnClickListener(nextClickListener);
        itemView.findViewById(R.id.img_hide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This hides the pages for the current session only, because hasSettedKey is not
                // written.
                viewPager.setVisibility(View.GONE);
            }
        });
        ((Button)itemView.findViewById(R.id.bt_time_formate)).setText("设置倒计时精度");
        itemView.findViewById(R.id.bt_time_formate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog items are the unit labels themselves, and the same default index of 6
                // as in initPreferences is pre-checked.
                new AlertDialog.Builder(DeadTimeActivity.this)
                        .setSingleChoiceItems(DeadTimeConstants.DeadTimeDisplayOptions.timeUnits, prefs.getInt(DeadTimeConstants.DeadTimeSettingKeys.timeFormatKey, 6), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                editor.putInt(DeadTimeConstants.DeadTimeSettingKeys.timeFormatKey, i);
                                editor.apply();
                                dialogInterface.dismiss();
                                // The running timer reads timeDivisor on every tick, so the new
                                // precision shows without restarting the countdown.
                                timeDivisor = DeadTimeConstants.DeadTimeDisplayOptions.unitMillis[i];
                                unit = DeadTimeConstants.DeadTimeDisplayOptions.timeUnits[i];
                                // The pager advances before the repaint here. Both calls run on
                                // the UI thread inside one click, so the order makes no visible
                                // difference.
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                refreshDisplay();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Pushes every cached display field onto the views. The countdown number itself is left to
     * onTick, so calling this never resets or pauses the count.
     */
    void refreshDisplay() {
        timeView.setTypeface(typeface);
        timeView.setTextColor(timeColor);
        dateView.setTextColor(dateColor);
        mainLayout.setBackgroundColor(backgroundColor);
        timeView.setTextSize(timeSize);
        dateView.setTextSize(dateSize);
        // The deadline is read again from preferences with a default of 0, using the same key as
        // the timer, so the date text and the countdown always come from one stored value.
        dateView.setText(dateFormat.format(prefs.getLong("deadtime_deadTime", 0)));
        unitView.setText(unit);
        unitView.setTextColor(timeColor);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks from writing to timeView after the activity is
        // destroyed.
        super.onDestroy();
        countDownTimer.cancel();
    }

    /**
     * The first Back press closes the settings pager if it is showing. Otherwise Back asks for
     * confirmation before finishing. The event is always consumed, so Back never closes the
     * activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true so that both Back branches report the key as handled.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewPager.getVisibility() == View.VISIBLE) {
                viewPager.setVisibility(View.GONE);
            } else {
                // Only the positive button finishes the activity. The negative button has a null
                // listener, so it just closes the dialog and leaves the countdown running.
                new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_function_dead_time)
                .setTitle("死期")
                .setMessage(R.string.quit_current_funcion)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeadTimeActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.cancle, null)
                .create().show();
            }
        } else {
            // Keys other than Back fall through to the default handling, and its result is
            // returned.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
