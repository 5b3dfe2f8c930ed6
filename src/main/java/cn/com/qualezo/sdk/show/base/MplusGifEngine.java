/*
 * Decodes a whole GIF up front into a list of frames, then serves them in a loop. decode reads the
 * header and the global colour table, then walks the extension and image blocks with a shared
 * cursor pos[0]. Each image is LZW-decoded and drawn onto a running ARGB screen after the previous
 * frame's disposal. The changed region is then cut out into a GifFrame. getCurrentFrame and
 * nextFrame cycle index through the list, and release recycles the bitmaps and empties it.
 */
package cn.com.qualezo.sdk.show.base;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF87a/89a decoder. All frames are decoded up front onto a logical screen, honouring the colour
 * tables, transparency, interlacing and disposal methods. Each frame's image is the screen region
 * it changed (its own rectangle plus the area the previous frame's disposal cleared).
 */
public class MplusGifEngine {
	private final int width;
	private final int height;
	private final List<GifFrame> frames;
	/**
	 * Position in frames. It wraps back to 0 after the last frame, so playback loops.
	 */
	private int index;

	private MplusGifEngine(int width, int height, List<GifFrame> frames) {
		this.width = width;
		this.height = height;
		this.frames = frames;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public GifFrame getCurrentFrame() {
		// Returns null only after release has emptied the list, since decode never builds an
		// engine without frames.
		return frames.isEmpty() ? null : frames.get(index);
	}

	public void nextFrame() {
		if (!frames.isEmpty()) {
			index = (index + 1) % frames.size();
		}
	}

	/**
	 * Recycled bitmaps cannot be drawn again, so after this call the engine yields no frames.
	 */
	public void release() {
		for (GifFrame frame : frames) {
			if (frame.getImage() != null) {
				frame.getImage().recycle();
			}
		}
		frames.clear();
		index = 0;
	}

	/**
	 * Returns null unless the data is a GIF with at least one frame. Truncated data keeps the
	 * frames decoded before the cut.
	 */
	public static MplusGifEngine decode(byte[] data) {
		// 13 bytes covers the 6-byte header plus the 7-byte logical screen descriptor. Only the
		// "GIF" signature is checked, not the version.
		if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return null;
		}
		// A one-element array lets the static readers advance one shared cursor. Starting at 6
		// skips the signature and version.
		int[] pos = {6};
		int w = u16(data, pos);
		int h = u16(data, pos);
		int packed = u8(data, pos);
		int bgIndex = u8(data, pos);
		pos[0]++; // pixel aspect ratio
		if (w <= 0 || h <= 0) {
			return null;
		}
		// The low three bits give the table size as 2 << n: n = 0 gives 2 entries and n = 7 gives
		// 256.
		int[] globalTable = (packed & 0x80) != 0 ? colorTable(data, pos, 2 << (packed & 7)) : null;
		// A background index outside the table falls back to 0, which is fully transparent black.
		int bgColor = globalTable != null && bgIndex < globalTable.length ? globalTable[bgIndex] : 0;

		// Running composite of everything drawn so far, stored row by row with stride w.
		int[] screen = new int[w * h];
		int[] saved = null;
		List<GifFrame> frames = new ArrayList<GifFrame>();
		// Graphic control values apply only to the next image and are reset after it.
		int delay = 0, transIndex = -1, dispose = 0;
		int prevDispose = 0, prevTrans = -1;
		int[] prevRect = null;
		try {
			while (pos[0] < data.length) {
				int block = u8(data, pos);
				if (block == 0x21) {
					int label = u8(data, pos);
					if (label == 0xF9) { // graphic control extension
						pos[0]++; // block size
						int flags = u8(data, pos);
						dispose = (flags >> 2) & 7;
						// The delay is stored in hundredths of a second, so a stored 10 becomes
						// 100 ms.
						delay = u16(data, pos) * 10;
						int t = u8(data, pos);
						// Transparency counts only when the low flag bit is set. -1 never matches
						// a pixel index, which runs 0 to 255.
						transIndex = (flags & 1) != 0 ? t : -1;
					}
					// Skips the remaining sub-blocks. For a graphic control block that is only the
					// terminator; any other extension is skipped whole.
					readBlocks(data, pos);
				} else if (block == 0x2C) {
					// Left, top, width and height of the image within the logical screen.
					int[] rect = {u16(data, pos), u16(data, pos), u16(data, pos), u16(data, pos)};
					int flags = u8(data, pos);
					// A local table replaces the global one for this image only.
					int[] table = (flags & 0x80) != 0 ? colorTable(data, pos, 2 << (flags & 7)) : globalTable;
					if (table == null) {
						// With no colour table at all, indices map to grey levels. For example,
						// index 128 gives 0xFF808080.
						table = new int[256];
						for (int i = 0; i < 256; i++) {
							table[i] = 0xFF000000 | i * 0x010101;
						}
					}
					int minCodeSize = u8(data, pos);
					// The output is sized to width times height. If the code data runs short, the
					// remaining indices stay 0.
					byte[] pixels = lzw(readBlocks(data, pos), minCodeSize, rect[2] * rect[3]);

					// The previous frame's disposal applies before this frame is drawn.
					if (prevDispose == 2) {
						// Disposal 2 clears the previous frame's rectangle: to transparent if that
						// frame used transparency, otherwise to the background colour.
						fill(screen, w, h, prevRect, prevTrans >= 0 ? 0 : bgColor);
					} else if (prevDispose == 3 && saved != null) {
						// Disposal 3 restores the screen as it was before the previous frame was
						// drawn.
						System.arraycopy(saved, 0, screen, 0, screen.length);
					}
					if (dispose == 3) {
						// The snapshot is taken before drawing, so the next image can restore the
						// screen without this frame.
						saved = screen.clone();
					}
					draw(screen, w, h, rect, pixels, table, transIndex, (flags & 0x40) != 0);

					// The dirty region is this image clipped to the screen, widened by the
					// previous rectangle when its disposal changed pixels.
					int[] dirty = clip(rect, w, h);
					if (prevDispose == 2 || prevDispose == 3) {
						dirty = union(dirty, clip(prevRect, w, h));
					}
					// An empty region, such as an image lying wholly off-screen, falls back to the
					// full screen, so createBitmap always gets a positive size.
					if (dirty[2] <= 0 || dirty[3] <= 0) {
						dirty = new int[]{0, 0, w, h};
					}
					// Starting at offset dirty[1] * w + dirty[0] with stride w copies only the
					// dirty rectangle out of the screen array.
					Bitmap image = Bitmap.createBitmap(screen, dirty[1] * w + dirty[0], w, dirty[2], dirty[3],
							Bitmap.Config.ARGB_8888);
					frames.add(new GifFrame(image, dirty[0], dirty[1], delay));

					// Remembered so the disposal is applied when the next image arrives. The last
					// frame's disposal is never applied.
					prevDispose = dispose;
					prevTrans = transIndex;
					prevRect = rect;
					delay = 0;
					transIndex = -1;
					dispose = 0;
				} else {
					// An unrecognised block byte also ends decoding, keeping the frames decoded so
					// far.
					break; // 0x3B trailer, or an unknown block
				}
			}
		} catch (RuntimeException e) {
			// truncated or corrupt data: keep what was decoded
		}
		// Width and height come from the screen descriptor, not from any frame.
		return frames.isEmpty() ? null : new MplusGifEngine(w, h, frames);
	}

	private static int u8(byte[] data, int[] pos) {
		return data[pos[0]++] & 0xFF;
	}

	private static int u16(byte[] data, int[] pos) {
		// Little-endian: the bytes 0x34 0x12 give 0x1234.
		return u8(data, pos) | (u8(data, pos) << 8);
	}

	private static int[] colorTable(byte[] data, int[] pos, int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			// Each entry is three bytes, R, G and B, turned into an opaque ARGB value.
			table[i] = 0xFF000000 | (u8(data, pos) << 16) | (u8(data, pos) << 8) | u8(data, pos);
		}
		return table;
	}

	/** Joins data sub-blocks up to the zero-length terminator. */
	private static byte[] readBlocks(byte[] data, int[] pos) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while ((size = u8(data, pos)) > 0) {
			// A sub-block that runs past the data throws. decode catches this and keeps the frames
			// it already has.
			if (pos[0] + size > data.length) {
				throw new ArrayIndexOutOfBoundsException(pos[0] + size);
			}
			out.write(data, pos[0], size);
			pos[0] += size;
		}
		return out.toByteArray();
	}

	/** Variable-length-code LZW decoding of one image's colour indices. */
	private static byte[] lzw(byte[] in, int minCodeSize, int count) {
		byte[] out = new byte[count];
		// A code size outside 1 to 11 yields an all-zero image instead of decoding, which keeps
		// codes within 12 bits.
		if (minCodeSize < 1 || minCodeSize > 11) {
			return out;
		}
		// The clear and end codes sit just above the literal codes. For example, minCodeSize 8
		// gives clear 256, end 257 and first free code 258.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		// The dictionary holds up to 4096 codes, each an earlier code plus one byte. The stack
		// holds one decoded string in reverse.
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		// Codes start one bit wider than minCodeSize. old -1 means no code has been read since the
		// last clear.
		int codeSize = minCodeSize + 1, next = clear + 2, old = -1;
		byte first = 0;
		int bits = 0, acc = 0, p = 0, n = 0;
		while (n < count) {
			while (bits < codeSize) {
				if (p >= in.length) {
					return out;
				}
				// Bits are packed least significant first, so each new byte goes above the bits
				// already held.
				acc |= (in[p++] & 0xFF) << bits;
				bits += 8;
			}
			int code = acc & ((1 << codeSize) - 1);
			acc >>>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			// The first code after a clear is a literal and adds no dictionary entry.
			if (old == -1) {
				first = suffix[code];
				out[n++] = first;
				old = code;
				continue;
			}
			int current = code, sp = 0;
			if (code >= next) { // the code being defined now: old's string plus its first byte
				stack[sp++] = first;
				code = old;
			}
			// Follows the prefix links back to a literal, pushing suffix bytes, so the string
			// comes out in reverse.
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code];
			stack[sp++] = first;
			// Once the table holds 4096 codes, decoding continues but no new entries are added.
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = first;
				next++;
				// The code width grows when next reaches the current limit. For example, with
				// codeSize 9, adding code 511 makes next 512 and later codes are 10 bits wide, up
				// to 12.
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			old = current;
			// Bytes beyond count are dropped, so an over-long stream cannot write past the end of
			// out.
			while (sp > 0 && n < count) {
				out[n++] = stack[--sp];
			}
		}
		return out;
	}

	private static void draw(int[] screen, int w, int h, int[] rect, byte[] pixels, int[] table,
							 int transIndex, boolean interlaced) {
		int iw = rect[2], ih = rect[3];
		// Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, then every 2nd from 1.
		int pass = 0, step = interlaced ? 8 : 1, row = 0;
		for (int i = 0; i < ih; i++) {
			// Moves to the next pass once the current one runs past the image height. For example,
			// ih = 5 visits rows 0, 4, 2, 1, 3.
			while (interlaced && row >= ih && pass < 3) { // interlace passes start at rows 0, 4, 2, 1
				pass++;
				row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
				step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
			}
			int y = rect[1] + row;
			row += step;
			// Rows below the screen are skipped. Source row i still moves on, so later rows keep
			// their data.
			if (y >= h) {
				continue;
			}
			for (int x = 0; x < iw; x++) {
				int sx = rect[0] + x;
				int index = pixels[i * iw + x] & 0xFF;
				// Pixels past the right edge, transparent pixels and indices beyond the colour
				// table leave the screen unchanged.
				if (sx < w && index != transIndex && index < table.length) {
					screen[y * w + sx] = table[index];
				}
			}
		}
	}

	private static void fill(int[] screen, int w, int h, int[] rect, int color) {
		int[] r = clip(rect, w, h);
		for (int y = r[1]; y < r[1] + r[3]; y++) {
			for (int x = r[0]; x < r[0] + r[2]; x++) {
				screen[y * w + x] = color;
			}
		}
	}

	private static int[] clip(int[] rect, int w, int h) {
		// Clamps the rectangle to the screen. A resulting width or height of zero or less means
		// nothing is left.
		int x = Math.min(rect[0], w), y = Math.min(rect[1], h);
		return new int[]{x, y, Math.min(rect[0] + rect[2], w) - x, Math.min(rect[1] + rect[3], h) - y};
	}

	private static int[] union(int[] a, int[] b) {
		// An empty side is ignored, so the union is simply the other rectangle.
		if (a[2] <= 0 || a[3] <= 0) {
			return b;
		}
		if (b[2] <= 0 || b[3] <= 0) {
			return a;
		}
		int x = Math.min(a[0], b[0]), y = Math.min(a[1], b[1]);
		return new int[]{x, y, Math.max(a[0] + a[2], b[0] + b[2]) - x, Math.max(a[1] + a[3], b[1] + b[3]) - y};
	}
}
