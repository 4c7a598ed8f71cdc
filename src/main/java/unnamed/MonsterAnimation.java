/*
 * One animation table entry: id, sheet path, shared lazy Animation.
 */
package unnamed;

public final class MonsterAnimation {
    public int id;
    public String path;
    public Animation sprite;
}
