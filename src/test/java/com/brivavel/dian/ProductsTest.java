/*
 * Drives the seller's product screens and the new-order flow by clicking their views against the
 * running backend, and checks results both on screen and through direct backend calls. Each test
 * logs in through the login screen, moves from screen to screen by clicking a view and waiting for
 * the activity it starts, and uses the ShopTestCase helpers for lists, typing and photos. Where a
 * test needs products or orders, it creates them with backend calls before the app opens the
 * screen, so the first list load already holds them.
 */
package com.brivavel.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavel.dian.activity.AddProductActivity;
import com.brivavel.dian.activity.ConfirmActivity;
import com.brivavel.dian.activity.EditProActivity;
import com.brivavel.dian.activity.MainActivity;
import com.brivavel.dian.activity.OrderActivity;
import com.brivavel.dian.activity.ProductActivity;
import com.brivavel.dian.adapter.OrderBox;
import com.brivavel.dian.model.Product;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ProductsTest extends ShopTestCase {

    /**
     * Opens the product list from the dashboard's product entry and returns the started
     * ProductActivity, failing if any other activity starts.
     */
    private ProductActivity openProducts(MainActivity main) {
        main.findViewById(R.id.tvMyProduct).performClick();
        return next(main, ProductActivity.class);
    }

    /**
     * Ten products without a picture plus an eleventh with one are more than a first page: the
     * list shows 10 rows with the last added, M11, as row 0, so the 11th product only arrives by
     * paging.
     */
    @Test
    public void myProductsPageAndFilterByModel() throws Exception {
        String seller = session(SELLER, SELLER_PASS);
        for (int i = 1; i <= 10; i++) {
            addProduct(seller, "M" + i, 10, 5);
        }
        // Added with a raw call instead of addProduct so that this product carries a picture.
        call("addpro", seller + "<proname>衬衫</proname><model>M11</model><price>10</price><propic>AAEC</propic><stock>5</stock><remarks></remarks>");
        ProductActivity products = openProducts(startLoggedIn(SELLER, SELLER_PASS));
        waitFor(() -> rows(products, R.id.lv_product) == 10);
        View row = row(products, R.id.lv_product, 0);
        assertEquals("M11", text(row, R.id.tv_model));
        assertEquals("库存:5.0", text(row, R.id.tv_stock));
        // M11's row, with a picture, then bound to M10, without one
        adapter(products, R.id.lv_product).getView(1, row, (ViewGroup) products.findViewById(R.id.lv_product));
        // Binding M10 into the recycled row must reset its image to the default drawable, so M11's
        // picture does not carry over.
        assertEquals(R.drawable.image, shadowOf(((ImageView) row.findViewById(R.id.img_pro)).getDrawable()).getCreatedFromResId());
        // The failed first pull must leave the page unconsumed, so the answered second pull brings
        // the 11th row.
        pullUpUnansweredThenAnswered(products, R.id.lv_product);

        type(products, R.id.edtSearch, "M1");
        // Of the 11 loaded models, M1, M10 and M11 match the typed M1 and the other eight do not,
        // giving 3 rows; no wait is needed, so the filter works on rows already loaded.
        assertEquals(3, rows(products, R.id.lv_product));
    }

    /**
     * A submit is refused until a photo is taken; with one, the product is created with its name
     * as typed and a scaled picture.
     */
    @Test
    public void aProductIsAddedWithACameraPhoto() throws Exception {
        ProductActivity products = openProducts(startLoggedIn(SELLER, SELLER_PASS));
        products.findViewById(R.id.imgAdd).performClick();
        EditProActivity edit = next(products, EditProActivity.class);
        type(edit, R.id.edt_models, "C3");
        // The name's & < > must reach the backend as plain text, as the proname check below shows.
        type(edit, R.id.edt_names, "衬衫 & <裤>");
        type(edit, R.id.edt_prices, "20");
        type(edit, R.id.edt_stock, "5");
        edit.findViewById(R.id.tvSubmit).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_warning).getVisibility());

        takePhoto(edit, R.id.img_pro, ExifInterface.ORIENTATION_NORMAL);
        edit.findViewById(R.id.tvSubmit).performClick();
        waitFor(edit::isFinishing);
        // ShopTestCase clears this static flag before each test, so true here comes from this
        // submit.
        assertTrue(ProductActivity.isUpdate);
        JSONObject product = call("getprosall", appSession(edit)).getJSONArray("prolist").getJSONObject(0);
        assertEquals("衬衫 & <裤>", product.getString("proname"));
        assertEquals(5, product.getInt("stock"));
        // The backend answers with an address under its /pic/ path on the test server's port for
        // the uploaded picture.
        assertTrue(product.getString("propic").startsWith("http://127.0.0.1:" + server.port() + "/pic/"));
        Bitmap sent = picture(product.getString("propic"));
        // The 800x600 photo comes back as 500x375: both sides are multiplied by 0.625, so its 4:3
        // shape is kept.
        assertEquals(500, sent.getWidth());
        assertEquals(375, sent.getHeight());
    }

    /**
     * An edit screen that is recreated keeps its product; a stock change adds a stock record;
     * stopping the sale removes the product from the backend's list until it is resumed from the
     * locked row.
     */
    @Test
    public void aProductIsEditedAndItsSaleStopped() throws Exception {
        String seller = session(SELLER, SELLER_PASS);
        call("addpro", seller + "<proname>衬衫</proname><model>C3</model><price>20</price><propic>AAEC</propic><stock>5</stock><remarks></remarks>");
        ProductActivity products = openProducts(startLoggedIn(SELLER, SELLER_PASS));
        waitFor(() -> rows(products, R.id.lv_product) == 1);
        row(products, R.id.lv_product, 0).performClick();
        // recreate() rebuilds the edit screen as after a configuration change, so the values
        // checked below must survive that rebuild.
        EditProActivity edit = nextController(products, EditProActivity.class).recreate().get();
        assertEquals("C3", text(edit, R.id.edt_models));
        assertFalse(edit.findViewById(R.id.edt_models).isEnabled());
        assertEquals(1, ((ListView) edit.findViewById(R.id.listView)).getAdapter().getCount());
        type(edit, R.id.edt_stock, "8");
        type(edit, R.id.edt_remarks, "红 & <蓝>");
        edit.findViewById(R.id.tvSubmit).performClick();
        waitFor(edit::isFinishing);
        JSONObject product = call("getprosall", appSession(edit)).getJSONArray("prolist").getJSONObject(0);
        assertEquals(8, product.getInt("stock"));
        assertEquals("红 & <蓝>", product.getString("remarks"));
        // The stock change from 5 to 8 adds a second entry to stocklist beside the one record the
        // edit screen listed.
        assertEquals(2, product.getJSONArray("stocklist").length());

        row(products, R.id.lv_product, 0).performClick();
        EditProActivity again = next(products, EditProActivity.class);
        // In the menu, btnCall stops the sale here and later reads 恢复销售 and resumes it.
        again.findViewById(R.id.imgMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        waitFor(again::isFinishing);
        // A product whose sale is stopped no longer appears in getprosall's list.
        assertEquals(0, call("getprosall", appSession(edit)).getJSONArray("prolist").length());

        // The open list is not told of the stop, so a pull down reloads it, and the product then
        // shows its lock icon.
        pull((PullToRefreshListView) products.findViewById(R.id.lv_product), false);
        waitFor(() -> row(products, R.id.lv_product, 0).findViewById(R.id.imgLock).getVisibility() == View.VISIBLE);
        row(products, R.id.lv_product, 0).performClick();
        EditProActivity stopped = next(products, EditProActivity.class);
        stopped.findViewById(R.id.imgMore).performClick();
        Button resume = ShadowDialog.getLatestDialog().findViewById(R.id.btnCall);
        assertEquals("恢复销售", resume.getText().toString());
        resume.performClick();
        waitFor(stopped::isFinishing);
        assertEquals(1, call("getprosall", appSession(edit)).getJSONArray("prolist").length());
    }

    /**
     * The order added through the backend makes its buyer known, so typing the start of that
     * number on the confirm screen suggests the buyer and fills in the name.
     */
    @Test
    public void aNewOrderIsPickedPricedAndConfirmedForASuggestedBuyer() throws Exception {
        String seller = session(SELLER, SELLER_PASS);
        addProduct(seller, "A1", 12.5, 100);
        addProduct(seller, "B2", 30, 100);
        call("addorder", seller + "<ctmobileno>13700000003</ctmobileno><ctname>王五</ctname><prolist><model>B2</model><price>30</price><procount>1</procount><remarks></remarks></prolist>");
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        main.findViewById(R.id.tvAddNew).performClick();
        AddProductActivity add = next(main, AddProductActivity.class);
        RecyclerView grid = add.findViewById(R.id.recycler_view_product);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        add.findViewById(R.id.tvNext).performClick();
        assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());

        // Runs pending main-looper work so the grid has laid out its item views before
        // getChildAt(0) reads one.
        ShadowLooper.idleMainLooper();
        grid.getChildAt(0).findViewById(R.id.layoutNormal).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.layoutAdd).getVisibility());
        type(add, R.id.edtNumber, "1.5");
        add.findViewById(R.id.tvAdd).performClick();
        // With a quantity of 1.5 and no price typed yet, the line is refused with the
        // incomplete-information toast.
        assertEquals(add.getString(R.string.txt_pls_inout_all_infomation), ShadowToast.getTextOfLatestToast());
        type(add, R.id.edtNumber, "3");
        type(add, R.id.edtPrice, "12");
        type(add, R.id.edtRemark, "红色");
        add.findViewById(R.id.tvAdd).performClick();
        // The line uses the typed 12, not A1's 12.5: 3 x 12 gives 36.0.
        assertEquals("36.0", text(add, R.id.tvTotal));
        add.findViewById(R.id.tvNext).performClick();

        ConfirmActivity confirm = next(add, ConfirmActivity.class);
        confirm.findViewById(R.id.btnConfirm).performClick();
        // Confirm checks the phone first, then the receiver's name, and shows each refusal in
        // tv_warning.
        assertEquals("请输入正确手机号码", text(confirm, R.id.tv_warning));
        type(confirm, R.id.edt_phones, "13700000003");
        confirm.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请输入收单人", text(confirm, R.id.tv_warning));
        type(confirm, R.id.edt_phones, "");
        // Retyping on each round fires the text change again, so the suggestion lookup repeats
        // until its answer fills the list with one row.
        waitFor(() -> {
            type(confirm, R.id.edt_phones, "137");
            return rows(confirm, R.id.lvPhone) == 1;
        });
        ListView suggestions = confirm.findViewById(R.id.lvPhone);
        suggestions.performItemClick(suggestions, 0, 0);
        assertEquals("王五", text(confirm, R.id.edt_name));
        confirm.findViewById(R.id.btnConfirm).performClick();

        OrderActivity order = next(confirm, OrderActivity.class);
        waitFor(() -> rows(order, R.id.lv_order_product) == 1);
        assertEquals("13700000003", text(order, R.id.tvBuyerPhone));
        // The total keeps the typed price, 3 x 12 = 36, shown with two decimals.
        assertEquals("合计:36.00元", text(order, R.id.tvTotal));
        row(order, R.id.lv_order_product, 0).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("A1", ((EditText) detail.findViewById(R.id.edt_models)).getText().toString());
        // A1's stock was 100 and the confirmed order took 3 units, so the dialog shows 97.0.
        assertEquals("97.0", ((EditText) detail.findViewById(R.id.edt_stock)).getText().toString());
        assertEquals("红色", ((EditText) detail.findViewById(R.id.edt_remark)).getText().toString());
    }

    /**
     * The quantity field follows the tick box, and getValue builds the line as a prolist element.
     */
    @Test
    public void anOrderBoxLineIsEditableOnlyWhileTicked() {
        MainActivity main = startLoggedIn(SELLER, SELLER_PASS);
        // The product has only model and price, the fields the line's value uses.
        Product product = new Gson().fromJson("{\"model\":\"A1\",\"price\":12.5}", Product.class);
        OrderBox box = new OrderBox(main, product);
        EditText quantity = box.findViewById(R.id.edt_quantity);
        assertFalse(quantity.isEnabled());
        box.findViewById(R.id.img_cb).performClick();
        assertTrue(box.isCheck() && quantity.isEnabled());
        // Ticked but without a quantity, the line counts as incomplete.
        assertFalse(box.isFillAll());
        quantity.setText("4");
        assertTrue(box.isFillAll());
        ((EditText) box.findViewById(R.id.edt_remark)).setText("红 & <蓝>");
        // The remark's & < > are written as &amp; &lt; &gt; so the request XML stays well-formed;
        // the price stays 12.5 and the count is the typed 4.
        assertEquals("<prolist><model>A1</model><price>12.5</price><procount>4</procount><remarks>红 &amp; &lt;蓝&gt;</remarks></prolist>", box.getValue());
        box.findViewById(R.id.img_cb).performClick();
        // Unticking disables the quantity again, while the model label is kept.
        assertFalse(box.isCheck() || quantity.isEnabled());
        assertEquals("A1", ((TextView) box.findViewById(R.id.tv_model)).getText().toString());
    }
}
