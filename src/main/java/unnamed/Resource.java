/*
 * Type byte and resolved path from GameData.loadResources, plus an Image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Resource
{
	public byte type;

	public Image image;

	public String path;
}
