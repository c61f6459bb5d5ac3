/*
 * Loads a form description: screen references, colour ids and text-label templates read from the
 * stream and resolved through the display. setRows then fills a screen's slots row by row with
 * labels and values. createLabel turns a template into a new labelled copy. load must run first,
 * because both other methods index into the arrays it builds.
 */
package unnamed;

public abstract class FormBase extends Element {
    
    public BaseScreen[] screens;
    public TextLabel2[] templates;
    public int[] colorIds;

    /**
     * Reads three lists, each prefixed by an int count: screen ids, colour ids, and label ids.
     * Each label is taken off the display so it serves only as a template.
     */
    public void load(DataReader reader) throws Exception {
        this.inLayer = false;
        this.objectId = reader.readInt();
        // Each count sizes its array exactly, so a count of zero leaves an empty array. The three
        // lists must follow the object id in this order.
        int count = reader.readInt();
        this.screens = new BaseScreen[count];

        for(int i = 0; i < count; ++i) {
            int id = reader.readInt();
            this.screens[i] = (BaseScreen)GameContext.display.findObject(id);
        }

        count = reader.readInt();
        this.colorIds = new int[count];

        for(int i = 0; i < count; ++i) {
            this.colorIds[i] = reader.readShort();
        }

        count = reader.readInt();
        this.templates = new TextLabel2[count];

        for(int i = 0; i < count; ++i) {
            int id = reader.readInt();
            this.templates[i] = (TextLabel2)GameContext.display.findObject(id);
            // The label stays referenced in templates after it leaves the display, which is what
            // lets createLabel copy it later.
            GameContext.display.removeObject(this.templates[i], false);
        }

    }

    /**
     * Writes values[row] and each label of a row into the screen at index, so every row must hold
     * at least screen.slotCount labels. A null rows array or a null screen changes nothing.
     * Otherwise the screen is marked active once all slots are set.
     */
    public final void setRows(int index, TextLabel2[][] rows, int[] values) throws Exception {
        if(null != rows) {
            BaseScreen screen;
            if((screen = this.screens[index]) != null) {
                int rowCount = rows.length;

                for(int row = 0; row < rowCount; ++row) {
                    TextLabel2[] items = rows[row];

                    for(int slot = 0; slot < screen.slotCount; ++slot) {
                        screen.setSlot(slot, row, values[row], items[slot]);
                    }
                }

                screen.active = true;
            }
        }

    }

    /**
     * Sets the text on the copy rather than on the template at index.
     */
    public final TextLabel2 createLabel(int index, String text) {
        TextLabel2 copy = (TextLabel2)this.templates[index].copy();
        copy.setText(text);
        return copy;
    }
}
