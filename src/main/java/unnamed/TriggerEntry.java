/*
 * One stage entrance: area, label, target id, direction and enabled flag.
 */
package unnamed;

public final class TriggerEntry
{
    public byte kind;
    public boolean enabled;
    public short x;
    public short width;
    public short height;
    public String label;
    public byte targetId;
    public byte dir;
}
