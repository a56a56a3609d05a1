/*
 * Full-screen clock that keeps the display on, redraws the time and date once per second, plays an
 * hourly chime and appends a lunar-date string fetched over HTTP once per day. Settings live in
 * the "info_clock" SharedPreferences. loadPreferences reads them into fields, refreshClock turns
 * those fields into formats, font, colors and sizes, and each settings panel writes back to both
 * the field and the preferences before calling refreshClock. A single Handler on the main thread
 * both reschedules the per-second ticker and receives the HTTP reply. A tap toggles a button menu,
 * and the first launch or the settings button opens a nine-page settings pager.
 */
package wang.buxiang.phonerecycler.function.clock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.AlarmClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.function.clock.ClockConfig.ClockOptions;
import wang.buxiang.phonerecycler.ui.activity.BaseActivity;
import wang.buxiang.phonerecycler.ui.activity.FeedBackActivity;
import wang.buxiang.phonerecycler.ui.adapter.GuidePagerAdapter;
import wang.buxiang.phonerecycler.utils.HttpUtils;

public class ClockActivity extends BaseActivity {

	/**
	 * Index into ClockOptions.fontFiles and the parallel fontPreviews, both holding 22 entries.
	 */
	int fontIndex;
	/**
	 * Indexes into the two-entry time pattern tables and the five-entry date pattern table.
	 */
	int timeFormatIndex, dateFormatIndex;
	/**
	 * Stored as a seekbar value from 0 to 0x1000000 and negated in refreshClock, so these are not
	 * ARGB ints themselves.
	 */
	int timeColor, dateColor, backColor;
	/**
	 * Passed to TextView.setTextSize, so they are scaled pixels; the seekbars cap them at 200 for
	 * time and 100 for date.
	 */
	int timeSize, dateSize;
	boolean alarmOn;

	/**
	 * Tags handed to bindSizePanel and bindColorPanel so one listener body can tell which field
	 * and preference key to update.
	 */
	final int TYPE_TIME = 0, TYPE_DATE = 1, TYPE_BACKGROUND = 2;

	TextView dateView, timeView;
	ConstraintLayout menuLayout;
	ViewPager settingsPager;

	SimpleDateFormat timeFormat, dateFormat;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	View clockView;
	/**
	 * Stays false until next is pressed on the last settings page; while false, onCreate opens the
	 * settings pager on every launch.
	 */
	boolean hasSetUp = false;

	/**
	 * One raw sound per hour of day, indexed 0 to 23 by Calendar.HOUR_OF_DAY.
	 */
	int[] hourSounds;
	MediaPlayer player;
	/**
	 * Hour and day-of-year seen by the previous tick; loadPreferences resets both to -1 so the
	 * first tick counts as a change.
	 */
	int lastHour;
	int lastDay;
	/**
	 * Lunar text with a leading space, appended to the date line; empty until the first reply
	 * parses.
	 */
	String lunarText = "";
	/**
	 * Created on the main thread in onCreate, so both clockTicker and the reply handling run on
	 * the UI thread.
	 */
	Handler lunarHandler;

	Runnable clockTicker;

