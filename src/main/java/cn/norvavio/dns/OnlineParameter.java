/*
 * Process-wide, replaceable holder of online parameters: resetInstance swaps the shared instance,
 * and this base instance answers -1 for every integer name and true for every flag.
 */
package cn.norvavio.dns;

public class OnlineParameter {
	
    private static OnlineParameter instance = new OnlineParameter();
    
    public static OnlineParameter getInstance() {
        return instance;
    }
    
    public static void resetInstance(OnlineParameter onlineParam) {
        instance = onlineParam;
    }
    
    public int getIntParameter(String paramName) {
        return -1;
    }
    
    public boolean getParameter(String paramName) {
        return true;
    }

}
