/*
 * Renders a panoramic scene with OpenGL ES 1.x and a callback that supplies the view orientation.
 * On surface creation it sets fixed GL state and initialises the scene, and on a size change it
 * rebuilds the perspective projection. Each frame clears, rotates the modelview by the callback's
 * pitch and yaw, and draws the scene. While the callback reports auto-rotation, each drawn frame
 * also queues a delayed cycle-end notice on the handler. release() frees the scene and drops the
 * handler and callback, so later frames draw nothing and queued notices find no callback.
 */
package com.elderix.sdk.ui.view.panoramic;

import android.opengl.GLU;
import android.os.Handler;

import com.elderix.sdk.util.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanoramicRenderer {

  private final PanoramicScene scene;

  private Handler handler = null;
  private RenderCallback callback = null;

  public PanoramicRenderer(
    String ptype,
    Handler handler,
    RenderCallback callback
  ) {
    this.handler = handler;
    this.callback = callback;

    this.scene = new PanoramicScene(ptype);
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    gl.glClearColor(0.0F, 0.0F, 0.0F, 0.5F);
    gl.glShadeModel(GL10.GL_SMOOTH);
    gl.glClearDepthf(1.0F);
    gl.glEnable(GL10.GL_DEPTH_TEST);
    gl.glDepthFunc(GL10.GL_LEQUAL);
    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

    this.scene.init(gl);
  }

  public void onSurfaceChanged(GL10 gl, int width, int height) {

    // A zero height would divide by zero, so width is divided by 1 instead and the ratio equals
    // the width.
    final float ratio = (height == 0 ? ((float) width) / 1.0F : ((float) width) / ((float) height));

    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();

    // Portrait or square surfaces get a 65 degree vertical field of view and landscape ones 43.5,
    // with the near plane at 0.001 and the far plane at 100.
    GLU.gluPerspective(gl, width <= height ? 65.0F : 43.5F, ratio, 0.001F, 100.0F);

    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
  }

  public void onDrawFrame(GL10 gl) {
    // Once released, the scene is neither cleared nor drawn.
    if (this.scene.isReleased())
      return;

    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

    gl.glLoadIdentity();

    if (this.callback != null)
      this.callback.onFrameStart();

    gl.glTranslatef(0.0F, 0.0F, 0.0F);

    if (this.callback != null) {
      // Pitch about X is multiplied in before yaw about Y, so vertices are turned by yaw first and
      // the result is then tilted by pitch.
      gl.glRotatef(
          this.callback.getPitch(),
          1.0F,
          0.0F,
          0.0F
        );

      gl.glRotatef(
          this.callback.getYaw(),
          0.0F,
          1.0F,
          0.0F
        );
    }

    this.scene.draw(gl);

    if (this.handler != null && this.callback != null && this.callback.isAutoRotating()) {
      // One runnable is posted per auto-rotating frame, each running 200 ms later on the handler's
      // thread; the callback is read again there because release() may have cleared it meanwhile.
      this.handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          try {
            if (PanoramicRenderer.this.callback != null)
              PanoramicRenderer.this.callback.onCycleEnd();
          }
          catch (Exception e) {
            Logger.logException(e);
          }
        }
      }, 200);
    }
  }

  public void renderScene(GL10 gl) {
    this.scene.update(gl);
  }

  public void release() {
    this.scene.release();
    this.handler = null;
    this.callback = null;
  }

  public interface RenderCallback {
    public float getPitch();
    public float getYaw();
    public boolean isAutoRotating();
    public void onFrameStart();
    public void onCycleEnd();
  }
}
