package com.brivavel.dian;

import static org.junit.Assert.assertEquals;

import com.brivavel.dian.activity.IncomeActivity;
import com.brivavel.dian.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Screens recreated after their order list loaded keep it, and page on from it.
 */
public class RecreateTest extends ShopTestCase {

    @Test
    public void recreatedDashboardKeepsItsOrdersAndTakesTheNextPage() throws Exception {
        addOrders(11);
        ActivityController<MainActivity> controller = loggedIn(SELLER, SELLER_PASS);
        waitFor(() -> rows(controller.get(), R.id.lvOrder) == 10);

        MainActivity recreated = controller.recreate().get();
        assertEquals(10, rows(recreated, R.id.lvOrder));
        waitFor(() -> "11".equals(text(recreated, R.id.tvOrder)));
        pull((PullToRefreshListView) recreated.findViewById(R.id.lvOrder), true);
        waitFor(() -> rows(recreated, R.id.lvOrder) == 11);
    }

    @Test
    public void recreatedDueIncomeKeepsItsOrdersAndTakesTheNextPage() throws Exception {
        addOrders(11);
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        main.findViewById(R.id.layoutDueIncome).performClick();
        ActivityController<IncomeActivity> controller = nextController(main, IncomeActivity.class);
        waitFor(() -> rows(controller.get(), R.id.lv_order) == 10);

        IncomeActivity recreated = controller.recreate().get();
        assertEquals(10, rows(recreated, R.id.lv_order));
        pull((PullToRefreshListView) recreated.findViewById(R.id.lv_order), true);
        waitFor(() -> rows(recreated, R.id.lv_order) == 11);
    }
}
