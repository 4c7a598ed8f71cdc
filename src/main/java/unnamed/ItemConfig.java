/*
 * Fixed starting values for two items: counts, prices, base combat stats and one cooldown per
 * item.
 */
package unnamed;

public final class ItemConfig
{
	public byte[] counts;

	public short[] prices;

	public short   baseHp;
	public short   baseMp;
	public short   baseAttack;
	public short   baseDefense;
	public short   baseCritChance;
	public short   critDamage;

	public short[][] skillSlots   = new short[2][6];
	public short[]   cooldownLeft;

	public ItemConfig()
	{
		String[] name = new String[]{"如意金箍棒", "Hoàng kim giáp"};
		this.counts = new byte[]{1, 1};
		this.prices = new short[]{450, 450};
		this.baseHp = 120;
		this.baseMp = 50;
		this.baseAttack = 100;
		this.baseDefense = 20;
		this.baseCritChance = 5;
		this.critDamage = 400;
		// One row of six skill slots per item. Only the first slot in each row holds a skill; the
		// others hold -1.
		this.skillSlots = new short[][]{{7, -1, -1, -1, -1, -1}, {10, -1, -1, -1, -1, -1}};
		this.cooldownLeft = new short[2];
	}
}
