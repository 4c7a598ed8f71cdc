package unnamed;

public final class ItemConfig
{
	public byte[] counts;

	public short[] prices;

	public short   baseHp;
	public short   baseAtk;
	public short   baseDef;
	public short   critRate;
	public short   cooldown;
	public short   range;

	public short[][] skillSlots   = new short[2][6];
	public short[]   cooldownLeft;

	public ItemConfig()
	{
		String[] name = new String[]{"如意金箍棒", "Hoàng kim giáp"};
		this.counts = new byte[]{1, 1};
		this.prices = new short[]{450, 450};
		this.baseHp = 120;
		this.baseAtk = 50;
		this.baseDef = 100;
		this.critRate = 20;
		this.cooldown = 5;
		this.range = 400;
		this.skillSlots = new short[][]{{7, -1, -1, -1, -1, -1}, {10, -1, -1, -1, -1, -1}};
		this.cooldownLeft = new short[2];
	}
}
