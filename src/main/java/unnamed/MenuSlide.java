/*
 * Slides a vertical column of entities horizontally and draws them itself. An event of type 0 with
 * id 6 starts an inward slide: each update adds speed to every x position until all have reached
 * limit, then the items are laid out at their final spacing and the linked elements are activated.
 * An event of type 1 with id 0 reverses: it deactivates the linked elements and negates speed, and
 * the slide runs outward until every item reaches startX. It then sends an event of type 1, id 1,
 * carrying this object's id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuSlide
	extends Element
{

	private Entity[] items;

	private int[] positions;

	private int startX;

	private int startY;

	private int limit;

	private int spacing;

	private int speed;

	private boolean inward;

	private int[] linkedIds;

	public final void load(DataReader file)
    	throws Exception
  	{
    	super.inLayer = true;
	    this.objectId = file.readInt();
    	this.startX = file.readInt();
	    this.startY = file.readInt();
    	this.limit = file.readInt();
	    this.spacing = file.readInt();
    	this.speed = file.readInt();
    	int count = file.readInt();
    	this.positions = new int[count];
    	this.items = new Entity[count];
    	for (int i = 0; i < count; ++i)
    	{
      		items[i] = (Entity)GameContext.display.findObject(file.readInt());
		    if (0 == i)
			    this.startX -= items[0].getFrameWidth();
		    // Item i starts spacing * i to the right of startX.
		    this.positions[i] = this.startX + spacing * i;
	    }
	    for (int i = 0; i < count; ++i)
	    {
	    	// Each item is taken off the display and set active; paint below draws them.
	    	GameContext.display.removeObject(this.items[i], false);
	    	items[i].active = true;
	    }
    	int linkCount = file.readInt();
	    this.linkedIds = new int[linkCount];
	    for (int i = 0; i < linkCount; ++i)
	    	this.linkedIds[i] = file.readInt();
	    super.active = false;
	    this.inward = true;
	}

	public final void update()
  	{
    	if (super.active)
    	{
      		// done stays true only if every item was clamped in this step, e.g. limit 100 and
      		// speed 8 take an item at 96 to 104, which is clamped to 100.
      		boolean done = true;
      		int count = this.positions.length;
      		for (int i = 0; i < count; ++i)
      		{
        		this.positions[i] += this.speed;
        		if ((this.inward) && (this.positions[i] > this.limit))
	          		this.positions[i] = this.limit;
        		else if ((!this.inward) && (this.positions[i] < this.startX))
          			this.positions[i] = this.startX;
        		else
          			done = false;
      		}
      		if (done)
      		{
        		super.active = false;
        		if (this.inward)
        		{
          			// Final inward layout puts item i at limit - i * spacing, e.g. limit 100 and
          			// spacing 10 give 100, 90, 80.
          			for (int i = 0; i < count; ++i)
            			this.positions[i] = (this.limit - i * this.spacing);
          			int linkCount = this.linkedIds.length;
          			for (int i = 0; i < linkCount; ++i)
            			Element.setActive(this.linkedIds[i], true);
        		}
        		else
          			GameContext.display.dispatchEvent(new GameEvent(1, 1, this.objectId));
      		}
    	}
  	}

	public final boolean handleEvent(GameEvent evt)
		throws Exception
	{
	    if (0 == evt.type)
	    {
	      if (6 == evt.eventId)
	        super.active = true;
	    }
	    else if ((1 == evt.type) && (0 == evt.eventId))
	    {
	      reverseSlide();
	      GameController.incrementBusy();
	    }
	    return true;
	}

  	public final void paint(Graphics canvas)
  	{
	    if (super.active)
	    {
	      int count = this.positions.length;
	      for (int i = 0; i < count; ++i)
	        try
	        {
	          Entity entity = this.items[i];
	          int height = entity.getFrameHeight();
	          if (this.inward)
	          {
	            entity.x = this.positions[i];
	            // Rows stack downward from startY, each offset by the item's own frame height
	            // times its index.
	            entity.y = (this.startY + height * i);
	            entity.paint(canvas);
	          }
	          else
	          {
	            // On the way out x is capped at limit.
	            entity.x = (this.limit < this.positions[i] ? this.limit : this.positions[i]);
	            entity.y = (this.startY + height * i);
	            entity.paint(canvas);
	          }
	        }
	        catch (Exception ex)
	        {
	          // Exceptions are caught per item so the remaining items still paint.
	          new StringBuffer().append(ex.getMessage()).append(" Menuslide ").append(ex.getClass().getName()).toString();
	        }
	    }
  	}

	private void reverseSlide()
	{
	    int count = this.linkedIds.length;
	    for (int i = 0; i < count; ++i)
	      Element.setActive(this.linkedIds[i], false);
	    super.active = true;
	    // Negating speed makes update move the items left toward startX.
	    this.speed *= -1;
	    this.inward = false;
	}
}
