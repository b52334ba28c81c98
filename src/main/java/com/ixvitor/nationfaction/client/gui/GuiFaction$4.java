/*
 * Comparator over FactionService.EventView values owned by a GuiFaction; the constructor and both
 * compare methods throw IllegalStateException, so any attempt to create it fails.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.service.FactionService;

import java.util.Comparator;

class GuiFaction$4 implements Comparator {
    GuiFaction this$0;
    /**
     * Accepts the owning GuiFaction but throws before this$0 is set.
     */
    GuiFaction$4(GuiFaction owner){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
    public int compare(FactionService.EventView a, FactionService.EventView b){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
    @Override public int compare(Object a, Object b){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
}
