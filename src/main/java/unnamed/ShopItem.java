/*
 * Plain record for one shop entry: id, texts, count, animation, head path.
 */
package unnamed;

public final class ShopItem {
    public int id;
    public String name;
    public String description;
    public int count;
    public int aniId;
    public String headPath;
}
