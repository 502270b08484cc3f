/*
 * Drives the seller's goods screens under Robolectric and checks what each flow leaves in
 * TestBackend's store. The flows covered are taking goods off sale from the editor, creating goods
 * with photos, category, origin, parameters and feature text, re-editing goods 201, refusing
 * invalid input, and adding photos from a gallery album. Each test moves between screens by taking
 * the intent the current activity started and building the next one with open. Answers come back
 * through editor.newIntent or through simulated camera results. rows and editGoods201 are shared
 * by the tests, and the store is reset and the seller signed in by SellerTestBase before each
 * test.
 */
package com.pelrira.toomao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.pelrira.toomao.fragments.MyShopGoodFragment;

import org.junit.Test;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

public class SellerGoodsTest extends SellerTestBase {

	/** The goods rows the tab shows. */
	static int rows(MyShopGoodFragment f) {
		// Before the fragment has created its view, getView is null and the count is 0 instead of
		// an exception, so waitFor can poll this from the moment the activity starts.
		ListView list = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.sailling_list);
		// With footers attached, ListView.getAdapter returns a wrapper whose count includes them,
		// so footers are subtracted to leave only goods rows; e.g. 3 goods plus one footer give 4
		// − 1 = 3.
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static void confirm() {
		// Must follow the tap that shows the dialog, because it answers whichever AlertDialog was
		// shown last.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void goodsTakenDownInTheEditorMoveToTheOtherTab() throws Exception {
		MyShop shop = Robolectric.setupActivity(MyShop.class);
		// Both tabs must have finished loading (3 goods on sale, 1 taken down) before a row is
		// tapped, and these counts are the baseline the last line compares against.
		waitFor(() -> rows(shop.fmSailling) == 3 && rows(shop.fmDown) == 1);
		ListView onSale = shop.fmSailling.getView().findViewById(R.id.sailling_list);
		// The edit area lives inside the row view the adapter builds, so a row for position 0 is
		// built and its child is tapped; the rest of the test treats that row as goods 201.
		click(onSale.getAdapter().getView(0, null, onSale).findViewById(R.id.bianji_layout));
		// The editor is built from the intent MyShop actually started, so it gets the same extras
		// the app passes.
		BaobeiEditActivity edit = open(shop, BaobeiEditActivity.class).get();
		// The name appearing shows the goods have loaded, so the button text checked next reflects
		// their real state.
		waitFor(() -> "临海涌泉蜜橘".equals(text(edit, R.id.goodsName_text)));
		assertEquals("下架", text(edit, R.id.sailUpDownBt));
		click(edit, R.id.sailUpDownBt);
		// Taking goods down asks for confirmation first; nothing is sent until the positive button
		// is tapped.
		confirm();
		waitForToast("商品下架成功");
		assertEquals("1", stored("products", "201").get("status").getAsString());
		// The tabs refresh after the change: one row moves, so 3 on sale and 1 down become 2 and
		// 2.
		waitFor(() -> rows(shop.fmSailling) == 2 && rows(shop.fmDown) == 2);
	}

