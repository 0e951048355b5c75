/*
 * Stand-in server for the app's news, user, account, comment and upload APIs, which can't be had
 * here: its placeholder images. Nothing is drawn from or fetched off anywhere: solid-colour PNGs
 * and the captcha (digits as seven-segment blocks, no fonts) are encoded here with java.util.zip
 * alone, so no AWT is needed.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

	private Png() {
	}

	/** A solid image whose colour follows from the name, so each name keeps its colour. */
	static byte[] placeholder(String name, int width, int height) {
		int h = name.hashCode();
		// keep the colour mid-bright so it reads as a placeholder and not as black or white
		int r = 60 + (h & 0x7f), g = 60 + ((h >> 8) & 0x7f), b = 60 + ((h >> 16) & 0x7f);
		int rgb = (r << 16) | (g << 8) | b;
		int[] px = new int[width * height];
		java.util.Arrays.fill(px, rgb);
		return encode(px, width, height);
	}

	// segments: a top, b top-right, c bottom-right, d bottom, e bottom-left, f top-left, g middle
	private static final String[] SEGMENTS = { "abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd",
			"afgedc", "abc", "abcdefg", "abcdfg" };

	/** The captcha: the digits as seven-segment blocks on a light ground, with a little noise. */
	static byte[] captcha(String digits) {
		int w = 100, h = 40;
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, 0xf0f0e0);
		Random random = new Random(digits.hashCode());
		for (int i = 0; i < 120; i++) {
			px[random.nextInt(px.length)] = 0x9090a0;
		}
		int[] colours = { 0x1a3c8c, 0x8c1a1a, 0x1a7a2a, 0x6a1a7a };
		for (int k = 0; k < digits.length(); k++) {
			int d = digits.charAt(k) - '0';
			if (d < 0 || d > 9) {
				continue;
			}
			int x0 = 10 + k * 22, y0 = 6 + random.nextInt(4);
			int sw = 14, sh = 13, t = 3; // segment length, half height, thickness
			int c = colours[k % colours.length];
			for (char s : SEGMENTS[d].toCharArray()) {
				switch (s) {
				case 'a':
					fill(px, w, h, x0, y0, sw, t, c);
					break;
				case 'g':
					fill(px, w, h, x0, y0 + sh, sw, t, c);
					break;
				case 'd':
					fill(px, w, h, x0, y0 + 2 * sh, sw, t, c);
					break;
				case 'f':
					fill(px, w, h, x0, y0, t, sh + t, c);
					break;
				case 'b':
					fill(px, w, h, x0 + sw - t, y0, t, sh + t, c);
					break;
				case 'e':
					fill(px, w, h, x0, y0 + sh, t, sh + t, c);
					break;
				case 'c':
					fill(px, w, h, x0 + sw - t, y0 + sh, t, sh + t, c);
					break;
				default:
				}
			}
		}
		return encode(px, w, h);
	}

	private static void fill(int[] px, int w, int h, int x, int y, int fw, int fh, int c) {
		for (int j = y; j < y + fh && j < h; j++) {
			for (int i = x; i < x + fw && i < w; i++) {
				px[j * w + i] = c;
			}
		}
	}

	/** 8-bit RGB PNG of the pixels (0xRRGGBB each, row by row). */
	static byte[] encode(int[] px, int w, int h) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + 3 * w];
			for (int y = 0; y < h; y++) {
				row[0] = 0; // filter: none
				for (int x = 0; x < w; x++) {
					int p = px[y * w + x];
					row[1 + 3 * x] = (byte) (p >> 16);
					row[2 + 3 * x] = (byte) (p >> 8);
					row[3 + 3 * x] = (byte) p;
				}
				z.write(row);
			}
			z.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			byte[] ihdr = new byte[13];
			putInt(ihdr, 0, w);
			putInt(ihdr, 4, h);
			ihdr[8] = 8; // bit depth
			ihdr[9] = 2; // colour type RGB
			chunk(out, "IHDR", ihdr);
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] len = new byte[4];
		putInt(len, 0, data.length);
		out.write(len);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.write(c);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
