/*
 * Builds and caches one Animation per entry id on first lookup, found by a linear scan of the
 * static entries array. Unknown ids return null, and clearCache releases each cached Animation so
 * the next lookup rebuilds it.
 */
package unnamed;

public final class ResourceEntry {
	public int id;
	public String name;
	private Animation cache;
	public static ResourceEntry[] entries;

	public static Animation getResource(final int id) {
		for (int i = 0, length = entries.length; i < length; i++)
			if (id == entries[i].id) {
				if (entries[i].cache == null)
					entries[i].cache = new Animation(entries[i].name);
				return entries[i].cache;
			}
		return null;
	}
	public static void clearCache() {
		for (int i = 0, length = entries.length; i < length; i++) {
			Animation.release(entries[i].cache);
			entries[i].cache = null;
		}
	}
}