	@Test
	public void newGoodsAreStoredWithPhotosCategoryOriginAndParameters() throws Exception {
		// The origin picker reads the local area table, so it has to be filled before
		// AddressActivity1Setting opens.
		loadAreas();
		ActivityController<BaobeiEditActivity> editor = Robolectric.buildActivity(BaobeiEditActivity.class).setup();
		BaobeiEditActivity edit = editor.get();
		GridView photos = edit.findViewById(R.id.baobei_imgs_grid);
		for (int i = 0; i < 3; i++) {
			// Position i is the add cell each time, because every added photo pushes it one place
			// further; the tap opens the photo sheet that takePhoto answers.
			photos.performItemClick(null, i, i);
			takePhoto(edit);
		}
		// Three photos plus the add cell give 4 grid cells.
		assertEquals(4, photos.getAdapter().getCount());
		type(edit, R.id.goodsName_text, "临海杨梅");
		type(edit, R.id.baobei_introduce_detail, "东魁杨梅，个大味甜，当天采摘。");

		click(edit, R.id.category_layout);
		ShopBaobeiCategoryActivity tags = open(edit, ShopBaobeiCategoryActivity.class).get();
		GridView sysTags = tags.findViewById(R.id.techan_category_grid);
		waitFor(() -> sysTags.getAdapter() != null);
		// Picking the first system tag closes the picker and fills the editor's category; that tag
		// is stored below as tagId 101.
		click(sysTags.getAdapter().getView(0, null, sysTags).findViewById(R.id.category_bt));
		assertEquals("水果", text(edit, R.id.catagory_text));

		click(edit, R.id.chandi_layout);
		AddressActivity1Setting provinces = open(edit, AddressActivity1Setting.class).get();
		pickArea(provinces, R.id.city_privince, "浙江省");
		AddressActivity2 cities = open(provinces, AddressActivity2.class).get();
		pickArea(cities, R.id.choice_city_grid3, "台州市");
		AddressActivity3 districts = open(cities, AddressActivity3.class).get();
		pickArea(districts, R.id.choice_city_grid3, "临海市");
		// The district picker ends by starting BaobeiEditActivity; passing that intent to the
		// existing controller delivers it through onNewIntent, so the same editor receives the
		// origin instead of a second editor opening.
		editor.newIntent(started(districts, BaobeiEditActivity.class));
		assertEquals("浙江省台州市临海市", text(edit, R.id.chandi_text));

		click(edit, R.id.params_setting_layout);
		ParamsSettingActivity params = open(edit, ParamsSettingActivity.class).get();
		type(params, R.id.jinghanliang_text, "2.5kg");
		type(params, R.id.baozhiqi_text, "7天");
		click(params, R.id.saveBt);
		// The parameters line lists the names of the filled parameters, joined in order.
		assertEquals("净含量、保质期", text(edit, R.id.params_text));

		click(edit, R.id.tese_jieshao_layout);
		TeseIntroduce feature = open(edit, TeseIntroduce.class).get();
		type(feature, R.id.tese_text, "树上熟透才摘");
		click(feature, R.id.saveBt);

		type(edit, R.id.original_price_edit, "68");
		type(edit, R.id.now_price_edit, "59.9");
		type(edit, R.id.goods_stock, "30");
		click(edit, R.id.confirm_bt);
		waitForToast("提交成功");
		JsonObject goods = null;
		// The store is keyed by id, and the new goods' id is unknown, so all products are scanned
		// and the last one with the typed name is kept; if none matches, goods stays null.
		for (JsonObject p : TestBackend.server().store().table("products").values()) {
			goods = "临海杨梅".equals(p.get("name").getAsString()) ? p : goods;
		}
		assertEquals(3, goods.getAsJsonArray("images").size());
		// shopId is the signed-in seller's shop, and cityCode belongs to the district picked
		// above.
		assertEquals("101", goods.get("shopId").getAsString());
		assertEquals("101", goods.get("tagId").getAsString());
		assertEquals("331082", goods.get("cityCode").getAsString());
		assertEquals("浙江省台州市临海市", goods.get("place").getAsString());
		assertEquals("2.5kg", goods.getAsJsonObject("parameters").get("净含量").getAsString());
		assertEquals("树上熟透才摘", goods.get("feature").getAsString());
		// One series is built from the current price, original price and stock typed into the
		// editor.
		JsonObject series = goods.getAsJsonArray("series").get(0).getAsJsonObject();
		assertEquals("59.9", series.get("price").getAsString());
		assertEquals("68", series.get("original").getAsString());
		assertEquals("30", series.get("stock").getAsString());
	}

