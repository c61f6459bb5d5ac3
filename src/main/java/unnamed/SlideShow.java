package unnamed;

/**
 * Shows a series of elements one at a time, advancing on a timer or on any key. After the last
 * frame it posts event (1, 2) once.
 */
public final class SlideShow extends Element
{
	private boolean playIntro;
	private long intervalMs;
	private int[] frameIds;
	private int frameIndex;
	private long nextTime;

	public final void load (DataReader dr) throws Exception
	{
		inLayer = false;
		objectId = dr.readInt();
		
		//presentation time in seconds
		intervalMs = dr.readInt() * 1000L; 
		// The first frame stays up an extra 3000 ms. For example, an interval of 2 s gives 5 s
		// before the first advance.
		nextTime = System.currentTimeMillis() + intervalMs + (3000);
		
		int len = dr.readInt();
		frameIds = new int[len];
		for (int i = 0; i < len; i++)
		{
			frameIds[i] = dr.readInt();
		}
		playIntro = dr.readBoolean();
		
		frameIndex = 0;
	}
	
	/**
	 * A key press advances right away and resets the timer. Every key is consumed.
	 */
	public final boolean onKeyPressed (int key) throws Exception
	{
		//if we haven't shown the last frame yet
		if (frameIndex < frameIds.length)
		{
			nextTime = System.currentTimeMillis() + intervalMs;
			
			//if we have at least one more frame to show
			if (frameIndex < frameIds.length - 1)
			{
				Element e = GameContext.display.findObject(frameIds[frameIndex]);
				if (null != e) { e.active = false; }
				
				++frameIndex;

				e = GameContext.display.findObject(frameIds[frameIndex]);
				if (null != e) { e.active = true; }
				
				// The sound starts only when leaving frame 0, and only with playIntro set.
				if ((1 == frameIndex) && playIntro)
				{
					GameController.playSound("intro.mid");
				}
			}
			//we're showing the last frame now
			else
			{
				GameContext.display.postEvent(new GameEvent(1, 2));
				++frameIndex;
			}
		}
		
		return true;
	}
	
	public final void update () throws Exception
	{
		advanceFrame();
	}

	private void advanceFrame () throws Exception
	{
		//if we haven't shown the last frame yet
		if (frameIndex < frameIds.length)
		{
			if (System.currentTimeMillis() >= nextTime)
			{
				nextTime = System.currentTimeMillis() + intervalMs;
				//if we have at least one more frame to show
				if (frameIndex < frameIds.length - 1)
				{
					Element e = GameContext.display.findObject(frameIds[frameIndex]);
					if (null != e) { e.active = false; }
					
					++frameIndex;

					e = GameContext.display.findObject(frameIds[frameIndex]);
					if (null != e) { e.active = true; }
					
					if ((1 == frameIndex) && playIntro)
					{
						GameController.playSound("intro.mid");
					}
				}
				//we're showing the last frame now
				else
				{
					GameContext.display.postEvent(new GameEvent(1, 2));
					++frameIndex;
				}
			}
		}		
	}
}
