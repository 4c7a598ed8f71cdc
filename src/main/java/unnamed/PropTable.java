/*
 * Maps prop ids to animation paths read from /provide/prop.txt. Each Animation is built only on
 * its first lookup and then reused from cachedAv.
 */
package unnamed;

public final class PropTable
{ 
    private int id = -1;
    private String path;
    
    public Animation cachedAv;
    
    public static PropTable []all;
    
    /**
     * Linear search by id that returns null for an unknown id; load must have filled all first.
     */
    public static Animation getById(int rawId)
    {
        int size = all.length;
        for(int i = 0; i < size; i++)
        {
            if(rawId == all[i].id)
            {
                if(all[i].cachedAv == null)
                    all[i].cachedAv = new Animation(all[i].path);
                return all[i].cachedAv;
            }
        }
        return null;
    } 
    
    public static void load()
    {
        String content = MathUtil.readResourceText("/provide/prop.txt");
        
        int count;
        String countString = MathUtil.extractValue(content, "@count", "\r\n");
        count = Integer.parseInt(countString);
        all = new PropTable[count];
        
        // Records are read in file order, each from its @prop marker to the next CRLF, and the
        // @path value is kept as given.
        for(int i = 0, segStart = 0, segEnd = 0; i < count; i++)
        {
            segStart = content.indexOf("@prop", segEnd);
            segEnd = content.indexOf("\r\n", segStart);
            String profileStr = content.substring(segStart, segEnd);
            
            // id
            int id = -1;
            String id_valueStr = MathUtil.extractValue(profileStr, "@id", "|");
            if(id_valueStr != null && !id_valueStr.equals(""))
                id = Integer.parseInt(id_valueStr);
            
            // sprite path
            String aniPath = MathUtil.extractValue(profileStr, "@path", "|");
            
            all[i] = new PropTable();
            all[i].id = id;
            all[i].path = aniPath;
        }
    }
}
