package unnamed;

public final class MonsterType {
    public int typeId;
    public int aniId;
}
