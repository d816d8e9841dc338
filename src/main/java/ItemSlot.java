/**
 * Holds a count, a kind byte and an ActorState created on construction.
 */
final class ItemSlot {

    public short count;
    public byte kind;
    public ActorState data;

    public ItemSlot() {
        this.data = new ActorState();
    }
}
