/*
 * Robolectric tests of the first-run permission guide. Each checkbox mirrors whether its
 * permission is held. Tapping an unchecked box shows the reason and requests just that permission
 * after confirmation, and the start button stays disabled until every permission is held. Starting
 * stores version code 1 as lastShowIndexVerdionCode in "info" and opens MainActivity. A stored
 * value equal to the current version skips the guide and goes straight to MainActivity.
 */
package wang.buxiang.phonerecycler;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wang.buxiang.phonerecycler.ui.activity.IndexActivity;
import wang.buxiang.phonerecycler.ui.activity.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void boxesMirrorGrantsTapAsksWithReasonAndStartOpensWhenAllGranted() {
        IndexActivity guide = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Button start = guide.findViewById(R.id.bt_start);
        guide.findViewById(R.id.checkBoxSms).performClick();
        // The tap must not check the box itself. Only a granted permission does that.
        assertFalse(((CheckBox) guide.findViewById(R.id.checkBoxSms)).isChecked());
        assertEquals(guide.getString(R.string.why_need_sms), ((TextView) Screens.dialog().findViewById(android.R.id.message)).getText().toString());
        Screens.confirm();
        // Exactly one permission is requested, the one behind the tapped box.
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, shadowOf(guide).getLastRequestedPermission().requestedPermissions);

        String[] all = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS};
        shadowOf(guide.getApplication()).grantPermissions(all);
        // Result codes of 0 are PERMISSION_GRANTED. The shadow grants are made first because the
        // boxes follow what the app actually holds.
        guide.onRequestPermissionsResult(0, all, new int[]{0, 0, 0, 0});
        assertTrue(((CheckBox) guide.findViewById(R.id.checkBoxGetLocation)).isChecked());
        // Four grants are not enough: start stays disabled until CALL_PHONE is held as well.
        assertFalse(start.isEnabled());
        shadowOf(guide.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        guide.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        assertTrue(((CheckBox) guide.findViewById(R.id.checkBoxPhone)).isChecked());
        assertTrue(start.isEnabled());

        start.performClick();
        assertEquals(1, guide.getSharedPreferences("info", 0).getInt("lastShowIndexVerdionCode", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void firstStartShowsGuideAndSameVersionOpensMain() {
        IndexActivity guide = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertFalse(guide.isFinishing());
        assertFalse(((CheckBox) guide.findViewById(R.id.checkBoxSms)).isChecked());
        // No activity is started on a first run, because the guide waits for the user.
        assertNull(shadowOf(guide).getNextStartedActivity());

        RuntimeEnvironment.getApplication().getSharedPreferences("info", 0).edit()
                .putInt("lastShowIndexVerdionCode", 1).commit();
        IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
