/*
 * Logs in a fresh account, writes one sale note dated yesterday straight into that account's
 * wareouth table, then clicks the home page's 昨日 and 今日 date tabs and checks the sales count and
 * amount each one shows. The tab helper finds a tab by its visible label rather than by id, so the
 * test does not depend on which of the four slots holds that label.
 */
package com.evmedex.evydress;

import android.view.View;
import android.widget.TextView;

import com.evmedex.standin.Store;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;

import static com.evmedex.evydress.AccountTest.loginNew;
import static com.evmedex.evydress.AccountTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The home page's date tabs ask the server for the period their labels name. */
public class HomeTabsTest extends AppTest {

    /**
     * Compares each slot's shown text with the label and returns null when no slot matches, which
     * the assertNotNull below catches for 昨日.
     */
    static View tab(AppmainActivity main, String label) {
        for (int id : new int[]{R.id.text_dateid_0, R.id.text_dateid_1, R.id.text_dateid_2, R.id.text_dateid_3})
            if (((TextView) main.findViewById(id)).getText().toString().equals(label))
                return main.findViewById(id);
        return null;
    }

    @Test
    public void yesterdayTabShowsYesterdaysSalesAndTodayTabDoesNot() throws Exception {
        AppmainActivity main = loginNew(unique("H"), unique("155"));
        // A single note with totalcurr 100 should come back as a count of 1 and an amount of
        // 100.00 under 昨日, while 今日 shows 0 because the note is dated the day before.
        Store.of(userInfo().getAccid()).table("wareouth").add(new JSONObject().put("noteno", unique("XS"))
                .put("ntid", 0).put("statetag", 1).put("houseid", 1).put("guestid", 0)
                .put("notedate", LocalDate.now().minusDays(1) + " 10:00:00").put("totalamt", 2).put("totalcurr", 100));
        View yesterday = tab(main, "昨日"), today = tab(main, "今日");
        assertNotNull(yesterday);
        yesterday.performClick();
        waitFor(() -> text(main, R.id.text_totalxsnum).equals("1"));
        assertEquals("100.00", text(main, R.id.text_totalxscurr));
        today.performClick();
        waitFor(() -> text(main, R.id.text_totalxsnum).equals("0"));
    }
}
