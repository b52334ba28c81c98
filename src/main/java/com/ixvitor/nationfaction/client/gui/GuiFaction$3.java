/*
 * Another MemberView comparator bound to a GuiFaction; construction and each compare overload
 * throw IllegalStateException, so it can never be created or used to sort.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.service.FactionService;

import java.util.Comparator;

class GuiFaction$3 implements Comparator {
    GuiFaction this$0;
    GuiFaction$3(GuiFaction owner){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
    public int compare(FactionService.MemberView a, FactionService.MemberView b){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
    /**
     * Raw Object overload that the raw Comparator interface requires; it throws just like the
     * typed one.
     */
    @Override public int compare(Object a, Object b){ throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");}
}
