/*
 * Turns touch drags, flings, edge long presses and gyroscope readings into a yaw and pitch in
 * degrees, and tells a listener after each change. Every change goes through setAngles, which
 * keeps yaw strictly between -360 and 360 and clamps pitch to plus or minus maxPitch when that is
 * positive. Animations are runnables reposted on the supplied Handler that share animDuration and
 * animStartTime; ACTION_DOWN sets animDuration to -1, which stops whichever one is running on its
 * next tick. The owner feeds raw events to onTouch and gyro events to handleSensor, and calls
 * stepYaw once per frame so an active long press keeps turning the view.
 */
package com.elderix.sdk.ui.view.panoramic;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

public class PanoramicController extends GestureDetector.SimpleOnGestureListener {
   /**
    * System display density; dividing a pixel distance by it and then by 5 gives degrees, so 5 dp
    * of finger travel turns the view 1 degree.
    */
   private static final float displayDensity = Resources.getSystem().getDisplayMetrics().density;

   public void setViewSize(int viewSize) {
      this.viewSize = viewSize;
      // Stores view size divided by field of view; for a 1080 px view and a 65 degree field that
      // is about 16.6. Only startAutoRotate reads it.
      this.degreesPerPixel = this.viewSize / this.fieldOfView;
   }

   /**
    * onTapHandled supplies the single-tap result; onAngleChanged fires after every angle update
    * and when a long press starts.
    */
   public interface ControllerListener {
      boolean onTapHandled();

      void onAngleChanged();
   }

   public PanoramicController(Context context, Handler handler, float fieldOfViewInPortrait, int viewSize) {

      this.handler = handler;
      this.viewSize = viewSize;
      this.fieldOfView = fieldOfViewInPortrait;
      // A zero field of view becomes 1 so the division below never yields infinity.
      this.fieldOfView = this.fieldOfView == 0 ? 1 : this.fieldOfView;
      this.degreesPerPixel = this.viewSize / this.fieldOfView;
      // reverseLandscape stays false here; only configure detects which landscape rotation is in
      // use.
      this.portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
   }

   public void configure(Context context, float fieldOfViewInPortrait, int viewSize) {
      this.viewSize = viewSize;
      fieldOfViewInPortrait = fieldOfViewInPortrait == 0 ? 1 : fieldOfViewInPortrait;
      this.degreesPerPixel = this.viewSize / fieldOfViewInPortrait;
      this.portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
      // Rotation 270 flips the sign of both gyro deltas in handleSensor; in portrait the old value
      // is kept but not read.
      if (!this.portrait) this.reverseLandscape = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
         .getDefaultDisplay().getRotation() == Surface.ROTATION_270;
   }

   public void setListener(ControllerListener l) {
      this.listener = l;
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // Ignored during auto rotation or when either event is missing; the fling is still reported
      // as consumed.
      if (!this.autoRotating && e2 != null && e1 != null) {
         // Total finger travel, converted like a drag and negated, becomes the amount the
         // animation adds: a 300 px swipe to the right at density 2 gives yawVelocity -30, so yaw
         // ends 30 degrees lower.
         yawVelocity = -((e2.getX() / displayDensity / 5) - (e1.getX() / displayDensity / 5));
         pitchVelocity = -((e2.getY() / displayDensity / 5) - (e1.getY() / displayDensity / 5));

         if (this.gesturesEnabled) {
            velocityX = velocityX / displayDensity / 5;
            velocityY = velocityY / displayDensity / 5;
            // Velocity converted the same way, so 100 here means 500 dp per second on either axis.
            if (Math.abs(velocityX) >= 100 || Math.abs(velocityY) >= 100) {
               this.flinging = true;
               animDuration = 600;
               animStartTime = System.currentTimeMillis();

               // Start values for interpolate; the animation lasts 600 ms and flingRunnable steps
               // it every 10 ms.
               this.startYaw = this.yaw;
               this.startPitch = this.pitch;

               this.handler.post(this.flingRunnable);
            }
         }
      }
      return true;
   }

   public boolean isTouching() {
      return this.touching;
   }

   public boolean isFlinging() {
      return this.flinging;
   }

   // quadratic ease-out from s, moving by v over the given duration
   private float interpolate(long elapsedTime, float s, float v, long duration) {
      float x = (float) elapsedTime / duration;
      // Equals s + v(2x - x²): s at x 0, s + 0.75v at x 0.5 and s + v at x 1, with the rate
      // falling to zero at the end. Callers pass only a positive duration and stop before x
      // exceeds 1.
      return -v * x * (x - 2) + s;
   }

