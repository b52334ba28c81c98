/*
 * Holder of a static int array whose initializer throws, so first access fails with
 * ExceptionInInitializerError.
 */
package com.ixvitor.nationfaction.client.gui;

class GuiFaction$6 {
    static int[] $SwitchMap$com$ixvitor$nationfaction$client$gui$GuiFaction$Tab;

    static { if (true) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); } }
}
