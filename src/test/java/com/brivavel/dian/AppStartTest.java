/*
 * Checks with Robolectric that the app starts with DianApplication and that MainActivity's date
 * label shows the current year and month. It also checks that tapping the product entry while
 * logged out starts LoginActivity.
 */
package com.brivavel.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.brivavel.dian.activity.LoginActivity;
import com.brivavel.dian.activity.MainActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheMonthAndAClickWhileLoggedOutOpensLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DianApplication);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1; the label is the year, 年, the month, then
        // 月.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) main.findViewById(R.id.imgDate)).getText().toString());

        main.findViewById(R.id.tvMyProduct).performClick();
        // getNextStartedActivity returns the intent of the activity the click tried to start, and
        // the test compares its class name with LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