   // whether the last touch lies within the edge band that triggers long press rotation
   private boolean isNearEdge() {
      // rawX is the pointer's screen x, tested against bands edgeWidth wide at each end of
      // 0..viewSize; a touch exactly on a band's inner border does not count.
      return this.rawX < this.edgeWidth || this.rawX > this.viewSize - this.edgeWidth;
   }

   public void stepYaw() {
      // Runs once per rendered frame, so an active long press turns the view 1 degree per frame; a
      // press in the left band raises yaw and one in the right band lowers it.
      if (this.longPressActive) {
         if (this.autoRotateClockwise)
            this.setAngles("", this.yaw + 1, this.pitch);
         else
            this.setAngles("", this.yaw - 1, this.pitch);
      }
   }

   public void startAutoRotate() {
      // Starts the return to yaw 0 and pitch 0; it does nothing while a drag, fling or long press
      // is in progress.
      if (!this.scrolled && !this.flinging && !this.longPressActive) {
         this.autoRotating = true;
         animDuration = 1000;
         animStartTime = System.currentTimeMillis();

         // Rewrites yaw into -180..180 so the return takes the short way: -270 becomes 90 and 270
         // becomes -90.
         if (this.yaw < -180) this.setAngles("", Math.abs(-360 - this.yaw), this.pitch);
         else if (this.yaw > 180) this.setAngles("", -(360 - this.yaw), this.pitch);

         this.startYaw = this.yaw;
         // The velocity points toward zero and can overshoot; autoRotateRunnable pins the angle to
         // 0 once the sign flips. With yaw 90, ratio 16.6 and density 2, yawVelocity is about
         // -149, aiming at -59, so yaw reaches 0 well before the second ends.
         this.yawVelocity = -(this.yaw * this.degreesPerPixel / displayDensity / 5);
         this.startPitch = this.pitch;
         this.pitchVelocity = -(this.pitch * this.degreesPerPixel / displayDensity / 5);

         this.handler.post(this.autoRotateRunnable);
      }
   }

   public boolean isValidRotation(int rotation) {
      // True only for the integers 0 to 3 that the four Surface rotation constants hold.
      return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_180
         || rotation == Surface.ROTATION_0;
   }

   private void updateSnapshot() {
      // Angle plus gyro offset; until this or handleSensor first sets them, the snapshot fields
      // hold -999.
      this.snapYaw = this.yaw + this.yawOffset;
      this.snapPitch = this.pitch + this.pitchOffset;
   }

   /**
    * Scheduled 500 ms after a drag enters an edge band. While the finger stays in a band it marks
    * the long press active, takes the direction from the band and rechecks every 20 ms, while
    * stepYaw does the turning; any other state ends the long press without rescheduling.
    */
   private Runnable longPressRunnable = new Runnable() {
      @Override
      public void run() {
         if (!PanoramicController.this.autoRotating && !PanoramicController.this.flinging) {
            if (PanoramicController.this.touching
                  && PanoramicController.this.isNearEdge()
                  && PanoramicController.this.pressStartTime != Long.MAX_VALUE) {
               PanoramicController.this.longPressActive = true;
               PanoramicController.this.autoRotateClockwise = PanoramicController.this.rawX < PanoramicController.this.edgeWidth;

               if (PanoramicController.this.listener != null) PanoramicController.this.listener.onAngleChanged();
               PanoramicController.this.handler.postDelayed(PanoramicController.this.longPressRunnable, 20);

            } else
               PanoramicController.this.longPressActive = false;
         } else
            PanoramicController.this.longPressActive = false;
      }
   };

