/*
 * Base stat event; isTypeOf is true when this is an instance of clazz, subclasses included.
 */
package cn.norvavio.yunkit.stat;

public abstract class Event {

    public final boolean isTypeOf(Class<?> clazz) {
        if (this.getClass() == clazz) {
            return true;
        }

        if (clazz.isInstance(this)) {
            return true;
        }

        return false;
    }
}
