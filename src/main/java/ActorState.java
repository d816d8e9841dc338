/**
 * One item's data (id, stack size, category, durability, sockets, bonus stats) that can be copied
 * between instances and round-tripped through a byte array.
 */
public final class ActorState {
    public int   time;
    public short speed;
    public byte  state;
    public byte  facing;
    public int   money;
    public int   level;
    public int   life;
    public int   power;
    public byte[] flags = new byte[2];
    public short energy;
    public short[] slots = new short[6];
    public int[] counts = new int[6];
    public byte  lane;
    private byte reserved;
    public byte  mode;
    public byte[] inventory = new byte[6];

    public final void copyFrom(ActorState src) {
        this.time = src.time;
        this.speed = src.speed;
        this.state = src.state;
        this.facing = src.facing;
        this.money = src.money;
        this.level = src.level;
        this.life = src.life;
        this.power = src.power;
        this.reserved = src.reserved;
        this.flags[0] = src.flags[0];
        this.flags[1] = src.flags[1];
        this.energy = src.energy;
        for (int i = 0; i < 6; i++) {
            this.slots[i] = src.slots[i];
            this.counts[i] = src.counts[i];
        }
        this.mode = src.mode;
        this.lane = src.lane;
        for (int i = 0; i < src.inventory.length; i++) {
            this.inventory[i] = src.inventory[i];
        }
    }

    /**
     * Field order here is the wire format; fromBytes must read the same fields in the same order
     * and width, so add or reorder fields in both at once.
     */
    public final byte[] toBytes() {
        // Fixed 500-byte scratch buffer; the fields written below total well under that, and only
        // the used prefix is returned.
        byte[] buf = new byte[500];
        int[] pos = new int[1];
        ResourceManager.writeInt(buf, pos, time);
        ResourceManager.writeShort(buf, pos, speed);
        ResourceManager.writeByte(buf, pos, state);
        ResourceManager.writeByte(buf, pos, facing);
        ResourceManager.writeInt(buf, pos, money);
        ResourceManager.writeInt(buf, pos, level);
        ResourceManager.writeInt(buf, pos, life);
        ResourceManager.writeInt(buf, pos, power);
        ResourceManager.writeByte(buf, pos, flags[0]);
        ResourceManager.writeByte(buf, pos, flags[1]);
        ResourceManager.writeShort(buf, pos, energy);
        for (int i = 0; i < slots.length; i++) {
            ResourceManager.writeShort(buf, pos, slots[i]);
        }
        for (int i = 0; i < counts.length; i++) {
            ResourceManager.writeInt(buf, pos, counts[i]);
        }
        ResourceManager.writeByte(buf, pos, lane);
        ResourceManager.writeByte(buf, pos, reserved);
        ResourceManager.writeByte(buf, pos, mode);
        for (int i = 0; i < inventory.length; i++) {
            ResourceManager.writeByte(buf, pos, inventory[i]);
        }
        // Trim to the bytes actually written, as advanced through pos[0].
        byte[] result = new byte[pos[0]];
        System.arraycopy(buf, 0, result, 0, pos[0]);
        return result;
    }

    /**
     * pos is advanced in place so the caller can keep reading after this record; arrays are filled
     * into the existing instances, not replaced.
     */
    public final void fromBytes(byte[] data, int[] pos) {
        this.time = ResourceManager.readInt(data, pos);
        this.speed = ResourceManager.readShort(data, pos);
        this.state = ResourceManager.readByte(data, pos);
        this.facing = ResourceManager.readByte(data, pos);
        this.money = ResourceManager.readInt(data, pos);
        this.level = ResourceManager.readInt(data, pos);
        this.life = ResourceManager.readInt(data, pos);
        this.power = ResourceManager.readInt(data, pos);
        this.flags[0] = ResourceManager.readByte(data, pos);
        this.flags[1] = ResourceManager.readByte(data, pos);
        this.energy = ResourceManager.readShort(data, pos);
        for (int i = 0; i < slots.length; i++) {
            this.slots[i] = ResourceManager.readShort(data, pos);
        }
        for (int i = 0; i < counts.length; i++) {
            this.counts[i] = ResourceManager.readInt(data, pos);
        }
        this.lane = ResourceManager.readByte(data, pos);
        this.reserved = ResourceManager.readByte(data, pos);
        this.mode = ResourceManager.readByte(data, pos);
        for (int i = 0; i < inventory.length; i++) {
            this.inventory[i] = ResourceManager.readByte(data, pos);
        }
    }
}
