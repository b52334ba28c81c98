/*
 * Empty class marked to load only on the client side.
 */
package com.ixvitor.nationfaction.security;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public final class SecurityTicker {}
