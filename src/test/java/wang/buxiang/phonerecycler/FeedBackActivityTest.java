/*
 * Robolectric tests of the feedback screen against the stub server from StubRule. Typed text is
 * sent with the transaction type, phone model and Android version, the screen thanks the user with
 * a toast and finishes, and exactly one record arrives. Empty text only shows a prompt and sends
 * nothing.
 */
package wang.buxiang.phonerecycler;

import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wang.buxiang.phonerecycler.ui.activity.FeedBackActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Rule
    public StubRule stub = new StubRule();

    @Test
    public void sendsTypedTextWithDeviceFieldsThanksAndCloses() throws Exception {
        final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The screen shows the device model before anything is sent.
        assertTrue(((TextView) activity.findViewById(R.id.tv_phone_info)).getText().toString().contains("phoneModel：" + Build.MODEL));
        ((EditText) activity.findViewById(R.id.edt_message)).setText("很好用");
        activity.findViewById(R.id.tv_send).performClick();
        // Sending runs off the main thread, so the test waits until the activity finishes rather
        // than asserting at once.
        StubRule.waitFor(activity::isFinishing);

        assertEquals(1, stub.server.feedback.size());
        JsonObject record = stub.server.feedback.get(0);
        assertEquals("putFeedback", record.get("transType").getAsString());
        assertEquals("很好用", record.get("feedback").getAsString());
        assertEquals(Build.MODEL, record.get("phoneModel").getAsString());
        assertEquals(Build.VERSION.RELEASE, record.get("androidVersion").getAsString());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextAsksForContentAndSendsNothing() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.findViewById(R.id.tv_send).performClick();
        // The 200 ms pause gives any send a chance to reach the stub before the test checks that
        // none arrived.
        Thread.sleep(200);
        StubRule.waitFor(() -> true);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(stub.server.feedback.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
