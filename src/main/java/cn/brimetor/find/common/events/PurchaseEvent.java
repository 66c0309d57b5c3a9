/*
 * Carries one int type, set once in the constructor and read back through getType.
 */
package cn.brimetor.find.common.events;

public class PurchaseEvent {

    private int type;

    public PurchaseEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