	/** The editor on goods 201 (two photos) as the goods list opens it, loaded. */
	static ActivityController<BaobeiEditActivity> editGoods201() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaobeiEditActivity.class);
		// These are the extras the goods list passes: the goods id and the flag marking it as on
		// sale.
		intent.putExtra("id", "201");
		intent.putExtra("isSailling", true);
		ActivityController<BaobeiEditActivity> editor = Robolectric.buildActivity(BaobeiEditActivity.class, intent).setup();
		// The price field showing the stored 39.90 marks the end of loading; later then runs
		// whatever the editor scheduled up to a second afterwards.
		waitFor(() -> "39.90".equals(text(editor.get(), R.id.now_price_edit)));
		later();
		return editor;
	}

	@Test
	public void editedGoodsKeepTheirPhotosSeriesAndOriginAndGetANewTag() throws Exception {
		BaobeiEditActivity edit = editGoods201().get();
		GridView photos = edit.findViewById(R.id.baobei_imgs_grid);
		// Goods 201 has two photos, so position 2 is the add cell and the new photo becomes the
		// third.
		photos.performItemClick(null, 2, 2);
		takePhoto(edit);
		type(edit, R.id.now_price_edit, "35.5");
		click(edit, R.id.category_layout);
		ShopBaobeiCategoryActivity tags = open(edit, ShopBaobeiCategoryActivity.class).get();
		// Typing a new name and confirming creates a tag instead of picking a system one; the
		// stored tagId must point at a tags row with this name.
		type(tags, R.id.newCategory, "礼盒装");
		click(tags, R.id.confirmBt);
		click(edit, R.id.confirm_bt);
		waitForToast("提交成功");
		JsonObject goods = stored("products", "201");
		assertEquals(3, goods.getAsJsonArray("images").size());
		// Existing photos keep their server paths and their order, with the new upload added after
		// them.
		assertTrue(goods.getAsJsonArray("images").get(0).getAsString().endsWith("/files/orange.png"));
		JsonObject series = goods.getAsJsonArray("series").get(0).getAsJsonObject();
		// The series keeps id 2011, so the edit changes the existing series rather than adding
		// one.
		assertEquals("2011", series.get("id").getAsString());
		assertEquals("35.5", series.get("price").getAsString());
		assertEquals("331082", goods.get("cityCode").getAsString());
		assertEquals("礼盒装", stored("tags", goods.get("tagId").getAsString()).get("name").getAsString());
	}

	@Test
	public void goodsBreakingTheRulesAreRefused() throws Exception {
		BaobeiEditActivity edit = editGoods201().get();
		// Each row holds description, current price, stock and the toast expected. Every row still
		// has only the two stored photos, so the photo-count rule must be checked after the other
		// three, or rows 1–3 would get the photo toast instead.
		String[][] cases = { { "太短了", "39.90", "100", "商品描述必须大于10个字" },
				{ "皮薄汁多，树上熟透才摘。", "59", "100", "现价不能大于原价" },
				{ "皮薄汁多，树上熟透才摘。", "39.90", "0", "库存不能为0" },
				{ "皮薄汁多，树上熟透才摘。", "39.90", "100", "宝贝图片不能少于3张" } };
		for (String[] c : cases) {
			type(edit, R.id.baobei_introduce_detail, c[0]);
			type(edit, R.id.now_price_edit, c[1]);
			type(edit, R.id.goods_stock, c[2]);
			click(edit, R.id.confirm_bt);
			waitForToast(c[3]);
		}
		// None of the four submits reached the store, so desc still has the value goods 201
		// started with.
		assertEquals("皮薄汁多，树上熟透才摘。", stored("products", "201").get("desc").getAsString());
		// A refused submit leaves the editor open for correction.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void photosPickedFromAnAlbumJoinTheGoodsPhotos() throws Exception {
		for (int i = 1; i <= 3; i++) {
			// Three pictures in the camera album give the album list an entry to open.
			addToGallery("p" + i + ".png");
		}
		ActivityController<BaobeiEditActivity> editor = Robolectric.buildActivity(BaobeiEditActivity.class).setup();
		BaobeiEditActivity edit = editor.get();
		GridView photos = edit.findViewById(R.id.baobei_imgs_grid);
		// In an empty grid the add cell is at position 0.
		photos.performItemClick(null, 0, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo));
		ChoosePhotosActivity2 albums = open(edit, ChoosePhotosActivity2.class).get();
		// One second of the looper lets the album list finish loading before its first entry is
		// tapped.
		later();
		((GridView) albums.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		ImageGridActivity2 grid = open(albums, ImageGridActivity2.class).get();
		GridView cells = grid.findViewById(R.id.gridview);
		click(cells.getAdapter().getView(0, null, cells).findViewById(R.id.image));
		click(cells.getAdapter().getView(2, null, cells).findViewById(R.id.image));
		// Selecting cells 0 and 2 makes the counter show two chosen pictures.
		assertEquals("2张", text(grid, R.id.countText));
		click(grid, R.id.bt);
		// The picker returns by starting the editor again; newIntent hands the chosen pictures to
		// the existing editor.
		editor.newIntent(started(grid, BaobeiEditActivity.class));
		// The two picked photos plus the add cell give 3 cells.
		assertEquals(3, photos.getAdapter().getCount());
		later();
		photos.performItemClick(null, 1, 1);
		// Tapping a photo opens PhotoActivity; its page counter is read from the new screen.
		assertEquals("1/1", text(open(edit, PhotoActivity.class).get(), R.id.page_text));
	}
}
