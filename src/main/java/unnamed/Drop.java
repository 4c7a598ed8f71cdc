package unnamed;

// An item: in an inventory list, its id and how many; from ItemTable, the item's definition
public final class Drop {
	public int itemId;
	public int count;

	public String name;
	public String path;
	public int level;
	public int typeIndex;
	public boolean usable;
	public int power;
	public int action;
	// weapon bonuses: max HP, max MP, attack, defense, crit %, crit damage %, souls per kill
	public int[] stats = new int[7];

	public Drop(int itemId) {
		this.itemId = itemId;
		this.count = 1;
	}

	// the item's effect on the hero: HP potions 0-2, MP potions 3-5, the revive pill 6
	public static void applyTo(Drop drop, Player player) {
		Drop item = ItemTable.getItem(drop.itemId);
		// Ids 0-2 heal HP and 3-5 restore MP by the item's power, never past the maximum. Id 6
		// fills HP, and other ids do nothing.
		if (drop.itemId <= 2) {
			player.hp = Math.min(player.hp + item.power, player.maxHp);
		} else if (drop.itemId <= 5) {
			player.mp = Math.min(player.mp + item.power, player.maxMp);
		} else if (drop.itemId == 6) {
			player.hp = player.maxHp;
		}
	}

	// one piece is used up; empty entries leave the list in Player.getUsableItems
	public static void removeFrom(Player player, Drop drop) {
		// The count may reach 0 here.
		drop.count--;
	}
}
