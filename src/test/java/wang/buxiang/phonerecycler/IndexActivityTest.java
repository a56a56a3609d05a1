package wang.buxiang.phonerecycler;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wang.buxiang.phonerecycler.ui.activity.IndexActivity;
import wang.buxiang.phonerecycler.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void firstStartShowsGuideAndSameVersionOpensMain() {
        IndexActivity guide = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertFalse(guide.isFinishing());
        assertFalse(((CheckBox) guide.findViewById(R.id.checkBoxSms)).isChecked());
        assertNull(shadowOf(guide).getNextStartedActivity());

        RuntimeEnvironment.getApplication().getSharedPreferences("info", 0).edit()
                .putInt("lastShowIndexVerdionCode", 1).commit();
        IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
