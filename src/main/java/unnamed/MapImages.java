package unnamed;

import javax.microedition.lcdui.Image;

// The art of the map: background and scroll strip (GameMap), the save light, the cloud under flying bosses
public final class MapImages {
	public static Image backgroundImage;
	public static Image scrollImage;
	public static Animation savepoint;
	public static Animation sheet;
}
