/*
 * Decodes the bundled loading GIF and checks its size and two pixels, then checks that non-GIF
 * bytes decode to null.
 */
package cn.com.qualezo.sdk.show.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The browser's loading GIF (a blue disc on white) decodes to its pixels. */
@RunWith(RobolectricTestRunner.class)
public class MplusGifEngineTest {

    @Test
    public void decodesTheLoadingGifAndRejectsOtherData() throws Exception {
        // The path is relative, so the test must run with the module directory as working
        // directory.
        MplusGifEngine gif = MplusGifEngine.decode(Files.readAllBytes(new File("src/main/assets/mplus_loading.gif").toPath()));
        assertEquals(64, gif.getWidth());
        assertEquals(64, gif.getHeight());
        GifFrame frame = gif.getCurrentFrame();
        // The centre pixel lies on the disc and the corner on the white background.
        assertEquals(0xFF1976D2, frame.getImage().getPixel(32, 32));
        assertEquals(0xFFFFFFFF, frame.getImage().getPixel(0, 0));
        assertNull(MplusGifEngine.decode("not a gif".getBytes()));
    }
}
