package unnamed;

public final class MonsterType {
    public int typeId;
    public int aniId;

    // fills Monster2.typeInfos from /provide/monsterType.txt: monster type -> monsterAni id
    public static void load() {
        String content = MathUtil.readResourceText("/provide/monsterType.txt");
        int count = Integer.parseInt(MathUtil.extractValue(content, "@count", "\r\n"));
        Monster2.typeInfos = new MonsterType[count];
        for (int i = 0, segStart = 0, segEnd = 0; i < count; i++) {
            segStart = content.indexOf("@monType|", segEnd);
            segEnd = content.indexOf("\r\n", segStart);
            String line = content.substring(segStart, segEnd);
            Monster2.typeInfos[i] = new MonsterType();
            Monster2.typeInfos[i].typeId = Integer.parseInt(MathUtil.extractValue(line, "@typeId", "|"));
            Monster2.typeInfos[i].aniId = Integer.parseInt(MathUtil.extractValue(line, "@aniId", "|"));
        }
    }
}
