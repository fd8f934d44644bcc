/*
 * Tests taking two photos of a new daily sales record and viewing them in a zoomable gallery, on a
 * Robolectric device whose preview surface and camera are replaced by the two shadows declared
 * here. photograph drives the capture path: yes on the take-picture prompt, the camera screen, a
 * surface change on the preview's holder, then a shot by button plus autofocus or by menu item,
 * ending on the save screen. The bytes each shot returns come from the static DeviceCamera.shot,
 * so a test sets it before shooting. Results are read back from the sales table through the
 * content resolver and from the app's photo files, and gallery zoom and drag are checked through
 * the image matrix.
 */
package com.garleno.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garleno.android.db.DSRSQLiteDatabase;
import com.garleno.util.DateUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Photograph a record and view a record's pictures. The test plays the device: a
 * preview surface of the given size and a camera whose shots are the given JPEG.
 */
@Config(shadows = { PhotoJobsTest.DeviceSurface.class, PhotoJobsTest.DeviceCamera.class })
public class PhotoJobsTest extends JobTest {

	// Gives each SurfaceView in these tests its own FakeSurfaceHolder, which the tests fetch to
	// fire emitSurfaceChanged.
	@Implements(SurfaceView.class)
	public static class DeviceSurface extends ShadowSurfaceView {
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				// A new Surface on each call means the holder never reports a null surface, so the
				// camera gets a preview display.
				return new Surface();
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Static and shared by all cameras; each test sets it before a shot and nothing resets it
		 * between tests.
		 */
		static byte[] shot;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Shutter and raw callbacks are skipped and the stored bytes go straight to the jpeg
			// callback on the calling thread.
			jpeg.onPictureTaken(shot, null);
		}
	}

	static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank width x height RGB image encoded as JPEG; 64 x 48 and 48 x 64 give different
		// bytes, so photos saved to slots 1 and 2 can be told apart.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Logs in an account of its own on the server stand-in, so that other tests' records stay apart. */
	static MainActivity loggedInAs(String email) throws Exception {
		serverAccount(email, PASSWORD, "31/12/2099");
		return login(email, PASSWORD);
	}

	/** Enters today's record on the insert screen of the sales menu; the take-picture prompt shows. */
	static void newRecord(MainActivity main) throws Exception {
		main.salesView(null);
		SalesActivity sales = next();
		sales.saleEntey(null);
		DailySalesRecordInsertActivity insert = next();
		set(insert, R.id.taxableSale, "100.00");
		insert.saveRecord(null);
		idle();
	}

	/** "Yes" on the take-picture prompt, then a shot with the button (or the menu item): the save screen. */
	static PictureSaveActivity photograph(byte[] shot, boolean fromMenu) throws Exception {
		// Positive on the take-picture prompt starts the camera screen; idle lets that start run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		CameraActivity camera = next();
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.preview);
		((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).emitSurfaceChanged(PixelFormat.RGBX_8888, 480, 800);
		DeviceCamera.shot = shot;
		if (fromMenu) {
			shadowOf(camera).clickMenuItem(R.id.camera);
		} else {
			// On the button path the picture follows a successful autofocus, so the test fires the
			// autofocus callback itself.
			camera.takePicture(null);
			shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
		}
		idle();
		return next();
	}

	/** The given column of the app's stored record of that day. */
	static String local(Date day, String column) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DSRSQLiteDatabase.salesTable,
				new String[] { column }, "salesDate=?", new String[] { DateUtils.formatSlash(day) }, null)) {
			// Null when no row has that salesDate, written in slash format.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** The bytes of the app's photo file of that day's record. */
	static byte[] photo(Date day, int picNo) throws Exception {
		DSRApplication app = AbstractDSRActivity.getApp();
		// The file is found through the record the app holds in its daily sales map, so the record
		// has to be saved first.
		return Files.readAllBytes(app.getPhotoFile(app.getDailySales().get(day), picNo).toPath());
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void photographRecordTwiceThenOfferEmail() throws Exception {
		newRecord(loggedInAs("camera@photos.example"));
		// Saving the record asks for the first picture; each saved picture then asks for the next,
		// and after the second the email prompt appears.
		assertEquals(string(R.string.takeFirstPicture), message());
		Date today = DateUtils.parseTodayLong();
		byte[] first = jpeg(64, 48), second = jpeg(48, 64);

		photograph(first, false).savePicture(null);
		assertArrayEquals(first, photo(today, 1));
		assertEquals("true", local(today, "hasImage1"));
		assertEquals(string(R.string.takeSecondPicture), message());

		photograph(second, true).savePicture(null);
		assertArrayEquals(second, photo(today, 2));
		assertEquals("true", local(today, "hasImage2"));
		assertEquals(string(R.string.salesPictureEmail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** "Yes" on the take-picture prompt: the camera screen, its preview started on an 800 x 480 surface. */
	private static ActivityController<CameraActivity> cameraScreen() throws Exception {
		newRecord(loggedInAs("camera@photos.example"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Built from the captured intent through a controller, unlike photograph, so a test can
		// drive the activity's lifecycle; the 800 x 480 surface change starts the preview.
		ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, nextIntent()).setup();
		surface(screen.get()).emitSurfaceChanged(PixelFormat.RGBX_8888, 800, 480);
		return screen;
	}

	private static ShadowSurfaceView.FakeSurfaceHolder surface(CameraActivity camera) {
		return (ShadowSurfaceView.FakeSurfaceHolder) ((SurfaceView) camera.findViewById(R.id.preview)).getHolder();
	}

	@Test
	public void cameraTakesNoPictureWhenThePreviewFocusesUntapped() throws Exception {
		CameraActivity camera = cameraScreen().get();
		DeviceCamera.shot = jpeg(64, 48);
		// Autofocus success without a takePicture call starts nothing; a shot would have opened
		// the save screen.
		shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
		idle();
		assertNull(nextIntent());
	}

	/** The camera opened when the user returns previews only once its surface has set it up again. */
	@Test
	public void cameraOpenedOnReturnPreviewsOnlyOnceSetUp() throws Exception {
		ActivityController<CameraActivity> screen = cameraScreen();
		// A full pause, stop, restart and resume reopens the camera; its preview stays off until
		// the surface reports a change again.
		screen.pause().stop().restart().resume();
		ShadowCamera camera = shadowOf(screen.get().camera);
		assertFalse(camera.isPreviewing());
		surface(screen.get()).emitSurfaceChanged(PixelFormat.RGBX_8888, 800, 480);
		assertTrue(camera.isPreviewing() && camera.getPreviewDisplay() != null);
	}

	private static DailySalesRecordListActivity list() throws Exception {
		// With the search screen's starting dates the list holds the record just made, at row 0.
		launch(SearchDailySalesRecordsActivity.class, new Intent(Routes.searchDailySalesRecordsActivityName)).searchRecords(null);
		return next();
	}

	@Test
	public void viewPicturesInTheGalleryZoomedAndDraggedWithinBounds() throws Exception {
		newRecord(loggedInAs("camera@photos.example"));
		// The first picture is 400 x 300 and the second 300 x 400; gallery item 1 is the second,
		// which the intrinsic width of 300 confirms.
		photograph(jpeg(400, 300), false).savePicture(null);
		photograph(jpeg(300, 400), true).savePicture(null);
		shadowOf(list().getListView()).performItemClick(0);
		DailySalesRecordViewActivity record = next();
		assertTrue(view(record, R.id.pictureButton).isEnabled());
		view(record, R.id.pictureButton).performClick();
		PictureGalleryActivity gallery = next();
		Gallery strip = (Gallery) view(gallery, R.id.gallery);
		assertEquals(2, strip.getAdapter().getCount());
		strip.performItemClick(strip.getChildAt(1), 1, 1);
		idle();
		ImageView picture = gallery.pictureView;
		assertEquals(300, picture.getDrawable().getIntrinsicWidth());
		// The x scale the view applied to fit the picture, the base for the zoom limit.
		float fitted = matrix(picture, Matrix.MSCALE_X);

		// A pinch far apart zooms up to the largest scale, 3, and no further.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(picture, MotionEvent.ACTION_DOWN, 70, 100);
		touch(picture, MotionEvent.ACTION_POINTER_DOWN | second, 70, 100, 250, 100);
		// The fingers start 180 apart, widen to 300, then to 1500, more than three times the
		// start, so the zoom reaches its cap.
		touch(picture, MotionEvent.ACTION_MOVE, 10, 100, 310, 100);
		touch(picture, MotionEvent.ACTION_MOVE, -590, 100, 910, 100);
		touch(picture, MotionEvent.ACTION_POINTER_UP | second, -590, 100, 910, 100);
		touch(picture, MotionEvent.ACTION_UP, -590, 100);
		float zoomed = matrix(picture, Matrix.MSCALE_X);
		assertEquals(3 * fitted, zoomed, 0.001);

		// Dragged far either way, the zoomed picture stops with its edge at the view's edge.
		touch(picture, MotionEvent.ACTION_DOWN, 100, 100);
		// A 1000 drag right would push the left edge past 0, so the x translation stays at 0.
		touch(picture, MotionEvent.ACTION_MOVE, 1100, 100);
		assertEquals(0, matrix(picture, Matrix.MTRANS_X), 0.01);
		touch(picture, MotionEvent.ACTION_MOVE, -900, 100);
		// A 2000 drag left stops at the view width minus the zoomed width, 300 times zoomed.
		assertEquals(picture.getWidth() - 300 * zoomed, matrix(picture, Matrix.MTRANS_X), 0.01);
	}

	@Test
	public void viewPicturesOfRecordWithoutPhotosToasts() throws Exception {
		newRecord(loggedInAs("camera@photos.example"));
		// Item 0 of the long-press menu is viewPicturesMenu; a record without photos only toasts
		// noPictures.
		list().getListView().getChildAt(0).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.viewPicturesMenu), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		assertTrue(ShadowToast.showedToast(string(R.string.noPictures)));
	}

	// Time stamps rise by 10 per event across every test in the class, so each event is later than
	// the one before; never reset.
	private static long time;

	/** A touch event of one or more fingers at the given x, y pairs. */
	private static void touch(View view, int action, float... xy) {
		// xy holds x, y pairs, so two fingers take four numbers; pointer ids follow their order, 0
		// and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Dispatched as one touchscreen finger event with down time 0 and the next time stamp, as
		// a real touch would reach the view's listener.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time += 10, action, n, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private static float matrix(ImageView view, int index) {
		float[] values = new float[9];
		// Fills all nine matrix entries; callers pick one, such as MSCALE_X for scale or MTRANS_X
		// for horizontal offset.
		view.getImageMatrix().getValues(values);
		return values[index];
	}
}
