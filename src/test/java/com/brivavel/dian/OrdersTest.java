/*
 * Robolectric tests of the seller's order screens against the test backend: the order list, due
 * income, the sales rank and its paging, and one order's detail. In the detail, the order is
 * marked paid, then delivered, then voided and restored, and its buyer is called. Each change in
 * the app is checked by asking the backend for the order's state with the app's own session.
 */
package com.brivavel.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.brivavel.dian.activity.IncomeActivity;
import com.brivavel.dian.activity.MainActivity;
import com.brivavel.dian.activity.OrderActivity;
import com.brivavel.dian.activity.OrderListActivity;
import com.brivavel.dian.activity.ProductRankActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OrdersTest extends ShopTestCase {
    /**
     * Seeds the mixed orders, then logs the seller in and returns the dashboard.
     */
    private MainActivity startWithOrders() throws Exception {
        addMixedOrders();
        return startLoggedIn(SELLER, SELLER_PASS);
    }

    @Test
    public void orderListShowsTheRangesOrdersWithCountUnitsAndAmount() throws Exception {
        addMixedOrders();
        // Order 2 is marked delivered (dsta 1) through the backend before the app starts, so the
        // list shows it as delivered.
        call("deliveryset", session(SELLER, SELLER_PASS) + "<orderid>2</orderid><dsta>1</dsta>");
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        main.findViewById(R.id.layoutOrder).performClick();
        OrderListActivity list = next(main, OrderListActivity.class);
        waitFor(() -> rows(list, R.id.lv_order) == 3);
        assertEquals("订单列表", text(list, R.id.tv_title));
        // As on the dashboard, three rows are listed but only 2 orders, 5 units and 115元 are
        // counted.
        assertEquals("2", text(list, R.id.tv_order_num));
        assertEquals("5", text(list, R.id.tv_product_sales));
        assertEquals("115元", text(list, R.id.tv_total));

        // the voided order's row, then bound to the delivered and unpaid one
        View row = row(list, R.id.lv_order, 0);
        // imgPaid is invisible on row 0, the voided order.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imgPaid).getVisibility());
        // Passing row 0 as convertView checks that binding resets the views the voided order had
        // set.
        adapter(list, R.id.lv_order).getView(1, row, (ViewGroup) list.findViewById(R.id.lv_order));
        // imgDelete is hidden again, and imgPaid turns visible.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imgDelete).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgPaid).getVisibility());
    }

    @Test
    public void aPageThatGetsNoAnswerIsAskedForAgain() throws Exception {
        // Eleven orders give a first page of 10 and one more on the next page.
        addOrders(11);
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        main.findViewById(R.id.layoutOrder).performClick();
        OrderListActivity list = next(main, OrderListActivity.class);
        waitFor(() -> rows(list, R.id.lv_order) == 10);
        pullUpUnansweredThenAnswered(list, R.id.lv_order);
    }

    @Test
    public void dueIncomeListsTheUnpaidOrders() throws Exception {
        MainActivity main = startWithOrders();
        main.findViewById(R.id.layoutDueIncome).performClick();
        IncomeActivity income = next(main, IncomeActivity.class);
        waitFor(() -> rows(income, R.id.lv_order) == 1);
        // Only the unpaid order counts as due: a total of 90, and one row showing 90.0元 for buyer
        // 13700000003.
        assertEquals("90", text(income, R.id.tv_total));
        assertEquals("13700000003", text(row(income, R.id.lv_order, 0), R.id.tv_phone));
        assertEquals("90.0元", text(row(income, R.id.lv_order, 0), R.id.tv_price));
    }

    @Test
    public void salesRankListsProductsByUnitsMostFirst() throws Exception {
        MainActivity main = startWithOrders();
        main.findViewById(R.id.layoutProduct).performClick();
        ProductRankActivity rank = next(main, ProductRankActivity.class);
        waitFor(() -> rows(rank, R.id.lv_rank_product) == 2);
        // B2, with 3 units, ranks first, and the total is shown as 5.0 units.
        assertEquals("B2", text(row(rank, R.id.lv_rank_product, 0), R.id.tv_model));
        assertEquals("3", text(row(rank, R.id.lv_rank_product, 0), R.id.tv_quality));
        assertEquals("5.0", text(rank, R.id.tv_total));
    }

    @Test
    public void salesRankPagesAndARowWithoutAPictureDropsThePreviousOne() throws Exception {
        String seller = session(SELLER, SELLER_PASS);
        // P0 has a picture and 2 units sold, so it ranks first. P1 to P10 add one unit each and no
        // picture, giving 11 ranked products: a page of 10 and one more.
        call("addpro", seller + "<proname>衬衫</proname><model>P0</model><price>10</price><propic>AAEC</propic><stock>50</stock><remarks></remarks>");
        addOrder(seller, BUYER, "P0", 10, 2);
        for (int i = 1; i <= 10; i++) {
            addProduct(seller, "P" + i, 10, 5);
            addOrder(seller, BUYER, "P" + i, 10, 1);
        }
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        main.findViewById(R.id.layoutProduct).performClick();
        ProductRankActivity rank = next(main, ProductRankActivity.class);
        waitFor(() -> rows(rank, R.id.lv_rank_product) == 10);
        View row = row(rank, R.id.lv_rank_product, 0);
        assertEquals("P0", text(row, R.id.tv_model));
        // Rebinding P0's row to a product without a picture must show the placeholder drawable,
        // not P0's picture.
        adapter(rank, R.id.lv_rank_product).getView(1, row, (ViewGroup) rank.findViewById(R.id.lv_rank_product));
        assertEquals(R.drawable.image, shadowOf(((ImageView) row.findViewById(R.id.img_pro)).getDrawable()).getCreatedFromResId());
        pullUpUnansweredThenAnswered(rank, R.id.lv_rank_product);
    }

    /**
     * Row 1 is order 2. The helper waits for the buyer's phone because the detail loads
     * asynchronously.
     */
    private OrderActivity openSecondOrder(MainActivity main) throws Exception {
        waitFor(() -> rows(main, R.id.lvOrder) == 3);
        row(main, R.id.lvOrder, 1).performClick();
        OrderActivity order = next(main, OrderActivity.class);
        waitFor(() -> text(order, R.id.tvBuyerPhone).length() > 0);
        return order;
    }

    @Test
    public void anOrderIsMarkedPaidThenDelivered() throws Exception {
        OrderActivity order = openSecondOrder(startWithOrders());
        assertEquals("13700000003", text(order, R.id.tvBuyerPhone));
        // The detail total uses two decimals, with no space after the colon.
        assertEquals("合计:90.00元", text(order, R.id.tvTotal));
        order.findViewById(R.id.btnPaid).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(order::isFinishing);
        // Marking the order paid finishes the screen and sets MainActivity.isChangeAll. The
        // backend then reports sta 1 and, since the order is not yet delivered, dsta 0.
        assertTrue(MainActivity.isChangeAll);
        JSONObject detail = call("getorderdetail", appSession(order) + "<orderid>2</orderid>");
        assertEquals(1, detail.getInt("sta"));
        assertEquals(0, detail.getInt("dsta"));

        // A fresh MainActivity reloads the orders; on the paid order the paid button is gone.
        order = openSecondOrder(Robolectric.setupActivity(MainActivity.class));
        assertEquals(View.GONE, order.findViewById(R.id.btnPaid).getVisibility());
        order.findViewById(R.id.btnDeliver).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(order::isFinishing);
        // Confirming delivery sets dsta to 1.
        assertEquals(1, call("getorderdetail", appSession(order) + "<orderid>2</orderid>").getInt("dsta"));
    }

    @Test
    public void anOrderIsVoidedRestoredAndItsBuyerCalled() throws Exception {
        OrderActivity order = openSecondOrder(startWithOrders());
        order.findViewById(R.id.imgMore).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // For an active order, btnActive offers voiding.
        assertEquals("作废订单", ((Button) more.findViewById(R.id.btnActive)).getText().toString());
        more.findViewById(R.id.btnCall).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call intent is started after the confirmation, so the test waits for it.
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent call = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000003", call.getDataString());

        order.findViewById(R.id.imgMore).performClick();
        // Voiding needs no confirmation dialog; the screen finishes, and delsta becomes 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActive).performClick();
        waitFor(order::isFinishing);
        assertEquals(1, call("getorderdetail", appSession(order) + "<orderid>2</orderid>").getInt("delsta"));

        // Row 1 still opens order 2 after voiding. Its paid button is gone, and btnActive now
        // offers restoring.
        OrderActivity voided = openSecondOrder(Robolectric.setupActivity(MainActivity.class));
        assertEquals(View.GONE, voided.findViewById(R.id.btnPaid).getVisibility());
        voided.findViewById(R.id.imgMore).performClick();
        Button restore = ShadowDialog.getLatestDialog().findViewById(R.id.btnActive);
        assertEquals("订单恢复", restore.getText().toString());
        restore.performClick();
        waitFor(voided::isFinishing);
        // Restoring sets delsta back to 0.
        assertEquals(0, call("getorderdetail", appSession(order) + "<orderid>2</orderid>").getInt("delsta"));
    }
}
