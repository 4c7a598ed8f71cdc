package unnamed;

import javax.microedition.lcdui.Image;

// An item category (id / 100): 0 potions, gems and coins, counts merged; 1 weapons and boss drops, one entry a piece
public final class ItemInfo {
	public boolean stackable;

	private static Image icons;
	private static Animation sheet;

	// the strip of 14 item icons, drawn by ActorSprite
	public static Image getImage(int kind) {
		icons = MathUtil.loadImageIfNull(icons, "/main/item.png");
		return icons;
	}

	public static Animation getSheet(int kind) {
		if (sheet == null)
			sheet = new Animation("/main/item.ani");
		return sheet;
	}
}
