/*
 * Reads the map resource text and keeps only the entries whose @mapId equals the given map or is
 * -1, which matches every map. Their id and path go into ResourceEntry.entries, replacing the
 * previous list.
 */
package unnamed;

// The animations of a map's objects (/provide/mapRes.txt), looked up by ResourceEntry.getResource
public final class MapResources {

	public static void load(short mapId) {
		String content = MathUtil.readResourceText("/provide/mapRes.txt");
		int count = Integer.parseInt(MathUtil.extractValue(content, "@count", "\r\n"));
		java.util.Vector found = new java.util.Vector();
		for (int i = 0, segStart = 0, segEnd = 0; i < count; i++) {
			segStart = content.indexOf("@res|", segEnd);
			segEnd = content.indexOf("\r\n", segStart);
			String line = content.substring(segStart, segEnd);
			int map = Integer.parseInt(MathUtil.extractValue(line, "@mapId", "|"));
			if (map != mapId && map != -1)
				continue;
			ResourceEntry entry = new ResourceEntry();
			entry.id = Integer.parseInt(MathUtil.extractValue(line, "@id", "|"));
			entry.name = MathUtil.extractValue(line, "@path", "|");
			found.addElement(entry);
		}
		// Copies the matches into a fresh array, so with no match the list is empty, not null.
		ResourceEntry.entries = new ResourceEntry[found.size()];
		found.copyInto(ResourceEntry.entries);
	}
}
