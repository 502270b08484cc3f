/*
 * Drives the shop-settings screen and the album, certification and QR screens it leads to, as the
 * seller of shop 101. After each save the test checks the shop record in TestBackend's store, and
 * for the name also the local copy read through DbUtils. Screens are chained the same way as in
 * the goods tests: open follows the started intent, controller.newIntent returns pickers' results,
 * and takePhoto, crop and addToGallery play the camera, crop screen and gallery.
 */
package com.pelrira.toomao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrira.toomao.db.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SellerShopTest extends SellerTestBase {

	/** The settings as the seller centre opens them. */
	static ActivityController<ShopSettingActivity> settings() {
		// isCreate false opens the settings of the existing shop, so the fields are filled from
		// shop 101 rather than left blank.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopSettingActivity.class).putExtra("isCreate", false);
		ActivityController<ShopSettingActivity> c = Robolectric.buildActivity(ShopSettingActivity.class, intent).setup();
		// One second of the looper lets the values loaded during setup reach the fields before a
		// test reads them.
		later();
		return c;
	}

	@Test
	public void typedSettingsAreSaved() throws Exception {
		ShopSettingActivity s = settings().get();
		assertEquals("临海山货铺", text(s, R.id.shop_name_edit));
		type(s, R.id.shop_name_edit, "临海山货小铺");
		type(s, R.id.shop_description, "山里的鲜果干货。");
		type(s, R.id.phone_edit, "13900000002");
		click(s, R.id.confirm_bt);
		waitForToast("修改店铺设置成功");
		JsonObject shop = stored("shops", "101");
		assertEquals("临海山货小铺", shop.get("name").getAsString());
		assertEquals("山里的鲜果干货。", shop.get("desc").getAsString());
		// The typed phone becomes the first entry of the shop's contacts.
		assertEquals("13900000002", shop.getAsJsonArray("contacts").get(0).getAsString());
		// Saving also updates the shop info held locally, which DbUtils reads back.
		assertEquals("临海山货小铺", DbUtils.getShopAllInfo(s).getName());
	}

	@Test
	public void aNewStorefrontPictureAndAddressAreSaved() throws Exception {
		addToGallery("front.png");
		// The address picker reads the local area table, so it is filled first.
		loadAreas();
		ActivityController<ShopSettingActivity> settings = settings();
		ShopSettingActivity s = settings.get();
		((GridView) s.findViewById(R.id.shop_imgs_grid)).performItemClick(null, 0, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo));
		ImgGridActivity pictures = open(s, ImgGridActivity.class).get();
		GridView cells = pictures.findViewById(R.id.gridview);
		click(cells.getAdapter().getView(0, null, cells).findViewById(R.id.image));
		click(pictures, R.id.bt);
		// The picture picker returns by starting the settings screen; newIntent delivers the
		// choice to the existing screen, which then asks for a crop.
		settings.newIntent(started(pictures, ShopSettingActivity.class));
		// crop answers the crop request with an 8×8 bitmap, which becomes the storefront picture.
		crop(s);
		((GridView) s.findViewById(R.id.shop_imgs_grid)).performItemClick(null, 0, 0);
		// Tapping the picture opens ScalePictureActivity, whose counter shows one page.
		assertEquals("1/1", text(open(s, ScalePictureActivity.class).get(), R.id.page_text));

		click(s, R.id.shop_address_layout);
		AddressActivity1Setting provinces = open(s, AddressActivity1Setting.class).get();
		pickArea(provinces, R.id.city_privince, "江苏省");
		AddressActivity2 cities = open(provinces, AddressActivity2.class).get();
		pickArea(cities, R.id.choice_city_grid3, "苏州市");
		AddressActivity3 districts = open(cities, AddressActivity3.class).get();
		pickArea(districts, R.id.choice_city_grid3, "姑苏区");
		// Same return path as the picture: the district picker starts the settings screen and
		// newIntent delivers the address.
		settings.newIntent(started(districts, ShopSettingActivity.class));
		assertEquals("江苏省苏州市姑苏区", text(s, R.id.shop_address));

		click(s, R.id.confirm_bt);
		waitForToast("修改店铺设置成功");
		JsonObject shop = stored("shops", "101");
		// The cropped picture is uploaded and stored under a numeric .jpg file name.
		assertTrue(shop.get("logo").getAsString().matches(".*/files/\\d+\\.jpg"));
		// cityCode and address.area both come from the district picked, not from text typed by the
		// user.
		assertEquals("320508", shop.get("cityCode").getAsString());
		assertEquals("姑苏区", shop.getAsJsonObject("address").get("area").getAsString());
	}

	@Test
	public void albumPhotosFromTheCameraAreSavedWithTheShop() throws Exception {
		ShopSettingActivity s = settings().get();
		// Shop 101 starts with two album photos.
		assertEquals("店铺相册 (共2张)", text(s, R.id.shop_album_text));
		click(s, R.id.shop_album);
		ShopAlbum album = open(s, ShopAlbum.class).get();
		GridView grid = album.findViewById(R.id.gridview);
		// Position 2 is the add cell after the two stored photos.
		grid.performItemClick(null, 2, 2);
		takePhoto(album);
		// The album screen asks for a crop after the camera returns, so the crop has to be
		// answered before the photo appears.
		crop(album);
		// Three photos plus the add cell give 4 cells.
		assertEquals(4, grid.getAdapter().getCount());
		click(album, R.id.addPictureBt);
		// addPictureBt returns to the settings screen, whose album count rises to three once it
		// has handled the result.
		waitFor(() -> "店铺相册 (共3张)".equals(text(s, R.id.shop_album_text)));
		click(s, R.id.confirm_bt);
		waitForToast("修改店铺设置成功");
		JsonArray stored = stored("shops", "101").getAsJsonArray("album");
		assertEquals(3, stored.size());
		// The stored photos keep their place ahead of the new one.
		assertTrue(stored.get(0).getAsString().endsWith("/files/orange-wide.png"));
	}

	@Test
	public void aCertificateFromTheGalleryIsSubmittedForReview() throws Exception {
		addToGallery("organic.png");
		ActivityController<ShopIdentify> identify = Robolectric.buildActivity(ShopIdentify.class).setup();
		ShopIdentify id = identify.get();
		// The identity result appearing shows the certification data has loaded, so the fields
		// read next hold stored values.
		waitFor(() -> "认证通过".equals(text(id, R.id.identify_result)));
		assertEquals("王山", text(id, R.id.shop_real_name_edit));
		// The organic certificate starts uncertified, so the submit below is its first request.
		assertEquals("未认证", text(id, R.id.identify_youji_result));
		click(id, R.id.shop_identify_youji_layout);
		click(id, R.id.youji_add_img);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo));
		ChoosePhotosActivity albums = open(id, ChoosePhotosActivity.class).get();
		later();
		((GridView) albums.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		ImageGridActivity grid = open(albums, ImageGridActivity.class).get();
		GridView cells = grid.findViewById(R.id.gridview);
		click(cells.getAdapter().getView(0, null, cells).findViewById(R.id.image));
		click(grid, R.id.bt);
		// The picture picker returns by starting ShopIdentify again; newIntent hands the chosen
		// picture to the existing screen.
		identify.newIntent(started(grid, ShopIdentify.class));
		// Submit is tapped only after the latest dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(id, R.id.submitBt);
		waitForToast("提交成功");
		JsonObject shop = stored("shops", "101");
		JsonObject organic = shop.getAsJsonObject("certification").getAsJsonObject("organic");
		// Submitting sets both the organic certificate and the shop itself to status "1", with the
		// picked picture uploaded under a numeric .png name.
		assertEquals("1", organic.get("status").getAsString());
		assertTrue(organic.getAsJsonArray("images").get(0).getAsString().matches(".*/files/\\d+\\.png"));
		assertEquals("1", shop.get("status").getAsString());
	}

	@Test
	public void theQrCodeShowsTheShopAndOpensTheShareSheet() throws Exception {
		ShopQRCode qr = Robolectric.setupActivity(ShopQRCode.class);
		assertEquals("临海山货铺", text(qr, R.id.shop_title));
		assertNotNull(((ImageView) qr.findViewById(R.id.erweima_img)).getDrawable());
		click(qr, R.id.shareBt);
		// Share does not start an activity; it shows a popup window, which the application's
		// shadow reports.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
