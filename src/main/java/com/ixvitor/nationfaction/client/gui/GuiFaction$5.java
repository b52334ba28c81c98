/*
 * Second FactionView comparator bound to a GuiFaction; its constructor and both compare overloads
 * throw IllegalStateException, so it can never be constructed or sort anything.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.service.FactionService;

import java.util.Comparator;

class GuiFaction$5 implements Comparator {
    GuiFaction this$0;
    GuiFaction$5(GuiFaction owner){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
    public int compare(FactionService.FactionView a, FactionService.FactionView b){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
    /**
     * Raw Object overload required by the raw Comparator type; it throws like the typed overload.
     */
    @Override public int compare(Object a, Object b){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
}
