// Stand-in for the VolcEngine player kit's event (com.bytedance.playerkit.utils.event.Event): a code and the object that sent it.
package com.bytedance.playerkit.utils.event;

public class Event {
    private final int mCode;
    private Object mOwner;

    public Event(int code) {
        mCode = code;
    }

    public int code() {
        return mCode;
    }

    public int getCode() {
        return mCode;
    }

    public Event owner(Object owner) {
        mOwner = owner;
        return this;
    }

    /** The sender when it is a [clazz], else null. */
    public <T> T owner(Class<T> clazz) {
        return clazz.isInstance(mOwner) ? clazz.cast(mOwner) : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + mCode + ")";
    }
}
