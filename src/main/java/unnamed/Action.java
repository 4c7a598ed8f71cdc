/*
 * Plain record filled by GameData.loadActions: start point, duration, event entries.
 */
package unnamed;

public final class Action
{
	short startX;
	short startY;
	
	public short duration;
	
	ExtraInfo[] events;
}
