/*
 * Mutable event record passed through the display's queue and handlers: a type, an event id, five
 * ints and three object slots. Each shorter constructor forwards to the full one with 0 and null
 * for the rest.
 */
package unnamed;

public final class GameEvent
{
    /**
     * GameDisplay uses type 0 for its own events, e.g. (0, 4) on script load and (0, 6) at script
     * end; ConfigScreen handles types 1 and 4.
     */
    public int type;
    public int eventId;
    public int param1;
    public int param2;
    /**
     * The fields are public, and handlers may rewrite them, as ConfigScreen does with param3.
     */
    public int param3;
    public int param4;
    public int param5;
    public Object object1;
    public Object object2;
    public Object object3;

    /**
     * Lists every field in declaration order, e.g. (0, 5) prints eventType=0, eventID=5, then
     * zeros and nulls.
     */
    public final String toString()
    {
        return (new StringBuffer()).append("MCOREEvent{eventType=").append(type).append(", eventID=").append(eventId).append(", param1=").append(param1).append(", param2=").append(param2).append(", param3=").append(param3).append(", param4=").append(param4).append(", param5=").append(param5).append(", object1=").append(object1).append(", object2=").append(object2).append(", object3=").append(object3).append('}').toString();
    }

    public GameEvent(int type, int eventId)
    {
        this(type, eventId, 0, 0, 0, 0, 0, null, null, null);
    }

    public GameEvent(int type, int eventId, int param1)
    {
        this(type, eventId, param1, 0, 0, 0, 0, null, null, null);
    }

    public GameEvent(int type, int eventId, int param1, int param2)
    {
        this(type, eventId, param1, param2, 0, 0, 0, null, null, null);
    }

    public GameEvent(int type, int eventId, int param1, int param2, int param3)
    {
        this(type, eventId, param1, param2, param3, 0, 0, null, null, null);
    }

    public GameEvent(int type, int eventId, Object object1)
    {
        this(type, eventId, 0, 0, 0, 0, 0, object1, null, null);
    }

    public GameEvent(int type, int eventId, int param1, Object object1, Object object2)
    {
        this(type, eventId, param1, 0, 0, 0, 0, object1, object2, null);
    }

    public GameEvent(int type, int eventId, int param1, Object object1)
    {
        this(type, eventId, param1, 0, 0, 0, 0, object1, null, null);
    }

    public GameEvent(int type, int eventId, int param1, int param2, Object object1)
    {
        this(type, eventId, param1, param2, 0, 0, 0, object1, null, null);
    }

    public GameEvent(int type, int eventId, int param1, int param2, int param3, int param4, int param5, Object object1, Object object2, Object object3)
    {
        this.type = type;
        this.eventId = eventId;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.param5 = param5;
        this.object1 = object1;
        this.object2 = object2;
        this.object3 = object3;
    }
}
