/*
 * Holds a permission name as a constant string for lookup.
 */
package com.elrolor.ysdinghuo;

public final class Manifest { 
    public static final class permission { 
        /**
         * A compile-time constant, so referencing code copies its value in.
         */
        public final static String JPUSH_MESSAGE = "com.elrolor.chefcp.permission.JPUSH_MESSAGE";
    } 
}
