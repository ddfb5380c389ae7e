/*
 * Swappable singleton bus that YunEventAgent posts through; resetInstance replaces the instance
 * every later post uses.
 */
package cn.norvavio.yunkit.stat;

public class StatBus {

    private static StatBus instance = new StatBus();

    public static StatBus getInstance() {
        return instance;
    }

    public static void resetInstance(StatBus bus) {
        StatBus.instance = bus;
    }

    public void post(Event event) {
    }

}
