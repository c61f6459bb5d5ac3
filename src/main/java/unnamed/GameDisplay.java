/*
 * Runs the game loop on a canvas. The constructor builds the layer lists and adds the first scene,
 * start prepares the loop thread, and the first paint afterwards starts it and posts a (0, 0)
 * event. Key callbacks on the platform thread fill a key queue, and postEvent fills an event
 * queue. The loop thread drains each one entry per frame, normally walking objects newest first
 * until a handler returns false. Synchronized methods guard the objects, layers and keys shared by
 * the two threads. After stop, run releases everything and ends the midlet.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that runs the game loop on its own thread. Each frame it loads at most one element from
 * the script, hands one queued event and one key event to the objects, updates them, then paints.
 * Elements are kept in objects; only loaded ones also sit in a paint layer, chosen by
 * layer.
 */
public final class GameDisplay extends Canvas implements RunnableTask
{
    /**
     * Raised by start while it resumes, so the loop's pause checks skip their 100 ms sleeps during
     * that window.
     */
    public volatile boolean suspending;
    /**
     * Set only when the midlet asks for back-buffering and the canvas is not already
     * double-buffered; paint then draws into it and copies it out.
     */
    private Image buffer;
    private Vector[] layers;
    /**
     * Elements in add order; slots can hold null after removal until processEvents compacts the
     * list.
     */
    private Vector objects;
    /**
     * Event queue in FIFO order. processEvents takes one per frame, so three events posted
     * together take three frames.
     */
    private Vector pendingEvents;
    private boolean running;
    private volatile boolean paused;
    private long frameDelay;
    /**
     * Start of the last frame; run sleeps only what is left of frameDelay after it.
     */
    private long lastFrameTime;
    /**
     * Non-null while a script loads. It also narrows processEvents, dispatchEvent and paintObjects
     * to slot 0, because their loops start at 0 instead of the last index. With five objects, only
     * objects[0] is updated and only layers[0] is painted.
     */
    private DataReader script;
    private AppMidlet host;
    private Vector keyEvents;
    /**
     * Kept equal to keyEvents.size() by every add and remove.
     */
    private int keyEventCount;
    /**
     * True when the device sends no repeat events and a repeat delay is set; processEvents then
     * makes the repeats for heldKey.
     */
    private boolean keyRepeat;
    /**
     * Mapped key held for emulated repeat, or -1 for none.
     */
    private int heldKey;
    /**
     * Frames left before the next emulated press. It starts at repeatFrames on a press and at
     * repeatInterval after each repeat.
     */
    private int repeatCountdown;
    private int repeatFrames;
    private int repeatInterval;
    private Thread thread;
    private boolean started;

    public GameDisplay(AppMidlet midlet)
        throws Exception
    {
        suspending = false;
        paused = false;
        buffer = null;
        thread = null;
        started = false;
        if(!GameController.soundOn)
            System.gc();
        host = midlet;
        setFrameRate(midlet.getFrameRate());
        objects = new Vector();
        pendingEvents = new Vector();
        keyEvents = new Vector();
        keyEventCount = 0;
        heldKey = -1;
        int layerCount = midlet.getLayerCount();
        // There is one layer per unit of midlet.getLayerCount(), so every loaded element's
        // layer must be below that count.
        layers = new Vector[layerCount];
        for(int j = 0; j < layerCount; j++)
            layers[j] = new Vector();

        if(midlet.isBackBuffered() && !isDoubleBuffered())
            buffer = Image.createImage(getWidth(), getHeight());
        // emulate key repeat on devices that do not report repeat events
        if(!hasRepeatEvents() && 0 < midlet.getRepeatDelay())
            keyRepeat = true;
        // Goes through addObject, so its (0, 5) event is queued before the loop runs.
        addObject(host.createFirstScene());
    }

    /**
     * The first call only builds the thread; paint starts it on the first paint after
     * host.paint(this). When already running and paused, a resume event is posted and paused is
     * cleared. The loop's paused checks yield without sleeping while suspending is raised.
     */
    public final Thread start()
    {
        if(running)
        {
            if(paused)
            {
                suspending = true;
                postEvent(new GameEvent(0, 2));
                paused = false;
                suspending = false;
            }
        } else
        {
            // paint starts this thread on its next call, so start must run before the canvas is
            // first painted.
            host.prepareCanvas(this);
            thread = new Thread(this);
            started = false;
        }
        return thread;
    }

    public final void pause()
    {
        if(!paused)
            paused = true;
    }

    /**
     * Only clears running. The loop thread then leaves run, which tears down all lists and ends the
     * midlet.
     */
    public final void stop()
    {
        running = false;
    }

