/*
 * Loads the hero, pickup and effect animations and the digit and flash images into static fields
 * with one call to load, and also fills the save light and cloud fields of MapImages. Every field
 * stays null until load runs.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// The shared art of the hero and the effects, loaded once at the start
public final class Anims {
	public static Animation idle;
	public static Animation soulAnim;
	public static Animation coinAnim;
	public static Animation gemAnim;
	public static Animation dropAnim;
	public static Animation minion;
	public static Image redDigits;
	public static Image blueDigits;
	public static Image[] frameImages;

	public static void load() {
		idle = new Animation("/main/hero.ani");
		soulAnim = new Animation("/main/soul.ani");
		coinAnim = new Animation("/main/coin.ani");
		gemAnim = new Animation("/main/gem.ani");
		dropAnim = new Animation("/main/drop.ani");
		minion = new Animation("/main/minion.ani");
		redDigits = MathUtil.loadImage("/main/red.png");
		blueDigits = MathUtil.loadImage("/main/blue.png");
		frameImages = new Image[] { MathUtil.loadImage("/main/flash.png") };
		// These two land in MapImages, so map drawing relies on load having run first.
		MapImages.savepoint = new Animation("/main/savelight.ani");
		MapImages.sheet = new Animation("/main/cloud.ani");
	}
}
