/*
 * Static helpers for a Java ME game: random integers, degree-based sine, cosine and tangent from a
 * lookup table scaled by 256, key-code-to-bitmask mapping, Hitbox overlap tests, resource text and
 * key=value lookup, and text, sprite and digit drawing. splitDigits feeds countDigits, drawNumber
 * and drawNumberSpaced, and the two number painters draw each digit through drawImageTile, which
 * resets the clip with clipToScreen. drawSpriteFrame loads sheet images on first use through
 * loadImageIfNull and draws every part through drawRegionIfValid. getResourceValue reads the whole
 * resource each call through readResourceText. The only shared state is the Random and the table;
 * screen size, the debug flag and the default font come from MainCanvas.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MathUtil {
	/**
	 * One generator shared by every random helper below.
	 */
	private static final Random random = new Random();
	
	// 预计算的 sin 查找表（按度，放大 256 倍）
	private static final short[] sinTable = {0, 4, 8, 13, 17, 22, 26, 31, 35, 
		40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 
		112, 116, 120, 124, 128, 131, 135, 139, 143, 146, 150, 154, 157, 161, 
		164, 167, 171, 174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204, 
		207, 209, 212, 214, 217, 219, 221, 223, 226, 228, 230, 232, 233, 235, 
		237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251, 252, 252, 
		253, 254, 254, 255, 255, 255, 255, 255, 256, 255, 255, 255, 255, 255, 
		254, 254, 253, 252, 252, 251, 250, 249, 248, 247, 246, 244, 243, 242, 
		240, 238, 237, 235, 233, 232, 230, 228, 226, 223, 221, 219, 217, 214, 
		212, 209, 207, 204, 201, 198, 196, 193, 190, 187, 184, 181, 177, 174, 
		171, 167, 164, 161, 157, 154, 150, 146, 143, 139, 135, 131, 128, 124, 
		120, 116, 112, 108, 104, 100, 95, 91, 87, 83, 79, 74, 70, 66, 61, 57, 
		53, 48, 44, 40, 35, 31, 26, 22, 17, 13, 8, 4, -1, -5, -9, -14, -18, -23, 
		-27, -32, -36, -41, -45, -49, -54, -58, -62, -67, -71, -75, -80, -84, 
		-88, -92, -96, -101, -105, -109, -113, -117, -121, -125, -128, -132, 
		-136, -140, -144, -147, -151, -155, -158, -162, -165, -168, -172, -175, 
		-178, -182, -185, -188, -191, -194, -197, -199, -202, -205, -208, -210, 
		-213, -215, -218, -220, -222, -224, -227, -229, -231, -233, -234, -236, 
		-238, -239, -241, -243, -244, -245, -247, -248, -249, -250, -251, -252, 
		-253, -253, -254, -255, -255, -256, -256, -256, -256, -256, -256, -256, 
		-256, -256, -256, -256, -255, -255, -254, -253, -253, -252, -251, -250, -249, 
		-248, -247, -245, -244, -243, -241, -239, -238, -236, -234, -233, -231, 
		-229, -227, -224, -222, -220, -218, -215, -213, -210, -208, -205, -202, 
		-199, -197, -194, -191, -188, -185, -182, -178, -175, -172, -168, -165, 
		-162, -158, -155, -151, -147, -144, -140, -136, -132, -129, -125, -121, 
		-117, -113, -109, -105, -101, -96, -92, -88, -84, -80, -75, -71, -67, 
		-62, -58, -54, -49, -45, -41, -36, -32, -27, -23, -18, -14, -9, -5};

	/**
	 * The unsigned shift clears the sign bit, so the result lies in [0, max); a max of 0 throws
	 * ArithmeticException.
	 */
	public static final int randomBelow(int max) {
		return (random.nextInt() >>> 1) % max;
	}

	/**
	 * Java's % keeps the dividend's sign, so the result lies in (-max, max) and is negative about
	 * half the time.
	 */
	public static final int randomSignedBelow(int max) {
		return random.nextInt() % max;
	}

	/**
	 * The maximum comes first: randomRange(10, 4) yields 4..9, i.e. an offset in [0, max - min)
	 * added to min.
	 */
	public static final int randomRange(int max, int min) {
		return Math.abs(random.nextInt()) % (max - min) + min;
	}

	/**
	 * Same range as randomBelow, reached with abs instead of a shift.
	 */
	public static final int randomAbsBelow(int max) {
		return Math.abs(random.nextInt()) % max;
	}

	/**
	 * Expects a non-negative angle in degrees; 370 wraps to entry 10, and the value is the sine
	 * times 256 (90 gives 256).
	 */
	private static short sinLookup(int angle) {
		return sinTable[(angle) % 360];
	}

	/**
	 * Plain integer ratio of two table entries, not scaled: 45 gives 181/181 = 1, while 30 gives
	 * 128/221 = 0. At 270 the cosine entry is 0, so the division throws ArithmeticException.
	 */
	public static short tanLookup(int angle) {
		return (short) (sinLookup((angle)) / sinLookup((angle) + 90));
	}

	/**
	 * Five times the table entry, so 90 degrees gives 5 * 256 = 1280.
	 */
	public static int scaledSin(int scale, short degrees) {
		return 5 * sinLookup(degrees);
	}

	/**
	 * Cosine is read as the sine 90 degrees ahead, so 0 degrees gives 5 * 256 = 1280.
	 */
	public static int scaledCos(int scale, short degrees) {
		return 5 * sinLookup(degrees + 90);
	}

	// 按键码转换为按键位掩码，方向键与数字键 2/4/5/6/8 共用掩码
	public static int keyMask(int direction) {
		// Each digit owns one low bit (0 gives 1 and 9 gives 512). Digits 2, 4, 5, 6 and 8 also
		// carry a shared high bit, such as 1028 = 4 | 1024 for KEY_NUM2. Unknown codes give 0, so
		// OR-ing the result into a key state changes nothing.
		switch (direction) {
			case Canvas.KEY_NUM0 : return 1;
			case Canvas.KEY_NUM1 : return 2;
			case Canvas.KEY_NUM2 : return 1028;
			case Canvas.KEY_NUM3 : return 8;
			case Canvas.KEY_NUM4 : return 4112;
			case Canvas.KEY_NUM5 : return 16416;
			case Canvas.KEY_NUM6 : return 8256;
			case Canvas.KEY_NUM7 : return 128;
			case Canvas.KEY_NUM8 : return 2304;
			case Canvas.KEY_NUM9 : return 512;
			case Canvas.KEY_STAR :
				return 131072;
			case Canvas.KEY_POUND :
				return 262144;
			// Codes -1 to -5 return exactly the same masks as keys 2, 8, 4, 6 and 5, so a test on
			// the mask cannot tell the two keys of a pair apart.
			case -1 : return 1028;
			case -2 : return 2304;
			case -3 : return 4112;
			case -4 : return 8256;
			case -5 : return 16416;
			case -6 :
				return 32768;
			case -7 :
				return 65536;
			default :
				return 0;
		}
	}

	/**
	 * Restores a full-screen clip; the tile painters call this after clipping to a single cell.
	 */
	public static void clipToScreen(Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	public static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * The box is in world coordinates, so the screen origin is subtracted; the Graphics colour is
	 * put back afterwards so later drawing is unaffected.
	 */
	public static void drawDebugRect(Graphics g, int color, Hitbox coord, short screenX, short screenY) {
		if (coord == null)
			return;
		if (!MainCanvas.debug)
			return;
		int savedColor = g.getColor();
		g.setColor(color);
		g.drawRect(coord.x - screenX, coord.y - screenY, coord.width, coord.height);
		g.setColor(savedColor);
	}

	/**
	 * Re-reads and decodes the whole resource on every call. A missing or empty resource yields
	 * null.
	 */
	public static String getResourceValue(String fileName, String key) {
		String content = readResourceText(fileName);
		if (content == null || content.equals(""))
			return null;

		// Matches the first occurrence of key anywhere in the text, so a key that also appears
		// inside an earlier key or value is found there first.
		int keyStart = content.indexOf(key, 0);
		if (keyStart == -1)
			return null;
		// The value runs from just after the next '=' to the next CRLF, or to the end of the text.
		// For example, "a=1\r\nb=2" with key "b" gives "2".
		int valueStart = content.indexOf("=", keyStart);
		int valueEnd = content.indexOf("\r\n", valueStart);
		if (valueEnd == -1)
			valueEnd = content.length();
		return content.substring(valueStart + 1, valueEnd);
	}

	/**
	 * Works like getResourceValue on text the caller already holds, with a caller-chosen line
	 * delimiter; content must not be null.
	 */
	public static String extractValue(String content, String key, String delimiter) {
		int keyStart = content.indexOf(key, 0);
		if (keyStart == -1)
			return null;

		int valueStart = content.indexOf("=", keyStart);
		int valueEnd = content.indexOf(delimiter, valueStart);
		
		if (valueEnd == -1)
			valueEnd = content.length();

		return content.substring(valueStart + 1, valueEnd);
	}

	/**
	 * Null or non-positive sizes never intersect. The comparisons are inclusive, so boxes that
	 * only share an edge count as overlapping: A at x 0 with width 10 touches B at x 10.
	 */
	public static boolean intersects(Hitbox rectA, Hitbox rectB) {
		if (rectA == null || rectB == null)
			return false;
		if (rectA.width <= 0 || rectA.height <= 0 || rectB.width <= 0 || rectB.height <= 0)
			return false;
		if (rectA.x + rectA.width >= rectB.x 
				&& rectB.x + rectB.width >= rectA.x 
				&& rectA.y + rectA.height >= rectB.y 
				&& rectA.y <= (rectB.y + rectB.height))
			return true;
		else
			return false;
	}

	/**
	 * Returns -1 for invalid input. It returns 1 only when A's right edge is not left of B's right
	 * edge and A starts right of B's left edge. For example, A (x 5, width 10) against B (x 0,
	 * width 10) gives 1, while A (x 0, width 20) against B (x 5, width 5) gives 0.
	 */
	public static byte compareX(Hitbox rectA, Hitbox rectB) {
		if (rectA == null || rectB == null)
			return -1;
		if (rectA.width <= 0 || rectA.height <= 0 || rectB.width <= 0 || rectB.height <= 0)
			return -1;
		if ((rectA.x + rectA.width) < (rectB.x + rectB.width))
			return 0;

		if (rectA.x > rectB.x)
			return 1;
		
		return 0;
	}

	/**
	 * X is always B's horizontal centre. Y snaps to B's quarter, half or three-quarter height,
	 * depending on where A's vertical centre falls. Invalid input yields {-1, -1}.
	 */
	public static int[] getHitPoint(Hitbox rectA, Hitbox rectB) {
		int hitPoint[] = new int[2];
		if (rectA == null || rectB == null || rectA.width <= 0 || rectA.height <= 0 || rectB.width <= 0 || rectB.height <= 0) {
			hitPoint[0] = -1;
			hitPoint[1] = -1;
			return hitPoint;
		}
		int centerAY = rectA.y + (rectA.height >> 1);
		int quarterHeight = rectB.height >> 2;
		int x = rectB.x + (rectB.width >> 1);
		int hitY;
		// With B at y 0 and height 40 the quarter is 10. An A centre of 5 gives 10, a centre of 20
		// gives 20, and centres of 30 or more give 30.
		if (centerAY <= rectB.y + quarterHeight) {
			hitY = rectB.y + quarterHeight;
		} else if (centerAY > rectB.y + quarterHeight && centerAY < rectB.y + (quarterHeight * 3)) {
			hitY = rectB.y + (quarterHeight << 1);
		} else {
			hitY = rectB.y + (quarterHeight * 3);
		}
		hitPoint[0] = x;
		hitPoint[1] = hitY;
		return hitPoint;
	}

	/**
	 * Only IOException is caught, in which case the result is null.
	 */
	public static Image loadImage(String filePath) {
		Image img = null;
		try {
			img = Image.createImage(filePath);
		} catch (IOException e) {
			new StringBuffer("路径：").append(filePath).toString();
		}
		return img;
	}

	/**
	 * A non-null image is returned unchanged, so callers can pass a cache slot and store the
	 * result back.
	 */
	public static Image loadImageIfNull(Image img, String filePath) {
		if (img != null)
			return img;
		try {
			img = Image.createImage(filePath);
		} catch (IOException e) {
			new StringBuffer("路径：").append(filePath).toString();
		}
		return img;
	}

	/**
	 * Scans backward from the last character to the last '/' and returns the text before it.
	 * "/a/b.png" gives "/a", while "b.png" and "/b.png" both give "". The path must be non-empty.
	 */
	public static String getParentPath(String path) {
		int startPos = path.length() - 1;
		int endPos = path.length();
		String currentChar = path.substring(startPos, endPos);
		while (!currentChar.equals("/")) {
			startPos--;
			if (startPos < 0)
				break;
			endPos--;
			currentChar = path.substring(startPos, endPos);
		}
		String parent = "";
		if (startPos > 0)
			parent = path.substring(0, startPos);
		return parent;
	}

	/**
	 * Counts the digits produced by splitDigits: 0 gives 1, 305 gives 3, and negative numbers give
	 * 0.
	 */
	public static int countDigits(int number) { 
		Vector digitVector = new Vector();
		splitDigits(number, digitVector);
		int count = digitVector.size();
		digitVector.removeAllElements();
		return count;
	}

	public static String readResourceText(String path) {
		String content = "";
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] data = new byte[1024];
		int count = 0;
		// Reads in 1024-byte chunks and decodes the result as UTF-8. A missing resource or any
		// exception leaves the result as "", because content is set only after the full read.
		try {
			is = "".getClass().getResourceAsStream(path);
			if (is != null) {
				while ((count = is.read(data)) > 0) {
					dos.write(data, 0, count);
				}
				byte[] result = baos.toByteArray();
				content = new String(result, "UTF-8");
				is.close();
			}
			dos.close();
			baos.close();
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Null or empty input gives an empty array. '&' forces a line break and is dropped. A
	 * character goes onto a new line when it would push the current line past width.
	 */
	public static String[] wrapText(String str, Font textFont, int width, boolean flag) {
		if (str == null || str.equals(""))
			return new String[]{};
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int count = str.length();
		int i = 0;
		for (i = 0; i < count; i++) {
			char ch = str.charAt(i);
			if (ch == '&') {
				lines.addElement(line.toString());
				line.delete(0, line.length());
				continue;
			}
			int c = 0;
			int lineL = 0;
			// When flag is true, every character is counted as 12 pixels, matching the fixed
			// advance in drawColoredText. With width 30, "abcdef" wraps to "ab", "cd", "ef",
			// because 24 + 12 > 30.
			if (!flag) {
				lineL = textFont.stringWidth(line.toString());
				c = textFont.charWidth(ch);
			} else {
				lineL = line.toString().length() * 12;
				c = 12;
			}
			if (lineL + c > width) {
				lines.addElement(line.toString());
				line.delete(0, line.length());
			}
			line.append(ch);
		}
		if (i == count && line.length() > 0)
			lines.addElement(line.toString());
		count = lines.size();
		if (count > 0) {
			String strs[] = new String[count];
			for (int j = 0; j < count; j++) {
				strs[j] = (String) lines.elementAt(j);
			}
			return strs;
		} else {
			return null;
		}
	}

	/**
	 * Draws one character at a time so that the marker characters can change colour in mid-string.
	 */
	public static void drawColoredText(Graphics g, String str, int x, int y, int anchor, boolean isWP) {
		int length = str.length();
		int currentX = x;
		String currentChar;
		for (int i = 0; i < length; i++) {
			currentChar = str.substring(i, i + 1);
			boolean useAnotherColor = true;
			// '@', '$', '/' and '#' are never drawn. Each one sets the Graphics colour for the
			// characters that follow it.
			if (currentChar.equals("@"))
				g.setColor(0xFF0000);
			else if (currentChar.equals("$"))
				g.setColor(0x00FF00);
			else if (currentChar.equals("/"))
				g.setColor(0xFBD4D4);
			else if (currentChar.equals("#"))
				g.setColor(0x000000);
			else
				useAnotherColor = false;

			// The bitmap path advances a fixed 12 pixels per character. The other path advances by
			// MainCanvas.font widths.
			if (!useAnotherColor) {
				if (isWP) {
					BitmapFont.drawText(g, currentChar, currentX, y, 0);
					currentX += 12;
				} else {
					g.drawString(currentChar, currentX, y, anchor);
					currentX += MainCanvas.font.stringWidth(currentChar);// 调色器不支持换其他字体
				}
			}
		}	
	}

	/**
	 * The outline colour is drawn at the four diagonal one-pixel offsets, then the main colour on
	 * top, so the text keeps a one-pixel border. The font is restored afterwards but the colour is
	 * not.
	 */
	public static void drawOutlinedTextWithFont(Graphics g, String content, int x, int y, int contentColor, int outlineColor, int anchor, Font f) {
		Font currentFont = g.getFont();
		g.setColor(outlineColor);
		g.setFont(f);
		g.drawString(content, x - 1, y - 1, 0);
		g.drawString(content, x - 1, y + 1, 0);
		g.drawString(content, x + 1, y - 1, 0);
		g.drawString(content, x + 1, y + 1, 0);
		g.setColor(contentColor);
		g.drawString(content, x, y, 0);	
		g.setFont(currentFont);
	}

	/**
	 * Uses the same four-offsets-then-centre order as the font version, but through BitmapFont.
	 */
	public static void drawOutlinedText(Graphics g, String display, int x, int y, int contentColor, int outlineColor) {
		BitmapFont.drawText(g, display, x - 1, y - 1, outlineColor);
		BitmapFont.drawText(g, display, x - 1, y + 1, outlineColor);
		BitmapFont.drawText(g, display, x + 1, y - 1, outlineColor);
		BitmapFont.drawText(g, display, x + 1, y + 1, outlineColor);
		BitmapFont.drawText(g, display, x, y, contentColor);	
	}

	/**
	 * A frame is looked up as sequences[action][frame]. That index selects a list of parts in
	 * frameParts, each holding {sprite index, x offset, y offset, transform code}. A sprite is
	 * {src x, src y, width, height, image index}. An out-of-range action or frame falls back to 0.
	 */
	public static void drawSpriteFrame(Graphics g, Animation spriteSheet, int x, int y, int actionIndex, int frameIndex, boolean isRole) {
		if (spriteSheet == null) {
			return;
		}
		if (actionIndex >= (spriteSheet == null ? 0 : spriteSheet.sequences.length)) {
			actionIndex = 0;
		}
		if (frameIndex > spriteSheet.sequences[actionIndex].length - 1) {
			frameIndex = 0;
		}
		short surfaceIndex = spriteSheet.sequences[actionIndex][frameIndex];
		int imageY = 0, imageX = 0;

		for (int i = 0; i < spriteSheet.frameParts[surfaceIndex].length; i++) {
			imageY = 0;
			imageX = 0;
			short currentSprite[] = spriteSheet.frameParts[surfaceIndex][i];
			short aSurface[] = spriteSheet.sprites[currentSprite[0]];
			int transform = 0;
			// Codes 1 to 7 become the Sprite transforms ROT90, ROT180, ROT270, MIRROR,
			// MIRROR_ROT90, MIRROR_ROT180 and MIRROR_ROT270. Most of them shift the destination
			// back by the region's width or height.
			switch (currentSprite[3]) {
			case 0 :
				transform = 0;
				break;
			case 1 :
				transform = 5;
				imageX = -aSurface[3];
				break;
			case 2 :
				transform = 3;
				imageX = -aSurface[2];
				imageY = -aSurface[3];
				break;
			case 3 :
				transform = 6;
				imageY = -aSurface[2];
				break;
			case 4 :
				transform = 2;
				imageX = -aSurface[2];
				break;
			case 5 :
				transform = 7;
				imageX = -aSurface[3];
				imageY = -aSurface[2];
				break;
			case 6 :
				transform = 1;
				imageY = -aSurface[3];
				break;
			case 7 :
				transform = 4;
				break;
			}
			Image image = spriteSheet.images[aSurface[4]];
			// 图片尚未加载时按路径加载
			if (image == null) {
				// Storing the loaded image back in the sheet means each image is loaded at most
				// once, when it is first drawn.
				spriteSheet.images[aSurface[4]] = loadImageIfNull(spriteSheet.images[aSurface[4]], spriteSheet.imagePaths[aSurface[4]]);
				image = spriteSheet.images[aSurface[4]];
			}

			// Each transform is swapped for its horizontally mirrored counterpart (NONE with
			// MIRROR, ROT90 with MIRROR_ROT270, and so on). The part's x offset is negated and
			// anchored at the right edge, so the whole frame reflects about x. This switch reads
			// the already-converted transform, so it must run after the first one.
			if (isRole) {
				switch (transform) {
				case 0 :
					transform = 2;
					break;
				case 1 :
					transform = 3;
					break;
				case 2 :
					transform = 0;
					imageX = aSurface[2];
					break;
				case 3 :
					transform = 1;
					imageX = aSurface[2];
					break;
				case 4 :
					transform = 5;
					break;
				case 5 :
					transform = 4;
					imageX = aSurface[3];
					break;
				case 6 :
					transform = 7;
					break;
				case 7 :
					transform = 6;
					imageX = aSurface[3];
					break;
				}
				drawRegionIfValid(g, image, aSurface[0], aSurface[1], aSurface[2], aSurface[3], 
						transform, -currentSprite[1] + x + imageX, currentSprite[2] + y + imageY, Graphics.TOP | Graphics.RIGHT);
			} else {
				drawRegionIfValid(g, image, aSurface[0], aSurface[1], aSurface[2], aSurface[3], 
						transform, currentSprite[1] + x + imageX, currentSprite[2] + y + imageY, Graphics.TOP | Graphics.LEFT);
			}
		}

		// In debug builds, the green box comes from getFrameRect and the red one from getFrameBox,
		// both offset by the draw position.
		if (MainCanvas.debug) {
			Hitbox box = Animation.getFrameRect(spriteSheet, actionIndex, frameIndex, isRole, false);
			g.setColor(0, 255, 0);
			if (box != null)
				g.drawRect(x + box.x, y + box.y, box.width, box.height);
			box = Animation.getFrameBox(spriteSheet, actionIndex, frameIndex, isRole);
			g.setColor(255, 0, 0);
			if (box != null)
				g.drawRect(x + box.x, y + box.y, box.width, box.height);
		}					
	}

	/**
	 * Treats img as a grid of xSize-by-ySize cells numbered row by row. With a 70-pixel-wide image
	 * and xSize 7 there are 10 cells per row, so tile 13 is column 3, row 1. The image is shifted
	 * so that only that cell shows through the clip.
	 */
	public static void drawImageTile(Graphics g, Image img, int x, int y, int xSize, int ySize, int tile) {
		int row = img.getWidth() / xSize;
		int column = tile % row;// column=列
		int line = tile / row;
		 g.setClip(x, y, xSize, ySize);
		 g.drawImage(img, x - column * xSize, y - line * ySize, 0);
		 clipToScreen(g);
	}

	/**
	 * A single-column strip: tile picks the cell vertically and x is not shifted.
	 */
	public static void drawImageStrip(Graphics g, Image img, int x, int y, int xSize, int ySize, int tile) {
		 g.setClip(x, y, xSize, ySize);
		 g.drawImage(img, x, y - tile * ySize, 0);
		 clipToScreen(g);
	}

	/**
	 * Cells are always 7 pixels wide here, whatever xSize is, and digit d is tile d. 305 draws
	 * tiles 3, 0 and 5 at x, x + 7 and x + 14 and returns 21. Negative numbers draw nothing and
	 * return 0.
	 */
	public static short drawNumber(Graphics g, Image img, int number, int x, int y, int xSize, int ySize) {
		if (number < 0)
			return 0;
		Vector digitVector = new Vector();
	    splitDigits(number, digitVector);
		if(digitVector.size() <= 0)
			return 0;
		clipToScreen(g);
		int size = digitVector.size();
		for (int i = 0; i < size; i++) {
			MathUtil.drawImageTile(g, img, x + i * 7, y, 7, ySize, ((Byte)digitVector.elementAt(i)).byteValue());
		}
		short numberSize = (short)(size * 7);
		clipToScreen(g);			
		return numberSize;
	}

	/**
	 * Assumes the image lays out the digits 1 to 9 and then 0, so each cell is xSize wide and 105
	 * draws tiles 0, 9 and 4. The return value is the number of digits times xSize.
	 */
	public static short drawNumberSpaced(Graphics g, Image img, int number, int x, int y, int xSize, int ySize) {
		if (number < 0)
			return 0;
		Vector digitVector = new Vector();
		MathUtil.splitDigits(number, digitVector);
		if(digitVector.size() <= 0)
			return 0;
		clipToScreen(g);			
		int size = digitVector.size();
		for (int i = 0; i < size; i++) {
			byte octet = ((Byte)digitVector.elementAt(i)).byteValue();
			// 零需要特殊处理
			int mark = octet;
			if (octet == 0)
				mark = 10;		
			MathUtil.drawImageTile(g, img, x + i * xSize, y, xSize, ySize, mark - 1);
		}
		short numberSize = (short)(size * xSize);
		clipToScreen(g);			
		return numberSize;
	}

	/**
	 * The recursion runs before the append, so digits are added most significant first: 305 adds
	 * 3, 0, 5. Negative numbers add nothing, and 0 adds a single 0.
	 */
	public static void splitDigits(int number, Vector container) {
		if (number < 0)
			return;
		if (number < 10) {
			container.addElement(new Byte((byte)number));
	    	return;
	    }
	    splitDigits(number / 10, container);
	    int octet = number % 10;
	    container.addElement(new Byte((byte)octet));
	    return;		
	}

	/**
	 * Skips regions that are empty, start at negative coordinates or extend past the image, which
	 * drawRegion would reject with IllegalArgumentException.
	 */
	public static void drawRegionIfValid(Graphics g, Image temp, int x_src, int y_src, int width, int height, int transform, int xDest, int yDest, int anchor) {
		if (width <= 0 || height <= 0)
			return;
		if (x_src < 0 || y_src < 0)
			return;
		if (x_src + width > temp.getWidth() 
				|| y_src + height > temp.getHeight())
			return;
		g.drawRegion(temp, x_src, y_src, width, height, transform, xDest, yDest, anchor);			
	}	

}