    public final void loadScript(String path)
        throws Exception
    {
        script = new DataReader();
        script.open(path);
        // run then reads one record per loop iteration; the (0, 4) event carries the record count.
        postEvent(new GameEvent(0, 4, script.recordCount()));
    }

    public final Element readObject(DataReader dataReader)
        throws Exception
    {
        Element element = null;
        // Returns null at the end of records, on a null class name, when createElement gives null,
        // or on any exception; run treats null as the end of the script. An id already in objects
        // returns that element without loading again.
        int recordStart = dataReader.nextRecord();
        try
        {
            if(-1 != recordStart)
            {
                String className = dataReader.readString();
                if(null != className)
                {
                    int id = dataReader.readInt();
                    dataReader.skipField();
                    element = findObject(id);
                    if(null == element)
                    {
                        element = host.createElement(className);
                        if(null != element)
                            element.load(dataReader);
                    }
                }
            }
        }
        catch(Exception ignored) { }
        return element;
    }

    public final synchronized void addObject(Element element)
    {
        if(null == element)
            return;
        // A duplicate id is not added twice, but (0, 5) is posted either way. The layer must be a
        // valid index into layers.
        if(null == findObject(element.objectId))
        {
            if(element.inLayer)
                layers[element.layer].addElement(element);
            objects.addElement(element);
        }
        postEvent(new GameEvent(0, 5, element.objectId));
    }

    /**
     * The slot is set to null rather than removed, so loops walking objects by index keep valid
     * positions; processEvents compacts the list later. With release set, release runs before the
     * slot is cleared.
     */
    public final synchronized void removeObject(Element element, boolean release)
        throws Exception
    {
        if(null == element)
            return;
        if(element.inLayer)
            layers[element.layer].removeElement(element);
        int index = objects.indexOf(element);
        // An element not in objects is still taken out of its layer, but release is not called.
        if(0 <= index)
        {
            if(release)
                element.release();
            objects.setElementAt(null, index);
        }
    }

    public final void clear()
    {
        clearAll(false);
    }

    public final Element findObject(int id)
    {
        // Searches newest first, skipping null slots; returns null when no element has the id.
        for(int j = objects.size() - 1; 0 <= j; j--)
        {
            Element element = (Element)objects.elementAt(j);
            if(null == element)
                continue;
            if(id == element.objectId)
                return element;
        }

        return null;
    }

    public final void postEvent(GameEvent gameEvent)
    {
        if(null != gameEvent)
            pendingEvents.addElement(gameEvent);
    }

    /**
     * Delivers at once on the caller's thread instead of queueing, stopping at the first handler
     * that returns false. An exception in one handler is swallowed, and the walk goes on.
     */
    public final synchronized void dispatchEvent(GameEvent gameEvent)
    {
        int i;
        for(int j = i = null == script ? objects.size() - 1 : 0; 0 <= j; j--)
        {
            Element element = (Element)objects.elementAt(j);
            if(null == element)
                continue;
            try
            {
                if(!element.handleEvent(gameEvent))
                    return;
            }
            catch(Throwable throwable)
            {
                String s = (new StringBuffer()).append(throwable.toString()).append(" coreevent").toString();
            }
        }

    }

    /**
     * frameDelay is in milliseconds, e.g. 20 fps gives 50 ms; a rate of 0 or below gives 1 ms.
     * Repeat timings are converted to frames: repeatDelay 400 at 50 ms gives 8 frames before the first
     * repeat (at least 1), and repeatInterval 100 gives 2 frames between repeats.
     */
    public final void setFrameRate(int framesPerSecond)
    {
        if(0 < framesPerSecond)
            frameDelay = 1000L / framesPerSecond;
        else
            frameDelay = 1L;
        int repeatMs = host.getRepeatDelay();
        if(0 < repeatMs)
        {
            repeatFrames = repeatMs / (int)frameDelay;
            if(0 == repeatFrames)
                repeatFrames = 1;
            repeatMs = host.getRepeatInterval();
            // repeatInterval can be 0, e.g. 30 ms at 50 ms per frame, and a repeat is then queued
            // every frame.
            repeatInterval = repeatMs / (int)frameDelay;
        }
    }

    public final void paint(Graphics g)
    {
        if(null == buffer)
        {
            paintObjects(g);
        } else
        {
            paintObjects(buffer.getGraphics());
            // Anchor 20 is TOP | LEFT (16 + 4), so the buffer's corner goes at 0, 0.
            g.drawImage(buffer, 0, 0, 20);
        }
        // start clears started when it builds a thread, so each new thread starts once, on the
        // first paint after it.
        if(!started)
        {
            running = true;
            thread.start();
            postEvent(new GameEvent(0, 0));
            started = true;
        }
    }

