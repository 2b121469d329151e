/*
 * Checks that the dashboard, due-income and product screens keep their loaded rows both across an
 * in-process recreate and across a restore from a Bundle sent through a Parcel, and that paging
 * goes on from the kept page. Rows are checked right after the new activity is built, without
 * waiting for a request.
 */
package com.brivavel.dian;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.brivavel.dian.activity.IncomeActivity;
import com.brivavel.dian.activity.MainActivity;
import com.brivavel.dian.activity.ProductActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Screens recreated, or restored by a new process, after their list loaded keep it and page on from it.
 */
public class RecreateTest extends ShopTestCase {

    /**
     * Eleven orders fill a first page of 10; after recreation the 10 remain and a pull up adds
     * only the 11th, so the next request asks for page two and not the first again.
     */
    @Test
    public void recreatedDashboardKeepsItsOrdersAndTakesTheNextPage() throws Exception {
        addOrders(11);
        ActivityController<MainActivity> controller = loggedIn(SELLER, SELLER_PASS);
        waitFor(() -> rows(controller.get(), R.id.lvOrder) == 10);

        MainActivity recreated = controller.recreate().get();
        assertEquals(10, rows(recreated, R.id.lvOrder));
        // The count comes from a request, hence the wait; it counts all 11 orders, not just the 10
        // shown.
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
        pullUpUnansweredThenAnswered(recreated, R.id.lv_order);
    }

    /** The saved state as a new process gets it back: through a Parcel. */
    private static Bundle parcelled(ActivityController<?> controller) {
        Bundle saved = new Bundle();
        // Pauses and stops first, in the order the system follows before it saves an activity's
        // state.
        controller.pause().stop().saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Reading starts at the current position, so it is moved back to the start after writing.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the test's class loader, the app's parcelable classes in the Bundle could not be
        // read back.
        restored.setClassLoader(RecreateTest.class.getClassLoader());
        return restored;
    }

    @Test
    public void ordersAndProductsComeBackWithANewProcess() throws Exception {
        addOrders(1);
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        main.findViewById(R.id.layoutDueIncome).performClick();
        ActivityController<IncomeActivity> income = nextController(main, IncomeActivity.class);
        waitFor(() -> rows(income.get(), R.id.lv_order) == 1);
        // A fresh controller with no intent, set up with the parcelled Bundle, is built the way a
        // new process rebuilds the screen.
        IncomeActivity restored = Robolectric.buildActivity(IncomeActivity.class).setup(parcelled(income)).get();
        assertEquals(BUYER, text(row(restored, R.id.lv_order, 0), R.id.tv_phone));
        // One order of 2 units at 12.5 gives 25.0.
        assertEquals("25.0元", text(row(restored, R.id.lv_order, 0), R.id.tv_price));

        main.findViewById(R.id.tvMyProduct).performClick();
        ActivityController<ProductActivity> products = nextController(main, ProductActivity.class);
        waitFor(() -> rows(products.get(), R.id.lv_product) == 1);
        ProductActivity restoredProducts = Robolectric.buildActivity(ProductActivity.class).setup(parcelled(products)).get();
        assertEquals("A1", text(row(restoredProducts, R.id.lv_product, 0), R.id.tv_model));
        assertEquals("价格：12.5", text(row(restoredProducts, R.id.lv_product, 0), R.id.tv_price));
        // Stock of 100 less the order's 2 units gives 98.0.
        assertEquals("库存:98.0", text(row(restoredProducts, R.id.lv_product, 0), R.id.tv_stock));
    }
}
