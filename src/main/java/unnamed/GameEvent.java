package unnamed;

/**
 * Event record holding a type, an eventId, five ints and three objects. The shorter constructors
 * fill the rest with 0 and null. Fields are public and changed in place by handlers; e.g.
 * ConfigScreen rewrites param3, so later readers see the new value.
 */
public final class GameEvent
{
    public int type;
    public int eventId;
    public int param1;
    public int param2;
    public int param3;
    public int param4;
    public int param5;
    public Object object1;
    public Object object2;
    public Object object3;

    public final String toString()
    {
        return (new StringBuffer()).append("MCOREEvent{eventType=").append(type).append(", eventID=").append(eventId).append(", param1=").append(param1).append(", param2=").append(param2).append(", param3=").append(param3).append(", param4=").append(param4).append(", param5=").append(param5).append(", object1=").append(object1).append(", object2=").append(object2).append(", object3=").append(object3).append('}').toString();
    }

    public GameEvent(int i, int j)
    {
        this(i, j, 0, 0, 0, 0, 0, null, null, null);
    }

    public GameEvent(int i, int j, int k)
    {
        this(i, j, k, 0, 0, 0, 0, null, null, null);
    }

    public GameEvent(int i, int j, int k, int l)
    {
        this(i, j, k, l, 0, 0, 0, null, null, null);
    }

    public GameEvent(int i, int j, int k, int l, int i1)
    {
        this(i, j, k, l, i1, 0, 0, null, null, null);
    }

    public GameEvent(int i, int j, Object obj)
    {
        this(i, j, 0, 0, 0, 0, 0, obj, null, null);
    }

    public GameEvent(int i, int j, int k, Object obj, Object obj1)
    {
        this(i, j, k, 0, 0, 0, 0, obj, obj1, null);
    }

    public GameEvent(int i, int j, int k, Object obj)
    {
        this(i, j, k, 0, 0, 0, 0, obj, null, null);
    }

    public GameEvent(int i, int j, int k, int l, Object obj)
    {
        this(i, j, k, l, 0, 0, 0, obj, null, null);
    }

    public GameEvent(int i, int j, int k, int l, int i1, int j1, int k1, Object obj, Object obj1, Object obj2)
    {
        type = i;
        eventId = j;
        param1 = k;
        param2 = l;
        param3 = i1;
        param4 = j1;
        param5 = k1;
        object1 = obj;
        object2 = obj1;
        object3 = obj2;
    }
}
