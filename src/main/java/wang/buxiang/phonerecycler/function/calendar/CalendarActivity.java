/*
 * Shows a screen built only from the activity_calendar layout, with no behavior beyond what that
 * layout itself provides.
 */
package wang.buxiang.phonerecycler.function.calendar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import wang.buxiang.phonerecycler.R;

public class CalendarActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
    }
}
