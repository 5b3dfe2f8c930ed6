/*
 * Renders a textured view from inside a unit sphere with OpenGL ES 1.x fixed-function calls. The
 * constructor builds the mesh once into direct buffers. On the GL thread the caller runs init for
 * each new context, then update and draw. update decodes the file, scales it to power-of-two sides
 * and uploads it a single time, and draw renders nothing until that upload has succeeded. release
 * is a one-way flag that turns both update and draw into no-ops.
 */
package com.elderix.sdk.ui.view.panoramic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A sphere seen from its centre, textured with the equirectangular panorama image at the given
 * path. The image centre faces the viewer at yaw 0 and pitch 0.
 */
public class PanoramicScene {

    /**
     * (32+1)*(64+1) = 2145 vertices; indices are stored as shorts, so the vertex count must stay
     * below 32768.
     */
    private static final int STACKS = 32;
    private static final int SLICES = 64;
    private static final float RADIUS = 1.0F;
    private static final int MAX_TEXTURE_SIZE = 2048;

    private final String texturePath;

    private FloatBuffer vertices = null;
    private FloatBuffer texCoords = null;
    private ShortBuffer indices = null;
    private int indexCount = 0;

    private int[] textureId = new int[1];
    private boolean textureLoaded = false;
    private boolean textureTried = false;

    /**
     * volatile so a call to release from another thread is seen by update and draw on the GL
     * thread.
     */
    private volatile boolean released = false;

    public PanoramicScene(String texturePath) {
        this.texturePath = texturePath;
        buildSphere();
    }

    /**
     * Called for each new GL context: texture ids of an earlier context are gone, so the image is
     * loaded again by the next update().
     */
    public void init(GL10 gl) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glGenTextures(1, textureId, 0);
        textureLoaded = false;
        textureTried = false;
    }

    /**
     * Loads the panorama image into the texture once per GL context.
     */
    public void update(GL10 gl) {
        if (released || textureTried) {
            return;
        }

        // Set before decoding, so a missing or unreadable file is not decoded again on every later
        // call; draw then stays a no-op.
        textureTried = true;

        Bitmap bitmap = BitmapFactory.decodeFile(texturePath);
        if (bitmap == null) {
            return;
        }

        Bitmap scaled = scaleToPowerOfTwo(bitmap);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // REPEAT across longitude lets filtering wrap at the seam; CLAMP on latitude keeps the
        // pole rows from blending with the opposite edge.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaled, 0);

        // scaleToPowerOfTwo hands back the same bitmap when no scaling was needed, so this check
        // keeps it from being recycled twice; both can go because texImage2D has copied the pixels
        // into GL.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        bitmap.recycle();

        textureLoaded = true;
    }

    public void draw(GL10 gl) {
        if (released || !textureLoaded) {
            return;
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indices);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Stops further loading and drawing. The texture itself goes with the GL context.
     */
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    private void buildSphere() {
        int vertexCount = (STACKS + 1) * (SLICES + 1);
        float[] pos = new float[vertexCount * 3];
        float[] uv = new float[vertexCount * 2];

        int p = 0;
        int t = 0;
        for (int i = 0; i <= STACKS; i++) {
            // v runs from 0 at the top pole (theta 0, y = +1) to 1 at the bottom (theta pi, y =
            // -1) and doubles as the texture row.
            float v = (float) i / STACKS;
            double theta = Math.PI * v;
            float sinTheta = (float) Math.sin(theta);
            float cosTheta = (float) Math.cos(theta);

            // j runs to SLICES inclusive: the first and last columns share a position but carry u
            // = 0 and u = 1, so seam triangles reach the image's right edge instead of
            // interpolating back across it.
            for (int j = 0; j <= SLICES; j++) {
                float u = (float) j / SLICES;
                double phi = 2 * Math.PI * u;

                // u = 0.5 lies straight ahead (-z); larger u turns to the right (+x), as seen
                // from inside the sphere
                pos[p++] = -RADIUS * sinTheta * (float) Math.sin(phi);
                pos[p++] = RADIUS * cosTheta;
                pos[p++] = RADIUS * sinTheta * (float) Math.cos(phi);

                uv[t++] = u;
                uv[t++] = v;
            }
        }

        indexCount = STACKS * SLICES * 6;
        short[] idx = new short[indexCount];
        int k = 0;
        for (int i = 0; i < STACKS; i++) {
            for (int j = 0; j < SLICES; j++) {
                // a is the vertex at row i, column j and b the one below it; each cell becomes
                // triangles (a, b, a+1) and (b, b+1, a+1). The last cell gives b+1 = 31*65+63+65+1
                // = 2144, the final vertex.
                short a = (short) (i * (SLICES + 1) + j);
                short b = (short) (a + SLICES + 1);

                idx[k++] = a;
                idx[k++] = b;
                idx[k++] = (short) (a + 1);

                idx[k++] = b;
                idx[k++] = (short) (b + 1);
                idx[k++] = (short) (a + 1);
            }
        }

        // Direct buffers in native order, 4 bytes per float and 2 per short, as GL reads client
        // arrays; position(0) rewinds after put so drawing starts at the first element.
        vertices = ByteBuffer.allocateDirect(pos.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(pos).position(0);
        texCoords = ByteBuffer.allocateDirect(uv.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(uv).position(0);
        indices = ByteBuffer.allocateDirect(idx.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indices.put(idx).position(0);
    }

    // OpenGL ES 1.x textures need power-of-two sides
    private static Bitmap scaleToPowerOfTwo(Bitmap bitmap) {
        // Each side is rounded separately, e.g. 4000x2000 becomes 2048x2048 and 1000x500 becomes
        // 1024x512.
        int w = powerOfTwo(bitmap.getWidth());
        int h = powerOfTwo(bitmap.getHeight());

        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }

        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    private static int powerOfTwo(int size) {
        int p = 1;
        // Smallest power of two not below size, capped at MAX_TEXTURE_SIZE: 1500 gives 2048, 4096
        // gives 2048, and 0 gives 1.
        while (p < size && p < MAX_TEXTURE_SIZE) {
            p <<= 1;
        }
        return p;
    }
}
