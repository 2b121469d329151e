/*
 * Robolectric tests of the buyer side against the backend that ShopTestCase provides. Through a
 * seller session, a product and an order for the buyer are seeded. The buyer then logs in, opens
 * the purchase list and the order detail, and confirms inspection or calls the seller.
 */
package com.brivavel.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.brivavel.dian.activity.BuyerActivity;
import com.brivavel.dian.activity.MainActivity;
import com.brivavel.dian.activity.MyOrderDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BuyerTest extends ShopTestCase {

    /**
     * The seeded order is 2 units at 12.5, so the list row must show 25.0元. The helper returns
     * only after the list holds one row and the detail holds one product row, since both load
     * asynchronously.
     */
    private MyOrderDetailActivity openMyPurchase() throws Exception {
        String seller = session(SELLER, SELLER_PASS);
        addProduct(seller, "A1", 12.5, 100);
        addOrder(seller, BUYER, "A1", 12.5, 2);
        MainActivity main = startLoggedIn(BUYER, BUYER_PASS);
        main.findViewById(R.id.tvMyOrder).performClick();
        BuyerActivity purchases = next(main, BuyerActivity.class);
        waitFor(() -> rows(purchases, R.id.lv_order) == 1);
        View row = row(purchases, R.id.lv_order, 0);
        assertEquals("张明", text(row, R.id.tv_company));
        assertEquals(SELLER, text(row, R.id.tv_phone));
        assertEquals("25.0元", text(row, R.id.tv_price));
        row.performClick();
        MyOrderDetailActivity detail = next(purchases, MyOrderDetailActivity.class);
        waitFor(() -> rows(detail, R.id.lv_order_product) == 1);
        return detail;
    }

    @Test
    public void aPurchaseShowsItsSellerAndItsInspectionIsConfirmed() throws Exception {
        MyOrderDetailActivity detail = openMyPurchase();
        // The seller line joins the seller's name and phone with two spaces, while the buyer line
        // further down uses one.
        assertEquals("张明  " + SELLER, text(detail, R.id.tvSaler));
        assertEquals("杭州市西湖区文三路1号", text(detail, R.id.tvAddress));
        assertEquals("工商银行 6222 0000 0000 0001", text(detail, R.id.tvBank));
        assertEquals("李娜 " + BUYER, text(detail, R.id.tvName));
        // The detail total uses two decimals, unlike the list's 25.0元.
        assertEquals("合计: 25.00元", text(detail, R.id.tvTotal));

        detail.findViewById(R.id.btnCheck).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming closes the detail screen and sets BuyerActivity.IS_UPDATE; afterwards the
        // backend must report checksta 1 for order 1.
        waitFor(detail::isFinishing);
        assertTrue(BuyerActivity.IS_UPDATE);
        assertEquals(1, call("getmyorderdetail", appSession(detail) + "<orderid>1</orderid>").getInt("checksta"));
    }

    @Test
    public void aPageOfPurchasesThatGetsNoAnswerIsAskedForAgain() throws Exception {
        // Eleven orders fill one page of 10 and leave one more for the next page.
        addOrders(11);
        MainActivity main = startLoggedIn(BUYER, BUYER_PASS);
        main.findViewById(R.id.tvMyOrder).performClick();
        BuyerActivity purchases = next(main, BuyerActivity.class);
        waitFor(() -> rows(purchases, R.id.lv_order) == 10);
        pullUpUnansweredThenAnswered(purchases, R.id.lv_order);
    }

    @Test
    public void theSupplierIsCalled() throws Exception {
        MyOrderDetailActivity detail = openMyPurchase();
        detail.findViewById(R.id.imgMore).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // In the buyer's more menu the btnActive button is hidden, so only calling is offered.
        assertEquals(View.GONE, more.findViewById(R.id.btnActive).getVisibility());
        more.findViewById(R.id.btnCall).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call intent is started only after the confirmation, so the test waits for it before
        // reading it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + SELLER, call.getDataString());
    }
}
