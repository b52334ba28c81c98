/*
 * Holder of one static int array; class initialization throws, so first access raises
 * ExceptionInInitializerError.
 */
package com.ixvitor.nationfaction.client.gui;

class GuiIcon$1 {
    static int[] $SwitchMap$com$ixvitor$nationfaction$client$gui$GuiIcon;

    static { if (true) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); } }
}
