/*
 * Pairs an id and asset path with a lazily held Animation.
 */
package unnamed;

public final class SpriteEntry {
    public int id;
    public String path;
    public Animation sprite;
}