    public final synchronized void keyPressed(int keyCode)
    {
        if(null != host && null != keyEvents)
        {
            int key = host.mapKey(keyCode);
            keyEvents.addElement(new IntFlagPair(key, true));
            keyEventCount++;
            // Each press makes this key the held one and resets the countdown; with repeatFrames
            // 8, the first emulated press comes on the ninth frame after.
            if(keyRepeat)
            {
                heldKey = key;
                repeatCountdown = repeatFrames;
            }
        }
        // Codes 21 and -21 also get an immediate release of -21, so the queue holds a press then a
        // release.
        if(keyCode == 21 || keyCode == -21)
            keyReleased(-21);
    }

    public final synchronized void keyReleased(int keyCode)
    {
        if(null != host && null != keyEvents)
        {
            int key = host.mapKey(keyCode);
            keyEvents.addElement(new IntFlagPair(key, false));
            keyEventCount++;
            // Releasing a different key leaves the held key repeating.
            if(heldKey == key)
                heldKey = -1;
        }
    }

    public final synchronized void keyRepeated(int keyCode)
    {
        if(null != host && null != keyEvents)
        {
            int key = host.mapKey(keyCode);
            keyEvents.addElement(new IntFlagPair(key, true));
            keyEventCount++;
        }
    }

    /**
     * Being hidden pauses a running loop; showNotify resumes it. Exceptions from stopSound are
     * ignored.
     */
    public final void hideNotify()
    {
        try
        {
            GameContext.midlet.stopSound();
        }
        catch(Exception ignored) { }
        if(running && !paused)
            pause();
    }

    public final void showNotify()
    {
        if(paused)
            start();
    }

    private synchronized void paintObjects(Graphics g)
    {
        if(running)
        {
            int j;
            // Layers are painted from the highest index down, so layer 0 is drawn last and ends on
            // top; each layer is sorted again on every paint.
            for(int k = j = null == script ? layers.length - 1 : 0; 0 <= k; k--)
            {
                Vector layer = layers[k];
                sortByPriority(layer);
                int count = layer.size();
                // An exception ends only this layer; painting goes on with the next lower one.
                try
                {
                    for(int l = 0; l < count; l++)
                    {
                        Element element;
                        if((element = (Element)layer.elementAt(l)) != null)
                        element.paint(g);
                    }

                }
                catch(Throwable ignored) { }
            }

        }
    }

    /**
     * Sorts in place by descending depth, so elements with higher depth are painted first and
     * appear underneath. Swaps happen only on strict less-than, so equal depths keep their order.
     * Passes repeat until one makes no swap, each restarting one slot before the previous pass's
     * first swap.
     */
    private void sortByPriority(Vector vector)
    {
        int size = vector.size();
        int start = 0;
        for(int end = size - 1; start < end;)
        {
            int passEnd = end;
            int passStart = start;
            start = size;
            for(int pos = passStart; pos < passEnd; pos++)
            {
                Element current = (Element)vector.elementAt(pos);
                Element next = (Element)vector.elementAt(pos + 1);
                if(current.depth < next.depth)
                {
                    vector.setElementAt(next, pos);
                    vector.setElementAt(current, pos + 1);
                    if(pos < start)
                    {
                        start = pos - 1;
                        if(0 > start)
                            start = 0;
                    } else
                    if(pos > end)
                        end = pos + 1;
                }
            }

        }

    }

    /**
     * With all false, elements with a negative id are kept, except id -5991. With all true,
     * everything is removed. The script is always dropped.
     */
    private synchronized void clearAll(boolean all)
    {
        try
        {
            script = null;
            int count = objects.size();
            for(int j = count - 1; 0 <= j; j--)
            {
                Element element = (Element)objects.elementAt(j);
                if(null == element)
                    continue;
                // Slots are nulled, not removed, and processEvents compacts them later; (0, 7) is
                // queued after the walk.
                if(!all && 0 > element.objectId && element.objectId != -5991)
                    continue;
                if(element.inLayer)
                    layers[element.layer].removeElement(element);
                objects.setElementAt(null, j);
            }

            postEvent(new GameEvent(0, 7));
            if(!GameController.soundOn)
                System.gc();
            return;
        }
        catch(Throwable throwable)
        {
            String s = (new StringBuffer()).append(throwable.toString()).append(" ").append("remove objects").append(" ").append(throwable.getClass().getName()).toString();
        }
        return;
    }

