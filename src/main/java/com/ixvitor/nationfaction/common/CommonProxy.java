/*
 * Provides a proxy whose registerHandlers hook does nothing by default.
 */
package com.ixvitor.nationfaction.common;

public class CommonProxy {
    public void registerHandlers() {}
}
