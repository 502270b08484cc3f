/*
 * Drives the seller's order screens as shop 101 against the seeded server: tab lists, search,
 * shipping with courier and waybill, a scanned waybill, shipped and finished orders, and refunds.
 * openTab builds the order manager once per test and switches its ViewPager, while rows and row
 * lay out the chosen tab's fragment list so its children can be read. Test data that the seed
 * lacks is written straight into the server's store before the screen that reads it is opened, and
 * results are checked in the same store.
 */
package com.pelrira.toomao.order;

import static com.pelrira.toomao.getcash.WalletTest.click;
import static com.pelrira.toomao.getcash.WalletTest.list;
import static com.pelrira.toomao.getcash.WalletTest.next;
import static com.pelrira.toomao.getcash.WalletTest.store;
import static com.pelrira.toomao.getcash.WalletTest.text;
import static com.pelrira.toomao.getcash.WalletTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelrira.toomao.CaptureActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.TestBackend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seller's orders: lists, search, shipping, shipped and finished orders, refunds. */
@RunWith(RobolectricTestRunner.class)
public class SellerOrderTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	/**
	 * Created lazily by openTab, so every tab in one test shares one screen and its fragments.
	 */
	SellerOrderManagerActivity manager;

	@Before
	public void setUp() throws Exception {
		TestBackend.reset();
		// Runs after the reset so the seller logs in against the freshly seeded data.
		TestBackend.login("13800000002");
	}

	@Test
	public void tabsListTheShopsOrders() throws Exception {
		openTab(0);
		assertEquals(1, rows(0));
		assertEquals("等待商家发货", text(row(0, 0), R.id.order_state));
		openTab(2);
		assertEquals(2, rows(2));
		assertEquals("订单编号：1101", text(row(2, 0), R.id.order_num));
		assertEquals("完成订单", text(row(2, 1), R.id.order_state));
	}

	@Test
	public void searchFindsOrdersByGoods() throws Exception {
		openTab(0);
		final SearchOrderSellerActivity search = next(manager, R.id.search_icon);
		((EditText) search.findViewById(R.id.search_et)).setText("紫菜");
		click(search.findViewById(R.id.search_bt));
		TestBackend.waitFor(() -> list(search, R.id.order_listview).getChildCount() == 1);
		assertEquals("订单编号：1104", text(list(search, R.id.order_listview).getChildAt(0), R.id.order_num));
	}

	@Test
	public void sellerShipsAPaidOrder() throws Exception {
		openTab(0);
		final OrderDetailWillDeliverActivity ship = next(row(0, 0).findViewById(R.id.send_bt));
		chooseCourier(ship);
		((EditText) ship.findViewById(R.id.express_number_edit)).setText("SF2000000009");
		click(ship.findViewById(R.id.confirm));
		TestBackend.waitFor(() -> ship.isFinishing());
		assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
		JsonObject order = store("orders", "1101");
		// Shipping moves order 1101 from status "1" (see shippingNeedsCourierAndWaybill) to "2"
		// and stores the courier code and waybill number.
		assertEquals("2", order.get("status").getAsString());
		assertEquals("sf", order.get("expType").getAsString());
		assertEquals("SF2000000009", order.get("expNo").getAsString());
	}

	@Test
	public void waybillIsScanned() throws Exception {
		openTab(0);
		OrderDetailWillDeliverActivity ship = next(row(0, 0).findViewById(R.id.item_layout));
		click(ship.findViewById(R.id.scan_bt));
		// Taking the for-result intent lets the scanner's answer be routed back to this screen
		// with receiveResult.
		Intent scan = shadowOf(ship).getNextStartedActivityForResult().intent;
		// Encodes the waybill as a 200 by 200 QR code and paints it pixel by pixel, black for set
		// modules, into a bitmap that setPicture hands to the scanner before it is built.
		BitMatrix matrix = new QRCodeWriter().encode("YT1234567890", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		CaptureActivity.setPicture(picture);
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		TestBackend.waitFor(() -> capture.isFinishing());
		// Passes the scanner's result code and intent back to the shipping screen as its activity
		// result.
		shadowOf(ship).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("YT1234567890", text(ship, R.id.express_number_edit));
	}

	@Test
	public void shippedOrderShowsCourierAndWaybill() throws Exception {
		// Changed before the manager exists, so its first load already sees order 1101 as shipped.
		JsonObject order = store("orders", "1101");
		order.addProperty("status", "2");
		order.addProperty("expType", "zto");
		order.addProperty("expNo", "ZT9000000001");
		order.addProperty("deliverTime", System.currentTimeMillis());
		openTab(1);
		OrderDetailDeliveredActivity shipped = next(row(1, 0).findViewById(R.id.item_layout));
		assertEquals("ZT9000000001", text(shipped, R.id.yundan_order_number));
		assertEquals("张小满", text(shipped, R.id.receiver_name));
		assertTrue(text(shipped, R.id.deliver_time).startsWith("发货时间："));
	}

	@Test
	public void finishedOrderIsDeleted() throws Exception {
		openTab(2);
		// Row 1 of the all-orders tab is order 1104, which is checked on the next line.
		final OrderDetailFinishActivity finished = next(row(2, 1).findViewById(R.id.item_layout));
		assertEquals("订单编号：1104", text(finished, R.id.order_num));
		assertEquals("YT3000000001", text(finished, R.id.yundan_order_number));
		click(finished.findViewById(R.id.delete_order_bt));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> finished.isFinishing());
		assertTrue(store("orders", "1104").get("deletedByShop").getAsBoolean());
		// Deleting it drops the tab from two rows to one.
		TestBackend.waitFor(() -> rows(2) == 1);
	}

	@Test
	public void sellerAcceptsARefund() throws Exception {
		long now = System.currentTimeMillis();
		// Inserts an order in status "7" and a pending refund (status 0) for it, neither of which
		// is in the seed.
		TestBackend.server().store().insert("orders", JsonParser.parseString("{'id':'1105','userId':'1','shopId':'101','status':'7',"
				+ "'items':[{'productImage':'','productName':'羊岩勾青','seriesName':'罐装250g','price':'128.00','amount':'1'}],'expressPrice':'0.00',"
				+ "'totalFee':'128.00','vouchers':'0','dateCreated':" + now + ",'lastUpdated':" + now + "}").getAsJsonObject());
		TestBackend.server().store().insert("refunds", JsonParser.parseString("{'id':'1151','orderId':'1105','userId':'1','shopId':'101',"
				+ "'status':0,'amount':'128.00','reason':'拍错了规格','applyDate':" + now + ",'dealDate':0,'lastUpdated':" + now + "}")
				.getAsJsonObject());
		openTab(0);
		assertEquals("等待商家退款", text(row(0, 0), R.id.order_state));
		final OrderDetailRefundActivity detail = next(row(0, 0).findViewById(R.id.item_layout));
		// applyDate is set to now, so the countdown the screen builds from it reads the same to
		// the minute on every run.
		TestBackend.waitFor(() -> text(detail, R.id.auto_confirm_text).contains("2天23时59分"));
		final ReFundDetail refund = next(detail, R.id.refund_detail_bt);
		waitText(refund, R.id.refund_detail, "拍错了规格");
		click(refund.findViewById(R.id.agree_bt));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> "您已同意退款".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("9", store("orders", "1105").get("status").getAsString());
		assertEquals(5, store("refunds", "1151").get("status").getAsInt());
		// User 1's seeded 120.00 plus the refunded 128.00 makes 248.00.
		assertEquals("248.00", store("users", "1").get("balance").getAsString());
	}

	@Test
	public void shippingNeedsCourierAndWaybill() throws Exception {
		openTab(0);
		OrderDetailWillDeliverActivity ship = next(row(0, 0).findViewById(R.id.send_bt));
		click(ship.findViewById(R.id.confirm));
		assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());
		chooseCourier(ship);
		click(ship.findViewById(R.id.confirm));
		assertEquals("请填写运单编号", ShadowToast.getTextOfLatestToast());
		// Both refusals are local, so the stored order keeps status "1".
		assertEquals("1", store("orders", "1101").get("status").getAsString());
	}

	@Test
	public void unpaidOrderIsNotShipped() throws Exception {
		openTab(0);
		final OrderDetailWillDeliverActivity ship = next(row(0, 0).findViewById(R.id.send_bt));
		// Changed after the screen loaded the order, so only the server can refuse the shipment.
		store("orders", "1101").addProperty("status", "0");
		chooseCourier(ship);
		((EditText) ship.findViewById(R.id.express_number_edit)).setText("SF2000000009");
		click(ship.findViewById(R.id.confirm));
		TestBackend.waitFor(() -> "订单尚未付款，不能发货".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", store("orders", "1101").get("status").getAsString());
		// The waybill stays empty in the store because the refused shipment wrote nothing.
		assertEquals("", store("orders", "1101").get("expNo").getAsString());
	}

	/** Picks the first courier of the server's list. */
	private static void chooseCourier(Activity ship) throws Exception {
		// The tap is repeated inside the wait because the courier list comes from the server and a
		// tap before it has loaded may show no dialog.
		TestBackend.waitFor(() -> {
			click(ship.findViewById(R.id.select_express_layout));
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals("顺丰速运", text(ship, R.id.express_name));
	}

	/** Opens the order manager (once) on the tab and waits for its list. */
	private void openTab(final int tab) throws Exception {
		if (manager == null) {
			manager = Robolectric.setupActivity(SellerOrderManagerActivity.class);
		}
		((ViewPager) manager.findViewById(R.id.viewPager)).setCurrentItem(tab);
		// Waits until the tab's list has at least one data row.
		TestBackend.waitFor(() -> rows(tab) > 0);
	}

	/** The rows of the tab's list, laid out. */
	private int rows(int tab) {
		// Tab 0 and tab 1 map to their own fragments; any other value falls back to all_fm. A
		// fragment whose view does not exist yet counts as zero rows.
		View page = (tab == 0 ? manager.will_send_fm : tab == 1 ? manager.sended_fm : manager.all_fm).getView();
		if (page == null) {
			return 0;
		}
		ListView list = (ListView) page.findViewById(R.id.order_listview);
		TestBackend.quiet();
		// The height is 4000 px, taller than in WalletTest.list, so every order on the tab is laid
		// out as a child.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		// Counts adapter entries less the footers, so a list footer is never counted as an order.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private View row(int tab, int index) {
		// Lays the list out first, so the child at index exists; an index past the laid-out rows
		// gives null.
		rows(tab);
		View page = (tab == 0 ? manager.will_send_fm : tab == 1 ? manager.sended_fm : manager.all_fm).getView();
		return ((ListView) page.findViewById(R.id.order_listview)).getChildAt(index);
	}
}
