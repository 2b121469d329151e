/*
 * Robolectric tests of the seller dashboard in MainActivity: the month's figures and order list,
 * paging, and changing the year and month. They also cover the update dialog, whose remind-later
 * button stores a flag and schedules an alarm. The alarm's broadcast then clears the flag through
 * AlarmReceiver.
 */
package com.brivavel.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivavel.dian.activity.MainActivity;
import com.brivavel.dian.utils.Prefs;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class DashboardTest extends ShopTestCase {

    @Test
    public void theMonthShowsUnitsAmountDueIncomeAndOrders() throws Exception {
        addMixedOrders();
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        // Three orders are listed, but the order count is 2, so one listed order does not count
        // toward the figures.
        waitFor(() -> rows(main, R.id.lvOrder) == 3);
        assertEquals("2", text(main, R.id.tvOrder));
        assertEquals("5", text(main, R.id.tvRankProduct));
        // The total of 115.00 and the income of 90.00 are shown with two decimals.
        assertEquals("115.00", text(main, R.id.tvTotal));
        assertEquals("90.00", text(main, R.id.tvIncome));
    }

    @Test
    public void pullingUpAddsThePageAndAnotherYearAndMonthStartOver() throws Exception {
        addOrders(11);
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        waitFor(() -> rows(main, R.id.lvOrder) == 10);
        pullUpUnansweredThenAnswered(main, R.id.lvOrder);

        main.findViewById(R.id.imgDate).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutDate).getVisibility());
        RecyclerView years = main.findViewById(R.id.recycler_view_year);
        // Lets the RecyclerView lay out its children so that getChildAt finds the year rows.
        ShadowLooper.idleMainLooper();
        // Child 1 is the year before the current one, as the next assertion on MainActivity.YEAR
        // requires.
        years.getChildAt(1).performClick();
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        assertEquals(year, MainActivity.YEAR);
        // button3 picks month 3, which the label then shows after the selection is applied.
        main.findViewById(R.id.button3).performClick();
        main.findViewById(R.id.btnSelectDate).performClick();
        assertEquals(year + "年3月", text(main, R.id.imgDate));
        // The chosen month has no orders, so the list empties and the order count resets to 0.
        waitFor(() -> rows(main, R.id.lvOrder) == 0);
        assertEquals("0", text(main, R.id.tvOrder));
    }

    @Test
    public void remindLaterSetsAnAlarmThatBringsTheUpdateDialogBack() throws Exception {
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        // The update dialog arrives after a server answer, so the test waits for a dialog that
        // contains the remind-later button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRemine) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：1.0.1", ((TextView) update.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("修复已知问题\n提升订单列表的速度", ((TextView) update.findViewById(R.id.tvContent)).getText().toString());

        update.findViewById(R.id.btnRemine).performClick();
        // Remind later stores "1" under "update" and schedules an alarm.
        assertEquals("1", Prefs.getValueString(main, "update"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Fires the scheduled PendingIntent directly; idling the main looper then delivers the
        // broadcast, so AlarmReceiver clears the flag back to "".
        alarm.operation.send(main, 0, null, null, null);
        ShadowLooper.idleMainLooper();
        assertEquals("", Prefs.getValueString(main, "update"));
    }
}
