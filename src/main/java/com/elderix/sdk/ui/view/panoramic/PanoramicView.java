/*
 * Shows a panorama as a RelativeLayout holding a GL texture view drawn by a PanoramicRenderer,
 * with a CompassView at the right edge. A PanoramicController turns gestures and gyroscope
 * readings into yaw and pitch; the renderer reads them through its callback, and each angle change
 * requests a render and turns the compass. Touches are acted on only after startSensors, and
 * stopSensors resets the angles to zero. The owner's PanoramicViewListener receives captured
 * frames and redraw requests and decides the tap result.
 */
package com.elderix.sdk.ui.view.panoramic;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.Logger;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class PanoramicView extends RelativeLayout implements SensorEventListener {
   public interface PanoramicViewListener {
      boolean isAutoRotateEnabled();

      boolean shouldHandleTap();

      void onRedrawRequested();

      void onBitmapCaptured(Bitmap b);
   }

   public PanoramicView(
         Context context,
         Handler handler,
         AdModel adModel,
         int viewWidth, int viewHeight,
         float bitmapScale,
         SizeConfig configurator,
         boolean gesturesEnabled,
         boolean longPressEnabled,
         boolean skipCaptureFirst,
         boolean locked) {
      super(context);

      this.handler = handler;
      this.config = configurator;
      this.skipCapture = skipCaptureFirst;
      this.captureScale = bitmapScale;
      this.locked = locked;

      this.glView = new GLTextureView(context);
      this.glView.setPreserveEGLContextOnPause(true);
      this.glView.setSurfaceListener(new GLTextureView.SurfaceListener() {
         @Override
         public void onSurfaceAvailable(final SurfaceTexture texture, final int width, final int height) {
            // The renderer is attached once a surface exists, and again for each new surface.
            PanoramicView.this.glView.setRenderer(PanoramicView.this.renderer);
         }

         @Override
         public void onSurfaceDestroyed(final SurfaceTexture texture) {
         }

         @Override
         public void onSurfaceUpdated(final SurfaceTexture texture, final boolean dirty) {
            // Capture runs only for dirty frames while skipCapture is off.
            if (PanoramicView.this.skipCapture || !dirty) return;

            if (PanoramicView.this.listener != null) {
               try {
                  // The bitmap is scaled from the constructor's view size: 320x480 at scale 0.5
                  // gives 160x240. Failures are logged and that frame is skipped.
                  PanoramicView.this.listener.onBitmapCaptured(PanoramicView.this.glView.getBitmap(
                        (int) (viewWidth * PanoramicView.this.captureScale),
                        (int) (viewHeight * PanoramicView.this.captureScale)));
               } catch (Exception e) {
                  Logger.log(e);
               }
            }
         }

         @Override
         public void onSurfaceSizeChanged(final SurfaceTexture texture, final int width, final int height) {
         }
      });

      // Starts with a 65 degree field across the view width; onConfigChanged later changes the
      // field by orientation.
      this.motionController = new PanoramicController(
            context,
            this.handler,
            65.0F,
            viewWidth);
      this.motionController.setGesturesEnabled(gesturesEnabled);
      this.motionController.setMaxPitch(80);
      this.motionController.setLongPressEnabled(longPressEnabled);
      // The width of the edge bands for long press rotation comes from the size config.
      this.motionController.setEdgeWidth(
            this.config.getSize(SizeConfig.SizeKey.PANORAMIC_AUTO_ROTATE_X_DISTANCE));
      this.motionController.setListener(new PanoramicController.ControllerListener() {
         @Override
         public void onAngleChanged() {
            // Until the GL view is ready, angle changes neither render nor turn the compass.
            if (!PanoramicView.this.glView.isReady()) return;

            PanoramicView.this.glView.requestRender();
            PanoramicView.this.compass.setX(PanoramicView.this.motionController.getYaw());

            final boolean highlightedNow = PanoramicView.this.motionController.isTouching()
                  || PanoramicView.this.motionController.isFlinging();
            PanoramicView.this.compass.setHighlighted(highlightedNow);

            // Invalidation is posted to the handler; while highlighted and with no refresh loop
            // running, the loop is started so the highlight is cleared later.
            PanoramicView.this.handler.post(new Runnable() {
               @Override
               public void run() {
                  try {
                     PanoramicView.this.compass.invalidate();
                     if (highlightedNow && !PanoramicView.this.refreshScheduled)
                        PanoramicView.this.handler.post(PanoramicView.this.refreshRunnable);

                  } catch (Exception e) {
                  }
               }
            });
         }

         @Override
         public boolean onTapHandled() {
            // Becomes the controller's single-tap result: false while sensors are off, when locked
            // or without a listener.
            if (PanoramicView.this.sensorsActive && !PanoramicView.this.locked) {
               if (PanoramicView.this.listener != null)
                  return PanoramicView.this.listener.isAutoRotateEnabled();
            }

            return false;
         }
      });

      this.gestureDetector = new GestureDetector(context, this.motionController);
      this.glView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(final View v, final MotionEvent event) {
            // While sensors are off every touch is swallowed before reaching the controller.
            if (!PanoramicView.this.sensorsActive) return true;

            boolean handled = PanoramicView.this.gestureDetector.onTouchEvent(event);
            // The Surface rotation constants are 0 to 3, the same integers as ACTION_DOWN, UP,
            // MOVE and CANCEL, so those actions reach the controller even when the detector
            // handled them.
            if (!handled || PanoramicView.this.motionController.isValidRotation(event.getAction()))
               handled = PanoramicView.this.motionController.onTouch(event);

            return handled;
         }
      });

      // The texture is the model's first image asset, read from the device's asset directory.
      ImageAsset asset = (ImageAsset) adModel.getAsset(AssetKey.IMAGE1);
      String texturePath = DeviceInfoProvider.getInstance(context).getAssetDirectory() + asset.getFileName();
      this.rendererCallback = new PanoramicRenderer.RenderCallback() {
         @Override
         public void onCycleEnd() {
            if (PanoramicView.this.listener != null)
               PanoramicView.this.listener.onRedrawRequested();
         }

         @Override
         public boolean isAutoRotating() {
            // Answers with the listener's shouldHandleTap, or false without a listener.
            return PanoramicView.this.listener == null
                  ? false
                  : PanoramicView.this.listener.shouldHandleTap();
         }

         @Override
         public void onFrameStart() {
            // Turns an active long press rotation by one step per frame.
            PanoramicView.this.motionController.stepYaw();
         }

         @Override
         public float getYaw() {
            return PanoramicView.this.motionController.getYaw();
         }

         @Override
         public float getPitch() {
            return PanoramicView.this.motionController.getPitch();
         }
      };

      this.renderer = new PanoramicRenderer(texturePath, this.handler, this.rendererCallback);

      int size = this.config.getSize(SizeConfig.SizeKey.PANORAMIC_COMPASS_SIZE);
      LayoutParams params = new LayoutParams(size, size);
      params.rightMargin = this.config.getSize(SizeConfig.SizeKey.PANORAMIC_COMPASS_RIGHT_MARGIN);
      params.addRule(RelativeLayout.CENTER_VERTICAL);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

      // Uses the same 65 degree field as the controller's initial one; orientation changes do not
      // reconfigure it.
      this.compass = new CompassView(context, 65.0F, size);
      this.compass.setLayoutParams(params);
      this.compass.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Tapping the compass eases the view back to yaw 0 and pitch 0.
            PanoramicView.this.motionController.recenter();
         }
      });

      this.addView(this.glView);
      this.addView(this.compass);

      this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      // Gyro events flow only after startSensors registers this view.
      this.gyroSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
   }

   public void setSkipCapture(boolean b) {
      this.skipCapture = b;
   }

   public void onConfigChanged(Configuration config) {
      boolean portrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
      // Takes the configured width for the new orientation and a 43.5 degree field in landscape
      // instead of 65.
      int viewSize = portrait ? this.config.getPortraitWidth() : this.config.getLandscapeWidth();

      float fieldOfViewInPortrait = portrait ? 65.0F : 43.5F;
      this.motionController.configure(this.getContext(), fieldOfViewInPortrait, viewSize);
      // A render after 200 ms shows the view with the new settings; errors are ignored.
      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            try {
               if (PanoramicView.this.glView.isReady()) PanoramicView.this.glView.requestRender();
            } catch (Exception e) {
            }
         }
      }, 200);
   }

   @Override
   public void onSensorChanged(SensorEvent event) {
      this.motionController.handleSensor(event);
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   public void hideCompass() {
      // Hides at once and sets alpha to 0, so the next showCompass fades in from transparent.
      if (this.compass != null && this.compass.getVisibility() == View.VISIBLE) {
         this.compass.setVisibility(View.GONE);
         ViewPropertyAnimator.animate(this.compass).alpha(0.f);
      }
   }

   public void showCompass(long duration) {
      // Acts only when the compass is gone, fading alpha up over the given time.
      if (this.compass != null && this.compass.getVisibility() == View.GONE) {
         this.compass.setVisibility(View.VISIBLE);
         ViewPropertyAnimator.animate(this.compass).alpha(1.f).setDuration(duration);
      }
   }

   public void pause() {
      // Stops rendering and the highlight loop and unhighlights the compass, then requests one
      // render after 10 ms.
      this.glView.pauseRendering();

      this.handler.removeCallbacks(this.refreshRunnable);
      this.refreshScheduled = false;
      this.compass.setHighlighted(false);
      this.compass.invalidate();

      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            try {
               PanoramicView.this.glView.requestRender();
            } catch (Exception e) {
               Logger.log(e);
            }
         }
      }, 10);
   }

   public void stopSensors() {
      if (this.sensorsActive) {
         this.glView.stopRendering();

         this.sensorManager.unregisterListener(this);

         // Resetting before updating the compass leaves it at yaw 0 and unhighlighted.
         this.motionController.reset();

         if (this.refreshScheduled) {
            this.handler.removeCallbacks(this.refreshRunnable);
            this.refreshScheduled = false;
         }

         this.compass.setX(this.motionController.getYaw());
         this.compass.setHighlighted(false);
         this.compass.invalidate();

         this.sensorsActive = false;
      }
   }

   public void startSensors() {
      if (!this.sensorsActive) {
         // Gyro events arrive at the game rate; calling again while active does nothing.
         this.sensorManager.registerListener(this, this.gyroSensor, SensorManager.SENSOR_DELAY_GAME);
         this.sensorsActive = true;
      }
   }

   public void release() {
      // Stops sensors, frees the renderer and drops the touch handler and listener.
      this.stopSensors();

      this.renderer.release();
      this.glView.setOnTouchListener(null);
      this.listener = null;
   }

   public void setListener(PanoramicViewListener l) {
      this.listener = l;
   }

   public void syncLayout() {
      // The GL view takes the same LayoutParams object, and the controller takes its width as the
      // view size.
      ViewGroup.LayoutParams params = this.getLayoutParams();
      this.glView.setLayoutParams(params);
      this.motionController.setViewSize(params.width);
   }

   private GLTextureView glView = null;
   private CompassView compass = null;
   private PanoramicRenderer renderer = null;
   private PanoramicRenderer.RenderCallback rendererCallback = null;
   private Handler handler = null;
   private PanoramicViewListener listener = null;
   private SizeConfig config = null;
   private PanoramicController motionController = null;
   private GestureDetector gestureDetector = null;

   private SensorManager sensorManager;
   private Sensor gyroSensor;
   /**
    * Gates touch handling, tap results and gyro listening.
    */
   private boolean sensorsActive = false;

   private boolean skipCapture = false;
   private boolean locked = false;
   /**
    * True while the highlight loop runs, so onAngleChanged does not start a second one.
    */
   private boolean refreshScheduled = false;
   private float captureScale = 0.5f;

   /**
    * Runs once a second while the controller reports touching or flinging, keeping the compass
    * highlighted; the first run after both stop clears the highlight and ends the loop.
    */
   private Runnable refreshRunnable = new Runnable() {
      @Override
      public void run() {
         PanoramicView.this.refreshScheduled = true;
         boolean highlightedNow = PanoramicView.this.motionController.isTouching()
               || PanoramicView.this.motionController.isFlinging();
         PanoramicView.this.compass.setHighlighted(highlightedNow);
         PanoramicView.this.compass.invalidate();

         if (highlightedNow) PanoramicView.this.handler.postDelayed(PanoramicView.this.refreshRunnable, 1000);
         else PanoramicView.this.refreshScheduled = false;
      }
   };
}
