/*
 * Gives faction screens a scrollable canvas under a fixed 34-pixel header. Subclasses draw in
 * virtual coordinates; this class offsets that drawing by the scroll position, clips it to the
 * body, and maps mouse input back into the same space. Each frame recomputes canvas size and
 * scroll limits, drops buttons that are not FactionButtons, and marks mutating buttons pending
 * while the shared ActionFeedback blocks. It then paints the header, the scrollbars and at most
 * one tooltip. sendAction is the gate for server actions and refuses to send when
 * ActionFeedback.begin declines.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.client.ClientFactionCache;
import com.ixvitor.nationfaction.network.MsgFactionAction;
import com.ixvitor.nationfaction.network.NetworkHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/** Shared scrollable Y-down canvas for the faction screens. */
public abstract class ScaledGui extends GuiScreen {
    /**
     * Requested canvas size; canvasWidth and canvasHeight honour it only up to 700 by 440.
     */
    protected final int minWidth, minHeight;
    protected float uiScale = 1F;
    /**
     * dragAxis is 0 when no scrollbar is being dragged, 1 for the horizontal bar and 2 for the
     * vertical bar.
     */
    private int scrollX, scrollY, dragAxis, grab;
    /**
     * Key seen on the previous layout pass; when it changes, the scroll offsets reset.
     */
    private Object previousViewport;
    /**
     * Static, so pending-action state is shared by all these screens and outlives any one of them;
     * syncFeedback replaces it when the client player instance changes.
     */
    private static ActionFeedback feedback = new ActionFeedback();
    private static Object feedbackPlayer;
    private String hoverText = "";
    /**
     * Mouse position for the current frame in virtual coordinates, read by fitted and hoverDetail;
     * Y is -10000 while the cursor is outside the scrolling body.
     */
    private int frameX, frameY;
    protected int vw, vh;
    protected ScaledGui(int width, int height){ minWidth=width; minHeight=height; vw=width; vh=height; }
    protected boolean nativeLayout(){ return true; }
    /**
     * Example: a 480-wide screen with minWidth 800 gives max(472, 700) = 700, leaving 700 - 480 +
     * 8 = 228 pixels of horizontal scroll.
     */
    protected int canvasWidth(int width){ return Math.max(width - 8, Math.min(700, minWidth)); }
    protected int canvasHeight(int height){ return Math.max(height - 8, Math.min(440, minHeight)); }
    protected String screenTitle(){ return "GUILDA"; }
    protected String headerHint(){ return "NATION"; }
    protected Object viewportKey(){ return getClass(); }
    protected boolean handlesInnerWheel(){ return false; }
    protected final void updateLayoutMetrics(){
        // Objects.equals lets a subclass return a fresh but equal key on each call without losing
        // its scroll position.
        Object key = viewportKey(); if (!Objects.equals(key, previousViewport)){ resetViewport(); previousViewport = key; }
        vw = canvasWidth(field_146294_l); vh = canvasHeight(field_146295_m); clampScroll();
    }
    protected final void resetViewport(){ scrollX = scrollY = 0; }
    /**
     * Each offset stays within [0, canvas - screen + 8]; when the canvas fits on screen, the bound
     * is 0 and the offset is forced to 0.
     */
    private void clampScroll(){ scrollX = Math.max(0, Math.min(scrollX, Math.max(0, vw - field_146294_l + 8))); scrollY = Math.max(0, Math.min(scrollY, Math.max(0, vh - field_146295_m + 8))); }
    /**
     * The new size is stored before updateLayoutMetrics, so vw, vh and the scroll limits are ready
     * before the superclass call initialises the screen.
     */
    @Override public void func_146280_a(Minecraft minecraft, int screenWidth, int screenHeight){ field_146294_l = screenWidth; field_146295_m = screenHeight; updateLayoutMetrics(); super.func_146280_a(minecraft, screenWidth, screenHeight); }

