/*
 * Comparator over FactionService.FactionView values tied to an owning GuiFaction; the constructor
 * and both compare methods throw IllegalStateException, so creating an instance always fails.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.service.FactionService;

import java.util.Comparator;

class GuiFaction$1 implements Comparator {
    GuiFaction this$0;
    /**
     * Takes the owning GuiFaction but throws before anything is stored in this$0.
     */
    GuiFaction$1(GuiFaction owner){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
    public int compare(FactionService.FactionView a, FactionService.FactionView b){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
    @Override public int compare(Object a, Object b){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
}