   private Runnable flingRunnable = new Runnable() {
      @Override
      public void run() {
         // A non-positive duration means an ACTION_DOWN or reset cancelled the animation.
         if (PanoramicController.this.animDuration > 0) {
            long elapsedTime = System.currentTimeMillis() - PanoramicController.this.animStartTime;
            if (elapsedTime > PanoramicController.this.animDuration) {
               PanoramicController.this.flinging = false;
               PanoramicController.this.updateSnapshot();
            } else {
               PanoramicController.this.flinging = true;

               float yaw, pitch;
               yaw = PanoramicController.this.interpolate(
                     elapsedTime,
                     PanoramicController.this.startYaw,
                     PanoramicController.this.yawVelocity,
                     PanoramicController.this.animDuration);
               pitch = PanoramicController.this.pitch;
               // After pitch hits the clamp, later frames keep it fixed and move only yaw until
               // the next ACTION_DOWN clears pitchClamped; the remainder by 90 keeps the eased
               // pitch strictly within ±90 before clamping.
               if (!PanoramicController.this.pitchClamped) {
                  pitch = PanoramicController.this.interpolate(
                              elapsedTime,
                              PanoramicController.this.startPitch,
                              PanoramicController.this.pitchVelocity,
                              PanoramicController.this.animDuration)
                        % 90;

                  if (PanoramicController.this.maxPitch > 0) {
                     if (pitch > PanoramicController.this.maxPitch) {
                        pitch = PanoramicController.this.maxPitch;
                        PanoramicController.this.pitchClamped = true;

                     } else if (pitch < -PanoramicController.this.maxPitch) {
                        pitch = -PanoramicController.this.maxPitch;
                        PanoramicController.this.pitchClamped = true;
                     }
                  }

                  PanoramicController.this.pitch = pitch;
               }

               PanoramicController.this.setAngles("", yaw, pitch);
               PanoramicController.this.updateSnapshot();
               // Reposts itself every 10 ms until the duration passes or a touch cancels it.
               PanoramicController.this.handler.postDelayed(PanoramicController.this.flingRunnable, 10);
            }
         } else
            PanoramicController.this.flinging = false;
      }
   };

   private Runnable autoRotateRunnable = new Runnable() {
      @Override
      public void run() {
         if (PanoramicController.this.animDuration > 0) {
            long elapsedTime = System.currentTimeMillis() - PanoramicController.this.animStartTime;
            if (elapsedTime > PanoramicController.this.animDuration) {
               PanoramicController.this.autoRotating = false;
               // At the end both angles are forced to exactly 0, whatever the ease-out reached.
               PanoramicController.this.setAngles("", 0, 0);
               PanoramicController.this.updateSnapshot();
               // Makes the next gyro event rebase the snapshot on the gyro offsets.
               PanoramicController.this.resyncSensor = true;
            } else {
               PanoramicController.this.autoRotating = true;

               float yaw = PanoramicController.this.yaw, pitch = PanoramicController.this.pitch;
               if (PanoramicController.this.yaw != 0) {
                  yaw = PanoramicController.this.interpolate(
                        elapsedTime,
                        PanoramicController.this.startYaw,
                        PanoramicController.this.yawVelocity,
                        PanoramicController.this.animDuration);
                  // Once the eased value reaches or passes zero from the side yaw started on, yaw
                  // is pinned to 0, and the check above then skips it on later frames.
                  if ((PanoramicController.this.yaw < 0 && yaw % 360 >= 0)
                        || (PanoramicController.this.yaw > 0 && yaw % 360 <= 0))
                     yaw = 0;
               }
               if (PanoramicController.this.pitch != 0) {
                  pitch = PanoramicController.this.interpolate(
                        elapsedTime,
                        PanoramicController.this.startPitch,
                        PanoramicController.this.pitchVelocity,
                        PanoramicController.this.animDuration);
                  // Pitch gets the same treatment, with its remainder taken by 90.
                  if ((PanoramicController.this.pitch < 0 && pitch % 90 >= 0)
                        || (PanoramicController.this.pitch > 0 && pitch % 90 <= 0))
                     pitch = 0;
               }

               PanoramicController.this.setAngles("", yaw, pitch);
               PanoramicController.this.updateSnapshot();
               PanoramicController.this.resyncSensor = true;
               PanoramicController.this.handler.postDelayed(PanoramicController.this.autoRotateRunnable, 10);
            }
         } else
            PanoramicController.this.autoRotating = false;
      }
   };

   private boolean portrait = true;
   private boolean gesturesEnabled = true;
   private boolean longPressEnabled = true;

   private boolean touching = false;
   private boolean flinging = false;
   private boolean reverseLandscape = false;
   private boolean autoRotateClockwise = false;
   private boolean resyncSensor = false;
   private boolean pitchClamped = false;
   private boolean longPressActive = false;
   private boolean autoRotating = false;
   private boolean scrolled = false;

   /**
    * Gyroscope rotation summed per axis in degrees since the last reset; only indices 0 and 1 are
    * used.
    */
   private float[] gyroAngles = new float[2];
   private float deltaYaw, deltaPitch, deltaTime;
   /**
    * Nanosecond time of the previous gyro event; 0 means none, so the first event only records the
    * time.
    */
   private long lastSensorTimestamp;

   private float rawX;
   private float yaw, pitch, lastTouchX, lastTouchY, yawOffset, pitchOffset;
   /**
    * -1 disables clamping; a positive value limits pitch to plus or minus that value.
    */
   private float maxPitch = -1;
   private float snapYaw = -999, snapPitch = -999;