	/**
	 * Defaults only; loadPreferences overwrites them from clock_isLand and clock_layout before
	 * initViews inflates layoutId.
	 */
	boolean landscape = true;
	int layoutId = R.layout.item_clock_land_layout_0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_clock);
		lunarHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// A what-0 message's obj is treated as a JSON string. Its "result" field is parsed
				// again as a JSON string, and its "lunar" value is kept.
				switch (msg.what){
					case 0:
						String result=(String) msg.obj;
						try {
							JSONObject data=new JSONObject(result);
							JSONObject r=new JSONObject(data.optString("result"));
							lunarText=" "+r.optString("lunar");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:break;
				}
				return true;
			}
		});
		clockTicker = new Runnable() {
			@Override
			public void run() {
				// Rescheduling first keeps ticks about one second apart; onDestroy removes this
				// callback to end the loop.
				lunarHandler.postDelayed(this, 1000);
				timeView.setText(timeFormat.format(new Date()));
				dateView.setText(dateFormat.format(new Date()) + lunarText);
				Calendar calendar = Calendar.getInstance();
				// Example: lastHour 13 and now 14 releases the old player, prepares hourSounds[14]
				// and starts it only if alarmOn. The first tick also enters here because lastHour
				// starts at -1, so the current hour's sound plays on opening when enabled.
				if( calendar.get(Calendar.HOUR_OF_DAY)!=lastHour) {
					lastHour=calendar.get(Calendar.HOUR_OF_DAY);
					if (player != null) player.release();
					player = MediaPlayer.create(ClockActivity.this, hourSounds[lastHour]);
					if(alarmOn) player.start();
					// Nested in the hour check because a day change comes with an hour change (23
					// to 0); the lunar text is therefore requested on the first tick and once per
					// new day.
					if(calendar.get(Calendar.DAY_OF_YEAR)!=lastDay){
						lastDay=calendar.get(Calendar.DAY_OF_YEAR);
						HttpUtils.getUrlAsync("http://apicloud.mob.com/appstore/calendar/day?key=YOUR_API_KEY&date="+new SimpleDateFormat("yyyy-MM-dd").format(new Date()),lunarHandler);
					}
				}
			}
		};
		// loadPreferences fills the fields and posts clockTicker, then initViews inflates the
		// chosen layout and calls refreshClock. The posted ticker runs only after onCreate
		// returns, when timeView and the formats already exist.
		loadPreferences();
		initViews();
		if(!hasSetUp) showSettings();
		else settingsPager.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the per-second loop so the Handler no longer runs code against this destroyed
		// activity; the chime player is released too.
		lunarHandler.removeCallbacks(clockTicker);
		if (player != null) player.release();
	}

	private void initViews() {
		// Orientation comes from the landscape flag that loadPreferences read.
		setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		clockView = View.inflate(this, layoutId, null);
		menuLayout = findViewById(R.id.setMenuLayout);
		menuLayout.setVisibility(View.GONE);
		((FrameLayout) findViewById(R.id.content)).addView(clockView);
		timeView=clockView.findViewById(R.id.tv_time);
		dateView=clockView.findViewById(R.id.tv_date);
		settingsPager = findViewById(R.id.viewPagerSet);
		// The same toggle listener goes on the clock root and both text views, so a tap anywhere
		// on the clock opens or closes the menu.
		clockView.setOnClickListener(toggleMenuListener);
			timeView.setOnClickListener(toggleMenuListener);
			dateView.setOnClickListener(toggleMenuListener);
		findViewById(R.id.bt_alarm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(AlarmClock.ACTION_SET_ALARM));
				menuLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.bt_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSettings();
				menuLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.bt_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ClockActivity.this, ChoseClockLayoutActivity.class));
				// The clock closes instead of refreshing, because the chosen layout is read only
				// by loadPreferences in a later onCreate.
				finish();
				menuLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.bt_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ClockActivity.this, FeedBackActivity.class));
				menuLayout.setVisibility(View.GONE);
			}
		});
		// The date line uses a fixed bundled font; only the time font follows fontIndex in
		// refreshClock.
		dateView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/精简幼圆.ttf"));
		refreshClock();
	}

	private void loadPreferences() {
		// Posted with zero delay on the main looper, so it runs after onCreate finishes rather
		// than now.
		lunarHandler.postDelayed(clockTicker,0);
		prefs = getSharedPreferences("info_clock", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		landscape = prefs.getBoolean("clock_isLand", true);
		if (landscape) {
			// clock_layout indexes landLayouts or portLayouts, each with two entries, so it must
			// be 0 or 1.
			layoutId = ClockConfig.ClockOptions.landLayouts[prefs.getInt("clock_layout", 0)];
		} else {
			layoutId = ClockConfig.ClockOptions.portLayouts[prefs.getInt("clock_layout", 0)];
		}
		hasSetUp = prefs.getBoolean("clock_hasSetted", false);
		timeFormatIndex = prefs.getInt("clock_timeFormate", 0);
		dateFormatIndex = prefs.getInt("clock_dateFormate", 0);
		fontIndex = prefs.getInt("clock_timeFont", 0);
		// Default 0xffffff + 1 becomes opaque black after refreshClock's negation; backColor's
		// default 0 becomes 0, a fully transparent background.
		timeColor = prefs.getInt("clock_timeColor", 0xffffff + 1);
		dateColor = prefs.getInt("clock_dateColor", 0xffffff + 1);
		backColor = prefs.getInt("clock_mainBackColor", 0);
		timeSize = prefs.getInt("clock_timeSize", 90);
		dateSize = prefs.getInt("clock_dateSize", 30);
		alarmOn = prefs.getBoolean("clock_isAlarm", true);
		hourSounds=new int[]{R.raw.time00,R.raw.time01,R.raw.time02,R.raw.time03,R.raw.time04,
				R.raw.time05,R.raw.time06,R.raw.time07,R.raw.time08,R.raw.time09,
				R.raw.time10,R.raw.time11,R.raw.time12,R.raw.time13,R.raw.time14,
				R.raw.time15,R.raw.time16,R.raw.time17,R.raw.time18,R.raw.time19,
				R.raw.time20,R.raw.time21,R.raw.time22,R.raw.time23,};
		// -1 matches no real hour or day, forcing the first tick to chime and fetch.
		lastHour=-1;
		lastDay=-1;
	}

	/**
	 * Hides the settings pager if it is open, then toggles the menu. Showing the menu schedules an
	 * automatic hide after 2000 ms; hiding it by hand clears every pending callback on this
	 * handler so an old hide cannot fire later.
	 */
	View.OnClickListener toggleMenuListener = new View.OnClickListener() {
		final Handler handler=new Handler();
		@Override
		public void onClick(View view) {
			final Runnable hideRunnable=new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							menuLayout.setVisibility(View.GONE);
						}
					});
				}
			};
			if (settingsPager.getVisibility() == View.VISIBLE) settingsPager.setVisibility(View.GONE);
			if (menuLayout.getVisibility() == View.VISIBLE) {
				menuLayout.setVisibility(View.GONE);
				handler.removeCallbacksAndMessages(null);
			} else {
				menuLayout.setVisibility(View.VISIBLE);
				handler.postDelayed(hideRunnable,2000);
			}
		}
	};

	/**
	 * Builds a fresh nine-page pager on each call, seeding every panel from the current fields.
	 * Page order is time format, date format, font, time size, date size, time color, date color,
	 * background color and alarm.
	 */
	private void showSettings() {
		settingsPager.setVisibility(View.VISIBLE);
		List<View> views = new ArrayList<>();
		View timeFormatPanel = View.inflate(this, R.layout.item_set_text, null);
		View dateFormatPanel = View.inflate(this, R.layout.item_set_text, null);
		View fontPanel = View.inflate(this, R.layout.item_set_img, null);
		View timeSizePanel = View.inflate(this, R.layout.item_set_seekbar, null);
		View dateSizePanel = View.inflate(this, R.layout.item_set_seekbar, null);
		View timeColorPanel = View.inflate(this, R.layout.item_set_seekbar, null);
		View dateColorPanel = View.inflate(this, R.layout.item_set_seekbar, null);
		View backColorPanel = View.inflate(this, R.layout.item_set_seekbar, null);
		View alarmPanel = View.inflate(this, R.layout.item_set_switch, null);
		views.add(timeFormatPanel);
		views.add(dateFormatPanel);
		views.add(fontPanel);
		views.add(timeSizePanel);
		views.add(dateSizePanel);
		views.add(timeColorPanel);
		views.add(dateColorPanel);
		views.add(backColorPanel);
		views.add(alarmPanel);
		GuidePagerAdapter adapter = new GuidePagerAdapter(views);
		settingsPager.setAdapter(adapter);
		bindTimeFormatPanel(timeFormatPanel);
		bindDateFormatPanel(dateFormatPanel);
		bindFontPanel(fontPanel);
		// Maxima differ: time size goes up to 200 and date size up to 100.
		bindSizePanel(timeSizePanel, "设置时间字号", TYPE_TIME, 200, timeSize);
		bindSizePanel(dateSizePanel, "设置日期字号", TYPE_DATE, 100, dateSize);
		bindColorPanel(timeColorPanel, "设置时间颜色", TYPE_TIME, timeColor);
		bindColorPanel(dateColorPanel, "设置日期颜色", TYPE_DATE, dateColor);
		bindColorPanel(backColorPanel, "设置背景颜色", TYPE_BACKGROUND, backColor);
		bindAlarmPanel(alarmPanel);
	}

	/**
	 * On the last page, next closes the pager and sets clock_hasSetted, the one place the flag
	 * becomes true, ending first-launch setup.
	 */
	private void bindAlarmPanel(View alarmPanel) {
		alarmPanel.findViewById(R.id.img_pre).setOnClickListener(prevPageListener);
		alarmPanel.findViewById(R.id.img_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				settingsPager.setVisibility(View.GONE);
				prefsEditor.putBoolean("clock_hasSetted", true);
				prefsEditor.apply();
			}
		});
		((TextView) alarmPanel.findViewById(R.id.tv_title)).setText("设置整点报时");
		((Switch) alarmPanel.findViewById(R.id.switchbar)).setChecked(alarmOn);
		((Switch) alarmPanel.findViewById(R.id.switchbar)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Takes effect at the next hour change; the player already prepared for the
				// current hour is neither started nor stopped here.
				alarmOn = b;
				prefsEditor.putBoolean("clock_isAlarm", b);
				prefsEditor.apply();
			}
		});
	}

	/**
	 * The range 0 to 0x1000000 covers every RGB value plus transparent. refreshClock negates the
	 * value: progress 1 gives 0xFFFFFFFF (white), 0x1000000 gives 0xFF000000 (black), and 0 gives
	 * fully transparent. In between, the color has full alpha and RGB equals 0x1000000 minus
	 * progress.
	 */
	private void bindColorPanel(View panel, String title, final int type, int progress) {
		panel.findViewById(R.id.img_next).setOnClickListener(nextPageListener);
		panel.findViewById(R.id.img_pre).setOnClickListener(prevPageListener);
		((TextView) panel.findViewById(R.id.tv_title)).setText(title);
		SeekBar seekBar = panel.findViewById(R.id.seekBar);
		seekBar.setMax(0xffffff + 1);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				switch (type) {
					case TYPE_TIME:
						timeColor = i;
						prefsEditor.putInt("clock_timeColor", i);
						break;
					case TYPE_DATE:
						dateColor = i;
						prefsEditor.putInt("clock_dateColor", i);
						break;
					case TYPE_BACKGROUND:
						backColor = i;
						prefsEditor.putInt("clock_mainBackColor", i);
						break;
				}
				// Every drag step saves and restyles, so the clock behind the pager previews the
				// color live.
				prefsEditor.apply();
				refreshClock();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	/**
	 * Shared by both size pages; progress 0 is accepted and gives zero-size text.
	 */
	private void bindSizePanel(View panel, String title, final int type, int max, int progress) {
		panel.findViewById(R.id.img_next).setOnClickListener(nextPageListener);
		panel.findViewById(R.id.img_pre).setOnClickListener(prevPageListener);
		((TextView) panel.findViewById(R.id.tv_title)).setText(title);
		SeekBar seekBar = panel.findViewById(R.id.seekBar);
		seekBar.setMax(max);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				if (type == TYPE_TIME) {
					timeSize = i;
					prefsEditor.putInt("clock_timeSize", i);
				} else if (type == TYPE_DATE) {
					dateSize = i;
					prefsEditor.putInt("clock_dateSize", i);
				}
				prefsEditor.apply();
				refreshClock();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	/**
	 * Lists every font preview in a single-choice dialog, preselected from the saved
	 * clock_timeFont. A pick updates fontIndex, the preference and the panel image, restyles the
	 * clock and advances one page.
	 */
	private void bindFontPanel(View fontPanel) {
        ((TextView) fontPanel.findViewById(R.id.tv_title)).setText("时间字体");
        ((ImageView) fontPanel.findViewById(R.id.imageView)).setImageResource(ClockOptions.fontPreviews[fontIndex]);
        fontPanel.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Map<String, Object>> adapterList = new ArrayList<>();
                for (int i = 0; i < ClockOptions.fontPreviews.length; i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("iconId", ClockOptions.fontPreviews[i]);
                    adapterList.add(map);
                }
                SimpleAdapter adapter = new SimpleAdapter(ClockActivity.this,adapterList,R.layout.item_image,new String[] {"iconId"},new int[] {R.id.img_icon});
                new AlertDialog.Builder(ClockActivity.this).setSingleChoiceItems(adapter,prefs.getInt("clock_timeFont",0),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    fontIndex = which;
                    prefsEditor.putInt("clock_timeFont",which);
                    prefsEditor.apply();
                    ((ImageView) fontPanel.findViewById(R.id.imageView)).setImageResource(ClockOptions.fontPreviews[fontIndex]);
                    refreshClock();
                    settingsPager.setCurrentItem(settingsPager.getCurrentItem() + 1);
                    dialog.dismiss();
                    }
                }).create().show();
            }
        });
        fontPanel.findViewById(R.id.img_next).setOnClickListener(nextPageListener);
        fontPanel.findViewById(R.id.img_pre).setOnClickListener(prevPageListener);
    }

    /**
     * The index picked in the dialog selects both the label and dateFormatPatterns in
     * refreshClock, so the two arrays must stay aligned.
     */
    private void bindDateFormatPanel(View dateFormatPanel) {
        dateFormatPanel.findViewById(R.id.img_next).setOnClickListener(nextPageListener);
        dateFormatPanel.findViewById(R.id.img_pre).setOnClickListener(prevPageListener);
        ((TextView) dateFormatPanel.findViewById(R.id.tv_title)).setText("日期格式");
        ((TextView) dateFormatPanel.findViewById(R.id.tv_message)).setText(
                ClockOptions.dateFormatLabels[dateFormatIndex]);
        dateFormatPanel.findViewById(R.id.tv_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(ClockActivity.this).setSingleChoiceItems(
                        ClockOptions.dateFormatLabels,
                        dateFormatIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dateFormatIndex = which;
                                prefsEditor.putInt("clock_dateFormate",which);
                                prefsEditor.apply();
                                ((TextView) dateFormatPanel.findViewById(R.id.tv_message))
                                        .setText(ClockOptions.dateFormatLabels[dateFormatIndex]);
                                refreshClock();
                                dialog.dismiss();
                                settingsPager.setCurrentItem(settingsPager.getCurrentItem() + 1);
                            }
                        }
                ).create().show();

            }
        });
    }

    /**
     * Same flow as the date page. Each of the two indexes maps to both a 12-hour and a 24-hour
     * pattern.
     */
    private void bindTimeFormatPanel(View timeFormatPanel) {
        timeFormatPanel.findViewById(R.id.img_next).setOnClickListener(nextPageListener);
        // On the first page, previous closes the pager instead of stepping back.
        timeFormatPanel.findViewById(R.id.img_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsPager.setVisibility(View.GONE);
            }
        });
        ((TextView) timeFormatPanel.findViewById(R.id.tv_title)).setText("设置时间格式");
        ((TextView) timeFormatPanel.findViewById(R.id.tv_message)).setText(
                ClockOptions.timeFormatLabels[timeFormatIndex]);
        timeFormatPanel.findViewById(R.id.tv_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(ClockActivity.this).setSingleChoiceItems(
                        ClockOptions.timeFormatLabels,
                        timeFormatIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                timeFormatIndex = which;
                                prefsEditor.putInt("clock_timeFormate",which);
                                prefsEditor.apply();
                                ((TextView) timeFormatPanel.findViewById(R.id.tv_message))
                                        .setText(ClockOptions.timeFormatLabels[timeFormatIndex]);
                                refreshClock();
                                dialog.dismiss();
                                settingsPager.setCurrentItem(settingsPager.getCurrentItem() + 1);
                            }
                        }
                ).create().show();
            }
        });
    }

    /**
     * Shared page stepping; the first and last pages use their own handlers that close the pager.
     */
    View.OnClickListener nextPageListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			settingsPager.setCurrentItem(settingsPager.getCurrentItem() + 1);
		}
	};
	View.OnClickListener prevPageListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			settingsPager.setCurrentItem(settingsPager.getCurrentItem() - 1);
		}
	};

    /**
     * Rebuilds formats and styles from the fields. It runs once from initViews and after every
     * settings change; new formats appear on the next tick, within a second.
     */
    void refreshClock() {
		// The system 12/24-hour setting picks the pattern table, and timeFormatIndex picks the
		// entry within it.
		if(DateFormat.is24HourFormat(this))
			timeFormat = new SimpleDateFormat((String) ClockOptions.timeFormatPatterns24[timeFormatIndex]);
		else
			timeFormat = new SimpleDateFormat((String) ClockOptions.timeFormatPatterns12[timeFormatIndex]);
		dateFormat = new SimpleDateFormat((String) ClockOptions.dateFormatPatterns[dateFormatIndex]);
		timeView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + ClockOptions.fontFiles[fontIndex]));//设置自定义字体
		// Negation turns stored progress into a color int, as traced at bindColorPanel.
		timeView.setTextColor(-timeColor);
		dateView.setTextColor(-dateColor);
		timeView.setTextSize(timeSize);
		dateView.setTextSize(dateSize);
		clockView.setBackgroundColor(-backColor);
	}

	/**
	 * Back first closes an open settings pager; otherwise it asks for confirmation before
	 * finishing. Returning true consumes the key so default back handling never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(settingsPager.getVisibility()==View.VISIBLE){
				settingsPager.setVisibility(View.GONE);
			}
			else {
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_function_clock)
						.setTitle("时钟")
						.setMessage(R.string.quit_current_funcion)
						.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setNegativeButton(R.string.cancle, null)
						.create()
						.show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
