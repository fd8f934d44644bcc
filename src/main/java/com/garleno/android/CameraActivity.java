package com.garleno.android;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.model.SaleEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that shows the camera preview and takes a picture
 */
public class CameraActivity extends AbstractDSRActivity {
  /**
   * Static, so the sale is shared by every instance. onCreate and back both reload it from the
   * launching intent.
   */
  static SaleEntry sale = null;
  private SurfaceView preview = null;
  private SurfaceHolder previewHolder = null;
  Camera camera = null;
  /**
   * previewing is true only between a successful startPreview and the next takePicture or onPause.
   * It gates capture from the menu and stopPreview in onPause.
   */
  boolean previewing = false;
  boolean pendingCapture = false;
  boolean pictureTaken = false;
  private boolean parametersApplied = false;
  SurfaceHolder.Callback surfaceCallback = new CameraSurfaceCallback(this);
  Camera.PictureCallback pictureCallback = new CameraPictureCallback(this);
  Camera.AutoFocusCallback autoFocusCallback = new CameraAutoFocusCallback(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.camera3);
      refresh(savedInstanceState);
      preview = (SurfaceView) findViewById(R.id.preview);
      previewHolder = preview.getHolder();
      previewHolder.addCallback(surfaceCallback);
      // Camera preview needs push-buffer surfaces on older Android versions; newer versions ignore
      // this setting.
      previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      previewHolder.setKeepScreenOn(true);
      sale = (SaleEntry) getIntent().getSerializableExtra(SaleEntry.class.getName());
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("CameraActivity", "onCreate" + e.getMessage());
      }
      logError("CameraActivity", "onCreate", e);
    }
  }

  @Override
  public void onResume() {
    try {
      super.onResume();
      // onPause releases and nulls the camera, so a fresh one is opened on each resume.
      // startPreview does nothing until initPreview has applied parameters.
      if (camera == null) {
        camera = Camera.open();
      }
      startPreview();
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("CameraActivity", "onCreate" + e.getMessage());
      }
      logError("CameraActivity", "onCreate", e);
    }
  }

  @Override
  public void onPause() {
    try {
      // stopPreview is only called while previewing, and release follows it. Nulling camera makes
      // onResume open a new one, which initPreview then configures again.
      if (previewing) {
        camera.stopPreview();
      }
      if (camera != null) {
        camera.release();
      }
      camera = null;
      previewing = false;
      parametersApplied = false;
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("CameraActivity", "onCreate" + e.getMessage());
      }
      logError("CameraActivity", "onCreate", e);
    }
    super.onPause();
  }

  /**
   * Setup the camera Menu
   *
   * @param menu the camera menu
   * @return true if successful
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = new MenuInflater(this);
    inflater.inflate(R.menu.options, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Calls the camera to take a photo after a menu item is selected
   *
   * @param item the menu item that was selected
   * @return true if successful
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    try {
      if (item.getItemId() == R.id.camera) {
        // The camera stops its preview after takePicture, so previewing is cleared here. This also
        // blocks a second capture until startPreview runs again.
        if (previewing) {
          camera.takePicture(null, null, pictureCallback);
          previewing = false;
        }
      }
      return super.onOptionsItemSelected(item);
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("CameraActivity", "onOptionsItemSelected" + e.getMessage());
      }
      logError("CameraActivity", "onOptionsItemSelected", e);
    }
    return parametersApplied;
  }

  /**
   * Determines the preferred camera preview size
   *
   * @param idealWidth  the ideal width
   * @param idealHeight the ideal height
   * @param parameters  the supported camera parameters
   * @return the largest Size that fits within the ideal width and height
   */
  private Size getBestPreviewSize(int idealWidth,
                                  int idealHeight,
                                  Camera.Parameters parameters) {
    try {
      Size result = null;
      // Keeps the supported size with the largest area that fits both bounds. On equal areas the
      // first one listed stays, and null is returned if none fits.
      for (Size size : parameters.getSupportedPreviewSizes()) {
        if (size.width <= idealWidth
            && size.height <= idealHeight) {
          if (result == null) {
            result = size;
          } else {
            int resultArea = result.width * result.height;
            int newArea = size.width * size.height;

            if (newArea > resultArea) {
              result = size;
            }
          }
        }
      }
      return (result);
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("CameraActivity", "getBestPreviewSize" + e.getMessage());
      }
      logError("CameraActivity", "getBestPreviewSize", e);
    }
    return null;
  }

  /**
   * Determines the preferred picture size <br/>
   * The twenty percentile point of the sorted list of sizes with distinct areas,
   * or the smallest size if there is only one such area
   *
   * @param parameters the supported camera parameters
   * @return the chosen Size
   */
  private Size getPreferredPictureSize(Camera.Parameters parameters) {
    Size result = null;
    try {
      // Keyed by area, so sizes with equal areas collapse to the last one listed. result tracks
      // the smallest area in case only one distinct area exists.
      HashMap<Integer, Size> dimHash = new HashMap<Integer, Size>();
      for (Size size : parameters.getSupportedPictureSizes()) {
        if (result == null) {
          dimHash.put(size.width * size.height, size);
          result = size;
        } else {
          int resultArea = result.width * result.height;
          int newArea = size.width * size.height;
          dimHash.put(newArea, size);

          if (newArea < resultArea) {
            result = size;
          }
        }
      }
      if (dimHash.size() > 1) {
        List<Integer> sizeList = new ArrayList<Integer>(dimHash.keySet());
        Collections.sort(sizeList);
        // Index (n + 1) / 5 of the ascending areas is always below n. For example, 2 areas pick
        // index 0, 6 areas pick index 1 and 10 areas pick index 2.
        result = dimHash.get(sizeList.get((sizeList.size() + 1) / 5));
      }
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("CameraActivity", "getSmallestPictureSize" + e.getMessage());
      }
      logError("CameraActivity", "getSmallestPictureSize", e);
    }
    return (result);
  }

  /**
   * Initializes the preview feed from the camera
   *
   * @param width  of the preview
   * @param height of the preview
   */
  void initPreview(int width, int height) {
    try {
      if (camera != null
          && previewHolder.getSurface() != null) {
        // A failed setPreviewDisplay is only reported in a toast; the parameter setup below still
        // runs.
        try {
          camera.setPreviewDisplay(previewHolder);
        } catch (Throwable t) {
          Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", t);
          Toast
              .makeText(CameraActivity.this, t.getMessage(), Toast.LENGTH_LONG)
              .show();
        }
        // Parameters are set once per opened camera. If either size is null, nothing is
        // applied and startPreview stays a no-op.
        if (!parametersApplied) {
          Camera.Parameters parameters = camera.getParameters();
          Size previewSize = getBestPreviewSize(width, height, parameters);
          Size pictureSize = getPreferredPictureSize(parameters);
          if (previewSize != null && pictureSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setPictureFormat(ImageFormat.JPEG); // "jpeg"
            camera.setParameters(parameters);
            parametersApplied = true;
          }
        }
        pictureTaken = false;
        pendingCapture = false;
      }
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("CameraActivity", "initPreview" + e.getMessage());
      }
      logError("CameraActivity", "initPreview", e);
    }
  }

  /**
   * starts the camera preview feed once it has been initialized
   */
  final void startPreview() {
    try {
      // Requires initPreview to have applied parameters. Autofocus starts with every preview.
      if (parametersApplied && camera != null) {
        camera.startPreview();
        camera.autoFocus(autoFocusCallback);
        previewing = true;
        pictureTaken = false;
        pendingCapture = false;
      }
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("CameraActivity", "startPreview" + e.getMessage());
      }
      logError("CameraActivity", "startPreview", e);
    }
  }

  @Override
  public void onBackPressed() {
    back(null);
  }

  public void back(View target) {
    // sale is static and may still be null here, so it is re-read from the intent before the alert
    // is shown.
    if (sale == null) sale = (SaleEntry) getIntent().getSerializableExtra(SaleEntry.class.getName());
    showTakePictureAlert(sale);
  }

  public void takePicture(View target) {
    try {
      // Taps are ignored unless this activity is the current one. pendingCapture is set before
      // autoFocus so it is already true when autoFocusCallback runs.
      if (DSRApplication.getCurrentActivity() instanceof CameraActivity) {
        if (camera != null) {
          pendingCapture = true;
          camera.autoFocus(autoFocusCallback);
        }
      }
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("CameraActivity", "takePicture" + e.getMessage());
      }
      logError("CameraActivity", "takePicture", e);
      // Any failure plays the end-of-session sound with the error text and leaves for the sales screen.
      NotificationSound.play(SoundType.ENDOFSESSION, getResources().getString(R.string.error));
      goToSales();
    }
  }
}