   private int viewSize;
   private float fieldOfView;
   private float degreesPerPixel;
   /**
    * Width in pixels of each edge band that arms long press rotation.
    */
   private int edgeWidth;
   private Handler handler = null;
   private ControllerListener listener = null;

   private float startYaw, yawVelocity, startPitch, pitchVelocity;
   /**
    * pressStartTime starts at 0, not Long.MAX_VALUE, so edge long presses can first be armed after
    * an up or cancel.
    */
   private long animDuration, animStartTime, pressStartTime;

   public float getYaw() {
      return this.yaw;
   }

   public float getPitch() {
      return this.pitch;
   }

   @Override
   public boolean onSingleTapUp(MotionEvent e) {
      boolean handled = true;

      // A tap ends the touch, scroll and long press states; the result comes from the listener, or
      // true without one.
      if (e != null) {
         this.touching = false;
         this.scrolled = false;

         if (this.longPressActive) {
            // finish long press rotation
            this.handler.removeCallbacks(this.longPressRunnable);
            this.longPressActive = false;
         }

         if (this.listener != null) handled = this.listener.onTapHandled();
      }

      return handled;
   }

   public void recenter() {
      this.startAutoRotate();
   }

   public void setEdgeWidth(int edgeWidth) {
      this.edgeWidth = edgeWidth;
   }

   public boolean onTouch(MotionEvent e) {
      if (e != null) {
         float x = e.getX(), y = e.getY();
         this.rawX = e.getRawX();

         switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
               // -1 stops a running fling or auto rotation on its next tick, because both
               // runnables need a positive duration.
               PanoramicController.this.animDuration = -1;
               this.touching = true;
               this.scrolled = false;
               this.pitchClamped = false;
               // Drops a pending rebase left by a cancelled auto rotation.
               this.resyncSensor = false;

               if (this.flinging) {
                  this.handler.removeCallbacks(this.flingRunnable);
                  this.flinging = false;
               }
               break;
            case MotionEvent.ACTION_MOVE:
               if (this.gesturesEnabled) {
                  // Set on any move, which makes handleSensor ignore the gyro and startAutoRotate
                  // do nothing until up, cancel or a tap.
                  this.scrolled = true;

                  // initiate long press rotation after long press a while
                  if (this.longPressEnabled
                        && !this.flinging
                        && !this.longPressActive
                        && this.pressStartTime == Long.MAX_VALUE
                        && this.isNearEdge()) {
                     this.handler.removeCallbacks(this.longPressRunnable);
                     // Replacing Long.MAX_VALUE with the current time keeps the same drag from
                     // arming again.
                     this.pressStartTime = System.currentTimeMillis();
                     this.handler.postDelayed(this.longPressRunnable, 500);
                  }

                  // 10 px at density 2 is 1 degree; moving right lowers yaw and moving down lowers
                  // pitch.
                  float deltaX = (x - this.lastTouchX) / displayDensity / 5;
                  float deltaY = (y - this.lastTouchY) / displayDensity / 5;
                  this.setAngles("", this.yaw - deltaX, this.pitch - deltaY);
               }
               break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
               this.touching = false;
               this.scrolled = false;

               // Disarming cancels a pending long press check and stops stepYaw from turning the
               // view.
               if (this.pressStartTime != Long.MAX_VALUE) {
                  this.pressStartTime = Long.MAX_VALUE;
                  this.handler.removeCallbacks(this.longPressRunnable);
                  this.longPressActive = false;
               }

               this.updateSnapshot();
               break;
         }

         // Stored after every action, so ACTION_DOWN seeds the start point for the first move.
         this.lastTouchX = x;
         this.lastTouchY = y;
      }

