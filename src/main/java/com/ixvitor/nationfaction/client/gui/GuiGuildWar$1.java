/*
 * Comparator over FactionService.FactionView values tied to an owning GuiGuildWar; its constructor
 * and both compare methods throw IllegalStateException, so instances cannot be made.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.service.FactionService;

import java.util.Comparator;

 class GuiGuildWar$1 implements Comparator {
     GuiGuildWar this$0;

     GuiGuildWar$1(GuiGuildWar owner) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); }

     public int compare(FactionService.FactionView first, FactionService.FactionView second) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); }

     /**
      * Raw overload needed because the class implements the raw Comparator type; it throws like
      * the typed one.
      */
     @Override public int compare(Object first, Object second) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); }
 }
