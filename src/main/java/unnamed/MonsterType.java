/*
 * Maps each monster type id to an animation id, parsed once from a resource table.
 */
package unnamed;

public final class MonsterType {
    public int typeId;
    public int aniId;

    // fills Minion.typeInfos from /provide/monsterType.txt: monster type -> monsterAni id
    public static void load() {
        String content = MathUtil.readResourceText("/provide/monsterType.txt");
        int count = Integer.parseInt(MathUtil.extractValue(content, "@count", "\r\n"));
        Minion.typeInfos = new MonsterType[count];
        // Each record is found from the previous record's CRLF onward, and a missing or
        // non-numeric field makes parseInt throw.
        for (int i = 0, segStart = 0, segEnd = 0; i < count; i++) {
            segStart = content.indexOf("@monType|", segEnd);
            segEnd = content.indexOf("\r\n", segStart);
            String line = content.substring(segStart, segEnd);
            Minion.typeInfos[i] = new MonsterType();
            Minion.typeInfos[i].typeId = Integer.parseInt(MathUtil.extractValue(line, "@typeId", "|"));
            Minion.typeInfos[i].aniId = Integer.parseInt(MathUtil.extractValue(line, "@aniId", "|"));
        }
    }
}
