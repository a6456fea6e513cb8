/*
 * Shared steps for the base-data screen tests, built on AppTest and Robolectric shadows. menu,
 * tapRow and longPressMenu find their target by its shown text rather than its position, and fail
 * the test through fail or assertTrue when nothing matches. picker and done work as a pair around
 * a screen started for a result: picker keeps the started intent in the static pickerIntent, and
 * done hands the picker's result code and intent back to the caller along with that same intent.
 * So picker must run before done, and only one picker can be handled at a time.
 */
package com.evmedex.evydress.prog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmedex.evydress.AppTest;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the base-data screens: the drop-down menu, list rows, typing and the yes/no dialog. */
public abstract class BaseDataTest extends AppTest {
    /**
     * RUN is fixed for the whole test run and kept under 100000; uniq adds the current nanoseconds
     * modulo 1000, so uniq("A") gives A, then up to five digits, then up to three more.
     */
    static final long RUN = System.nanoTime() % 100000;

    static String uniq(String name) {
        return name + RUN + (System.nanoTime() % 1000);
    }

    /** Taps the screen's right button and the drop-down item with the given text. */
    static void menu(BaseActivity activity, String item) {
        activity.buttonRight.performClick();
        // Takes the latest popup window the application has shown, which is the one the right
        // button just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.lib_trm_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (((TextView) row.findViewById(R.id.lib_trm_text)).getText().toString().equals(item)) {
                row.performClick();
                return;
            }
        }
        fail("no menu item " + item);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types into a list screen's search box and taps its search icon. */
    static void find(TextView findbox, View search, String text) {
        findbox.setText(text);
        search.performClick();
    }

    /** The texts of the view id in every row the list shows. */
    static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Footer views are subtracted so that only data rows are read; each row view is built
        // fresh from the adapter rather than taken from the screen.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    /** Taps the row whose view id shows text (after the screens' 500 ms double-tap guard). */
    static void tapRow(ListView list, int id, String text) {
        // indexOf takes the first match, so when texts repeat, the top one of those rows is
        // tapped.
        int pos = rows(list, id).indexOf(text);
        assertTrue("no row " + text, pos >= 0);
        sleepClick();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    private static Intent pickerIntent;

    /** Builds the picker the caller started for a result (see done). */
    static <T extends Activity> T picker(Activity caller) {
        // Peeking reads the started intent without removing it, and keeps it for done to pass back
        // with the result.
        pickerIntent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        return next(caller);
    }

    /** Hands the picker's result back to the caller. */
    static void done(Activity caller, Activity picker) {
        // The picker must already be finishing, which means it has set the result that done
        // forwards.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Long-presses the row whose view id shows text and taps the item of the bottom menu it opens. */
    static void longPressMenu(AppCompatActivity activity, ListView list, int id, String text, String item) {
        int pos = rows(list, id).indexOf(text);
        assertTrue("no row " + text, pos >= 0);
        // Calls the long-click listener directly, with a row view built from the adapter, instead
        // of simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment") != null);
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment");
        ViewGroup items = (ViewGroup) menu.getDialog().findViewById(R.id.lib_bottom_menu_items);
        for (int i = 0; i < items.getChildCount(); i++)
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
                return;
            }
        fail("no menu item " + item);
    }
}
