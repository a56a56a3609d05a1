package wang.buxiang.phonerecycler;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import wang.buxiang.phonerecycler.utils.AppUtils;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the app's screens, shared by the tests. */
public class Screens {

    /** Taps function id on the main screen; returns the screen it starts. */
    public static Intent openFunction(int id) {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.startDefaultFunction(main, id);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The pager's page on screen whose view with this id shows this text. */
    public static View page(ViewGroup pager, int id, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i).findViewById(id);
            if (view != null && (text == null || text.contentEquals(((TextView) view).getText()))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + text);
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the open list dialog. */
    public static void choose(int item) {
        dialog().getListView().performItemClick(null, item, item);
    }

    public static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the open dialog's positive button. */
    public static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
