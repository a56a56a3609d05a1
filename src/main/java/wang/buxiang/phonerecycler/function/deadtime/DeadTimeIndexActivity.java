/*
 * Runs a three-page guide in a ViewPager that asks for sex, then birth date, then shows the
 * estimated death date. Each page's handlers write to the info_deadtime preferences through the
 * shared editor. The birth page triggers DeadTimeHelper.calculateGuessAge before showing the
 * result. The last page opens DeadTimeActivity and marks the guide as done under
 * deadtime_hasIndexed.
 */
package wang.buxiang.phonerecycler.function.deadtime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.ui.activity.BaseActivity;
import wang.buxiang.phonerecycler.ui.adapter.GuidePagerAdapter;

public class DeadTimeIndexActivity extends BaseActivity {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    ViewPager viewPager;
    TextView dateText;

    List<View> pages = new ArrayList<>();

    boolean sexSelected = false;
    /**
     * Holds the birth date chosen on the birth page. initPreferences sets it to the picker's
     * starting date, so pressing next without touching the picker still stores that date.
     */
    Calendar birthCalendar = Calendar.getInstance();

    /**
     * Assigns dateText, which the birth page's next button writes into. initViewPager binds this
     * page before any click can happen, so the field is set by then.
     */
    private void bindResultPage(View page) {
        dateText = page.findViewById(R.id.tv_dead_time);
        Button button = page.findViewById(R.id.bt_start);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DeadTimeIndexActivity.this, DeadTimeActivity.class));
                // The flag is written only when the guide is completed here, after the death date
                // was computed on the birth page.
                editor.putBoolean("deadtime_hasIndexed", true);
                editor.apply();
                finish();
            }
        });
    }

    private void bindBirthPage(View page) {
        DatePicker datePicker = page.findViewById(R.id.datePicker);
        // Month 7 is August, because Calendar and DatePicker count months from 0.
        datePicker.init(1992, 7, 14, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // set changes only year, month and day; the time of day stays as it was when the
                // Calendar was created.
                birthCalendar.set(year, monthOfYear, dayOfMonth);
            }
        });

        Button nextPage = page.findViewById(R.id.bt_birth_next);
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Birth time must be stored before calculateGuessAge, which reads it from the same
                // preferences; apply makes it visible to that read at once.
                editor.putLong("deadtime_birthTime", birthCalendar.getTimeInMillis());
                editor.apply();
                DeadTimeHelper.calculateGuessAge(DeadTimeIndexActivity.this);
                dateText.setText(DeadTimeHelper.formatDeathDate(DeadTimeIndexActivity.this));
                nextPage();
            }
        });
    }

    /**
     * Man stores sex 1 and woman stores 0, which select DeadTimeHelper's second and first tables.
     * Choosing either moves straight to the birth page.
     */
    private void bindSexPage(View page) {
        RadioButton man = page.findViewById(R.id.radioButtonMan);
        RadioButton women = page.findViewById(R.id.radioButtonWomen);
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("deadtime_sex", 1);
                editor.apply();
                sexSelected = true;
                nextPage();
            }
        });
        women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("deadtime_sex", 0);
                editor.apply();
                sexSelected = true;
                nextPage();
            }
        });
    }

    private void initPreferences() {
        preferences = getSharedPreferences("info_deadtime", MODE_PRIVATE);
        editor = preferences.edit();
        birthCalendar.set(1992, 7, 14);
    }

    /**
     * Pages are added in the order sex, birth, result, which is the order nextPage walks through.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.viewPager);

        View sexPage = View.inflate(this, R.layout.item_viewpager_get_sex, null);
        bindSexPage(sexPage);
        View birthPage = View.inflate(this, R.layout.item_viewpager_get_age, null);
        bindBirthPage(birthPage);
        View resultPage = View.inflate(this, R.layout.item_viewpager_guess_age_result, null);
        bindResultPage(resultPage);

        pages.add(sexPage);
        pages.add(birthPage);
        pages.add(resultPage);

        GuidePagerAdapter adapter = new GuidePagerAdapter(pages);
        viewPager.setAdapter(adapter);
    }

    /**
     * Moves one page forward from the current one.
     */
    void nextPage() {
        if (viewPager.getCurrentItem() < pages.size())
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dead_time_index);
        initPreferences();
        initViewPager();
    }
}
