/*
 * Draws a panoramic renderer with OpenGL on one render thread that shares all state with the UI
 * thread through a single lock. Surface callbacks and setRenderer record the surface, its size and
 * a pending context release, then requestRender raises a flag and starts or wakes the thread. The
 * thread copies that state under the lock, builds EGL on its first frame, runs the renderer
 * outside the lock, swaps buffers and marks the frame drawn for onSurfaceTextureUpdated.
 * Destroying the surface joins the thread before the surface is cleared.
 */
package com.elderix.sdk.ui.view.panoramic;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that draws a PanoramicRenderer with OpenGL ES 1.x on its own thread. Frames are
 * drawn on demand: each requestRender() draws one frame. The thread runs while the surface exists;
 * stopRendering() ends it and the next requestRender() starts it again.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface SurfaceListener {

        void onSurfaceAvailable(SurfaceTexture texture, int width, int height);

        void onSurfaceDestroyed(SurfaceTexture texture);

        // dirty: the renderer drew a new frame since the previous update
        void onSurfaceUpdated(SurfaceTexture texture, boolean dirty);

        void onSurfaceSizeChanged(SurfaceTexture texture, int width, int height);
    }

    /**
     * Guards every field the render thread reads or writes, and is the monitor that thread waits
     * on.
     */
    private final Object lock = new Object();

    private SurfaceListener surfaceListener = null;
    private PanoramicRenderer renderer = null;
    private RenderThread renderThread = null;

    private SurfaceTexture surface = null;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Set on each surface size report and cleared by the render thread when it takes the size, so
     * onSurfaceChanged runs once per change.
     */
    private boolean sizeChanged = false;
    /**
     * A flag, not a count: several requests made before the thread wakes produce a single frame.
     */
    private boolean renderRequested = false;
    /**
     * Asks the render thread to drop its EGL state; the next frame then builds a new context and
     * calls onSurfaceCreated again.
     */
    private boolean releaseContext = false;
    /**
     * Set by the render thread after each swap and cleared by onSurfaceTextureUpdated, which
     * passes it on as dirty.
     */
    private boolean frameDrawn = false;
    private boolean preserveEGLContextOnPause = false;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
        this.preserveEGLContextOnPause = preserve;
    }

    public void setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;
    }

    public void setRenderer(PanoramicRenderer renderer) {
        synchronized (lock) {
            this.renderer = renderer;
            // a new renderer needs its own onSurfaceCreated/onSurfaceChanged
            releaseContext = true;
        }
        // Without a surface this request is dropped; onSurfaceTextureAvailable requests a frame
        // again once the surface arrives.
        requestRender();
    }

    /**
     * True once a renderer is set and the surface is available, so a requested frame is drawn.
     */
    public boolean isReady() {
        synchronized (lock) {
            return renderer != null && surface != null;
        }
    }

    public void requestRender() {
        synchronized (lock) {
            // A request made without a renderer or a surface is dropped, not queued.
            if (renderer == null || surface == null) {
                return;
            }

            renderRequested = true;

            // The thread is started lazily, including after stopRendering or a failed EGL setup
            // has cleared the field.
            if (renderThread == null) {
                renderThread = new RenderThread();
                renderThread.start();
            }

            lock.notifyAll();
        }
    }

    /**
     * Drops a frame not yet drawn. The GL context is kept when preserveEGLContextOnPause is set,
     * otherwise it is released and created again for the next frame.
     */
    public void pauseRendering() {
        synchronized (lock) {
            renderRequested = false;
            // With preserveEGLContextOnPause set, pausing only drops the pending frame and the
            // context stays for the next one.
            if (!preserveEGLContextOnPause) {
                releaseContext = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * Ends the render thread and releases its GL context.
     */
    public void stopRendering() {
        RenderThread thread;

        synchronized (lock) {
            renderRequested = false;
            thread = renderThread;
            // The field is cleared under the lock, so a requestRender after this starts a new
            // thread instead of waking the ending one.
            renderThread = null;

            if (thread != null) {
                thread.exit = true;
                lock.notifyAll();
            }
        }

        // Joined outside the lock: the thread needs the lock to see exit, so holding it while
        // joining would block both threads.
        joinThread(thread);
    }

    private void joinThread(RenderThread thread) {
        // A call from the render thread itself skips the join, which would otherwise wait on
        // itself forever.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status that the caught exception cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        synchronized (lock) {
            surface = texture;
            surfaceWidth = width;
            surfaceHeight = height;
            // A new surface always counts as a size change, so the first frame calls
            // onSurfaceChanged with its size.
            sizeChanged = true;
        }

        if (surfaceListener != null) {
            surfaceListener.onSurfaceAvailable(texture, width, height);
        }

        requestRender();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        synchronized (lock) {
            surfaceWidth = width;
            surfaceHeight = height;
            sizeChanged = true;
        }

        if (surfaceListener != null) {
            surfaceListener.onSurfaceSizeChanged(texture, width, height);
        }

        requestRender();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // the thread must stop drawing before the surface goes away
        stopRendering();

        synchronized (lock) {
            surface = null;
        }

        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed(texture);
        }

        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        boolean dirty;

        synchronized (lock) {
            // Reading the flag also clears it, so each drawn frame is reported dirty once.
            dirty = frameDrawn;
            frameDrawn = false;
        }

        if (surfaceListener != null) {
            surfaceListener.onSurfaceUpdated(texture, dirty);
        }
    }

    private class RenderThread extends Thread {

        /**
         * Read and written only while holding lock.
         */
        private boolean exit = false;

        private EGL10 egl = null;
        /**
         * EGL handles start at the EGL NO_ values so releaseEgl can tell which parts were created.
         */
        private EGLDisplay display = EGL10.EGL_NO_DISPLAY;
        private EGLContext context = EGL10.EGL_NO_CONTEXT;
        private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
        private EGLConfig eglConfig = null;
        private GL10 gl = null;

        RenderThread() {
            super("GLTextureView");
        }

        @Override
        public void run() {
            try {
                while (true) {
                    PanoramicRenderer r;
                    SurfaceTexture texture;
                    boolean changed;
                    int width;
                    int height;

                    synchronized (lock) {
                        // Sleeps until told to exit, to release the context, or to draw with both
                        // a renderer and a surface present.
                        while (!exit && !releaseContext && !(renderRequested && renderer != null && surface != null)) {
                            lock.wait();
                        }

                        // Exit wins over a pending release or frame; the finally block releases
                        // EGL anyway.
                        if (exit) {
                            break;
                        }

                        // After a release the loop runs again: setRenderer sets both flags, so the
                        // first pass drops the context and the second draws with a new one.
                        if (releaseContext) {
                            releaseContext = false;
                            releaseEgl();
                            continue;
                        }

                        // State is copied under the lock so the GL calls below run without holding
                        // it and UI-thread callers are not blocked while drawing.
                        renderRequested = false;
                        r = renderer;
                        texture = surface;
                        changed = sizeChanged;
                        sizeChanged = false;
                        width = surfaceWidth;
                        height = surfaceHeight;
                    }

                    boolean created = false;
                    if (gl == null) {
                        // A failed setup ends the thread; finally releases what was built and
                        // clears renderThread, so the next requestRender tries again on a new
                        // thread.
                        if (!createEgl(texture)) {
                            break;
                        }
                        created = true;
                    }

                    // A new context gets onSurfaceCreated followed by onSurfaceChanged; an
                    // existing one gets onSurfaceChanged only when the size changed.
                    if (created) {
                        r.onSurfaceCreated(gl, eglConfig);
                    }

                    if (created || changed) {
                        r.onSurfaceChanged(gl, width, height);
                    }

                    r.renderScene(gl);
                    r.onDrawFrame(gl);

                    // Buffers are swapped before frameDrawn is set, so dirty is reported only for
                    // a frame that was swapped.
                    egl.eglSwapBuffers(display, eglSurface);

                    synchronized (lock) {
                        frameDrawn = true;
                    }
                }
            } catch (InterruptedException e) {
                // thread ends
            } finally {
                releaseEgl();

                synchronized (lock) {
                    // Cleared only while this is still the current thread, since after
                    // stopRendering a newer thread may own the field.
                    if (renderThread == this) {
                        renderThread = null;
                    }
                }
            }
        }

        private boolean createEgl(SurfaceTexture texture) {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The array receives the EGL major and minor version.
            if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
                return false;
            }

            // Requests 8 bits for each of red, green and blue and a 16-bit depth buffer.
            int[] attribs = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only the first matching config is taken, and no match fails the setup.
            if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
                return false;
            }
            eglConfig = configs[0];

            context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, null);
            if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                context = EGL10.EGL_NO_CONTEXT;
                return false;
            }

            eglSurface = egl.eglCreateWindowSurface(display, eglConfig, texture, null);
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                eglSurface = EGL10.EGL_NO_SURFACE;
                return false;
            }

            // Makes the context current on this thread, so every later GL call must come from the
            // render thread.
            if (!egl.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
                return false;
            }

            gl = (GL10) context.getGL();
            return true;
        }

        private void releaseEgl() {
            // gl is cleared first so the next frame rebuilds EGL even when nothing else had been
            // created.
            gl = null;

            // Nothing was initialized yet, as on a first pass that only handles a releaseContext
            // request.
            if (egl == null || display == EGL10.EGL_NO_DISPLAY) {
                return;
            }

            // The context is unbound before the surface and context are destroyed.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

            if (eglSurface != EGL10.EGL_NO_SURFACE) {
                egl.eglDestroySurface(display, eglSurface);
                eglSurface = EGL10.EGL_NO_SURFACE;
            }

            if (context != EGL10.EGL_NO_CONTEXT) {
                egl.eglDestroyContext(display, context);
                context = EGL10.EGL_NO_CONTEXT;
            }

            // The display is terminated and reset, so a later createEgl initializes it again.
            egl.eglTerminate(display);
            display = EGL10.EGL_NO_DISPLAY;
        }
    }
}
