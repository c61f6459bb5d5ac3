package unnamed;

public abstract class FormBase extends Sprite {
    
    public BaseScreen[] players;
    public Menu[] teams;
    public int[] counts;

    /**
     * Reads three lists, each prefixed by an int count: screen ids, short counts, and menu ids.
     * Each menu is deactivated so it serves only as a template.
     */
    public void load(DataReader reader) throws Exception {
        this.loaded = false;
        this.objectId = reader.readInt();
        int count = reader.readInt();
        this.players = new BaseScreen[count];

        for(int i = 0; i < count; ++i) {
            int id = reader.readInt();
            this.players[i] = (BaseScreen)Engine.display.get(id);
        }

        count = reader.readInt();
        this.counts = new int[count];

        for(int i = 0; i < count; ++i) {
            this.counts[i] = reader.readShort();
        }

        count = reader.readInt();
        this.teams = new Menu[count];

        for(int i = 0; i < count; ++i) {
            int id = reader.readInt();
            this.teams[i] = (Menu)Engine.display.get(id);
            Engine.display.setActive(this.teams[i], false);
        }

    }

    /**
     * Null rows do nothing. values needs one entry per row, and each row needs at least slotCount
     * items. The screen turns active only after every slot is set.
     */
    public final void applyRoster(int index, Menu[][] rows, int[] values) throws Exception {
        if(null != rows) {
            BaseScreen screen;
            if((screen = this.players[index]) != null) {
                int rowCount = rows.length;

                for(int row = 0; row < rowCount; ++row) {
                    Menu[] items = rows[row];

                    for(int slot = 0; slot < screen.slotCount; ++slot) {
                        screen.setSlot(slot, row, values[row], items[slot]);
                    }
                }

                screen.active = true;
            }
        }

    }

    /**
     * Works on a copy so the template keeps its text and stays hidden.
     */
    public final Menu cloneNamed(int index, String text) {
        Menu template;
        Menu copy = (Menu)(template = this.teams[index]).copy();
        copy.setText(text);
        return copy;
    }
}
