/*
 * Checks SearchActivity against the server StubRule starts on the default data: an empty key sends
 * no request, a key shows only the functions whose names contain it, a tapped result opens that
 * function, and a new key replaces the old results.
 */
package wang.buxiang.phonerecycler;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import wang.buxiang.phonerecycler.function.clock.ClockActivity;
import wang.buxiang.phonerecycler.ui.activity.SearchActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public StubRule stub = new StubRule();

    @Test
    public void keyShowsMatchesEmptyKeySendsNothingTapOpensFunctionAndANewKeyReplacesThem() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final RecyclerView results = activity.findViewById(R.id.recyclerview);
        // The search with the field still empty comes first, so any reply to it would add rows
        // later.
        activity.findViewById(R.id.ibt_search).performClick();
        ((EditText) activity.findViewById(R.id.edt_key)).setText("钟");
        activity.findViewById(R.id.ibt_search).performClick();
        StubRule.waitFor(() -> results.getAdapter().getItemCount() > 0);
        // The sleep lets any second reply reach the main thread's queue, and waitFor with a
        // condition that is always true idles the looper once to deliver it before the count is
        // read.
        Thread.sleep(300);
        StubRule.waitFor(() -> true);
        // Replies are appended, so an answer to the empty key would show all six functions too.
        assertEquals(1, results.getAdapter().getItemCount());
        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        assertEquals("时钟", ((TextView) results.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        results.getChildAt(0).performClick();
        assertEquals(ClockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((EditText) activity.findViewById(R.id.edt_key)).setText("器");
        activity.findViewById(R.id.ibt_search).performClick();
        // Waiting for more than one row and then finding exactly the two names that contain the
        // new key shows that the clock row was dropped, not kept ahead of them.
        StubRule.waitFor(() -> results.getAdapter().getItemCount() > 1);
        assertEquals(Arrays.asList("报警器", "计次器"), MainActivityTest.names(results));
    }
}
