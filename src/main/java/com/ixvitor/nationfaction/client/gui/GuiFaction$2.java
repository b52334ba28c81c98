/*
 * Comparator over FactionService.MemberView values tied to an owning GuiFaction; its constructor
 * and both compare overloads throw IllegalStateException, so no instance can be built.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.service.FactionService;

import java.util.Comparator;

class GuiFaction$2 implements Comparator {
    GuiFaction this$0;
    /**
     * Receives the owning GuiFaction yet throws before this$0 is assigned.
     */
    GuiFaction$2(GuiFaction owner){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
    public int compare(FactionService.MemberView a, FactionService.MemberView b){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
    @Override public int compare(Object a, Object b){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
}
