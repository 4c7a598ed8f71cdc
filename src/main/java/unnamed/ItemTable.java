/*
 * Parses the item text resource into static arrays, category records from @type lines and item
 * records from @item lines, which getItem then searches by id. Until load runs, getItem returns
 * null.
 */
package unnamed;

// The item definitions of /provide/item.txt
public final class ItemTable {
	public static Drop[] items;
	public static ItemInfo[] itemInfos;

	/**
	 * Linear scan where the first matching id wins and an unknown id gives null.
	 */
	public static Drop getItem(int id) {
		if (items == null)
			return null;
		for (int i = 0; i < items.length; i++) {
			if (items[i].itemId == id)
				return items[i];
		}
		return null;
	}

	public static void load() {
		String content = MathUtil.readResourceText("/provide/item.txt");
		int count = Integer.parseInt(MathUtil.extractValue(content, "@typeCount", "\r\n"));
		itemInfos = new ItemInfo[count];
		// Each pass searches from the previous line's end, so records are read in file order, and
		// every line must end in "\r\n".
		for (int i = 0, segStart = 0, segEnd = 0; i < count; i++) {
			segStart = content.indexOf("@type|", segEnd);
			segEnd = content.indexOf("\r\n", segStart);
			String line = content.substring(segStart, segEnd);
			itemInfos[i] = new ItemInfo();
			itemInfos[i].stackable = "true".equals(MathUtil.extractValue(line, "@stackable", "|"));
		}
		count = Integer.parseInt(MathUtil.extractValue(content, "@count", "\r\n"));
		items = new Drop[count];
		for (int i = 0, segStart = 0, segEnd = 0; i < count; i++) {
			segStart = content.indexOf("@item|", segEnd);
			segEnd = content.indexOf("\r\n", segStart);
			String line = content.substring(segStart, segEnd);
			Drop item = new Drop(Integer.parseInt(MathUtil.extractValue(line, "@id", "|")));
			// The category is the hundreds part of the id, so id 215 gives category 2.
			item.typeIndex = item.itemId / 100;
			item.name = MathUtil.extractValue(line, "@name", "|");
			item.path = MathUtil.extractValue(line, "@path", "|");
			item.level = Integer.parseInt(MathUtil.extractValue(line, "@level", "|"));
			item.usable = "true".equals(MathUtil.extractValue(line, "@usable", "|"));
			item.power = Integer.parseInt(MathUtil.extractValue(line, "@power", "|"));
			item.action = Integer.parseInt(MathUtil.extractValue(line, "@action", "|"));
			String stats = MathUtil.extractValue(line, "@stats", "|");
			// Fills exactly stats.length slots from a comma list, so "3,5,7" gives 3, 5 and 7, and
			// the last slot takes the rest because indexOf returns -1.
			for (int j = 0, start = 0; j < item.stats.length; j++) {
				int end = stats.indexOf(',', start);
				item.stats[j] = Integer.parseInt(end < 0 ? stats.substring(start) : stats.substring(start, end));
				start = end + 1;
			}
			items[i] = item;
		}
	}
}
