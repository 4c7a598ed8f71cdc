/*
 * Draws a string with the platform font, or with a monochrome bitmap font when
 * MainCanvas.useBitmapFont is set; that font is read from "/textHouse/myFont.bin" on first use.
 * Each glyph is a lineHeight-by-lineHeight cell whose rows are packed into whole bytes, most
 * significant bit leftmost. drawText sets glyph pixels in an ARGB buffer and draws the buffer as
 * one image. textWidth and getLineHeight report metrics for whichever font is active, and
 * glyphIndex turns a char into a byte offset into glyphBitmap.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	private static byte lineHeight;

	private static int glyphCount;

	private static int[] glyphCodes;

	private static byte[] glyphBitmap;

	static {
		int[] colors = new int[]{12320512, 11206417, 10092322, 8978227, 7864132, 6750037, 5635942, 4521847, 3407752, 2293657, 1179562, 65467};
	}

	private static int textWidth(String text)
	{
		int width;
		if (MainCanvas.useBitmapFont) {
			width = 0;
			if (text != null && text.length() != 0) {
				// Bitmap glyphs are fixed width, so every character counts as lineHeight pixels.
				width = 0 + lineHeight * text.length();
			}
		} else {
			width = MainCanvas.font.stringWidth(text);
		}

		return width;
	}

	public static int getLineHeight()
	{
		return MainCanvas.useBitmapFont ? lineHeight : MainCanvas.font.getHeight();
	}

	public static void drawText(Graphics g, String text, int x, int y, int lineColor)
	{
		if (MainCanvas.useBitmapFont) {

			if (glyphBitmap == null && MainCanvas.useBitmapFont) {
				try {
					DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(
							"/textHouse/myFont.bin"));
					lineHeight = dis.readByte();
					glyphCount = dis.readInt();
					glyphCodes = new int[glyphCount];
					for (int i = 0; i < glyphCount; ++i) {
						glyphCodes[i] = dis.readInt();
					}
					// Bytes per glyph are lineHeight rows of ceil(lineHeight/8) bytes, so
					// lineHeight 12 gives 12 * 2 = 24.
					int glyphBytes = lineHeight * (((lineHeight - 1 >> 3) + 1));
					glyphBitmap = new byte[glyphBytes * glyphCount];
					dis.readFully(glyphBitmap, 0, glyphBitmap.length);
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			int typeWritingXOs = 0;

			// A color without alpha bits is made fully opaque.
			int colorBlack = 0xFF000000;
			lineColor = (lineColor & ~0xFFFFFF) != 0 ? lineColor : colorBlack | lineColor;
			int bytesPerRow = (lineHeight - 1) / 8 + 1;// Width in bytes.

			// Width in pixels of the text which is to be drawn.
			int textWidth = textWidth(text);

			// Prepare the area which text renders.
			int[] pixels;
			// Pixels never set stay 0, which is fully transparent because the image is created
			// with alpha processing.
			pixels = new int[textWidth * lineHeight];

			for (int charIndex = 0; charIndex < text.length(); ++charIndex) {
				if (charIndex == 0) {
					typeWritingXOs = 0;
				} else {
					// Each character starts one previous-character width, that is lineHeight, to
					// the right.
					typeWritingXOs += textWidth(text.substring(charIndex - 1, charIndex));
				}
				int glyphPos = glyphIndex(text.charAt(charIndex));
				// Characters absent from the font leave a blank cell.
				if (glyphPos != -1) {
					for (int row = 0; row < lineHeight; ++row) {
						for (int col = 0; col < bytesPerRow; ++col) {
							int byteIndex = glyphPos + row * bytesPerRow + col;
							int pixelIndex = row * textWidth + typeWritingXOs + (col << 3);
							// The bit test stops at lineHeight, so padding bits in a row's last
							// byte are not drawn.
							for (int bit = 0; bit < 8 && (col << 3) + bit < lineHeight; ++bit) {
								if ((glyphBitmap[byteIndex] & 128 >> bit) != 0) {
									pixels[pixelIndex + bit] = lineColor;
								}
							}
						}
					}
				}
			}

			// Empty text gives a zero-width buffer, so no image is built.
			if (textWidth > 0)
				g.drawImage(Image.createRGBImage(pixels, textWidth, lineHeight, true), x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(lineColor);
			// MIDP treats anchor 0 as TOP|LEFT.
			g.drawString(text, x, y, 0);
		}
	}

	// Binary search over the glyph codes; returns the glyph's byte offset in the bitmap, or -1.
	private static int glyphIndex(char ch)
	{
		int low = 0;
		int high = glyphCodes.length - 1;
		int mid;
		while (true) {
			if (low > high) {
				mid = -1;
				break;
			}
			mid = low + high >> 1;
			if (glyphCodes[mid] == ch) break;
			if (glyphCodes[mid] > ch) {
				high = mid - 1;
				continue;
			}
			if (glyphCodes[mid] < ch) {
				low = mid + 1;
			}
		}
		// The search needs glyphCodes sorted ascending. The found index is scaled to bytes: index
		// 3 with lineHeight 12 gives offset 3 * 24 = 72.
		if (mid != -1) mid *= lineHeight * ((lineHeight - 1) / 8 + 1);
		return mid;
	}
}
