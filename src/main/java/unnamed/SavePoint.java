/*
 * Holds the save point of each map, loaded from a text resource, and draws the one selected for
 * the current map. loadSavePoints must run before selectSavePoint, which copies the matching point
 * into static fields and loads its animation. drawSavePoint then draws that point with a label
 * and, while showAnimation is set, an extra looping effect above it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SavePoint {

	private int mapId;
	private short x;
	private short y;
	private boolean autoSave;
	public static Animation saveAnimation;
	private static String savePath;
	public static short drawFrame;
	public static short posX;
	public static short posY;
	public static Hitbox saveRect;
	private static SavePoint[] savePoints;
	public static boolean showAnimation;
	public static boolean isAuto;
	private static byte animFrame;

	// 选中地图的存档点并加载其动画, 没有存档点时返回-1
	public static int selectSavePoint(int mapId) {
		// The first entry with a matching mapId wins, and a new Animation is built on every match.
		int size = savePoints.length;
		for (int i = 0; i < size; i++) {
			if (savePoints[i].mapId == mapId) {
				posX = savePoints[i].x;
				posY = savePoints[i].y;
				isAuto = savePoints[i].autoSave;
				saveAnimation = new Animation(savePath);
				return mapId;
			}
		}
		// With no match the previous animation is dropped, so drawSavePoint draws nothing.
		Animation.release(saveAnimation);
		saveAnimation = null;
		return -1;
	}

	public static void drawSavePoint(Graphics g) {
		if (saveAnimation == null)
			return;

		MathUtil.drawSpriteFrame(g, saveAnimation, posX - GameMap.cameraX, posY - GameMap.cameraY, 0, drawFrame, false);
		// The label sits 18 pixels left of the point, above the frame's drawing rectangle plus one
		// font line and 3 pixels.
		MathUtil.drawOutlinedText(
				g,
				"存档点",
				(posX - GameMap.cameraX - 18),
				(posY - GameMap.cameraY - Animation.getFrameRect(saveAnimation, 0, drawFrame, false, false).height - BitmapFont.getLineHeight() - 3),
				0xFFFFFF,
				0x0F36DB);
		if (showAnimation) {
			// Advances one frame every second tick and wraps to 0 after the last frame of sequence
			// 0.
			if (MainCanvas.tick % 2 == 0) {
				if (animFrame < Animation.getSequenceLength(MapImages.savepoint, 0) - 1) {
					animFrame++;

				} else {
					animFrame = 0;
				}
			}
			// Placed from saveRect's height, so saveRect must be set whenever showAnimation is on.
			MathUtil.drawSpriteFrame(g, MapImages.savepoint,
					posX - GameMap.cameraX - 28, posY - GameMap.cameraY - saveRect.height - 3,
					0, animFrame, false);
			System.out.println(animFrame);
		}
	}

	public static void loadSavePoints() {
		String libData = MathUtil.readResourceText("/provide/savepoint.txt");
		// The file holds @saveAniPath and @count lines, then one @map record per line with @mapId,
		// @isAuto, @x and @y fields.
		savePath = MathUtil.extractValue(libData, "@saveAniPath", "\r\n");
		String strSize = MathUtil.extractValue(libData, "@count", "\r\n");
		int size = Integer.parseInt(strSize);
		savePoints = new SavePoint[size];
		int idx = 0, from = 0;
		String value;
		SavePoint item;

		for (int i = 0; i < size; i++) {
			idx = libData.indexOf("@map", from);
			from = libData.indexOf("\r\n", idx);
			value = libData.substring(idx, from);
			String strMapIdx = MathUtil.extractValue(value, "@mapId", "|");
			// Missing fields keep their defaults: map -1, not automatic, and position 0,0. isAuto
			// is true only for the exact text true.
			int mapIdx = -1;
			if (strMapIdx != null && !strMapIdx.equals("")) {
				mapIdx = Integer.parseInt(strMapIdx);
			}
			String strAutoSave = MathUtil.extractValue(value, "@isAuto", "|");
			boolean autoSave = false;
			if (strAutoSave != null && !strAutoSave.equals("")) {
				if (strAutoSave.equals("true"))
					autoSave = true;
				else if (strAutoSave.equals("false"))
					autoSave = false;
			}
			String strX = MathUtil.extractValue(value, "@x", "|");
			short xx = 0;
			if (strX != null && !strX.equals("")) {
				xx = Short.parseShort(strX);
			}
			String strY = MathUtil.extractValue(value, "@y", "|");
			short yy = 0;
			if (strY != null && !strY.equals("")) {
				yy = Short.parseShort(strY);
			}
			item = new SavePoint();
			item.mapId = mapIdx;
			item.autoSave = autoSave;
			item.x = xx;
			item.y = yy;
			savePoints[i] = item;
		}
	}

}
