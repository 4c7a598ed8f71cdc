package unnamed;

public final class ResourceEntry {
	public int id;
	public String name;
	private SpriteSheet cache;
	public static ResourceEntry[] entries;

	public static SpriteSheet getResource(final int id) {
		for (int i = 0, length = entries.length; i < length; i++)
			if (id == entries[i].id) {
				if (entries[i].cache == null)
					entries[i].cache = new SpriteSheet(entries[i].name);
				return entries[i].cache;
			}
		return null;
	}
	public static void clearCache() {
		for (int i = 0, length = entries.length; i < length; i++) {
			SpriteSheet.release(entries[i].cache);
			entries[i].cache = null;
		}
	}
}