    /** Translate mouse-event pixels into the virtual document space. */
    protected final int virtualX(int pixel){ return pixel+scrollX; }
    /**
     * Rows above 34 belong to the fixed header and are not shifted by vertical scroll.
     */
    protected final int virtualY(int pixel){ return pixel<34?pixel:pixel+scrollY; }
    /**
     * Mouse event X arrives in display pixels; scaling it by GUI width over display width gives
     * GUI pixels before the scroll offset is added.
     */
    protected final int eventVirtualX(){ return virtualX(Mouse.getEventX()*field_146294_l/field_146297_k.field_71443_c); }
    /**
     * LWJGL counts Y from the bottom of the display, so the scaled value is flipped against the
     * GUI height.
     */
    protected final int eventVirtualY(){ return virtualY(field_146295_m-Mouse.getEventY()*field_146295_m/field_146297_k.field_71440_d-1); }
    private boolean header(GuiButton b){ return b.field_146129_i<34; }
    private void clip(int x,int y,int w,int h){
        // GL scissor works in display pixels with its origin at the bottom-left, so the rectangle
        // is scaled and flipped; floor on the origin and ceil on the size keep partial pixels
        // inside the clip.
        double sx=(double)field_146297_k.field_71443_c/field_146294_l, sy=(double)field_146297_k.field_71440_d/field_146295_m;
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor((int)Math.floor(x*sx),(int)Math.floor((field_146295_m-y-h)*sy),Math.max(0,(int)Math.ceil(w*sx)),Math.max(0,(int)Math.ceil(h*sy)));
    }
    /**
     * The unchecked List<FactionButton> casts in drawScaled rely on this pruning.
     */
    private void ownButtons(){ for(Iterator<?> it=field_146292_n.iterator();it.hasNext();) if(!(it.next() instanceof FactionButton)) it.remove(); }
    protected final boolean sendAction(String action,String value,String arg){
        syncFeedback();
        // This action skips the feedback gate and is sent even while another action is pending.
        if("admin_select_chat".equals(action)){ NetworkHandler.CHANNEL.sendToServer(new MsgFactionAction(action,value,arg)); return true; }
        if(!feedback.begin(System.currentTimeMillis(),ClientFactionCache.revision)) return false;
        NetworkHandler.CHANNEL.sendToServer(new MsgFactionAction(action,value,arg));
        return true;
    }
    private void syncFeedback(){
        EntityClientPlayerMP player=field_146297_k==null?null:field_146297_k.field_71439_g;
        // A different player instance, including a change to or from null, starts a fresh
        // ActionFeedback.
        if(player!=feedbackPlayer){ feedback=new ActionFeedback(); feedbackPlayer=player; }
        feedback.observe(ClientFactionCache.revision);
    }
    protected final void fitted(String text,int x,int y,int available,int color){
        String shown=CrowStyle.abbreviate(field_146289_q,text,Math.max(0,available));
        field_146289_q.func_78276_b(shown,x,y,color);
        // The full text becomes the tooltip only when it was shortened and the frame's virtual
        // mouse lies inside a 10-pixel-tall cell. The coordinates must therefore be virtual, as in
        // drawVirtual.
        if(!shown.equals(text)&&frameX>=x&&frameX<x+available&&frameY>=y&&frameY<y+10) hoverText=text;
    }
    protected final void hoverDetail(String text,int x,int y,int width,int height){
        if(frameX>=x&&frameX<x+width&&frameY>=y&&frameY<y+height) hoverText=text;
    }
    /**
     * Example: in a GuiFaction, id 105 lies in 100..120 and is not excluded, so it is shown
     * pending while feedback blocks; id 103 is not.
     */
    private boolean mutationButton(FactionButton b){
        int id=b.field_146127_k;
        if(this instanceof GuiFaction)
            return (id>=100&&id<=120&&id!=103&&id!=104&&id!=106&&id!=110&&id!=111&&id!=112&&id!=113&&id!=114&&id!=115)
                    ||(id>=121&&id<650)||id==700;
        if(this instanceof GuiGuildAdmin)
            return id==910||id==911||(id>=940&&id<960)||id==970||(id>=1200&&id<1600);
        return (id>=1012&&id<=1020)||id==1023||id==1024;
    }

    @Override public final void func_73863_a(int x,int y,float partialTicks){ drawScaled(x,y,partialTicks); }

