/*
 * Stat event with a name and at most one of a single string value or a map of values, chosen by
 * constructor, the rest staying null. The map is kept by reference, so later changes to the
 * caller's map show through getValuesMap.
 */
package cn.norvavio.yunkit.stat;

import java.util.HashMap;

public class WPSCloudKSOStatEvent extends Event {

    private String eventName;
    private String eventValue;
    private HashMap<String, String> valuesMap;

    public WPSCloudKSOStatEvent(String name) {
        this.eventName = name;
    }

    public WPSCloudKSOStatEvent(String name, String value) {
        this.eventName = name;
        this.eventValue = value;
    }

    public WPSCloudKSOStatEvent(String name, HashMap<String, String> value) {
        this.eventName = name;
        this.valuesMap = value;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public HashMap<String, String> getValuesMap() {
        return valuesMap;
    }
}