      return true;
   }

   private void setAngles(String s, float yaw, float pitch) {
      // Java's % keeps the sign, so -370 becomes -10 and 725 becomes 5.
      this.yaw = yaw % 360;
      this.pitch = pitch;

      // A non-positive maxPitch leaves pitch unlimited; with 80, a requested 95 is stored as 80.
      if (this.maxPitch > 0) {
         if (pitch > this.maxPitch)
            this.pitch = this.maxPitch;
         else if (pitch < -this.maxPitch) this.pitch = -this.maxPitch;
      }

      // Called on every change, from touches, animations and the gyro alike, so a listener must be
      // set before any angle can change.
      this.listener.onAngleChanged();
   }

   public void setMaxPitch(float maxPitch) {
      this.maxPitch = maxPitch;
   }

   public void setGesturesEnabled(boolean enabled) {
      this.gesturesEnabled = enabled;
   }

   public void setLongPressEnabled(boolean enabled) {
      this.longPressEnabled = enabled;
   }

   public void reset() {

      // Under a lock on this controller, cancels all three runnables and zeroes angles, offsets,
      // flags and animation state; the snapshot returns to -999.
      synchronized (this) {
         this.handler.removeCallbacks(this.flingRunnable);
         this.handler.removeCallbacks(this.autoRotateRunnable);
         this.handler.removeCallbacks(this.longPressRunnable);

         this.touching = false;
         this.flinging = false;
         this.autoRotateClockwise = false;
         this.resyncSensor = false;
         this.pitchClamped = false;
         this.longPressActive = false;
         this.autoRotating = false;
         this.scrolled = false;

         this.gyroAngles = new float[3];
         this.yaw = this.pitch = this.lastTouchX = this.lastTouchY = this.yawOffset = this.pitchOffset = 0;
         this.snapYaw = this.snapPitch = -999;
         this.rawX = 0;
         this.startYaw = this.yawVelocity = this.startPitch = this.pitchVelocity = 0;
         // pressStartTime goes back to 0, so long press arming again waits for an up or cancel.
         this.animDuration = this.animStartTime = this.pressStartTime = 0;
         this.lastSensorTimestamp = 0;
      }
   }

   public void handleSensor(SensorEvent e) {
      // Other sensor types are ignored and leave the timestamp untouched.
      if (e.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
         if (this.lastSensorTimestamp != 0) {
            // Nanoseconds become seconds; rate times seconds gives radians, then degrees: 0.5
            // rad/s over 0.02 s is about 0.57 degrees.
            deltaTime = (e.timestamp - this.lastSensorTimestamp) * 1e-9F;
            this.deltaYaw = (float) Math.toDegrees(e.values[0] * this.deltaTime);
            this.deltaPitch = (float) Math.toDegrees(e.values[1] * this.deltaTime);

            // Offsets accumulate in every state. In portrait the axes swap, axis 1 feeding yaw and
            // axis 0 pitch; in landscape axis 1 is subtracted.
            if (this.portrait) {
               this.gyroAngles[0] += this.deltaYaw;
               this.gyroAngles[1] += this.deltaPitch;
               this.yawOffset = this.gyroAngles[1];
               this.pitchOffset = this.gyroAngles[0];

            } else {
               this.gyroAngles[0] += this.deltaYaw;
               this.gyroAngles[1] -= this.deltaPitch;
               this.yawOffset = this.gyroAngles[0];
               this.pitchOffset = this.gyroAngles[1];
            }

            // During a touch, scroll, fling, auto rotation or long press the gyro does not move
            // the view, but the timestamp still advances so the next delta covers one interval
            // only.
            if (this.longPressActive || this.flinging || this.autoRotating || this.touching || this.scrolled) {
               this.lastSensorTimestamp = e.timestamp;
               return;
            }

            // With no snapshot yet the current angles become it; after auto rotation it is rebased
            // on the gyro offsets instead.
            if (this.snapYaw == -999) {
               this.snapYaw = this.yaw;
               this.snapPitch = this.pitch;

            } else if (this.resyncSensor) {
               this.snapYaw = this.yawOffset;
               this.snapPitch = this.pitchOffset;
               this.resyncSensor = false;
            }

            // adjust angle in case of gyroscope over 90 degrees tilt
            if (this.snapPitch - this.pitchOffset > 90)
               this.snapPitch = this.maxPitch - this.pitchOffset;
            else if (this.snapPitch - this.pitchOffset < -90) this.snapPitch = -this.maxPitch - this.pitchOffset;

            float newYaw;
            float newPitch;
            // Each event moves the current angles by the latest delta: in portrait axis 1 turns
            // yaw and axis 0 pitch; in landscape the signs depend on which way the device is
            // turned.
            if (this.portrait) {
               newYaw = this.yaw - this.deltaPitch;
               newPitch = this.pitch - this.deltaYaw;
            } else {
               if (this.reverseLandscape) {
                  newYaw = this.deltaYaw + this.yaw;
                  newPitch = this.pitch - this.deltaPitch;

               } else {
                  newYaw = this.yaw - this.deltaYaw;
                  newPitch = this.pitch + this.deltaPitch;
               }
            }

            this.setAngles("", newYaw, newPitch);
         }

         this.lastSensorTimestamp = e.timestamp;
      }
   }
}