    private void drawScaled(int x,int y,float partialTicks){
        // Layout metrics come first so prepareLayout sees the current vw and vh. Buttons are
        // pruned before the casts, and feedback is synced before pending flags are set.
        updateLayoutMetrics();
        prepareLayout();
        ownButtons();
        drawBackdrop();
        syncFeedback();
        hoverText = "";
        for(FactionButton button : (List<FactionButton>)field_146292_n)
            button.pending = mutationButton(button) && feedback.blocked(System.currentTimeMillis());
        // Clips to the body: below the header, and above and left of the 7-pixel scrollbar strips.
        clip(0,34,field_146294_l-7,field_146295_m-41);
        GL11.glPushMatrix();
        try {
            GL11.glTranslatef(-scrollX, -scrollY, 0);
            // A mouse outside the body vertically maps to -10000, so nothing virtual is hovered
            // through the header or the bottom strip.
            int mx = x + scrollX, my = y >= 34 && y < field_146295_m - 7 ? y + scrollY : -10000;
            frameX = mx; frameY = my;
            drawVirtual(mx, my, partialTicks);
            // Header buttons are skipped here and drawn later on top of the header, using screen
            // coordinates.
            for(GuiButton b : (List<GuiButton>)field_146292_n) if(!header(b)) b.func_146112_a(field_146297_k, mx, my);
            drawForeground(mx, my);
        } finally { GL11.glPopMatrix(); GL11.glDisable(GL11.GL_SCISSOR_TEST); }

        // The header is painted after the body, so it covers anything scrolled beneath it.
        func_73734_a(0,0,field_146294_l,34,CrowStyle.BACKGROUND);
        func_73734_a(0,33,field_146294_l,34,CrowStyle.BORDER);
        String title = screenTitle();
        field_146289_q.func_78276_b(title,(field_146294_l-field_146289_q.func_78256_a(title))/2,2,CrowStyle.HEADING);
        String status=feedback.message(System.currentTimeMillis());
        // A non-empty feedback status replaces the header hint.
        String hint=CrowStyle.abbreviate(field_146289_q,status.isEmpty()?headerHint():status,field_146294_l-16);
        field_146289_q.func_78276_b(hint,(field_146294_l-field_146289_q.func_78256_a(hint))/2,11,
                feedback.uncertain(System.currentTimeMillis())?CrowStyle.DANGER:CrowStyle.HEADING);
        if(!status.isEmpty()&&y>=11&&y<20) hoverText=status;
        for(GuiButton b : (List<GuiButton>)field_146292_n) if(header(b)) b.func_146112_a(field_146297_k,x,y);
        // For header buttons the badge hit test uses screen coordinates; for body buttons it uses
        // virtual ones, with the same -10000 mapping outside the body.
        for(FactionButton b : (List<FactionButton>)field_146292_n)
            if(b.contains(header(b)?x:x+scrollX,header(b)?y:y>=34&&y<field_146295_m-7?y+scrollY:-10000)&&b.badgeCount>0)
                hoverText=b.fullLabel();

        // Thumb length is track squared over the scrollable content, at least 12, where the track
        // is height - 41. Example: height 240 and vh 440 give a track of 199 and a thumb of
        // 39601/406 = 97. scrollY 104 of the 208 range then puts the thumb top at 34 + 102*104/208
        // = 85.
        if(vh>field_146295_m-8){ int th=Math.max(12,(field_146295_m-41)*(field_146295_m-41)/Math.max(1,vh-34)); int ty=34+(field_146295_m-41-th)*scrollY/Math.max(1,vh-field_146295_m+8);
            func_73734_a(field_146294_l-5,34,field_146294_l-2,field_146295_m-7,CrowStyle.PANEL_ALT); func_73734_a(field_146294_l-5,ty,field_146294_l-2,ty+th,CrowStyle.ACCENT); }
        if(vw>field_146294_l-8){ int tw=Math.max(12,(field_146294_l-8)*(field_146294_l-8)/Math.max(1,vw)); int tx=(field_146294_l-8-tw)*scrollX/Math.max(1,vw-field_146294_l+8);
            func_73734_a(0,field_146295_m-5,field_146294_l-8,field_146295_m-2,CrowStyle.PANEL_ALT); func_73734_a(tx,field_146295_m-5,tx+tw,field_146295_m-2,CrowStyle.ACCENT); }
        if(!hoverText.isEmpty()) drawHoverText(hoverText, x, y);
    }

    private void drawHoverText(String raw,int x,int y){
        // The wrap width is the screen width minus 24, held between 40 and 320.
        List<String> lines=field_146289_q.func_78271_c(raw,Math.max(40,Math.min(320,field_146294_l-24)));
        int maximum=0; for(String line:(List<String>)lines) maximum=Math.max(maximum,field_146289_q.func_78256_a(line));
        int boxHeight=lines.size()*11+8;
        // The box opens 10 pixels right of and 14 below the cursor, but is pushed back to stay 4
        // pixels inside the screen.
        int boxX=Math.max(4,Math.min(x+10,field_146294_l-maximum-12));
        int boxY=Math.max(4,Math.min(y+14,field_146295_m-boxHeight-4));
        func_73734_a(boxX,boxY,boxX+maximum+8,boxY+boxHeight,CrowStyle.PANEL_ALT);
        CrowStyle.border(boxX,boxY,maximum+8,boxHeight,CrowStyle.BORDER);
        int line=boxY+4;
        for(String text:lines){ field_146289_q.func_78276_b(text,boxX+4,line,CrowStyle.TEXT); line+=11; }
    }

