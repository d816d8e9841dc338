/**
 * One item's data (id, stack size, category, durability, sockets, bonus stats) that can be copied
 * between instances and round-tripped through a byte array.
 */
public final class ActorState {
    /**
     * The fields are public and are written by copyFrom, toBytes and fromBytes. toBytes and
     * fromBytes must keep the same field order, so a new field has to be added at the same point
     * in both.
     */
    public int   itemId;
    public short count;
    public byte  category;
    public byte  subIndex;
    public int   baseValue;
    public int   level;
    public int   maxDurability;
    public int   durability;
    /**
     * Two socket slots. copyFrom, toBytes and fromBytes each touch only indexes 0 and 1, so
     * enlarging this array alone changes nothing that is copied or stored.
     */
    public byte[] sockets = new byte[2];
    public short refineLevel;
    /**
     * statKinds and statValues are parallel six-slot arrays: the kind at index i pairs with the
     * value at index i. All six slots are copied and serialized, whatever statCount holds.
     */
    public short[] statKinds = new short[6];
    public int[] statValues = new int[6];
    public byte  lane;
    /**
     * Private, but still copied and written between lane and statCount, so its slot must stay in
     * the byte layout for fromBytes to line up.
     */
    private byte reserved;
    public byte  statCount;
    public byte[] comboSequence = new byte[6];

    /**
     * Copies element by element into this instance's own arrays instead of taking src's
     * references, so later edits to src's arrays do not reach this copy. The combo loop runs over
     * src's length, so src's comboSequence must not be longer than this one's.
     */
    public final void copyFrom(ActorState src) {
        this.itemId = src.itemId;
        this.count = src.count;
        this.category = src.category;
        this.subIndex = src.subIndex;
        this.baseValue = src.baseValue;
        this.level = src.level;
        this.maxDurability = src.maxDurability;
        this.durability = src.durability;
        this.reserved = src.reserved;
        this.sockets[0] = src.sockets[0];
        this.sockets[1] = src.sockets[1];
        this.refineLevel = src.refineLevel;
        for (int i = 0; i < 6; i++) {
            this.statKinds[i] = src.statKinds[i];
            this.statValues[i] = src.statValues[i];
        }
        this.statCount = src.statCount;
        this.lane = src.lane;
        for (int i = 0; i < src.comboSequence.length; i++) {
            this.comboSequence[i] = src.comboSequence[i];
        }
    }

    /**
     * Writes every field through ResourceManager into a 500-byte scratch buffer. pos is a
     * one-element cursor that the writers advance. The buffer is then trimmed to the pos[0] bytes
     * actually written, so the returned array holds exactly one record.
     */
    public final byte[] toBytes() {
        byte[] buf = new byte[500];
        int[] pos = new int[1];
        ResourceManager.writeInt(buf, pos, itemId);
        ResourceManager.writeShort(buf, pos, count);
        ResourceManager.writeByte(buf, pos, category);
        ResourceManager.writeByte(buf, pos, subIndex);
        ResourceManager.writeInt(buf, pos, baseValue);
        ResourceManager.writeInt(buf, pos, level);
        ResourceManager.writeInt(buf, pos, maxDurability);
        ResourceManager.writeInt(buf, pos, durability);
        ResourceManager.writeByte(buf, pos, sockets[0]);
        ResourceManager.writeByte(buf, pos, sockets[1]);
        ResourceManager.writeShort(buf, pos, refineLevel);
        for (int i = 0; i < statKinds.length; i++) {
            ResourceManager.writeShort(buf, pos, statKinds[i]);
        }
        for (int i = 0; i < statValues.length; i++) {
            ResourceManager.writeInt(buf, pos, statValues[i]);
        }
        ResourceManager.writeByte(buf, pos, lane);
        ResourceManager.writeByte(buf, pos, reserved);
        ResourceManager.writeByte(buf, pos, statCount);
        for (int i = 0; i < comboSequence.length; i++) {
            ResourceManager.writeByte(buf, pos, comboSequence[i]);
        }
        byte[] result = new byte[pos[0]];
        System.arraycopy(buf, 0, result, 0, pos[0]);
        return result;
    }

    /**
     * Reads one record in the order toBytes wrote it, starting at pos[0] and leaving pos just past
     * the record. A caller can therefore decode several records back to back from one array. The
     * fixed-size arrays are filled in place, not replaced.
     */
    public final void fromBytes(byte[] data, int[] pos) {
        this.itemId = ResourceManager.readInt(data, pos);
        this.count = ResourceManager.readShort(data, pos);
        this.category = ResourceManager.readByte(data, pos);
        this.subIndex = ResourceManager.readByte(data, pos);
        this.baseValue = ResourceManager.readInt(data, pos);
        this.level = ResourceManager.readInt(data, pos);
        this.maxDurability = ResourceManager.readInt(data, pos);
        this.durability = ResourceManager.readInt(data, pos);
        this.sockets[0] = ResourceManager.readByte(data, pos);
        this.sockets[1] = ResourceManager.readByte(data, pos);
        this.refineLevel = ResourceManager.readShort(data, pos);
        for (int i = 0; i < statKinds.length; i++) {
            this.statKinds[i] = ResourceManager.readShort(data, pos);
        }
        for (int i = 0; i < statValues.length; i++) {
            this.statValues[i] = ResourceManager.readInt(data, pos);
        }
        this.lane = ResourceManager.readByte(data, pos);
        this.reserved = ResourceManager.readByte(data, pos);
        this.statCount = ResourceManager.readByte(data, pos);
        for (int i = 0; i < comboSequence.length; i++) {
            this.comboSequence[i] = ResourceManager.readByte(data, pos);
        }
    }
}
