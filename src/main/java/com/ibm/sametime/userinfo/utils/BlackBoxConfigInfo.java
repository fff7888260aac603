/*
 * Holds one black box's class name, instance limit and type; the values are fixed at construction
 * and only read back through getters.
 */
package com.ibm.sametime.userinfo.utils;

/**
 * value object to hold info about a blackbox
 */
public class BlackBoxConfigInfo {

    private String _type = null;
    private String _className = null;
    private int _maxInstances = 0;

    /**
     * Leaves the name and type null and the limit zero.
     */
    public BlackBoxConfigInfo() {}

    public BlackBoxConfigInfo(String name, int maxInstances, String type) {
        _className = name;
        _maxInstances = maxInstances;
        _type = type;
    }

    public String getName () {
        return _className;
    }

    public int getMaxInst () {
        return _maxInstances;
    }

    public String getType () {return _type;}
}