    private synchronized void processEvents()
    {
        GameEvent event = null;
        if(!pendingEvents.isEmpty())
        {
            event = (GameEvent)pendingEvents.elementAt(0);
            pendingEvents.removeElementAt(0);
        }
        IntFlagPair keyEvent = null;
        if(0 < keyEvents.size())
        {
            keyEvent = (IntFlagPair)keyEvents.elementAt(0);
            keyEvents.removeElementAt(0);
            // The oldest key is taken and the next three are kept. Six queued keys leave five, and
            // removing index 3 twice drops the two newest.
            keyEventCount--;
            // keep at most three queued key events
            for(; keyEventCount > 3; keyEventCount--)
                keyEvents.removeElementAt(3);

        }
        int count = objects.size();
        // count is taken before the walk, so elements added during it are first visited next
        // frame.
        int first = null == script ? count - 1 : 0;
        try
        {
            for(int l = first; 0 <= l; l--)
            {
                Element element = (Element)objects.elementAt(l);
                if(null == element)
                    continue;
                // While paused, each step yields and, unless suspending is raised, sleeps 100 ms,
                // so the walk slows instead of stopping.
                if(paused)
                {
                    Thread.yield();
                    if(!suspending)
                    {
                        try
                        {
                            Thread.sleep(100L);
                        }
                        catch(Exception ignored) { }
                    }
                }
                // A handler returning false consumes the event so older elements never see it;
                // keys are consumed the same way below.
                if(null != event && !element.handleEvent(event))
                    event = null;
                if(paused)
                {
                    Thread.yield();
                    if(!suspending)
                    {
                        try
                        {
                            Thread.sleep(100L);
                        }
                        catch(Exception ignored) { }
                    }
                }
                if(null != keyEvent)
                    if(keyEvent.enabled)
                    {
                        if(!element.onKeyPressed(keyEvent.value))
                            keyEvent = null;
                    } else
                    if(!element.onKeyReleased(keyEvent.value))
                        keyEvent = null;
                if(paused)
                {
                    Thread.yield();
                    if(!suspending)
                    {
                        try
                        {
                            Thread.sleep(100L);
                        }
                        catch(Exception ignored) { }
                    }
                }
                element.update();
            }

        }
        catch(Throwable throwable)
        {
            String s = (new StringBuffer()).append(throwable.toString()).append(" ").append("process").append(" ").append(throwable.getClass().getName()).toString();
        }
        // Drops the null slots left by removeObject and clearAll.
        for(int slot = count - 1; 0 < slot; slot--)
            if(null == objects.elementAt(slot))
                objects.removeElementAt(slot);

        // Emulated repeat: the countdown falls by one per frame and a press is queued when it
        // reaches 0; with interval 2, one comes every third frame.
        if(-1 != heldKey)
            if(0 >= repeatCountdown)
            {
                keyEvents.addElement(new IntFlagPair(heldKey, true));
                keyEventCount++;
                repeatCountdown = repeatInterval;
            } else
            {
                repeatCountdown--;
            }
    }

    public final void openUrl(String url)
    {
        // Any exception from the platform request is ignored.
        try
        {
            ((MIDlet)GameContext.midlet).platformRequest(url);
        }
        catch(Exception ignored) { }
    }

    public final void run()
    {
        while(running) 
            try
            {
                // A paused loop skips whole frames, checking again every 100 ms.
                if(paused)
                {
                    Thread.sleep(100L);
                } else
                {
                    if(null == script)
                    {
                        long remaining;
                        // Frames are paced only with no script open: frameDelay 50 with 20 ms
                        // since the last frame sleeps 30 ms. While loading there is no sleep.
                        if(0 < (remaining = frameDelay - (System.currentTimeMillis() - lastFrameTime)))
                        Thread.sleep(remaining);
                    } else
                    {
                        Element element;
                        if(null != (element = readObject(script)))
                        {
                            addObject(element);
                        } else
                        {
                            // At script end, the (0, 6) event carries the script's name, keys
                            // pressed during loading are discarded, and emulated repeat stops.
                            postEvent(new GameEvent(0, 6, script.name));
                            script = null;
                            synchronized(this)
                            {
                                for(; 0 < keyEvents.size(); keyEventCount--)
                                    keyEvents.removeElementAt(0);
                            }

                            heldKey = -1;
                        }
                    }
                    lastFrameTime = System.currentTimeMillis();
                    processEvents();
                    repaint();
                    serviceRepaints();
                }
            }
            catch(Throwable throwable)
            {
                String s = (new StringBuffer()).append(throwable.toString()).append(" ").append(throwable.getClass().getName()).append(" run").toString();
            }
        // Delivered directly because the queue is no longer processed; the display reference is
        // cleared last.
        dispatchEvent(new GameEvent(0, 3));
        clearAll(true);
        script = null;
        buffer = null;
        for(int i = 0; i < layers.length; i++)
            layers[i] = null;

        layers = null;
        objects = null;
        pendingEvents = null;
        keyEvents = null;
        keyEventCount = 0;
        Resources.release();
        System.gc();
        host.notifyDestroyed();
        GameContext.display = null;
    }
}
