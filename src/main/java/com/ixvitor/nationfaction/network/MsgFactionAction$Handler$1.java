/*
 * Defines a Runnable that carries a handler, a server-side player, an action string and two more
 * strings, but both its constructor and run throw IllegalStateException.
 */
package com.ixvitor.nationfaction.network;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * The constructor always throws, so construction never completes and run cannot be reached.
 */
class MsgFactionAction$Handler$1 implements Runnable { MsgFactionAction.Handler handler; EntityPlayerMP player; String action; String a; String b; MsgFactionAction$Handler$1(MsgFactionAction.Handler handler, EntityPlayerMP player, String action, String a, String b) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); } @Override public void run() { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); } }
