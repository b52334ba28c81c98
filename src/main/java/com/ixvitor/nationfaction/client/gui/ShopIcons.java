/*
 * Turns item spec strings into ItemStacks, turns stacks back into specs, and renders a spec as a
 * scaled item icon. draw resolves through stack, so each distinct raw string is parsed at most
 * once, and failures are cached as null.
 */
package com.ixvitor.nationfaction.client.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/** Small renderer for item specs such as minecraft:diamond or 35:14. */
final class ShopIcons {
    /**
     * Keyed by the raw, untrimmed entry; a null value records a spec that failed to resolve.
     */
    private static final Map<String,ItemStack> CACHE=new HashMap<String,ItemStack>();
    private static final RenderItem RENDER=new RenderItem();
    private ShopIcons(){}

    static ItemStack stack(String entry){
        if(entry==null) return null;
        if(CACHE.containsKey(entry)) return CACHE.get(entry);
        ItemStack result=null;
        try{
            String name=entry.trim(); int meta=0; String[] parts=name.split(":");
            // A trailing number counts as metadata when there are three parts, or two parts with a
            // numeric id. "35:14" gives id 35 with meta 14, while "minecraft:diamond" stays whole
            // with meta 0.
            if(parts.length>=3||(parts.length==2&&parts[0].matches("\\d+"))){
                try{ meta=Integer.parseInt(parts[parts.length-1]); name=name.substring(0,name.lastIndexOf(':')); }
                catch(NumberFormatException ignored){ }
            }
            Item item=name.matches("\\d+")?Item.func_150899_d(Integer.parseInt(name)):
                    (Item)Item.field_150901_e.func_82594_a(name.contains(":")?name:"minecraft:"+name);
            if(item!=null) result=new ItemStack(item,1,meta);
        } catch(Throwable ignored){ }
        CACHE.put(entry,result); return result;
    }

    static String specOf(ItemStack stack){
        if(stack==null||stack.func_77973_b()==null) return "";
        String name=Item.field_150901_e.func_148750_c(stack.func_77973_b());
        if(name==null) return String.valueOf(Item.func_150891_b(stack.func_77973_b()));
        // Metadata is appended only when it is above zero.
        return stack.func_77960_j()>0?name+":"+stack.func_77960_j():name;
    }

    static void draw(Minecraft mc,FontRenderer font,String entry,int x,int y,float scale){
        ItemStack stack=stack(entry);
        // An unresolved spec draws a "?" near the middle of the 16*scale cell.
        if(stack==null){ font.func_78276_b("?",x+(int)(8*scale)-3,y+(int)(8*scale)-4,CrowStyle.MUTED); return; }
        // The finally block resets lighting, depth test, colour and matrix even when rendering
        // throws.
        GL11.glPushMatrix();
        try{
            GL11.glTranslatef(x,y,0); GL11.glScalef(scale,scale,1F); RenderHelper.func_74520_c(); GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            RENDER.func_82406_b(font,mc.func_110434_K(),stack,0,0);
        } catch(Throwable ignored){ }
        finally{ RenderHelper.func_74518_a(); GL11.glDisable(GL12.GL_RESCALE_NORMAL); GL11.glDisable(GL11.GL_LIGHTING); GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glColor4f(1F,1F,1F,1F); GL11.glPopMatrix(); }
    }
}