    @Override protected final void func_73864_a(int x,int y,int b){
        // A click on the status row while feedback is uncertain acknowledges it and consumes the
        // click.
        if(b==0&&y>=11&&y<20&&feedback.uncertain(System.currentTimeMillis())){ feedback.acknowledge(System.currentTimeMillis()); return; }
        ownButtons(); updateLayoutMetrics();
        // A press in the right strip starts a vertical drag and jumps the thumb to the cursor at
        // once; the next check does the same horizontally.
        if(b==0&&x>=field_146294_l-7&&y>=34&&vh>field_146295_m-8){ dragAxis=2; grab=0; dragScrollbar(x,y); return; }
        if(b==0&&y>=field_146295_m-7&&vw>field_146294_l-8){ dragAxis=1; grab=0; dragScrollbar(x,y); return; }
        // Other presses in the scrollbar strips do nothing.
        if(y>=field_146295_m-7||(y>=34&&x>=field_146294_l-7)) return;
        boolean top=y<34; int vx=top?x:x+scrollX, vy=top?y:y+scrollY;
        List<GuiButton> hidden=new ArrayList<GuiButton>();
        // Buttons in the other region are hidden during the superclass hit test, so a click can
        // only press buttons where it landed. The finally block restores them even if a handler
        // throws.
        for(GuiButton c:(List<GuiButton>)field_146292_n) if(c.field_146125_m&&header(c)!=top){ c.field_146125_m=false; hidden.add(c); }
        try { super.func_73864_a(vx,vy,b); if(!top&&y<field_146295_m-7) virtualClick(vx,vy,b); }
        finally { for(GuiButton c:hidden) c.field_146125_m=true; }
    }
    /**
     * Inverts the thumb placement and centres the thumb on the cursor. With the numbers above, y
     * 134 gives (134 - 34 - 48) * 208 / 102 = 106.
     */
    private void dragScrollbar(int x,int y){
        if(dragAxis==2){ int th=Math.max(12,(field_146295_m-41)*(field_146295_m-41)/Math.max(1,vh-34)); scrollY=(y-34-th/2)*Math.max(0,vh-field_146295_m+8)/Math.max(1,field_146295_m-41-th); }
        else { int tw=Math.max(12,(field_146294_l-8)*(field_146294_l-8)/Math.max(1,vw)); scrollX=(x-tw/2)*Math.max(0,vw-field_146294_l+8)/Math.max(1,field_146294_l-8-tw); }
        clampScroll();
    }
    /**
     * During a scrollbar drag, left-button movement moves the bar; other drags reach the
     * superclass in virtual coordinates.
     */
    @Override protected void func_146273_a(int x,int y,int b,long t){ if(b==0&&dragAxis!=0) dragScrollbar(x,y); else super.func_146273_a(virtualX(x),virtualY(y),b,t); }
    @Override protected void func_146286_b(int x,int y,int state){ if(state==0) dragAxis=0; super.func_146286_b(virtualX(x),virtualY(y),state); }
    /**
     * Each wheel notch scrolls 24 pixels, horizontally when shift is held.
     */
    @Override public void func_146274_d(){ super.func_146274_d(); int wheel=Mouse.getEventDWheel(); if(wheel!=0&&!handlesInnerWheel()){
        if(func_146272_n()) scrollX += wheel > 0 ? -24 : 24;
        else scrollY += wheel > 0 ? -24 : 24;
        clampScroll(); } }

    /**
     * Drawn before the clip and translation, in screen coordinates.
     */
    protected abstract void drawBackdrop();
    /**
     * Called with the matrix translated by the scroll offsets and before the body buttons are
     * drawn.
     */
    protected abstract void drawVirtual(int mouseX,int mouseY,float partialTicks);
    protected void prepareLayout(){}
    protected void drawForeground(int mouseX,int mouseY){}
    /**
     * Receives only body clicks, in virtual coordinates, after the superclass has handled button
     * presses.
     */
    protected void virtualClick(int x,int y,int button){}
}
