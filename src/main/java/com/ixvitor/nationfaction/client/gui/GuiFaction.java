/*
 * Draws a tabbed guild screen from the client-side snapshot in ClientFactionCache and turns button
 * presses into action strings passed to sendAction. Each refresh runs in two steps. rebuild()
 * creates the buttons and text fields for the current tab and records the ids of the visible rows
 * in rowIds. Then drawVirtual() paints that tab, reading the same rowIds, so the build and draw
 * layouts for a tab must stay in step. prepareLayout() rebuilds whenever the cache revision
 * changes, and it keeps text the user has edited. Button ids encode both the action and the row
 * offset, and func_146284_a decodes them.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.client.ClientFactionCache;
import com.ixvitor.nationfaction.client.RemoteImageCache;
import com.ixvitor.nationfaction.service.FactionService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Extends ScaledGui with a 760 by 440 base size. The vw and vh values used for every position
 * below are inherited from that base and are not declared here.
 */
public final class GuiFaction extends ScaledGui {
    /**
     * Only picks the starting tab. ADMIN is never added to the tab row, so the admin body can be
     * reached only by opening the screen with this flag set.
     */
    private final boolean adminMode;
    /**
     * Current tab. rebuild() can overwrite it: guild-only tabs fall back to BROWSE when the viewer
     * has no guild, and CREATE becomes HOME once they have one.
     */
    private Tab tab;
    /**
     * Shared slots reused by each tab with a different meaning. On CREATE they hold name, tag,
     * image URL and lore. On HOME first is the image URL, second the invite name, third the
     * description, and fourth the disband confirmation. rebuild() sets all four to null before
     * building, so a tab that doesn't create a field leaves its slot null.
     */
    private GuiTextField first, second, third, fourth;
    /**
     * Ids of the rows built for the current page, in display order. A row button's id is a base
     * plus its index here (for example 300 + index), and rowId() maps that index back to an id
     * when the button is pressed.
     */
    private final List<String> rowIds = new ArrayList<>();
    /**
     * page is shared by every paged tab and is reset to 0 on tab change. browseFilter cycles 0
     * (all), 1 (open only) and 2 (with free slots). rankingMode runs 0 to 4 and starts at 4, the
     * weekly season list. colorIndex indexes COLORS. tabRows counts the rows of top-level tab
     * buttons and feeds contentTop().
     */
    private int page, browseFilter, rankingMode = 4, colorIndex, tabRows = 1;
    /**
     * Number of wrapped chat lines scrolled back from the newest. 0 shows the latest messages, and
     * drawChat clamps it to the current maximum.
     */
    private int chatScroll;
    private int pageLabelY;
    /**
     * Cache revision seen by the last rebuild. prepareLayout compares it with
     * ClientFactionCache.revision to detect fresh server data.
     */
    private long seenRevision;
    /**
     * expandedMember holds the uuid whose role buttons are open, or empty. confirmation is
     * "leave", "disband" or empty. browseQuery outlives the search field, which is recreated on
     * every rebuild. An empty pageLabel hides the page counter.
     */
    private String expandedMember = "", confirmation = "", browseQuery = "", pageLabel = "";
    // Text each field was built with, used to tell user edits from rebuild content.
    private final String[] inputBaselines = new String[4];
    /**
     * Mouse position in virtual coordinates, stored at the start of each draw. drawRow and the
     * shop cards use it for hover highlighting.
     */
    private int frameMouseX, frameMouseY;
    /**
     * Characters cycled by the colour button. The chosen one is shown after an '&' in the button
     * label and is sent as part of the create payload.
     */
    private static final String COLORS = "c64e2ab9d53";
    /**
     * Starts on ADMIN in admin mode. Otherwise it starts on BROWSE when the viewer has no guild
     * and on HOME when they have one.
     */
    public GuiFaction(boolean adminMode) {
        super(760, 440);
        this.adminMode = adminMode; this.tab = adminMode ? Tab.ADMIN : (ClientFactionCache.own() == null ? Tab.BROWSE : Tab.HOME);
    }

    /**
     * Turns on keyboard repeat so held keys repeat in the text fields, then builds widgets while
     * carrying over any edited input. func_146281_b turns repeat off again.
     */
    @Override public void func_73866_w_() { Keyboard.enableRepeatEvents(true); rebuildPreservingInput(); }
    @Override public void func_146281_b() { Keyboard.enableRepeatEvents(false); }
    @Override protected boolean nativeLayout() { return true; }
    @Override protected String headerHint() { return "Duvida? Clique em " + '?' + " AJUDA (canto de cima)"; }
    /**
     * Returning the tab means the base class sees a different key whenever the tab changes.
     */
    @Override protected Object viewportKey() { return tab; }
    // The chat handles the wheel itself while the cursor is over its log.
    @Override protected boolean handlesInnerWheel() {
        // Both bounds are in virtual coordinates. The upper bound is 20 below the content top,
        // past the chat title, and the lower bound is 44 above the bottom, where the input row
        // sits.
        return tab == Tab.CHAT && eventVirtualY() >= contentTop() + 20 && eventVirtualY() < vh - 44;
    }
    /**
     * Canvas width keeps an 8-pixel margin but never drops below 240.
     */
    @Override protected int canvasWidth(int scaledWidth) { return Math.max(240, scaledWidth - 8); }
    /**
     * Tall tabs ask for a taller canvas. HOME needs 690 when narrower than 608, because its
     * stacked layout puts management 216 and identity 428 below the content top. TREASURY needs
     * 540 when not wide, because actions move under the status rows. The result never drops below
     * the scaled height minus 8.
     */
    @Override protected int canvasHeight(int scaledHeight) {
        return Math.max(scaledHeight - 8,
                tab == Tab.HOME ? (field_146294_l < 608 ? 690 : 300)
                : tab == Tab.TREASURY ? (treasuryWide() ? 300 : 540) : 280);
    }

    /**
     * Vertical spacing between the invite, image and lore groups: a third of the space left under
     * the header, clamped to 44..64. Example: vh 440 with content top 38 gives (440-38-75)/3 =
     * 109, so 64.
     */
    private int homeGroupHeight() { return Math.min(64, Math.max(44, (vh - contentTop() - 75) / 3)); }
    private boolean stackedHome() { return vw < 600; }
    /**
     * In the stacked layout the management groups sit 216 pixels below the content top, under the
     * status column. In the wide layout they start at the top.
     */
    private int managementTop() { return contentTop() + (stackedHome() ? 216 : 0); }
    /**
     * Clears every widget, row id, text field and the page label, then recreates them for the
     * current tab. updateLayoutMetrics runs again after the tab is corrected, because the canvas
     * height depends on the tab.
     */
    private void rebuild() { updateLayoutMetrics(); field_146292_n.clear(); rowIds.clear(); fourth=third=second=first=null; pageLabel = "";
        FactionService.FactionView own = ClientFactionCache.own();
        // Guild-only tabs need an own guild to draw, so without one the screen moves to BROWSE.
        // With a guild, CREATE no longer applies and HOME is used.
        if (own == null && (tab == Tab.HOME || tab == Tab.MEMBERS || tab == Tab.APPLICATIONS || tab == Tab.CHAT
                || tab == Tab.TREASURY || tab == Tab.MISSIONS || tab == Tab.PERKS || tab == Tab.ACHIEVEMENTS
                || tab == Tab.STATS)) tab = Tab.BROWSE;
        if (own != null && tab == Tab.CREATE) tab = Tab.HOME; updateLayoutMetrics();
        // Top-level tabs; grouped tabs show one button each, with sub-tabs drawn below the row.
        List<Tab> tabsShown = new ArrayList<>();
        // Members get HOME, TREASURY, WARS, MEMBERS, CHAT and MISSIONS, and three of these stand
        // for tab groups. Non-members get BROWSE, INVITES and CREATE. BROWSE, SHOP and TOP are
        // added for everyone. EVENTS appears on its own only without a guild, since members reach
        // it through the MISSIONS group.
        if (own != null) { tabsShown.add(Tab.HOME); tabsShown.add(Tab.TREASURY); tabsShown.add(Tab.WARS);
            tabsShown.add(Tab.MEMBERS); tabsShown.add(Tab.CHAT); tabsShown.add(Tab.MISSIONS); }
        else { tabsShown.add(Tab.BROWSE); tabsShown.add(Tab.INVITES); tabsShown.add(Tab.CREATE); }
        if (!tabsShown.contains(Tab.BROWSE)) tabsShown.add(Tab.BROWSE);
        tabsShown.add(Tab.SHOP);
        if (own == null) tabsShown.add(Tab.EVENTS);
        tabsShown.add(Tab.TOP);
        // y 20 is the first tab row, just under the two title lines drawn at y 2 and 11.
        int x=panelLeft(), right=panelRight(), gap=2, y=20, rowIndex=0;
        for (int index = 0; index < tabsShown.size(); index++) { Tab t = tabsShown.get(index);
            Tab[] group = own != null ? groupOf(t) : null;
            String label = group != null ? groupLabel(t) : tabLabel(t);
            // Each button gets an equal share of the panel width after the gaps. The last button
            // takes whatever is left, so the row ends exactly at the right edge. Example at vw 760
            // with 9 member tabs: (744-16)/9 = 80 each, so the last starts at 8+8*82 = 664 and is
            // 88 wide.
            int width = index == tabsShown.size() - 1 ? right - x : (right - panelLeft() - gap * (tabsShown.size() - 1)) / tabsShown.size();
            // A button that would pass the right edge, and isn't first in its row, starts a new
            // row 14 pixels lower. rowIndex then sets tabRows, which pushes contentTop and the
            // sub-tab row down.
            if (x + width > right && x > panelLeft()) { rowIndex++; x = panelLeft(); }
            // Id 10 + ordinal is decoded back to a Tab in func_146284_a. The Tab enum order
            // therefore fixes these ids.
            FactionButton button = new FactionButton(10 + t.ordinal(), x, y + rowIndex * 14, width, 12, label);
            // A group button is lit while any of its sub-tabs is open. Badges count pending
            // invites, applications, withdrawal requests, and PENDING wars whose target is the
            // viewer's guild.
            button.selected = t == tab || (group != null && inGroup(group, tab)); if (t == Tab.INVITES) button.badgeCount = ClientFactionCache.snapshot.invites.size();
            if (t == Tab.MEMBERS && own != null) button.badgeCount = own.applications.size();
            if (t == Tab.TREASURY && own != null) button.badgeCount = own.withdrawals.size();
            if (t == Tab.WARS && own != null) for (FactionService.WarView war : ClientFactionCache.snapshot.wars)
                if ("PENDING".equals(war.status) && own.id.equals(war.targetGuildId)) button.badgeCount++;
            field_146292_n.add(button); x += width + gap; }
        // Id 998 closes the screen. It is also the one button the disband/leave confirmation
        // leaves enabled.
        tabRows = rowIndex + 1; field_146292_n.add(new FactionButton(998, vw-14, 3, 11, 11, "X"));
        // Id 2100 toggles the help overlay. Its label follows helpOpen, so it is rebuilt after
        // every toggle.
        FactionButton help = new FactionButton(2100, vw - 82, 3, 64, 11, helpOpen ? "FECHAR AJUDA" : '?' + " AJUDA", null, true);
        help.selected = false; field_146292_n.add(help);
        final Tab[] group = own != null ? groupOf(tab) : null;
        // The sub-tab row sits just under the last tab row. Each button is an equal share of the
        // panel capped at 140 wide, with id 2000 + ordinal.
        if (group != null) { int subY = 36 + (tabRows - 1) * 14, subWidth = Math.min(140, (right - panelLeft() - 2 * (group.length - 1)) / group.length), subX = panelLeft();
            for (Tab t : group) { FactionButton button = new FactionButton(2000 + t.ordinal(), subX, subY, subWidth, 12, tabLabel(t), null, true);
                button.selected = t == tab; if (t == Tab.APPLICATIONS) button.badgeCount = own.applications.size();
                if (t == Tab.TREASURY) button.badgeCount = own.withdrawals.size();
                field_146292_n.add(button); subX += subWidth + 2; } }
        // With help open only the navigation is built. The revision is still recorded so
        // prepareLayout doesn't rebuild on every frame.
        if (helpOpen) { seenRevision = ClientFactionCache.revision; return; }
        // Body widgets start at contentTop, which already allows for extra tab rows and the
        // sub-tab row. STATS and EVENTS have no builder because they have no controls.
        int top = contentTop();
        if (tab == Tab.CREATE) buildCreate(panelLeft(), top, right);
        else if (tab == Tab.HOME && own != null) buildHome(own, panelLeft(), top, right);
        else if (tab == Tab.INVITES) buildInvites(panelLeft(), top, right);
        else if (tab == Tab.MEMBERS && own != null) buildMembers(own, panelLeft(), top, right);
        else if (tab == Tab.APPLICATIONS && own != null) buildApplications(own, panelLeft(), top, right);
        else if (tab == Tab.BROWSE) buildBrowse(panelLeft(), top, right);
        else if (tab == Tab.TOP) buildRanking(panelLeft(), top, right);
        else if (tab == Tab.CHAT && own != null) buildChat(panelLeft(), top, right);
        else if (tab == Tab.TREASURY && own != null) buildTreasury(own, panelLeft(), top, right);
        else if (tab == Tab.ADMIN) buildAdmin(panelLeft(), top, right);
        else if (tab == Tab.SHOP) buildShop(panelLeft(), top, right);
        else if (tab == Tab.MISSIONS && own != null) buildMissions(own, panelLeft(), top, right);
        else if (tab == Tab.PERKS && own != null) buildPerks(own, panelLeft(), top, right);
        else if (tab == Tab.ACHIEVEMENTS && own != null) buildAchievements(own, panelLeft(), top, right);
        // Marks this snapshot as applied. Any later revision bump triggers rebuildPreservingInput
        // from prepareLayout.
        seenRevision = ClientFactionCache.revision;
        // Remember what each field was just built with.
        GuiTextField[] over = {first, second, third, fourth};
        // A null baseline means the slot had no field.
        for (int i = 0; i < over.length; i++) inputBaselines[i] = over[i] == null ? null : over[i].func_146179_b();
    }

    // Rebuilds the UI while keeping typed text, focus and the caret.
    private void rebuildPreservingInput() {
        // Captures the old fields before rebuild() replaces them with new objects.
        GuiTextField[] fields = { first, second, third, fourth };
        String[] texts = new String[fields.length];
        boolean[] focused = new boolean[fields.length];
        int[] cursors = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == null) continue;
            String now = fields[i].func_146179_b();
            // Only text edited since the last build is carried over.
            if (!now.equals(inputBaselines[i])) texts[i] = now;
            // Focus and caret are kept for every existing field, even one whose text wasn't
            // edited.
            focused[i] = fields[i].func_146206_l(); cursors[i] = fields[i].func_146198_h();
        }
        Tab before = tab; rebuild();
        if (before != tab) return; // the rebuild switched to another tab
        GuiTextField[] after = { first, second, third, fourth };
        for (int i = 0; i < after.length; i++) if (after[i] != null) {
            // Only edited text overwrites the new field. A field prefilled from the view, such as
            // the image URL, therefore shows a new server value unless the user has typed into it.
            if (texts[i] != null) after[i].func_146180_a(texts[i]);
            // The caret is restored only for the focused field, which is the only one where it
            // shows.
            after[i].func_146195_b(focused[i]); if (focused[i]) after[i].func_146190_e(cursors[i]);
        }
    }

    /**
     * Form is at most 430 wide and centred. Example at vw 760: min(430, 704) = 430 and fx =
     * (8+752-430)/2 = 165. The field lengths come from the snapshot's name and tag limits, with
     * 512 for the image URL and 120 for the lore. Button 106 sits to the right of the tag field.
     */
    private void buildCreate(int x, int y, int right) { int formWidth = Math.min(430, right - x - 40), fx = (x + right - formWidth) / 2, fw = formWidth;
        first=field(fx,y+36,fw,19,ClientFactionCache.snapshot.maxNameLength); second=field(fx,y+78,fw-123,19,ClientFactionCache.snapshot.maxTagLength); third=field(fx,y+120,fw,19,512); fourth=field(fx,y+162,fw,19,120);
        field_146292_n.add(new FactionButton(106, fx+fw-115, y+78, 115, 19, "COR: " + colorName())); field_146292_n.add(new FactionButton(100, fx+(fw-180)/2, y+202, 180, 22, "CRIAR GUILDA")); }

    /**
     * Wide layout splits the width into status (0..33%), management (33..68%) and identity
     * (68..100%). rx and iw give the management column's x and width. When stacked, that column
     * spans the panel instead.
     */
    private void buildHome(FactionService.FactionView view, int x, int y, int right) { int mw=vw*33/100, sx=vw*68/100, rx=stackedHome()?x+4:mw+7, iw=stackedHome()?right-x-8:sx-mw-14;
        // While a confirmation is pending, every button except close is disabled and only the
        // modal's field and Confirm (109) and Cancel (110) buttons are added. The box is centred
        // with height 104, the same box drawHome paints.
        if (!confirmation.isEmpty()) { for (Object w : field_146292_n) if (w instanceof GuiButton && ((GuiButton) w).field_146127_k!=998) ((GuiButton) w).field_146124_l=false; int width=Math.min(420, vw-20), cx=(vw-width)/2, cy=(vh-104)/2; fourth=field(cx+12,cy+34,width-24,18,32); field_146292_n.add(new FactionButton(109, cx+8, cy+69, (width-20)/2, 20, "Confirmar")); field_146292_n.add(new FactionButton(110, cx+width/2+2, cy+69, (width-20)/2, 20, "Cancelar")); return; }
        int my=managementTop()+30; second=field(rx,my,iw,18,16); field_146292_n.add(new FactionButton(105, rx, my+20, iw, 18, "Convidar"));
        // Cooldown end is the last change time plus the configured hours in milliseconds. Example:
        // 24 hours adds 86,400,000. A zero change time means no cooldown.
        int iy=my+homeGroupHeight(); first=field(rx,iy,iw,18,512); first.func_146180_a(nvl(view.imageUrl)); long imageCooldown=view.imageChangedAt+ClientFactionCache.snapshot.imageChangeCooldownHours*3600000L; boolean coolingDown=view.imageChangedAt>0&&System.currentTimeMillis()<imageCooldown;
        // The button shows the remaining cooldown instead of its action. It is enabled only for
        // owner or co-owner and when not cooling down.
        FactionButton image=new FactionButton(101, rx, iy+20, iw, 18, coolingDown?"CD "+remaining(imageCooldown):"Salvar imagem"); image.field_146124_l=!coolingDown&&canManage(view); field_146292_n.add(image);
        int ly=iy+homeGroupHeight(); third=field(rx,ly,iw,18,120); third.func_146180_a(nvl(view.description)); FactionButton lore=new FactionButton(107, rx, ly+20, iw, 18, "Salvar lore"); lore.field_146124_l=canManage(view); field_146292_n.add(lore);
        // Bottom bar in two half-width columns. Upgrade (102) and Leave (103) are always shown.
        // Open/close (108) appears only for managers and Dissolve (104) only for the owner.
        int buttonWidth=(vw-12)/2, actionY=vh-56; field_146292_n.add(new FactionButton(102, 4, actionY, buttonWidth, 20, "Upgrade")); if(canManage(view)) field_146292_n.add(new FactionButton(108, 8+buttonWidth, actionY, buttonWidth, 20, view.open?"Fechar guilda":"Abrir guilda")); field_146292_n.add(new FactionButton(103, 4, vh-26, buttonWidth, 20, "Sair")); if(isOwner(view)) field_146292_n.add(new FactionButton(104, 8+buttonWidth, vh-26, buttonWidth, 20, "Dissolver")); }

    /**
     * Each invite is resolved to its guild in the snapshot before paging. Accept is 200 + row and
     * decline is 250 + row. At most 10 rows fit a page, so the 50-wide id ranges don't overlap.
     */
    private void buildInvites(int x, int y, int right) { List<FactionService.FactionView>guilds=new ArrayList<>(); for(FactionService.InviteView invite:ClientFactionCache.snapshot.invites){FactionService.FactionView guild=find(invite.factionId); if(guild==null)continue; guilds.add(guild);} int row=decisionRowHeight(),perPage=rowsPerPage(y+30,row,42,10),start=pageStart(guilds.size(),perPage),end=Math.min(guilds.size(),start+perPage),rowY=y+30; for(int index=start;index<end;index++){FactionService.FactionView guild=guilds.get(index);int id=rowIds.size();rowIds.add(guild.id);decisionButtons(200+id,250+id,x,right,rowY);rowY+=row;} addPages(guilds.size(),perPage,x,right,rowY+4); }

    /**
     * Rows step 48 pixels. Promote (400+), demote (450+) and kick (500+) buttons are added only to
     * the expanded row, and only when the viewer outranks that member. The expanded row takes 22
     * extra pixels, the same as drawMembers' 66-high row.
     */
    private void buildMembers(FactionService.FactionView view, int x, int y, int right) { int every=48, reserved=60, perPage=rowsPerPage(y+30,every,reserved,10),start=pageStart(view.members.size(),perPage),end=Math.min(view.members.size(),start+perPage),rowY=y+30; for(int index=start;index<end;index++){FactionService.MemberView member=view.members.get(index);int memberId=rowIds.size();rowIds.add(member.uuid);if(member.uuid.equals(expandedMember)&&canActOn(view,member)){field_146292_n.add(new FactionButton(400+memberId,right-286,rowY+29,82,18,"PROMOVER"));field_146292_n.add(new FactionButton(450+memberId,right-198,rowY+29,82,18,"REBAIXAR"));field_146292_n.add(new FactionButton(500+memberId,right-110,rowY+29,102,18,"EXPULSAR"));rowY+=22;} rowY+=every;} addPages(view.members.size(),perPage,x,right,rowY+4); }

    /**
     * Accept is 550 + row and refuse is 600 + row. Each is decoded into the applicant uuid through
     * rowIds.
     */
    private void buildApplications(FactionService.FactionView view, int x, int y, int right) { int row=decisionRowHeight(),perPage=rowsPerPage(y+30,row,42,10),start=pageStart(view.applications.size(),perPage),end=Math.min(view.applications.size(),start+perPage),rowY=y+30; for(int index=start;index<end;index++){FactionService.ApplicationView application=view.applications.get(index);int requestId=rowIds.size();rowIds.add(application.uuid);decisionButtons(550+requestId,600+requestId,x,right,rowY);rowY+=row;} addPages(view.applications.size(),perPage,x,right,rowY+4); }
    /**
     * Narrow screens need taller rows because the two buttons move under the name.
     */
    private int decisionRowHeight(){ return vw<480?58:36; }
    /**
     * Under 480 wide both buttons sit 26 pixels below the row top at half width each. Otherwise
     * they are 100 wide, right-aligned on the row's top line.
     */
    private void decisionButtons(int accept,int refuse,int x,int right,int y){ if(vw<480){int width=(right-x-12)/2; field_146292_n.add(new FactionButton(accept,x+4,y+26,width,20,"ACEITAR")); field_146292_n.add(new FactionButton(refuse,x+8+width,y+26,width,20,"RECUSAR"));} else { field_146292_n.add(new FactionButton(accept,right-218,y,100,20,"ACEITAR")); field_146292_n.add(new FactionButton(refuse,right-108,y,100,20,"RECUSAR")); } }

    /**
     * Search field is refilled from browseQuery because it is recreated on every key press. Rows
     * are 43 high from y+64. A viewer without a guild gets request buttons (300 + row) only on
     * open guilds. A member gets challenge buttons (650 + row) on every guild other than their
     * own.
     */
    private void buildBrowse(int x, int y, int right) { int width=Math.max(60,(right-x)/3); first=field(x,y+28,width,20,40); first.func_146180_a(browseQuery); field_146292_n.add(new FactionButton(111,x+width+4,y+28,Math.max(70,(right-x-width-8)/2),20,filterLabel())); if(ClientFactionCache.own()==null)field_146292_n.add(new FactionButton(112,right-Math.max(70,(right-x-width-8)/2),y+28,Math.max(70,(right-x-width-8)/2),20,"CRIAR GUILDA")); List<FactionService.FactionView> guilds=filteredGuilds(); int perPage=rowsPerPage(y+64,43,42,10),start=pageStart(guilds.size(),perPage),end=Math.min(guilds.size(),start+perPage),row=y+64; for(int index=start;index<end;index++){FactionService.FactionView guild=guilds.get(index);rowIds.add(guild.id);FactionService.FactionView own=ClientFactionCache.own();if(own==null&&guild.open)field_146292_n.add(new FactionButton(300+rowIds.size()-1,right-142,row+5,134,20,"SOLICITAR ENTRADA"));else if(own!=null&&!own.id.equals(guild.id))field_146292_n.add(new FactionButton(650+rowIds.size()-1,right-142,row+5,134,20,"DESAFIAR"));row+=43;}addPages(guilds.size(),perPage,x,right,row+4);}

    /**
     * Five equal segments map id to mode: 113→0, 114→1, 115→2, 1160→3, 1161→4. The selection pass
     * uses that same mapping to highlight the active one. Guilds are sorted by rank() for the
     * current mode, and the page arrows go under a full page of 40-pixel rows whatever the page
     * holds.
     */
    private void buildRanking(int x, int y, int right) { int segmentWidth=(right-x)/5; field_146292_n.add(new FactionButton(1161,x,y+25,segmentWidth-3,20,"SEMANA")); field_146292_n.add(new FactionButton(113,x+1*segmentWidth,y+25,segmentWidth-3,20,"PATRIMONIO")); field_146292_n.add(new FactionButton(114,x+2*segmentWidth,y+25,segmentWidth-3,20,"MEMBROS")); field_146292_n.add(new FactionButton(115,x+3*segmentWidth,y+25,segmentWidth-3,20,"TP ACUMULADO")); field_146292_n.add(new FactionButton(1160,x+4*segmentWidth,y+25,right-x-4*segmentWidth,20,"VITORIAS")); List<FactionService.FactionView> guilds=new ArrayList<>(ClientFactionCache.snapshot.factions); Collections.sort(guilds,new Comparator<FactionService.FactionView>(){@Override public int compare(FactionService.FactionView a,FactionService.FactionView b){return Integer.compare(rank(a),rank(b));}}); int perPage=rowsPerPage(y+58,40,42,10),start=pageStart(guilds.size(),perPage),end=Math.min(guilds.size(),start+perPage); for(int index=start;index<end;index++)rowIds.add(guilds.get(index).id); for(Object widget:field_146292_n)if(widget instanceof FactionButton){FactionButton button=(FactionButton)widget;if(button.field_146127_k>=113&&button.field_146127_k<=115||button.field_146127_k==1160||button.field_146127_k==1161)button.selected=rankingMode==(button.field_146127_k==1160?3:button.field_146127_k==1161?4:button.field_146127_k-113);} addPages(guilds.size(),perPage,x,right,y+58+perPage*40+4);}

    /**
     * Input row sits 44 above the bottom but never higher than 120 below the top, matching the
     * chat log's bottom edge. Only the owner gets the clear button (117).
     */
    private void buildChat(int x, int y, int right) { int input=Math.max(y+120,vh-44); first=field(x,input,right-x-108,20,160); field_146292_n.add(new FactionButton(116,right-100,input,100,20,"ENVIAR")); FactionService.FactionView view=ClientFactionCache.own(); if(view!=null&&isOwner(view))field_146292_n.add(new FactionButton(117,right-115,y-5,115,18,"LIMPAR CHAT")); }

    // Status and actions side by side only on a wide canvas; otherwise they are stacked.
    private boolean treasuryWide() { return canvasWidth(field_146294_l) - 16 >= 520; }
    /**
     * Wide: status and actions each take half the width minus a 10-pixel gap. Stacked: status uses
     * it all.
     */
    private int treasuryStatusW(int contentW) { return treasuryWide() ? (contentW - 10) / 2 : contentW; }
    private int treasuryX(int x, int contentW) { return treasuryWide() ? x + treasuryStatusW(contentW) + 10 : x; }
    /**
     * Stacked actions start at y+192, below the seven 22-pixel status rows that end at y+172 and
     * the XP bar at y+181.
     */
    private int treasuryA(int y) { return treasuryWide() ? y + 18 : y + 192; }
    // Number of withdrawal rows that fit below the actions (1 to 3).
    private int treasuryRows(int a) { int usable = vh - 4 - (a + 174) + 12; return Math.max(1, Math.min(3, usable / 30)); }

    /**
     * Money field (max 18) with Deposit 118 and Withdraw 119. TP field (max 10) with Contribute
     * 120 and Withdraw TP 1530. The owner also gets approve (121+n) and reject (141+n) for the
     * first treasuryRows withdrawals, and n is the index into view.withdrawals that
     * reviewWithdrawal reads.
     */
    private void buildTreasury(FactionService.FactionView view, int x, int y, int right) { int rx=treasuryX(x, right-x), rw=right-rx, a=treasuryA(y), cw=(rw-8)/3; first=field(rx,a+13,cw,20,18); field_146292_n.add(new FactionButton(118,rx+cw+4,a+13,cw,20,"Depositar")); field_146292_n.add(new FactionButton(119,rx+2*(cw+4),a+13,cw,20,"Retirar")); second=field(rx,a+59,cw,20,10); field_146292_n.add(new FactionButton(120,rx+cw+4,a+59,cw,20,"Contribuir TP")); field_146292_n.add(new FactionButton(1530,rx+2*(cw+4),a+59,cw,20,"Retirar TP")); if(isOwner(view)){int withdrawY=a+174, sz=0; for(FactionService.WithdrawalView withdrawal:view.withdrawals){field_146292_n.add(new FactionButton(121+sz,right-134,withdrawY,62,18,"Aprovar"));field_146292_n.add(new FactionButton(141+sz,right-66,withdrawY,62,18,"Recusar"));withdrawY+=30;sz++;if(sz>=treasuryRows(a))break;}} }

    /**
     * Capacity (2 chars), vault cost (14) and TP cost (10) fields open with fixed defaults. Save
     * (700) sends capacity and the two costs joined by "|", and Reload (701) sends a chat command.
     */
    private void buildAdmin(int x, int y, int right) { int width=Math.max(60,(right-x)/2), fx=right-width; first=field(fx,y+40,width,20,2); second=field(fx,y+72,width,20,14); third=field(fx,y+104,width,20,10); first.func_146180_a("6"); second.func_146180_a("50000000"); third.func_146180_a("100000"); int actionWidth=(right-x-4)/2; field_146292_n.add(new FactionButton(700,x,y+140,actionWidth,22,"Salvar custo")); field_146292_n.add(new FactionButton(701,x+actionWidth+4,y+140,actionWidth,22,"Recarregar")); }

    /**
     * Id of the item awaiting purchase confirmation. While it is not empty the shop shows the
     * modal instead of the grid buttons.
     */
    private String shopModal = "";
    /**
     * Side panel is 28% of the panel width, clamped to 130..200. Example: 744 × 28 / 100 = 208, so
     * 200.
     */
    private int shopSideWidth() { return Math.max(130, Math.min(200, (panelRight() - panelLeft()) * 28 / 100)); }

    // Card height and column layout shared by building and drawing the shop grid.
    private static final int SHOP_CARD_H = 62;
    /**
     * Each column needs 180 plus a 6-pixel gap, and at least one always fits. Example: a 536-wide
     * grid gives (536+6)/186 = 2 columns, each (536-6)/2 = 265 wide.
     */
    private int shopCols(int gridW) { return Math.max(1, (gridW + 6) / 186); }
    private int shopCardWidth(int gridW) { int cols = shopCols(gridW); return (gridW - 6 * (cols - 1)) / cols; }

    /**
     * Linear search of the snapshot. Returns null when the id is no longer offered.
     */
    private FactionService.ShopItemView shopItem(String id) {
        for (FactionService.ShopItemView item : ClientFactionCache.snapshot.shopItems) if (item.id.equals(id)) return item;
        return null;
    }

    /**
     * Purchase needs the shop open, enough war coins, and remaining stock. A limit of zero or less
     * means unlimited.
     */
    private boolean canBuy(FactionService.ShopItemView item) {
        return item != null && ClientFactionCache.snapshot.shopEnabled && ClientFactionCache.snapshot.warCoins >= item.price
                && (item.limit <= 0 || item.bought < item.limit);
    }

    /**
     * Centres the 120-high modal, but keeps it at least 10 below the content top.
     */
    private int shopModalY(int top) { return Math.max(top + 10, (vh - 120) / 2); }

    private void buildShop(int x, int y, int right) {
        FactionService.Snapshot s = ClientFactionCache.snapshot;
        // With a modal open only Confirm (1290) and Cancel (1291) are built. If the item has
        // disappeared from the snapshot, the modal is dropped and the grid is built instead.
        if (!shopModal.isEmpty()) {
            FactionService.ShopItemView item = shopItem(shopModal);
            if (item != null) {
                int w = Math.min(300, vw - 20), h = 120, mx = (vw - w) / 2, my = shopModalY(y);
                FactionButton buy = new FactionButton(1290, mx + 8, my + h - 28, (w - 20) / 2, 20, "Confirmar");
                buy.field_146124_l = canBuy(item); field_146292_n.add(buy);
                field_146292_n.add(new FactionButton(1291, mx + w / 2 + 2, my + h - 28, (w - 20) / 2, 20, "Cancelar"));
                return;
            }
            shopModal = "";
        }
        // A closed shop builds no grid buttons. drawShop shows the closed notice.
        if (!s.shopEnabled) return;
        int gridX = x + shopSideWidth() + 8, gridRight = right, gridW = gridRight - gridX,
                cols = shopCols(gridW), cardW = shopCardWidth(gridW);
        // Rows of 68 pixels (card plus gap) fit between y+20 and 42 above the bottom. Example: vh
        // 440 and y 54 give (440-42-74)/68 = 4 rows, so 8 items per page with 2 columns.
        int rows = Math.max(1, (vh - 42 - (y + 20)) / (SHOP_CARD_H + 6));
        int perPage = Math.max(1, rows * cols);
        int start = pageStart(s.shopItems.size(), perPage), end = Math.min(s.shopItems.size(), start + perPage);
        for (int i = start; i < end; i++) {
            FactionService.ShopItemView item = s.shopItems.get(i);
            int index = i - start, row = index / cols, col = index % cols;
            int cx = gridX + col * (cardW + 6), cy = y + 20 + row * (SHOP_CARD_H + 6);
            // rowIds keeps the page's item ids in card order so drawShop places cards where the
            // buttons are. Button 1300 + index opens the confirmation modal and does not buy
            // directly.
            rowIds.add(item.id);
            boolean limited = item.limit > 0 && item.bought >= item.limit;
            // Sold out is checked before funds, so an exhausted item reads ESGOTADO even when
            // coins are short.
            FactionButton buy = new FactionButton(1300 + rowIds.size() - 1, cx + cardW - 80, cy + SHOP_CARD_H - 22, 74, 16,
                    limited ? "ESGOTADO" : (s.warCoins < item.price ? "SEM MOEDAS" : "COMPRAR"));
            buy.field_146124_l = canBuy(item); field_146292_n.add(buy);
        }
        // Page arrows span only the grid column, placed under a full grid.
        addPages(s.shopItems.size(), perPage, gridX, gridRight, y + 20 + rows * (SHOP_CARD_H + 6));
    }

    private void drawShop(int x, int y, int right) {
        FactionService.Snapshot s = ClientFactionCache.snapshot;
        title(s.shopTitle != null && !s.shopTitle.isEmpty() ? s.shopTitle.toUpperCase(Locale.ROOT) : "LOJA DE GUERRA", x, y);
        // Left: war coin balance and the earn table.
        int sideW = shopSideWidth(), sideBottom = vh - 36;
        drawRect(x, y + 18, x + sideW, sideBottom, CrowStyle.PANEL_ALT);
        CrowStyle.border(x, y + 18, sideW, sideBottom - (y + 18), CrowStyle.BORDER);
        int cy = y + 24;
        centerLabelColor("SUAS MOEDAS", x, sideW, cy, CrowStyle.MUTED);
        String coins = String.valueOf(s.warCoins);
        // Translate to the centre first, then scale by 2, so the -width/2 offset is measured in
        // scaled units and the balance stays centred.
        GL11.glPushMatrix(); GL11.glTranslatef(x + sideW / 2f, cy + 13, 0); GL11.glScalef(2f, 2f, 1f);
        field_146289_q.func_78261_a(coins, -field_146289_q.func_78256_a(coins) / 2, 0, CrowStyle.ACCENT); GL11.glPopMatrix();
        cy += 34;
        cy = statusRow("Ganhas", String.valueOf(s.warCoinsEarned), x + 4, cy, sideW - 8);
        cy = statusRow("Gastas", String.valueOf(s.warCoinsSpent), x + 4, cy, sideW - 8);
        cy += 8; section("Por vitoria", x + 4, cy, sideW - 8); cy += 19;
        for (String line : s.warCoinTable) {
            // Each entry is split at the first ": " into a label and a value. Entries without that
            // separator are skipped, and a value of exactly "1" gets the singular word.
            String[] parts = line.split(": ", 2); if (parts.length != 2) continue;
            String value = parts[1] + ("1".equals(parts[1]) ? " moeda" : " moedas");
            field_146289_q.func_78276_b(parts[0], x + 10, cy, CrowStyle.TEXT);
            field_146289_q.func_78276_b(value, x + sideW - 10 - field_146289_q.func_78256_a(value), cy, CrowStyle.ACCENT);
            cy += 12;
        }
        cy += 4;
        for (Object o : field_146289_q.func_78271_c("Cada jogador do time vencedor ganha. Quem perde nao ganha.", sideW - 16)) {
            if (cy + 9 > sideBottom - 4) break;
            field_146289_q.func_78276_b(String.valueOf(o), x + 8, cy, CrowStyle.MUTED); cy += 10;
        }
        // Right: the grid.
        int gridX = x + sideW + 8, gridRight = right, gridW = gridRight - gridX;
        if (!s.shopEnabled) { emptyBox(gridX, y + 20, gridW, "A LOJA ESTA FECHADA"); return; }
        if (s.shopItems.isEmpty()) { emptyBox(gridX, y + 20, gridW, "NENHUM ITEM A VENDA"); return; }
        int cols = shopCols(gridW), cardW = shopCardWidth(gridW);
        // Iterates rowIds rather than the full item list, so only the current page is drawn, in
        // the same slots as its buy buttons.
        for (int i = 0; i < rowIds.size(); i++) {
            FactionService.ShopItemView item = shopItem(rowIds.get(i)); if (item == null) continue;
            int cx = gridX + (i % cols) * (cardW + 6), ry = y + 20 + (i / cols) * (SHOP_CARD_H + 6);
            // Hover is ignored while the modal is open, so cards under the overlay don't light up.
            boolean hot = shopModal.isEmpty() && frameMouseX >= cx && frameMouseX < cx + cardW
                    && frameMouseY >= ry && frameMouseY < ry + SHOP_CARD_H;
            drawRect(cx, ry, cx + cardW, ry + SHOP_CARD_H, hot ? CrowStyle.SELECTED : CrowStyle.PANEL);
            CrowStyle.border(cx, ry, cardW, SHOP_CARD_H, hot ? CrowStyle.ACCENT : CrowStyle.BORDER);
            drawRect(cx + 5, ry + 5, cx + 41, ry + 41, CrowStyle.BACKGROUND);
            CrowStyle.border(cx + 5, ry + 5, 36, 36, CrowStyle.BORDER);
            drawItemIcon(item.icon, cx + 7, ry + 7, 2.0F);
            // '&' becomes the section sign so configured colour codes render.
            fitted(item.name.replace('&', '\u00a7'), cx + 47, ry + 7, cardW - 52, CrowStyle.TEXT);
            field_146289_q.func_78276_b(item.price + (item.price == 1 ? " moeda" : " moedas"), cx + 47, ry + 19,
                    s.warCoins >= item.price ? CrowStyle.ACCENT : CrowStyle.DANGER);
            String limitText = item.limit <= 0 ? "Sem limite" : "Comprado " + item.bought + "/" + item.limit;
            field_146289_q.func_78276_b(limitText, cx + 47, ry + 31, CrowStyle.MUTED);
            if (hot) {
                StringBuilder tip = new StringBuilder(item.name.replace('&', '\u00a7'));
                for (String row : item.lore) tip.append('\n').append("\u00a77").append(row.replace('&', '\u00a7'));
                tip.append("\n\u00a76Preco: ").append(item.price).append(item.price == 1 ? " moeda" : " moedas");
                // Tooltip area ends 84 pixels before the card's right edge, keeping it off the buy
                // button.
                hoverDetail(tip.toString(), cx, ry, cardW - 84, SHOP_CARD_H);
            }
        }
        // Modal is drawn last so its overlay covers the grid.
        if (!shopModal.isEmpty()) drawShopModal(y);
    }

    private void drawShopModal(int top) {
        FactionService.ShopItemView item = shopItem(shopModal); if (item == null) return;
        FactionService.Snapshot s = ClientFactionCache.snapshot;
        // Dims everything below the tab rows, from y 34 down.
        drawRect(0, 34, vw, vh, 0xB0000000);
        // Same geometry as buildShop uses for the modal, so its buttons land at my+h-28 inside
        // this box.
        int w = Math.min(300, vw - 20), h = 120, mx = (vw - w) / 2, my = shopModalY(top);
        drawRect(mx, my, mx + w, my + h, CrowStyle.BACKGROUND);
        CrowStyle.border(mx, my, w, h, CrowStyle.ACCENT);
        drawRect(mx + 1, my + 1, mx + w - 1, my + 15, CrowStyle.PANEL_ALT);
        centerLabelColor("CONFIRMAR COMPRA", mx, w, my + 4, CrowStyle.HEADING);
        drawRect(mx + 8, my + 22, mx + 44, my + 58, CrowStyle.PANEL);
        CrowStyle.border(mx + 8, my + 22, 36, 36, CrowStyle.BORDER);
        drawItemIcon(item.icon, mx + 10, my + 24, 2.0F);
        fitted(item.name.replace('&', '\u00a7'), mx + 52, my + 24, w - 60, CrowStyle.TEXT);
        field_146289_q.func_78276_b("Preco: " + item.price + (item.price == 1 ? " moeda" : " moedas"), mx + 52, my + 36, CrowStyle.ACCENT);
        // A negative result means a shortfall, shown as the coins still needed.
        long left = s.warCoins - item.price;
        field_146289_q.func_78276_b(left >= 0 ? "Saldo depois: " + left : "Faltam " + (-left) + " moedas", mx + 52, my + 48,
                left >= 0 ? CrowStyle.MUTED : CrowStyle.DANGER);
        if (item.limit > 0) field_146289_q.func_78276_b("Limite: " + item.bought + "/" + item.limit, mx + 8, my + 66,
                item.bought >= item.limit ? CrowStyle.DANGER : CrowStyle.MUTED);
    }

    private void centerLabelColor(String text, int x, int width, int y, int color) {
        // Text is abbreviated first, so centring uses the clipped width.
        String clipped = CrowStyle.abbreviate(field_146289_q, text, width);
        field_146289_q.func_78276_b(clipped, x + (width - field_146289_q.func_78256_a(clipped)) / 2, y, color);
    }

    // Draws a shop item icon from its spec string.
    private void drawItemIcon(String spec, int x, int y, float scale) { ShopIcons.draw(field_146297_k, field_146289_q, spec, x, y, scale); }

    private boolean missionsWide() { return panelRight() - panelLeft() >= 480; }

    /**
     * Missions are read-only, so rowIds stays empty and no page arrows appear.
     */
    private void buildMissions(FactionService.FactionView view, int x, int y, int right) { /* missions have no controls */ }

    private void drawMissions(FactionService.FactionView view, int x, int y, int right) {
        FactionService.Snapshot s = ClientFactionCache.snapshot;
        title("MISSOES DA GUILDA" + (s.missionXpBonus > 0 ? "  (+" + decimal0(s.missionXpBonus) + "% XP da melhoria)" : ""), x, y);
        if (!s.missionsEnabled) { emptyBox(x, y + 20, right - x, "MISSOES DESATIVADAS"); return; }
        // When events are active, a 12-pixel banner lists them and pushes the columns down by 12.
        if (!s.activeEvents.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (String n : s.activeEvents) names.append(names.length() == 0 ? "" : "  |  ").append(n);
            drawRect(x, y + 16, right, y + 28, 0xFF3A2A05);
            fitted('§' + "6EVENTO: " + '§' + "e" + names, x + 4, y + 18, right - x - 8, 0xFFFFC23A);
            // Tooltip listing every guild event.
            StringBuilder about = new StringBuilder("Eventos da guilda (detalhes na aba EVENTOS):");
            for (FactionService.EventView event : s.events)
                about.append('\n').append(event.name).append(" - ").append(event.effect).append(" - ").append(event.schedule);
            hoverDetail(about.toString(), x, y + 16, right - x, 12);
            y += 12;
        }
        int width = right - x;
        // Daily and weekly missions sit side by side at 480 wide or more. Otherwise weekly goes
        // under daily, using the bottom edge missionColumn returns.
        if (missionsWide()) {
            int leftW = (width - 8) / 2;
            missionColumn("DIARIAS - renovam em " + remainingLong(s.dailyResetAt), s.missionsDaily, x, y + 18, leftW, s.missionXpBonus);
            missionColumn("SEMANAIS - renovam em " + remainingLong(s.weeklyResetAt), s.missionsWeekly, x + leftW + 8, y + 18, width - leftW - 8, s.missionXpBonus);
        } else {
            int bottom = missionColumn("DIARIAS - renovam em " + remainingLong(s.dailyResetAt), s.missionsDaily, x, y + 18, width, s.missionXpBonus);
            missionColumn("SEMANAIS - renovam em " + remainingLong(s.weeklyResetAt), s.missionsWeekly, x, bottom + 6, width, s.missionXpBonus);
        }
    }

    // Renders one mission column and returns its bottom edge.
    private int missionColumn(String title, List<FactionService.MissionView> missions, int x, int y, int width, double bonus) {
        section(title, x, y, width); y += 17;
        // Splits the remaining height among the missions, clamped to 30..40 pixels each. Example:
        // vh 440, y 89 and 3 missions give 343/3 = 114, so 40.
        int rowH = Math.max(30, Math.min(40, (vh - 8 - y) / Math.max(1, missions.size())));
        if (missions.isEmpty()) { field_146289_q.func_78276_b("Nenhuma missao sorteada.", x + 4, y + 4, CrowStyle.MUTED); return y + 16; }
        for (FactionService.MissionView mission : missions) {
            drawRow(x, y, width, rowH - 3);
            int color = mission.done ? CrowStyle.SUCCESS : CrowStyle.TEXT;
            // Shown XP includes the upgrade bonus percent, rounded. Example: 100 XP with a 15%
            // bonus shows +115 XP.
            String reward = "+" + Math.round(mission.xp * (1.0 + bonus / 100.0)) + " XP"
                    + (mission.coins > 0 ? " +" + mission.coins + " moedas" : "");
            int rewardWidth = field_146289_q.func_78256_a(reward);
            fitted((mission.done ? "CONCLUIDA - " : "") + mission.name, x + 5, y + 4, width - rewardWidth - 16, color);
            field_146289_q.func_78276_b(reward, x + width - 5 - rewardWidth, y + 4, CrowStyle.ACCENT);
            String progress = goal(mission.type, mission.progress) + " / " + goal(mission.type, mission.goal);
            int progressWidth = field_146289_q.func_78256_a(progress);
            // A completed mission always shows a full bar. The goal is kept at least 1 so the bar
            // always has a non-zero maximum.
            CrowStyle.progress(x + 5, y + rowH - 12, width - progressWidth - 16, mission.done ? 1.0 : mission.progress, mission.done ? 1.0 : Math.max(1L, mission.goal));
            field_146289_q.func_78276_b(progress, x + width - 5 - progressWidth, y + rowH - 14, mission.done ? CrowStyle.SUCCESS : CrowStyle.MUTED);
            y += rowH;
        }
        return y;
    }

    private String goal(String type, long value) {
        // Money goals get a $ and compact form, TP goals compact form only, and other types the
        // plain count.
        return "DEPOSIT_MONEY".equals(type) ? "$" + compactMoney(value) : ("DEPOSIT_TP".equals(type) ? compactMoney(value) : String.valueOf(value));
    }

    /**
     * Turns a slot on the current page into an index in the snapshot list. Perk buttons use slot
     * ids (1500 + slot) rather than rowIds, so this must use the same perksPerPage as buildPerks.
     * Out of range gives null.
     */
    private FactionService.PerkView perkAt(int slot) { List<FactionService.PerkView> perks = ClientFactionCache.snapshot.perks; int id = page * perksPerPage() + slot; return slot >= 0 && id >= 0 && id < perks.size() ? perks.get(id) : null; }

    // Two columns on wide panels; pagination depends on it, so every caller must agree.
    private int perkCols() { return panelRight() - panelLeft() >= 480 ? 2 : 1; }
    private int perksTop() { return contentTop() + 64; }
    /**
     * Rows are 52 pixels from perksTop down to 30 above the bottom, times the column count. The
     * result is never below 1.
     */
    private int perksPerPage() { int top = perksTop(); return Math.max(1, perkCols() * Math.max(1, (vh - 30 - top) / 52)); }

    private void buildPerks(FactionService.FactionView view, int x, int y, int right) {
        boolean manage = canManage(view); FactionService.Snapshot s = ClientFactionCache.snapshot;
        // Capacity button shows while capacity is under the configured maximum or under 10, but
        // only managers can press it.
        if(view.capacity<s.maxCapacity||view.capacity<10){FactionButton button=new FactionButton(1520,right-130,y+24,124,18,"AUMENTAR VAGAS"); button.field_146124_l=manage; field_146292_n.add(button);}
        // Page of perk cards in slot order. The buy button shows the next price, or max level and
        // disabled. Id 1500 + slot is decoded by perkAt, and the handler accepts slots 0..19. Page
        // arrows sit under a full page of rows.
        List<FactionService.PerkView> perks=s.perks; int per=perksPerPage(); int cols=perkCols(); int width=(right-x-6*(cols-1))/cols; int start=pageStart(perks.size(),per); int end=Math.min(perks.size(),start+per); for(int i=start;i<end;i++){FactionService.PerkView perk=perks.get(i);int slot=i-start;int col=slot%cols;int row=slot/cols;int px=x+col*(width+6);int py=perksTop()+row*52;int max=perk.level>=perk.max?1:0;FactionButton button=new FactionButton(1500+slot,px+width-112,py+26,106,18,max>0?"NIVEL MAXIMO":"$"+compactMoney(perk.nextPrice));button.field_146124_l=manage&&max==0;field_146292_n.add(button);} addPages(perks.size(),per,x,right,perksTop()+((per+cols-1)/cols)*52); }

    private void drawPerks(FactionService.FactionView view, int x, int y, int right) {
        FactionService.Snapshot s = ClientFactionCache.snapshot;
        title("MELHORIAS DA GUILDA - pagas pelo cofre (se faltar, pelo seu dinheiro)", x, y);
        drawRow(x, y+18, right-x, 40);
        field_146289_q.func_78276_b("Cofre: $"+money(view.treasury),x+6,y+23,CrowStyle.ACCENT);
        // Capacity 10 is treated as the cap here, matching drawHome's upgrade text.
        fitted(view.capacity>=10 ? "Vagas: "+view.capacity+" (maximo)" : "Vagas: "+view.capacity+" -> "+(view.capacity+1)+"  por  $"+compactMoney(s.nextMoney),x+6,y+35,right-x-150,CrowStyle.TEXT);
        if(!canManage(view))field_146289_q.func_78276_b("So lider e co-lider compram.",x+6,y+46,CrowStyle.MUTED);
        // Uses page × perksPerPage and perkCols exactly as buildPerks does, so each card lines up
        // with its buy button.
        int cols=perkCols(); int width=(right-x-6*(cols-1))/cols; int start=page*perksPerPage(),end=Math.min(s.perks.size(),start+perksPerPage()),slot=0; for(int i=start;i<end;i++){FactionService.PerkView perk=s.perks.get(i);int px=x+(slot%cols)*(width+6);int py=perksTop()+(slot/cols)*52;drawRow(px,py,width,48);fitted(perk.name+"  "+perk.level+"/"+perk.max,px+6,py+4,width-12,perk.level>=perk.max?CrowStyle.SUCCESS:CrowStyle.TEXT);fitted(perk.description,px+6,py+15,width-12,CrowStyle.MUTED);String now="Atual: "+perkValueLabel(perk.type,perk.value);String next=perk.level>=perk.max?"":"  Proximo: "+perkValueLabel(perk.type,perk.nextValue);fitted(now+next,px+6,py+31,width-124,CrowStyle.ACCENT);slot++;} if(s.perks.isEmpty())emptyBox(x,perksTop(),right-x,"NENHUMA MELHORIA CONFIGURADA"); }

    private String perkValueLabel(String type, double value) {
        // Values of zero or less read "nenhum". Known types get a unit suffix, and other types
        // show the bare number. Example: type COINS with value 10 gives "+10% moedas".
        if(value<=0)return "nenhum"; if("INTEREST".equals(type))return "+"+new DecimalFormat("0.##").format(value)+"% rendimento"; if("COINS".equals(type))return "+"+decimal0(value)+"% moedas"; if("SHOP_DISCOUNT".equals(type))return "-"+decimal0(value)+"% na loja"; if("MISSION_XP".equals(type))return "+"+decimal0(value)+"% XP missoes"; if("STATUS".equals(type))return "+"+decimal0(value)+"% atributos"; return decimal0(value);
    }

    /**
     * A missing map or entry counts as 0 points.
     */
    private int seasonPoints(FactionService.FactionView view) { Integer points = ClientFactionCache.snapshot.seasonPoints == null ? null : ClientFactionCache.snapshot.seasonPoints.get(view.id); return points == null ? 0 : points; }

    /**
     * Rank is 1 plus the number of guilds ahead. A guild is ahead with more points, with equal
     * points and more war wins, or with both equal and an id that sorts first. Example: A and B
     * both at 50 points, B with more wins, gives A rank 2.
     */
    private int seasonRank(FactionService.FactionView view) {
        int points = seasonPoints(view), rank = 1;
        for (FactionService.FactionView other : ClientFactionCache.snapshot.factions) {
            if (other == view || other.id.equals(view.id)) continue;
            int score = seasonPoints(other);
            if (score > points || (score == points && (other.warWins > view.warWins
                    || (other.warWins == view.warWins && other.id.compareTo(view.id) < 0)))) rank++;
        }
        return rank;
    }

    private String lastSeen(long time) {
        if (time <= 0) return "-";
        // Future times clamp to 0 minutes, and the minute form never shows less than 1. Example:
        // 90 minutes ago gives "HA 1H".
        long minutes = Math.max(0, (System.currentTimeMillis() - time) / 60000L);
        if (minutes < 60) return "HA " + Math.max(1, minutes) + "MIN";
        if (minutes < 1440) return "HA " + (minutes / 60) + "H";
        return "HA " + (minutes / 1440) + "D";
    }

    /**
     * Example: 90,061 seconds left gives 1 day and 1 hour, "1D 1H". Under an hour it shows
     * minutes, at least 1.
     */
    private String remainingLong(long at) { long seconds = Math.max(0, (at - System.currentTimeMillis()) / 1000), days = seconds / 86400, hours = seconds % 86400 / 3600, minutes = seconds%3600/60; return days > 0 ? days + "D " + hours + "H" : hours > 0 ? hours + "H " + minutes + "M" : Math.max(1, minutes) + "M"; }
    /**
     * Thresholds give suffixes b, kk and k. Example: 1,500,000 gives "1.5kk". Below 1000 the value
     * is truncated to a whole number.
     */
    private String compactMoney(double value) { if(value>=1_000_000_000D)return trimZero(value/1_000_000_000D)+"b"; if(value>=1_000_000D)return trimZero(value/1_000_000D)+"kk"; if(value>=1000D)return trimZero(value/1000D)+"k"; return String.valueOf((long)value); }
    /**
     * Floors to one decimal instead of rounding, then drops a trailing ".0". Example: 1.99 gives
     * "1.9" and 2.0 gives "2".
     */
    private String trimZero(double value) { String text=String.format(Locale.US,"%.1f",Math.floor(value*10D)/10D); return text.endsWith(".0")?text.substring(0,text.length()-2):text; }
    private String decimal0(double value) { return new DecimalFormat("0.#").format(value); }

    private int achCols() { return panelRight() - panelLeft() >= 480 ? 2 : 1; }
    private int achTop() { return contentTop() + 46; }
    /**
     * 40-pixel rows from achTop to 30 above the bottom, times columns, never below 1.
     */
    private int achPerPage() { return Math.max(1, achCols() * Math.max(1, (vh - 30 - achTop()) / 40)); }

    private void buildAchievements(FactionService.FactionView view, int x, int y, int right) {
        List<FactionService.AchievementView> list = ClientFactionCache.snapshot.achievements;
        // Only page arrows are built. pageStart clamps page so drawAchievements, which reads page
        // directly, sees a valid page.
        int per = achPerPage(), cols = achCols(), start = pageStart(list.size(), per);
        addPages(list.size(), per, x, right, achTop() + ((per + cols - 1) / cols) * 40);
        if (start < 0) page = 0;
    }

    private void drawAchievements(FactionService.FactionView view, int x, int y, int right) {
        FactionService.Snapshot s = ClientFactionCache.snapshot;
        int unlocked = 0;
        // Header shows unlocked count over total.
        for (FactionService.AchievementView achievement : s.achievements) if (achievement.unlocked) unlocked++;
        title("CONQUISTAS DA GUILDA  " + unlocked + "/" + s.achievements.size(), x, y);
        drawRow(x, y + 18, right - x, 24);
        fitted("Bonus total: " + '§' + "b+" + decimal2(s.guildTpBonus) + "x TP  " + '§' + "a+"
                + decimal2(s.guildMoneyBonus) + "x dinheiro  " + '§' + "e+" + decimal0(s.guildCoinBonus) + "% moedas" + '§' + "7  (soma com o Rebirth)",
                x + 6, y + 21, right - x - 12, CrowStyle.TEXT);
        StringBuilder titles = new StringBuilder();
        for (String guildTitle : s.titles) titles.append(titles.length() == 0 ? "" : '§' + "7, ").append(guildTitle.replace('&', '\u00a7'));
        fitted("Titulos: " + (titles.length() == 0 ? '§' + "8nenhum ainda" : titles.toString()), x + 6, y + 31, right - x - 12, CrowStyle.MUTED);
        // Same page size and columns as buildAchievements, so the arrows and cards agree.
        int cols = achCols(), width = (right - x - 6 * (cols - 1)) / cols, per = achPerPage(), start = page * per, end = Math.min(s.achievements.size(), start + per), slot = 0;
        for (int i = start; i < end; i++) {
            FactionService.AchievementView achievement = s.achievements.get(i);
            int px = x + (slot % cols) * (width + 6), py = achTop() + (slot / cols) * 40;
            drawRow(px, py, width, 36);
            if (achievement.unlocked) drawRect(px, py, px + 3, py + 35, CrowStyle.SUCCESS);
            fitted((achievement.unlocked ? '§' + "a" : '§' + "f") + achievement.name + "  " + achievement.title.replace('&', '\u00a7'),
                    px + 7, py + 3, width - 12, CrowStyle.TEXT);
            fitted(achievement.bonus.isEmpty() ? "sem bonus" : achievement.bonus, px + 7, py + 14, width - 12,
                    achievement.unlocked ? CrowStyle.SUCCESS : CrowStyle.ACCENT);
            String progress = achievement.unlocked ? "DESBLOQUEADA" : compactMoney(achievement.progress) + " / " + compactMoney(achievement.goal);
            int progressWidth = field_146289_q.func_78256_a(progress);
            // Unlocked achievements show a full bar. The goal is kept at least 1.
            CrowStyle.progress(px + 7, py + 27, width - progressWidth - 20, achievement.unlocked ? 1.0 : achievement.progress,
                    achievement.unlocked ? 1.0 : Math.max(1L, achievement.goal));
            field_146289_q.func_78276_b(progress, px + width - 6 - progressWidth, py + 25, achievement.unlocked ? CrowStyle.SUCCESS : CrowStyle.MUTED);
            slot++;
        }
        if (s.achievements.isEmpty()) emptyBox(x, achTop(), right - x, "NENHUMA CONQUISTA CONFIGURADA");
    }

    private void drawStats(FactionService.FactionView view, int x, int y, int right) {
        FactionService.Snapshot s = ClientFactionCache.snapshot;
        title("ESTATISTICAS - ULTIMOS 7 DIAS", x, y);
        boolean side = right - x >= 480;
        // At 480 wide or more the charts take 62% and the contributors list sits to the right.
        // Otherwise it goes under the second chart.
        int chartWidth = side ? (right - x - 8) * 62 / 100 : right - x;
        // Each chart takes about half the space left, clamped to 50..90 pixels.
        int chartHeight = Math.max(50, Math.min(90, (vh - y - 70) / 2 - 18));
        int top = y + 18;
        int wins = 0, losses = 0, missions = 0;
        double deposit = 0, withdraw = 0;
        // Totals across all days in the snapshot feed the two section headings.
        for (FactionService.DayView day : s.stats) { wins += day.wins; losses += day.losses; missions += day.missions; deposit += day.deposit; withdraw += day.withdraw; }
        section("GUERRAS  " + '§' + "a" + wins + "V " + '§' + "c" + losses + "D" + '§' + "f  -  missoes: " + missions, x, top, chartWidth);
        top += 16;
        // Scale starts at 1 so an all-zero week keeps a non-zero maximum and draws no bars.
        double maxBattle = 1; for (FactionService.DayView day : s.stats) maxBattle = Math.max(maxBattle, Math.max(day.wins, day.losses));
        drawBars(x, top, chartWidth, chartHeight, s.stats, maxBattle, true);
        top += chartHeight + 14;
        section("COFRE  " + '§' + "a+$" + compactMoney(deposit) + " " + '§' + "c-$" + compactMoney(withdraw), x, top, chartWidth);
        top += 16;
        double maxVault = 1; for (FactionService.DayView day : s.stats) maxVault = Math.max(maxVault, Math.max(day.deposit, day.withdraw));
        drawBars(x, top, chartWidth, chartHeight, s.stats, maxVault, false);
        // Side panel: top contributors by vault, then by TP.
        int sx = side ? x + chartWidth + 8 : x, sy = side ? y + 18 : top + chartHeight + 14, sideWidth = right - sx;
        section("QUEM MAIS CONTRIBUIU", sx, sy, sideWidth); sy += 17;
        List<FactionService.MemberView> byMoney = new ArrayList<>(view.members);
        // Sorted descending by money contributed, and only the top three are listed. The TP list
        // below is sorted the same way.
        Collections.sort(byMoney, new Comparator<FactionService.MemberView>() { @Override public int compare(FactionService.MemberView a, FactionService.MemberView b) { return Double.compare(b.contributedMoney, a.contributedMoney); } });
        field_146289_q.func_78276_b("Dinheiro no cofre", sx + 4, sy, CrowStyle.MUTED); sy += 11;
        for (int i = 0; i < Math.min(3, byMoney.size()); i++) { FactionService.MemberView member = byMoney.get(i);
            fitted((i + 1) + ". " + member.name, sx + 4, sy, sideWidth - 60, CrowStyle.TEXT);
            String value = "$" + compactMoney(member.contributedMoney);
            field_146289_q.func_78276_b(value, sx + sideWidth - 4 - field_146289_q.func_78256_a(value), sy, CrowStyle.SUCCESS); sy += 11; }
        sy += 6;
        List<FactionService.MemberView> byTp = new ArrayList<>(view.members);
        Collections.sort(byTp, new Comparator<FactionService.MemberView>() { @Override public int compare(FactionService.MemberView a, FactionService.MemberView b) { return Long.compare(b.contributedTp, a.contributedTp); } });
        field_146289_q.func_78276_b("TP no cofre", sx + 4, sy, CrowStyle.MUTED); sy += 11;
        for (int i = 0; i < Math.min(3, byTp.size()); i++) { FactionService.MemberView member = byTp.get(i);
            fitted((i + 1) + ". " + member.name, sx + 4, sy, sideWidth - 60, CrowStyle.TEXT);
            String value = compactMoney(member.contributedTp);
            field_146289_q.func_78276_b(value, sx + sideWidth - 4 - field_146289_q.func_78256_a(value), sy, 0xFF7FD4FF); sy += 11; }
    }

    private void drawBars(int x, int y, int width, int height, List<FactionService.DayView> days, double max, boolean battles) {
        drawRect(x, y, x + width, y + height, CrowStyle.PANEL); drawRect(x, y + height - 1, x + width, y + height, CrowStyle.BORDER);
        // Each day gets an equal slot. Two bars with a 2-pixel gap are centred in it, each
        // (slot-8)/2 wide but at least 2. Example: 400 wide over 7 days gives 57-pixel slots and
        // 24-pixel bars.
        int slot = width / Math.max(1, days.size()), bar = Math.max(2, (slot - 8) / 2);
        for (int i = 0; i < days.size(); i++) {
            FactionService.DayView day = days.get(i);
            double first = battles ? day.wins : day.deposit, second = battles ? day.losses : day.withdraw;
            int bx = x + i * slot + (slot - bar * 2 - 2) / 2;
            // Bars fill at most height-12, leaving room at the top. Example: height 90, max 10 and
            // 5 wins give round(78 × 0.5) = 39 pixels.
            int firstH = (int) Math.round((height - 12) * first / max), secondH = (int) Math.round((height - 12) * second / max);
            if (firstH > 0) drawRect(bx, y + height - 1 - firstH, bx + bar, y + height - 1, CrowStyle.SUCCESS);
            if (secondH > 0) drawRect(bx + bar + 2, y + height - 1 - secondH, bx + bar * 2 + 2, y + height - 1, CrowStyle.DANGER);
            String label = day.day; field_146289_q.func_78276_b(label, x + i * slot + (slot - field_146289_q.func_78256_a(label)) / 2, y + height + 2, CrowStyle.MUTED);
            String tip = day.day + "\n" + (battles
                    ? '§' + "aVitorias: " + day.wins + "\n" + '§' + "cDerrotas: " + day.losses + "\n" + '§' + "eMissoes: " + day.missions
                    : '§' + "aEntrou: $" + compactMoney(day.deposit) + "  (" + compactMoney(day.tpIn) + " TP)\n" + '§' + "cSaiu: $" + compactMoney(day.withdraw) + "  (" + compactMoney(day.tpOut) + " TP)");
            // Tooltip covers the whole slot, not just the bars.
            hoverDetail(tip, x + i * slot, y, slot, height);
        }
    }

    private String decimal2(double value) { return new DecimalFormat("0.##").format(value); }

    private void drawEvents(int x, int y, int right) {
        FactionService.Snapshot s = ClientFactionCache.snapshot;
        int active = 0; for (FactionService.EventView event : s.events) if (event.active) active++;
        title("EVENTOS DA GUILDA" + (active > 0 ? "  -  " + active + " ATIVO(S) AGORA" : ""), x, y);
        if (s.events.isEmpty()) { emptyBox(x, y + 20, right - x, "NENHUM EVENTO CONFIGURADO"); return; }
        List<FactionService.EventView> list = new ArrayList<>(s.events);
        // Active events come first. Within each part events are ordered by next change time, and a
        // time of 0 (no schedule) sorts last.
        Collections.sort(list, new Comparator<FactionService.EventView>() {
            @Override public int compare(FactionService.EventView a, FactionService.EventView b) {
                if (a.active != b.active) return a.active ? -1 : 1;
                return Long.compare(a.changeAt == 0 ? Long.MAX_VALUE : a.changeAt, b.changeAt == 0 ? Long.MAX_VALUE : b.changeAt);
            }
        });
        int cols = right - x >= 480 ? 2 : 1, cardWidth = (right - x - 6 * (cols - 1)) / cols;
        int rowCount = (list.size() + cols - 1) / cols;
        // Card height shares the space among rows, clamped to 44..78.
        int cardHeight = Math.max(44, Math.min(78, ((vh - 8 - (y + 18)) / Math.max(1, rowCount)) - 6));
        for (int i = 0; i < list.size(); i++) {
            FactionService.EventView event = list.get(i);
            int px = x + (i % cols) * (cardWidth + 6), py = y + 18 + (i / cols) * (cardHeight + 6);
            // There is no paging. Cards that would pass the bottom are not drawn.
            if (py + cardHeight > vh - 2) break;
            int color = event.active ? 0xFFFFC23A : CrowStyle.BORDER;
            drawRect(px, py, px + cardWidth, py + cardHeight, event.active ? 0xFF2A1E05 : CrowStyle.PANEL);
            CrowStyle.border(px, py, cardWidth, cardHeight, color);
            drawRect(px, py, px + 3, py + cardHeight, color);
            String when = event.active ? "ATIVO  -  termina em " + remainingLong(event.changeAt)
                    : (event.changeAt > 0 ? "comeca em " + remainingLong(event.changeAt) : "sem horario");
            int whenWidth = field_146289_q.func_78256_a(when);
            fitted(event.name, px + 7, py + 4, cardWidth - whenWidth - 18, event.active ? 0xFFFFC23A : CrowStyle.TEXT);
            field_146289_q.func_78276_b(when, px + cardWidth - 6 - whenWidth, py + 4, event.active ? CrowStyle.SUCCESS : CrowStyle.MUTED);
            fitted('§' + "e" + event.effect + '§' + "7   " + event.schedule, px + 7, py + 15, cardWidth - 12, CrowStyle.TEXT);
            // How to take part, wrapped to the card.
            int hy = py + 27;
            String how = event.how != null && !event.how.isEmpty() ? event.how : "Aproveite enquanto estiver ativo.";
            for (Object line : field_146289_q.func_78271_c('§' + "7" + "Como participar: " + '§' + "f" + how.replace('&', '\u00a7'), cardWidth - 14)) {
                // Wrapped help lines stop before the card's bottom edge.
                if (hy + 9 > py + cardHeight - 2) break;
                field_146289_q.func_78276_b(String.valueOf(line), px + 7, hy, CrowStyle.TEXT); hy += 10;
            }
            hoverDetail(event.name + "\n" + '§' + "e" + event.effect + "\n" + '§' + "7"
                    + event.schedule + "\n" + '§' + "f" + how.replace('&', '\u00a7'), px, py, cardWidth, cardHeight);
        }
    }

    private void addPages(int total, int per, int x, int right, int requestedY) {
        // Arrow row is capped 38 above the bottom. page is clamped to the page count. Example: 23
        // items at 10 per page make 3 pages, so page 5 becomes 2.
        int y = Math.min(requestedY, vh - 38), pages = Math.max(1, (total + per - 1) / per); page = Math.max(0, Math.min(page, pages - 1));
        // Counter text appears only with more than one page and is drawn by drawVirtual.
        if (pages > 1) { pageLabel = "PAGINA " + (page + 1) + " / " + pages; pageLabelY = y + 6; }
        if (page > 0) field_146292_n.add(new FactionButton(800, x, y, 42, 20, "<"));
        if (page + 1 < pages) field_146292_n.add(new FactionButton(801, right - 42, y, 42, 20, ">"));
    }

    /**
     * Rows that fit between top and the reserved bottom, clamped to 1..maximum. Example: vh 440,
     * top 84, 36-pixel rows and 42 reserved give 314/36 = 8.
     */
    private int rowsPerPage(int top, int every, int reserved, int maximum) { return Math.max(1, Math.min(maximum, (vh - reserved - top) / every)); }
    /**
     * Also clamps page, so a list that shrank since the last build doesn't start past its end.
     */
    private int pageStart(int total, int per) { int pages = Math.max(1, (total + per - 1) / per); page = Math.max(0, Math.min(page, pages - 1)); return page * per; }

    /**
     * Checks run in order: close, help, sub-tabs (2000+), top-level tabs (10+), then the fixed and
     * row-range ids. Tab has 17 values, so the top-level range stays below 100.
     */
    @Override protected void func_146284_a(GuiButton button) {
        if(button.field_146127_k==998){field_146297_k.func_147108_a(null);return;}
        // Help overlay toggle.
        if(button.field_146127_k==2100){helpOpen=!helpOpen;rebuild();return;}
        // Group sub-tabs.
        if(button.field_146127_k>=2000&&button.field_146127_k<2000+Tab.values().length){
            // Sub-tab memory is keyed by the group's first tab, which is also the group button's
            // tab.
            Tab sub=Tab.values()[button.field_146127_k-2000]; Tab[] group=groupOf(sub); if(group!=null)lastSub.put(group[0],sub);
            tab=sub;page=0;shopModal="";rebuild();return;}
        // Top-level tab buttons. When the target is a group, land on the last sub-tab opened there.
        if(button.field_146127_k>=10&&button.field_146127_k<10+Tab.values().length){
            Tab target=Tab.values()[button.field_146127_k-10]; Tab[] group=ClientFactionCache.own()!=null?groupOf(target):null;
            // Group buttons return to the last sub-tab opened in that group.
            if(group!=null&&lastSub.containsKey(group[0]))target=lastSub.get(group[0]);
            // WARS opens the separate war screen instead of becoming the current tab.
            if(target==Tab.WARS){field_146297_k.func_147108_a(new GuiGuildWar(""));return;}
            tab=target;page=0;chatScroll=0;expandedMember="";shopModal="";rebuild();return;}
        if(button.field_146127_k==100)send("create",text(first),text(second)+"\u001F"+COLORS.charAt(colorIndex)+"\u001F"+text(third)+"\u001F"+text(fourth));
        else if(button.field_146127_k==101)send("image",text(first),"");
        else if(button.field_146127_k==102)send("upgrade","","");
        else if(button.field_146127_k==103){confirmation="leave";rebuild();}else if(button.field_146127_k==104){confirmation="disband";rebuild();}
        else if(button.field_146127_k==105)send("invite",text(second),"");else if(button.field_146127_k==106){colorIndex=(colorIndex+1)%COLORS.length();rebuildPreservingInput();}
        else if(button.field_146127_k==107)send("description",text(third),"");else if(button.field_146127_k==108){FactionService.FactionView own=ClientFactionCache.own();send("open",String.valueOf(own!=null&&!own.open),"");}
        else if(button.field_146127_k==109){FactionService.FactionView own=ClientFactionCache.own();if("leave".equals(confirmation))send("leave","","");else if("disband".equals(confirmation))send("disband",text(fourth),"");confirmation="";rebuild();}
        else if(button.field_146127_k==110){confirmation="";rebuild();}else if(button.field_146127_k==111){browseFilter=(browseFilter+1)%3;page=0;rebuild();}
        else if(button.field_146127_k==112){tab=Tab.CREATE;rebuild();}else if(button.field_146127_k==113){rankingMode=0;page=0;rebuild();}else if(button.field_146127_k==114){rankingMode=1;page=0;rebuild();}
        else if(button.field_146127_k==115){rankingMode=2;page=0;rebuild();}else if(button.field_146127_k==116){if(send("chat",text(first),""))first.func_146180_a("");chatScroll=0;}
        else if(button.field_146127_k==117){send("clear_chat","","");chatScroll=0;} else if(button.field_146127_k==118){sendTreasury("treasury_deposit",first);}
        else if(button.field_146127_k==119)sendTreasury("treasury_withdraw",first); else if(button.field_146127_k==120)sendTreasury("treasury_tp",second); else if(button.field_146127_k>=121&&button.field_146127_k<131)reviewWithdrawal(button.field_146127_k-121,true); else if(button.field_146127_k>=141&&button.field_146127_k<151)reviewWithdrawal(button.field_146127_k-141,false);
        else if(button.field_146127_k>=200&&button.field_146127_k<250)send("accept_invite",rowId(button.field_146127_k-200),""); else if(button.field_146127_k>=250&&button.field_146127_k<300)send("decline_invite",rowId(button.field_146127_k-250),"");
        else if(button.field_146127_k>=300&&button.field_146127_k<400)send("apply",rowId(button.field_146127_k-300),""); else if(button.field_146127_k>=650&&button.field_146127_k<700)field_146297_k.func_147108_a(new GuiGuildWar(rowId(button.field_146127_k-650))); else if(button.field_146127_k>=400&&button.field_146127_k<450)changeRole(rowId(button.field_146127_k-400),true);
        else if(button.field_146127_k>=450&&button.field_146127_k<500)changeRole(rowId(button.field_146127_k-450),false); else if(button.field_146127_k>=500&&button.field_146127_k<550)send("kick",rowId(button.field_146127_k-500),"");
        else if(button.field_146127_k>=550&&button.field_146127_k<600)send("accept_app",rowId(button.field_146127_k-550),""); else if(button.field_146127_k>=600&&button.field_146127_k<650)send("decline_app",rowId(button.field_146127_k-600),"");
        else if(button.field_146127_k==700)send("admin_upgrade",text(first),text(second)+"|"+text(third)); else if(button.field_146127_k==701)field_146297_k.field_71439_g.func_71165_d("/guildamin reload");
        else if(button.field_146127_k==1160){rankingMode=3;page=0;rebuild();}else if(button.field_146127_k==1161){rankingMode=4;page=0;rebuild();}
        else if(button.field_146127_k>=1500&&button.field_146127_k<1520){FactionService.PerkView perk=perkAt(button.field_146127_k-1500);if(perk!=null)send("perk_buy",perk.id,"");}
        else if(button.field_146127_k==1520)send("upgrade","","");else if(button.field_146127_k==1530)sendTreasury("treasury_withdraw_tp",second);
        else if(button.field_146127_k>=1300&&button.field_146127_k<1400){shopModal=rowId(button.field_146127_k-1300);rebuild();}
        else if(button.field_146127_k==1290){if(send("shop_buy",shopModal,"")){shopModal="";rebuild();}}
        else if(button.field_146127_k==1291){shopModal="";rebuild();}
        else if(button.field_146127_k==800){page--;rebuild();}else if(button.field_146127_k==801){page++;rebuild();}
    }

    /**
     * Promotion steps MEMBER→officer→co_owner→owner, and demotion steps CO_OWNER→officer→member.
     * Other roles send nothing.
     */
    private void changeRole(String uuid, boolean up) { FactionService.FactionView view=ClientFactionCache.own(); String role=member(view,uuid).role; if(up){if("MEMBER".equals(role))send("officer",uuid,"");else if("OFFICER".equals(role))send("co_owner",uuid,"");else if("CO_OWNER".equals(role))send("owner",uuid,"");}else{if("CO_OWNER".equals(role))send("officer",uuid,"");else if("OFFICER".equals(role))send("member",uuid,"");} }
    /**
     * A comma is accepted as the decimal mark. Empty input sends nothing, and the field clears
     * only on success.
     */
    private void sendTreasury(String type,GuiTextField input){ String value=text(input).replace(",","."); if(value.isEmpty())return; if(send(type,value,""))input.func_146180_a(""); }
    private void reviewWithdrawal(int row,boolean approve){FactionService.FactionView own=ClientFactionCache.own();if(own==null||row<0||row>=own.withdrawals.size())return;send(approve?"treasury_approve":"treasury_reject",own.withdrawals.get(row).id,"");}
    /**
     * Returns sendAction's result, which callers use to decide whether to clear input.
     */
    private boolean send(String action, String a, String b) { return sendAction(action,a,b); }

    @Override protected void drawBackdrop() { drawRect(0,0,field_146294_l,field_146295_m, CrowStyle.BACKGROUND);}
    /**
     * Runs before layout each frame, so server updates appear without losing typed input.
     */
    @Override protected void prepareLayout() { if (seenRevision != ClientFactionCache.revision) rebuildPreservingInput(); }

    @Override protected void drawVirtual(int mx, int my, float partial) {
        // Mouse position is stored before any row draws, so hover tests use this frame's position.
        frameMouseX = mx; frameMouseY = my; drawRect(0,0,vw,vh, CrowStyle.BACKGROUND);
        // Separator line sits under the last tab row, moving 14 pixels per extra row.
        field_146289_q.func_78276_b("GUILDA", (vw - field_146289_q.func_78256_a("GUILDA"))/2, 2, CrowStyle.HEADING); field_146289_q.func_78276_b("NATION", (vw - field_146289_q.func_78256_a("NATION"))/2, 11, CrowStyle.HEADING); drawRect(0,19+tabRows*14,vw,20+tabRows*14,CrowStyle.BORDER);
        int x=panelLeft(), y=contentTop(), right=panelRight(); FactionService.FactionView own=ClientFactionCache.own();
        if(helpOpen){GuildHelp.draw(this,field_146289_q,tab.name(),x,y,right,vh-6);return;} // The help overlay replaces the current tab body.
        // Each drawer reads the rowIds and fields built for the same tab by rebuild. The page
        // counter is drawn centred after the body.
        if(tab==Tab.CREATE)drawCreate(x,y); else if(tab==Tab.HOME&&own!=null)drawHome(own,x,y,right); else if(tab==Tab.INVITES)drawInvites(x,y,right); else if(tab==Tab.MEMBERS&&own!=null)drawMembers(own,x,y,right); else if(tab==Tab.APPLICATIONS&&own!=null)drawApplications(own,x,y,right); else if(tab==Tab.BROWSE)drawBrowse(x,y,right); else if(tab==Tab.TOP)drawRanking(x,y,right); else if(tab==Tab.CHAT&&own!=null)drawChat(own,x,y,right); else if(tab==Tab.TREASURY&&own!=null)drawTreasury(own,x,y,right); else if(tab==Tab.ADMIN)drawAdmin(x,y); else if(tab==Tab.SHOP)drawShop(x,y,right); else if(tab==Tab.MISSIONS&&own!=null)drawMissions(own,x,y,right); else if(tab==Tab.PERKS&&own!=null)drawPerks(own,x,y,right); else if(tab==Tab.ACHIEVEMENTS&&own!=null)drawAchievements(own,x,y,right); else if(tab==Tab.STATS&&own!=null)drawStats(own,x,y,right); else if(tab==Tab.EVENTS)drawEvents(x,y,right); if(!pageLabel.isEmpty())field_146289_q.func_78276_b(pageLabel,(x+right)/2-field_146289_q.func_78256_a(pageLabel)/2,pageLabelY,CrowStyle.HEADING); }
    /**
     * Fields are drawn in the foreground pass so they sit above the tab body.
     */
    @Override protected void drawForeground(int mx, int my) { drawFields(); }

    /**
     * Each label sits 12 pixels above its buildCreate field, using the same width and centring.
     */
    private void drawCreate(int x, int y) { title("CRIAR GUILDA", x, y); int width=Math.min(430,panelRight()-x-40), fx=(x+panelRight()-width)/2; centerLabel("NOME DA GUILDA",fx,width,y+24); centerLabel("TAG E COR",fx,width,y+66); centerLabel("URL DA IMAGEM",fx,width,y+108); centerLabel("DESCRICAO / LORE",fx,width,y+150); centerLabel(ClientFactionCache.snapshot.freeMode?"CRIACAO GRATUITA":"CUSTO: $"+money(ClientFactionCache.snapshot.creationMoney)+" + "+ClientFactionCache.snapshot.creationTp+" TP",fx,width,y+188); }
    /**
     * Wide layout paints three tinted columns with 2-pixel dividers. Stacked layout places
     * management at managementTop and identity at y+428. The description is wrapped and cut off 64
     * above the bottom, with a hover showing all of it. The confirmation overlay is painted last,
     * over everything else.
     */
    private void drawHome(FactionService.FactionView view,int x,int y,int right) { int mw=stackedHome()?vw:vw*33/100, sx=vw*68/100; if(!stackedHome()){drawRect(0,34,mw,vh-30,CrowStyle.PANEL_ALT);drawRect(sx,34,vw,vh-30,CrowStyle.PANEL_ALT);drawRect(mw-1,34,mw+1,vh-30,CrowStyle.BORDER);drawRect(sx-1,34,sx+1,vh-30,CrowStyle.BORDER);section("Gerenciamento",mw+5,y,sx-mw-10);section("Identidade",sx+5,y,vw-sx-10);}else{section("Gerenciamento",x,managementTop(),right-x);section("Identidade",x,y+428,right-x);}section("Status",4,y,mw-8); int yy=statusRow("Guilda",view.name,4,y+18,mw-8); yy=statusRow("Tag","["+view.tag+"]",4,yy,mw-8); yy=statusRow("Rank","#"+view.rank,4,yy,mw-8); yy=statusRow("Nivel",String.valueOf(view.level),4,yy,mw-8); yy=statusRow("Membros",view.members.size()+" / "+view.capacity,4,yy,mw-8); yy=statusRow("Entrada",view.open?"Aberta":"Fechada",4,yy,mw-8); String upgrade=view.capacity>=10?"Nivel maximo":(ClientFactionCache.snapshot.freeMode?"Upgrade gratuito":"Proxima vaga: $"+money(ClientFactionCache.snapshot.nextMoney)+" (cofre)"); for(Object line:field_146289_q.func_78271_c(upgrade,mw-16)){field_146289_q.func_78276_b(String.valueOf(line),8,yy+6,CrowStyle.MUTED);yy+=11;} fitted(view.nextLevelXp<=0?"Nivel maximo":view.experience+" / "+view.nextLevelXp+" XP",8,yy+21,mw-16,CrowStyle.MUTED); CrowStyle.progress(8,yy+32,mw-16,view.nextLevelXp<=0?1.0:view.experience,view.nextLevelXp<=0?1.0:view.nextLevelXp); int rx=stackedHome()?x+4:mw+7,managementY=managementTop(); label("Jogador",rx,managementY+19); label("URL da imagem",rx,managementY+19+homeGroupHeight()); label("Descricao",rx,managementY+19+homeGroupHeight()*2); if(stackedHome()){drawBanner(view,x+8,y+450,92); fitted(view.name,x+112,y+452,right-x-120,CrowStyle.TEXT); int ly=y+468; for(Object line:field_146289_q.func_78271_c(nvl(view.description),Math.max(20,right-x-120))){if(ly+9>vh-64)break;field_146289_q.func_78276_b(String.valueOf(line),x+112,ly,CrowStyle.TEXT);ly+=11;} hoverDetail(nvl(view.description),x+112,y+468,right-x-120,Math.max(12,vh-64-y-468));}else{int bannerSize=Math.min(vw-sx-24,Math.max(32,vh-y-140));drawBanner(view,sx+(vw-sx-bannerSize)/2,y+25,bannerSize);centerLabel(view.name,sx+6,vw-sx-12,y+bannerSize+32);int ty=y+bannerSize+48;for(Object line:field_146289_q.func_78271_c(nvl(view.description),vw-sx-20)){if(ty+9>vh-64)break;field_146289_q.func_78276_b(String.valueOf(line),sx+10,ty,CrowStyle.TEXT);ty+=11;}hoverDetail(nvl(view.description),sx+10,y+bannerSize+48,vw-sx-20,Math.max(12,vh-64-y-bannerSize-48));} drawRect(0,vh-62,vw,vh-30,CrowStyle.PANEL); drawRect(0,vh-30,vw,vh,CrowStyle.PANEL_ALT); drawRect(0,vh-30,vw,vh-29,CrowStyle.DANGER); if(!confirmation.isEmpty()){drawRect(0,34,vw,vh,0xB0000000); int width=Math.min(420,vw-20); int cx=(vw-width)/2,cy=(vh-104)/2; drawRect(cx,cy,cx+width,cy+104,CrowStyle.BACKGROUND); drawFrame(cx,cy,width,104,CrowStyle.BORDER); centerLabel("disband".equals(confirmation)?"Digite o nome da guilda":"Confirmar saida da guilda",cx+6,width-12,cy+12);} }

    private void section(String label,int x,int y,int width){drawRect(x,y,x+width,y+14,CrowStyle.PANEL_ALT);drawRect(x,y,x+3,y+14,CrowStyle.HEADING);fitted(label,x+7,y+3,Math.max(0,width-12),CrowStyle.TEXT);}
    /**
     * If label and value fit on one line, they sit left and right. Otherwise the label goes on
     * top, the value is clipped beneath it, and a hover shows both in full. Returns the next row's
     * y for chaining.
     */
    private int statusRow(String label,String value,int x,int y,int width){drawRow(x,y,width,22);if(field_146289_q.func_78256_a(label)+field_146289_q.func_78256_a(value)+12<=width){field_146289_q.func_78276_b(label,x+4,y+7,CrowStyle.MUTED);field_146289_q.func_78276_b(value,x+width-4-field_146289_q.func_78256_a(value),y+7,CrowStyle.TEXT);}else{fitted(label,x+4,y+2,width-8,CrowStyle.MUTED);String clipped=field_146289_q.func_78269_a(value,width-8);field_146289_q.func_78276_b(clipped,x+width-4-field_146289_q.func_78256_a(clipped),y+12,CrowStyle.TEXT);hoverDetail(label+": "+value,x,y,width,22);}return y+22;}
    /**
     * Rows step by decisionRowHeight, the same as buildInvites, so each name lines up with its
     * buttons.
     */
    private void drawInvites(int x,int y,int right){title("CONVITES RECEBIDOS",x,y);int yy=y+34;for(String id:rowIds){FactionService.FactionView guild=find(id);drawRow(x,yy-5,right-x,decisionRowHeight()-6);fitted(guild.name+" ["+guild.tag+"]",x+10,yy+6,Math.max(12,right-x-(vw<480?20:226)),CrowStyle.TEXT);yy+=decisionRowHeight();}if(rowIds.isEmpty())empty(x,y,"NENHUM CONVITE PENDENTE");}
    /**
     * Rows are 44 high, or 66 when expanded, plus 4 spacing. That gives 48 and 70, matching
     * buildMembers' step of 48 plus 22.
     */
    private void drawMembers(FactionService.FactionView view,int x,int y,int right){title("MEMBROS   "+view.members.size(),x,y);int yy=y+34;for(String id:rowIds){FactionService.MemberView member=member(view,id);boolean expand=id.equals(expandedMember)&&canActOn(view,member);int h=expand?66:44;drawRow(x,yy-5,right-x,h);drawHead(member.name,x+8,yy,28);String display=nvl(member.roleDisplay);int tagWidth=field_146289_q.func_78256_a(display);GuiIcon icon=roleIcon(member.role);int iconX=right-12-tagWidth-22;fitted(member.name,x+45,yy+2,Math.max(12,iconX-x-50),CrowStyle.TEXT);field_146289_q.func_78276_b(member.online?"ONLINE":"VISTO "+lastSeen(member.lastSeenAt),x+45,yy+15,member.online?CrowStyle.SUCCESS:CrowStyle.MUTED);fitted("Cofre: $"+compactMoney(member.contributedMoney)+"  |  TP: "+compactMoney(member.contributedTp)+"  |  Chat: "+member.chatMessages,x+45,yy+26,Math.max(12,iconX-x-50),CrowStyle.MUTED);icon.draw(field_146297_k,iconX,yy+3,18);field_146289_q.func_78276_b(display,iconX+22,yy+8,roleColor(member.role));yy+=h+4;}if(rowIds.isEmpty())empty(x,y,"NENHUM MEMBRO");}
    private void drawApplications(FactionService.FactionView view,int x,int y,int right){title("SOLICITACOES DE ENTRADA",x,y);int yy=y+34;for(String id:rowIds){FactionService.ApplicationView application=application(view,id);drawRow(x,yy-5,right-x,decisionRowHeight()-6);drawHead(application.name,x+7,yy-2,24);fitted(application.name,x+40,yy+6,Math.max(12,right-x-(vw<480?48:256)),CrowStyle.TEXT);yy+=decisionRowHeight();}if(rowIds.isEmpty())empty(x,y,"NENHUMA SOLICITACAO PENDENTE");}
    /**
     * The not-found box shows only when a query is typed. An empty list with no query draws no
     * rows.
     */
    private void drawBrowse(int x,int y,int right){title("EXPLORAR GUILDAS",x,y);List<FactionService.FactionView> guilds=filteredGuilds();int yy=y+68;for(String id:rowIds){FactionService.FactionView guild=find(id);drawRow(x,yy-5,right-x,37);fitted(guild.name+" ["+guild.tag+"]",x+10,yy,Math.max(12,right-x-158),CrowStyle.TEXT);field_146289_q.func_78276_b(guild.members.size()+"/"+guild.capacity+" MEMBROS",x+10,yy+13,CrowStyle.MUTED);String status=guild.open?"ABERTA":"FECHADA";field_146289_q.func_78276_b(status,right-155-field_146289_q.func_78256_a(status),yy+23,guild.open?CrowStyle.ACCENT:CrowStyle.MUTED);yy+=43;}if(guilds.isEmpty()&&!text(first).isEmpty())emptyBox(x,y+63,right-x,"NENHUMA GUILDA ENCONTRADA");}
    /**
     * In season mode the title shows the time until close. On narrow panels the prizes and point
     * rules become a hover on the title. Ranks 1 to 3 get distinct colours. At 480 wide or more
     * the list takes 56% and the reward cards go to the right.
     */
    private void drawRanking(int x,int y,int right){FactionService.Snapshot s=ClientFactionCache.snapshot;boolean season=rankingMode==4,wide=right-x>=480;int listRight=wide?x+(right-x-8)*56/100:right;if(season){title((s.seasonWeekly?"RANKING DA SEMANA - FECHA EM ":"TEMPORADA "+s.season+" - FECHA EM ")+remainingLong(s.seasonEndsAt),x,y);if(!wide){StringBuilder tip=new StringBuilder("Recompensas (todos os membros):");for(String line:s.seasonPrizes)tip.append('\n').append(line.replace('&',(char)167));tip.append("\nComo ganhar pontos:");for(String rule:pointRules())tip.append('\n').append(rule);hoverDetail(tip.toString(),x,y,panelRight()-x,14);}}else title("RANKING DE GUILDAS",x,y);int yy=y+58;for(String id:rowIds){FactionService.FactionView guild=find(id);int rank=rank(guild);drawRow(x,yy-5,listRight-x,34);int color=rank==1?0xFFFFD34E:(rank==2?0xFFC8CED4:(rank==3?0xFFCD7F52:CrowStyle.TEXT));drawGuildIcon(guild,x+7,yy-3,28);fitted("#"+rank+"  "+guild.name+" ["+guild.tag+"]",x+43,yy,listRight-x-55,color);fitted(season?seasonPoints(guild)+" PONTOS NA SEMANA":(rankingMode==0?"$"+money(guild.balance):(rankingMode==1?guild.members.size()+" MEMBROS":(rankingMode==2?guild.totalTp+" TP":guild.warWins+" VITORIAS / "+guild.warLosses+" DERROTAS"))),x+43,yy+14,listRight-x-55,color);yy+=40;}if(rowIds.isEmpty())emptyBox(x,y+63,listRight-x,"NENHUMA GUILDA NO RANKING");if(wide){if(season)drawWeeklyRewards(listRight+8,y+53,right);else{String key=rankingKey();drawRankingRewards(listRight+8,y+53,right,s.rankingPrizes==null?null:s.rankingPrizes.get(key),"PREMIO SEMANAL - "+(key==null?"":tabRankingName(key)),"COMO FUNCIONA",extraRules(key),false);}}}

    // Weekly reward cards drawn on the seasonal wide layout.
    private void drawWeeklyRewards(int x, int y, int right) {
        drawRankingRewards(x, y, right, ClientFactionCache.snapshot.seasonTop, "RECOMPENSAS DA SEMANA",
                "COMO GANHAR PONTOS", pointRules(), true);
    }

    // Prize table key for the current ranking mode (null for the weekly season).
    private String rankingKey() { return rankingMode==0?"PATRIMONIO":rankingMode==1?"MEMBROS":rankingMode==2?"TP":rankingMode==3?"VITORIAS":null; }

    private List<String> extraRules(String key) { char c=167; List<String> r=new ArrayList<>();
        // Any key other than the first three, including null, falls to the war-wins wording.
        String metric="PATRIMONIO".equals(key)?"patrimonio total da guilda":"MEMBROS".equals(key)?"quantidade de membros":"TP".equals(key)?"TP acumulado no cofre":"vitorias em guerra (total)";
        r.add(c+"fConta: "+c+"e"+metric); r.add(c+"fPaga toda segunda 00:00, junto do semanal");
        if(ClientFactionCache.snapshot.onePrizePerWeek) r.add(c+"71 premio por guilda por semana: quem ja ganhou passa a vez");
        if("PATRIMONIO".equals(key)) r.add(c+"bTop 3 tambem tem +3% / +2% / +1% de atributos o tempo todo");
        return r; }

    /**
     * Draws cards for positions 1 to 3 only, indexing the three colour pairs by position-1.
     * Entries outside that range are skipped. A null prize list draws just the rules box.
     */
    private void drawRankingRewards(int x, int y, int right, List<FactionService.PrizeView> prizes, String title, String rulesTitle, List<String> rules, boolean twoCol) {
        FactionService.Snapshot s=ClientFactionCache.snapshot; if(prizes==null)prizes=new ArrayList<FactionService.PrizeView>(); int w=right-x;
        section(title,x,y,w); y+=18;
        int[] colors={0xFFFFC23A,0xFFD9DEE6,0xFFE0894A}, fills={0xFF2A1E05,0xFF1C1E22,0xFF2A1408};
        int prizeCols=w>=230?2:1, lineHeight=10;
        // Compact mode puts the first four rules in a 2×2 grid, which saves two lines.
        boolean compact=twoCol&&w>=230&&rules.size()>=4;
        // Example: 6 rules compact give 18+(2+2)×10+4 = 62 pixels, and 6 rules plain give 18+60+4
        // = 82.
        int rulesHeight=18+(compact?2+(rules.size()-4):rules.size())*10+4;
        int cardsLimit=vh-22-y-rulesHeight-6;
        for(FactionService.PrizeView prize:prizes){if(prize.position<1||prize.position>3)continue;int i=prize.position-1;
            // Card height fits its lines, halved when they run in two columns. It is capped so
            // three cards fit above the rules box, and never below 30.
            int h=Math.max(30,Math.min(18+(prizeCols>1?(prize.lines.size()+1)/2:prize.lines.size())*lineHeight+5,cardsLimit/3-4));
            drawRect(x,y,x+w,y+h,CrowStyle.PANEL); CrowStyle.border(x,y,w,h,colors[i]); drawRect(x+1,y+1,x+w-1,y+14,fills[i]); drawRect(x+1,y+1,x+4,y+h-1,colors[i]);
            String label=prize.position+"o LUGAR"; field_146289_q.func_78261_a(label,x+8,y+4,colors[i]);
            String holder=prize.guildName!=null&&!prize.guildName.isEmpty()?prize.guildName+"  "+(prize.value!=null&&!prize.value.isEmpty()?prize.value:prize.points+" pts"):"vago";
            int hx=x+14+field_146289_q.func_78256_a(label); holder=CrowStyle.abbreviate(field_146289_q,holder,Math.max(10,x+w-6-hx));
            field_146289_q.func_78276_b(holder,x+w-6-field_146289_q.func_78256_a(holder),y+4,prize.guildName!=null&&!prize.guildName.isEmpty()?CrowStyle.TEXT:CrowStyle.MUTED);
            int colW=prizeCols>1?(w-16)/2:w-14, ly=y+18;
            // Lines that would cross the card's bottom are dropped. The tooltip below lists them
            // all.
            for(int k=0;k<prize.lines.size();k++){int col=prizeCols>1?k%2:0,row=prizeCols>1?k/2:k,lx=x+9+col*(colW+4),yy=ly+row*lineHeight;if(yy+8>y+h-2)break;String str=CrowStyle.abbreviate(field_146289_q,prize.lines.get(k).replace('&',(char)167),colW);field_146289_q.func_78276_b(str,lx,yy,CrowStyle.TEXT);}
            // Tooltip with the full prize list.
            StringBuilder prizeTip = new StringBuilder(prize.position + "o lugar recebe (cada membro):");
            for (String row : prize.lines) prizeTip.append('\n').append(row.replace('&', '\u00a7'));
            if (prize.paidThisWeek) prizeTip.append('\n').append('\u00a7').append("8Esta guilda ja foi premiada nesta semana.");
            hoverDetail(prizeTip.toString(), x, y, w, h);
            y+=h+4;
        }
        y+=2; drawRect(x,y,x+w,y+rulesHeight,CrowStyle.PANEL); CrowStyle.border(x,y,w,rulesHeight,CrowStyle.ACCENT); drawRect(x+1,y+1,x+w-1,y+14,CrowStyle.PANEL_ALT);
        field_146289_q.func_78261_a(rulesTitle,x+6,y+4,CrowStyle.HEADING); int ry=y+18,rcol=prizeCols;
        // In compact mode the fourth rule advances ry by 20, the two grid rows, so the remaining
        // rules continue underneath.
        int rcolW=(w-12)/rcol; for(int i=0;i<rules.size();i++){ if(compact&&i<4){ fitted(rules.get(i), x+6+(i%2)*(rcolW+4), ry+(i/2)*10, rcolW-4, CrowStyle.TEXT); if(i==3)ry+=20; }else{ fitted(rules.get(i),x+6,ry,w-12,CrowStyle.TEXT); ry+=10; } }
    }

    /**
     * Any key outside the first three falls to VITORIAS.
     */
    private String tabRankingName(String key) { return "PATRIMONIO".equals(key)?"PATRIMONIO":"MEMBROS".equals(key)?"MEMBROS":("TP".equals(key)?"TP ACUMULADO":"VITORIAS"); }
    /**
     * The event multiplier line appears only above 1.0001, so a multiplier of exactly 1 adds
     * nothing.
     */
    private List<String> pointRules() { FactionService.Snapshot s=ClientFactionCache.snapshot; char c=167; List<String> r=new ArrayList<>(); r.add(c+"a+"+s.pointsWin+c+"f por vitoria em guerra"); r.add(c+"a+"+s.pointsPlay+c+"f por guerra disputada"); r.add(c+"a+"+s.pointsDaily+c+"f por missao diaria"); r.add(c+"a+"+s.pointsWeekly+c+"f por missao semanal"); if(s.pointsEventMult>1.0001)r.add(c+"6EVENTO ATIVO: pontos x"+new DecimalFormat("0.#").format(s.pointsEventMult)+" agora!"); r.add(c+"7Zera toda segunda 00:00. Top 3 ganha, 1 vez por semana."); return r; }

    /**
     * maxLines is how many 11-pixel lines fit between y+30 and the input row.
     */
    private void drawChat(FactionService.FactionView view,int x,int y,int right){title("CHAT DA GUILDA ["+view.tag+"]",x,y);int preview=11, viewBottom=Math.max(y+120,vh-44), maxLines=Math.max(1,(viewBottom-(y+30))/preview);
        List<ChatLayout.Line> lines=ChatLayout.lines(field_146289_q,view.chat,right-x-62);
        // Clamped here because new messages or a resize can change the maximum scroll.
        int maxOffset=ChatLayout.maxScroll(lines.size(),maxLines); chatScroll=Math.max(0,Math.min(chatScroll,maxOffset));
        int end=Math.max(0,lines.size()-chatScroll), start=Math.max(0,end-maxLines), yy=y+30;
        // A sender head is drawn beside heading lines, except when the heading is the last visible
        // line.
        for(int index=start;index<end;index++){ChatLayout.Line line=lines.get(index);if(line.heading&&index+1<end)drawHead(line.message.sender,x+8,yy,20);fitted(line.text,x+36,yy,right-x-62,line.heading?CrowStyle.ACCENT:CrowStyle.TEXT);yy+=preview;}
        if(view.chat.isEmpty())empty(x,y,"AINDA NAO HA MENSAGENS");
        // Thumb size is proportional to the visible share, at least 14. It sits at the bottom when
        // chatScroll is 0 and at the top at the maximum.
        if(maxOffset>0){int track=y+28,bottom=viewBottom-6,height=Math.max(20,bottom-track);drawRect(right-4,track,right-2,bottom,CrowStyle.DISABLED);int thumb=Math.max(14,height*maxLines/Math.max(1,lines.size())),movable=height-thumb,thumbY=track+(maxOffset==0?movable:movable*(maxOffset-chatScroll)/maxOffset);drawRect(right-5,thumbY,right-1,thumbY+thumb,CrowStyle.ACCENT);}}

    /**
     * Vault status is checked in order: exempt means no limit, then days of membership still
     * needed, then today's remaining money and TP, where a negative amount means no limit.
     * Withdrawal rows stop at treasuryRows, matching the owner's buttons from buildTreasury.
     */
    private void drawTreasury(FactionService.FactionView view,int x,int y,int right){title("Tesouraria",x,y);int whole=right-x,sw=treasuryStatusW(whole),rx=treasuryX(x,whole),rw=right-rx,a=treasuryA(y),yy=statusRow("Cofre","$"+money(view.treasury),x,y+18,sw);yy=statusRow("Rendimento",decimal(view.interestRatePercent)+"% / "+ClientFactionCache.snapshot.interestIntervalMinutes+" min",x,yy,sw);yy=statusRow("Proximo credito","$"+money(view.projectedInterest)+" em "+remaining(view.nextInterestAt),x,yy,sw);yy=statusRow("Em espera","$"+money(view.interestPendingBalance),x,yy,sw);yy=statusRow("Nivel",String.valueOf(view.level),x,yy,sw);yy=statusRow("Experiencia",view.nextLevelXp<=0?"Nivel maximo":view.experience+" / "+view.nextLevelXp+" XP",x,yy,sw);yy=statusRow("Total gerado","$"+money(view.totalInterestEarned),x,yy,sw);CrowStyle.progress(x+4,y+181,sw-8,view.nextLevelXp<=0?1.0:view.experience,view.nextLevelXp<=0?1.0:view.nextLevelXp);label("Dinheiro",rx,a);label("TP",rx,a+46);section("Regras do cofre",rx,a+90,rw);FactionService.Snapshot s=ClientFactionCache.snapshot;String vaultStatus=s.vaultExempt?"Saque sem limite (lider).":s.vaultMinDays>0&&s.vaultMemberDays<s.vaultMinDays?"Saque liberado em "+(s.vaultMinDays-s.vaultMemberDays)+" dia(s) de guilda.":"Hoje voce saca: "+(s.vaultMoneyLeft<0?"$ sem limite":"$"+compactMoney(s.vaultMoneyLeft))+"  |  "+(s.vaultTpLeft<0?"TP sem limite":compactMoney(s.vaultTpLeft)+" TP");fitted(vaultStatus,rx+4,a+81,rw-8,CrowStyle.ACCENT);String conversion=(ClientFactionCache.snapshot.moneyPerXp<=0?"Dinheiro nao gera XP.":"$"+money(ClientFactionCache.snapshot.moneyPerXp)+" = 1 XP. ")+(ClientFactionCache.snapshot.tpPerXp<=0?" TP nao gera XP.":ClientFactionCache.snapshot.tpPerXp+" TP = 1 XP.");int ty=a+108;for(Object line:field_146289_q.func_78271_c(conversion,Math.max(12,rw-8))){field_146289_q.func_78276_b(String.valueOf(line),rx+4,ty,CrowStyle.TEXT);ty+=11;}if(!view.withdrawals.isEmpty())section("Saques pendentes",rx,a+152,rw);int withdrawY=a+174,slot=0;for(FactionService.WithdrawalView withdrawal:view.withdrawals){fitted(withdrawal.requesterName+" $"+money(withdrawal.amount),rx+4,withdrawY+5,Math.max(12,rw-(isOwner(view)?144:8)),CrowStyle.TEXT);withdrawY+=30;if(++slot>=treasuryRows(a))break;}}
    private void drawAdmin(int x,int y){title("PAINEL ADMINISTRATIVO",x,y);label("CAPACIDADE (6-10)",x,y+44);label("CUSTO VAULT",x,y+76);label("CUSTO TP",x,y+108);label(trim("Outros custos: config/nationfaction/nationfaction.cfg",panelRight()-x),x,y+190);}

    /**
     * Draws the remote image when it has loaded. Otherwise it shows the tag's first letter and
     * whether the image failed or is absent.
     */
    private void drawBanner(FactionService.FactionView view,int x,int y,int size){drawRect(x,y,x+size,y+size,CrowStyle.BORDER);drawRect(x+1,y+1,x+size-1,y+size-1,0xFF0A0809);ResourceLocation texture=RemoteImageCache.texture(view.imageUrl);if(texture!=null){GL11.glColor4f(1,1,1,1);RemoteImageCache.draw(texture,x+5,y+5,size-10,size-10);}else{String text=view.tag==null||view.tag.isEmpty()?"?":view.tag.substring(0,1);field_146289_q.func_78276_b(text,x+size/2-field_146289_q.func_78256_a(text)/2,y+size/2-10,0xFFFF5A64);fitted(RemoteImageCache.failed(view.imageUrl)?"Imagem invalida":"Sem imagem",x+4,y+size-18,size-8,CrowStyle.MUTED);}}
    private void drawGuildIcon(FactionService.FactionView view,int x,int y,int size){drawRect(x,y,x+size,y+size,CrowStyle.BORDER);ResourceLocation texture=RemoteImageCache.texture(view.imageUrl);if(texture!=null){GL11.glColor4f(1,1,1,1);RemoteImageCache.draw(texture,x+2,y+2,size-4,size-4);}else{String text=view.tag==null||view.tag.isEmpty()?"?":view.tag.substring(0,1);field_146289_q.func_78276_b(text,x+size/2-field_146289_q.func_78256_a(text)/2,y+size/2-4,0xFFFF5A64);}}
    private void drawHead(String name,int x,int y,int size) {
        // The by-name skin location is used when the player isn't found as a loaded player in the
        // world.
        ResourceLocation skin = AbstractClientPlayer.func_110311_f(name);
        // Uses the loaded player's skin when the name is in the world. Otherwise it falls back to
        // the skin downloaded by name.
        if (field_146297_k.field_71441_e != null && field_146297_k.field_71441_e.func_72924_a(name) instanceof AbstractClientPlayer)
            skin = ((AbstractClientPlayer) field_146297_k.field_71441_e.func_72924_a(name)).func_110306_p();
        else AbstractClientPlayer.func_110304_a(skin, name);
        field_146297_k.func_110434_K().func_110577_a(skin); GL11.glColor4f(1,1,1,1);
        // Two skin regions are drawn into the same square, the second over the first, then a
        // 1-pixel border.
        quad(x,y,size,0.125D,0.25D,0.25D,0.5D); quad(x,y,size,0.625D,0.25D,0.75D,0.5D); drawBorder(x-1,y-1,size+2,size+2,CrowStyle.BORDER);
    }
    /**
     * Four corners from bottom-left to top-left, pairing screen corners with the given texture
     * coordinates.
     */
    private void quad(int x,int y,int size,double u0,double v0,double u1,double v1){Tessellator tessellator=Tessellator.field_78398_a;tessellator.func_78382_b();tessellator.func_78374_a(x,y+size,0,u0,v1);tessellator.func_78374_a(x+size,y+size,0,u1,v1);tessellator.func_78374_a(x+size,y,0,u1,v0);tessellator.func_78374_a(x,y,0,u0,v0);tessellator.func_78381_a();}

    /**
     * Every click reaches the fields for focus. A right click on MEMBERS toggles a row's action
     * buttons, using drawMembers' geometry (start at contentTop+34, 44 or 66 high plus 4).
     */
    @Override protected void virtualClick(int mx,int my,int b){for(GuiTextField field:new GuiTextField[]{first,second,third,fourth})if(field!=null)field.func_146192_a(mx,my,b);if(b==1&&tab==Tab.MEMBERS){int yy=contentTop()+34;FactionService.FactionView own=ClientFactionCache.own();for(String id:rowIds){FactionService.MemberView member=member(own,id);int h=id.equals(expandedMember)&&canActOn(own,member)?66:44;if(mx>=panelLeft()&&mx<=panelRight()&&my>=yy-5&&my<=yy-5+h){expandedMember=expandedMember.equals(id)?"":id;rebuild();return;}yy+=h+4;}}}
    /**
     * Escape closes the shop modal first and the screen second. On BROWSE every key copies the
     * query and rebuilds, then refocuses the recreated field. Enter (key 28) sends chat, or
     * submits whichever treasury field has focus.
     */
    @Override protected void func_73869_a(char c,int k){ if(k==Keyboard.KEY_ESCAPE){ if(!shopModal.isEmpty()){shopModal="";rebuild();return;} field_146297_k.func_147108_a(null); return; } for(GuiTextField field:new GuiTextField[]{first,second,third,fourth})if(field!=null)field.func_146201_a(c,k);if(tab==Tab.BROWSE&&first!=null){browseQuery=first.func_146179_b();rebuild();if(first!=null)first.func_146195_b(true);}if(tab==Tab.CHAT&&k==28&&first!=null&&!text(first).isEmpty()){if(send("chat",text(first),""))first.func_146180_a("");chatScroll=0;}if(tab==Tab.TREASURY&&k==28&&first!=null&&first.func_146206_l())sendTreasury("treasury_deposit",first);if(tab==Tab.TREASURY&&k==28&&second!=null&&second.func_146206_l())sendTreasury("treasury_tp",second); }
    /**
     * Scroll only applies over the chat log. Each 120-unit notch moves 3 lines, at least one notch
     * per event. Wheel up moves back in history, clamped to the same maximum drawChat uses.
     */
    @Override public void func_146274_d() { super.func_146274_d(); if (tab != Tab.CHAT) return; int raw = Mouse.getEventDWheel(); if (raw == 0) return; int mx = eventVirtualX(), my = eventVirtualY(); int x = panelLeft(), right = panelRight(), y = contentTop(), bottom = Math.max(y + 120, vh - 44); if (mx < x || mx > right || my < y + 20 || my > bottom) return; FactionService.FactionView own = ClientFactionCache.own(); if (own == null) return; int preview = 11, visibleLines = Math.max(1, (bottom - (y + 30)) / preview), maxOffset = ChatLayout.maxScroll(ChatLayout.lines(field_146289_q, own.chat, right - x - 62).size(), visibleLines), amount = Math.max(1, Math.abs(raw) / 120) * 3; chatScroll = Math.max(0, Math.min(maxOffset, chatScroll + (raw > 0 ? amount : -amount))); }
    /**
     * Focused fields get the accent border. On BROWSE an empty search field shows a hint, or the
     * not-found text when the filter matches nothing.
     */
    private void drawFields(){for(GuiTextField field:new GuiTextField[]{first,second,third,fourth})if(field!=null){int border=field.func_146206_l()?CrowStyle.ACCENT:CrowStyle.BORDER;drawRect(field.field_146209_f-1,field.field_146210_g-1,field.field_146209_f+field.field_146218_h+1,field.field_146210_g+field.field_146219_i+1,border);drawRect(field.field_146209_f,field.field_146210_g,field.field_146209_f+field.field_146218_h,field.field_146210_g+field.field_146219_i,0xFF0A0602);field.func_146194_f();}if(tab==Tab.BROWSE&&first!=null&&text(first).isEmpty())fitted(filteredGuilds().isEmpty()?"NENHUMA GUILDA ENCONTRADA":"BUSCAR GUILDA...",first.field_146209_f+5,first.field_146210_g+6,first.field_146218_h-10,CrowStyle.MUTED);}
    /**
     * Width is at least 40. The field's own background is off because drawFields paints the frame.
     */
    private GuiTextField field(int x,int y,int width,int height,int maxLength){FactionTextField field=new FactionTextField(field_146289_q,x,y,Math.max(40,width),height);field.func_146203_f(maxLength);field.func_146193_g(CrowStyle.TEXT);field.func_146204_h(CrowStyle.MUTED);field.func_146185_a(false);return field;}
    /**
     * The query applies only on BROWSE and matches name or tag case-insensitively. Filter 1 drops
     * closed guilds and filter 2 drops full ones. Results are sorted by name ignoring case.
     */
    private List<FactionService.FactionView> filteredGuilds(){String query=tab==Tab.BROWSE?browseQuery.trim().toLowerCase(Locale.ROOT):"";List<FactionService.FactionView>values=new ArrayList<>();for(FactionService.FactionView guild:ClientFactionCache.snapshot.factions){if((!query.isEmpty()&&!nvl(guild.name).toLowerCase(Locale.ROOT).contains(query)&&!nvl(guild.tag).toLowerCase(Locale.ROOT).contains(query))||(browseFilter==1&&!guild.open)||(browseFilter==2&&guild.members.size()>=guild.capacity))continue;values.add(guild);}Collections.sort(values,new Comparator<FactionService.FactionView>(){@Override public int compare(FactionService.FactionView a,FactionService.FactionView b){return a.name.compareToIgnoreCase(b.name);}});return values;}

    /**
     * Mode 4 ranks by season points computed on the client. Mode 0 uses the guild's main rank.
     */
    private int rank(FactionService.FactionView guild){ return rankingMode==4?seasonRank(guild):rankingMode==1?guild.memberRank:(rankingMode==2?guild.tpRank:(rankingMode==3?guild.warRank:guild.rank)); }
    /**
     * Managers are owner and co-owner. canActOn requires a different member at a strictly lower
     * level (OWNER 3, CO_OWNER 2, OFFICER 1, others 0).
     */
    private boolean canManage(FactionService.FactionView view){FactionService.MemberView self=member(view,ClientFactionCache.snapshot.viewerUuid);return "OWNER".equals(self.role)||"CO_OWNER".equals(self.role);} private boolean canActOn(FactionService.FactionView view,FactionService.MemberView other){FactionService.MemberView self=member(view,ClientFactionCache.snapshot.viewerUuid);return other!=null&&!other.uuid.equals(self.uuid)&&roleLevel(self.role)>roleLevel(other.role);} private int roleLevel(String role){return "OWNER".equals(role)?3:("CO_OWNER".equals(role)?2:("OFFICER".equals(role)?1:0));} private boolean isOwner(FactionService.FactionView view){return "OWNER".equals(member(view,ClientFactionCache.snapshot.viewerUuid).role);}
    /**
     * Returns a new empty MemberView instead of null, so callers read its fields without a null
     * check.
     */
    private FactionService.MemberView member(FactionService.FactionView view,String uuid){if(view!=null)for(FactionService.MemberView member:view.members)if(member.uuid.equals(uuid))return member;return new FactionService.MemberView();}
    private FactionService.ApplicationView application(FactionService.FactionView view,String uuid){for(FactionService.ApplicationView application:view.applications)if(application.uuid.equals(uuid))return application;return new FactionService.ApplicationView();}
    private FactionService.FactionView find(String id){for(FactionService.FactionView guild:ClientFactionCache.snapshot.factions)if(guild.id.equals(id))return guild;return new FactionService.FactionView();}
    /**
     * Out-of-range indexes give an empty id, not an exception.
     */
    private String rowId(int index){return index>=0&&index<rowIds.size()?rowIds.get(index):"";}
    /**
     * remaining() rounds up to the next whole second. Example: 61.5 seconds becomes 62 and shows
     * "1M". money() uses US grouping with no decimals.
     */
    private String text(GuiTextField field){return field==null?"":field.func_146179_b().trim();} private String nvl(String value){return value==null?"":value;} private String trim(String value,int width){return CrowStyle.abbreviate(field_146289_q,value,width);} private String date(long time){return new SimpleDateFormat("dd/MM/yy").format(new Date(time));} private String money(double value){return String.format(Locale.US,"%,.0f",value);} private String decimal(double value){return String.format(Locale.US,"%.2f",value);} private String remaining(long time){long seconds=Math.max(0,(time-System.currentTimeMillis()+999)/1000);long hours=seconds/3600,minutes=(seconds%3600)/60;return hours>0?hours+"H "+minutes+"M":Math.max(1,minutes)+"M";}
    private String colorName(){return "&"+COLORS.charAt(colorIndex)+"TAG";} private String filterLabel(){return browseFilter==1?"SOMENTE ABERTAS":(browseFilter==2?"COM VAGAS":"TODAS");} private int roleColor(String role){return "OWNER".equals(role)?0xFFFFD34E:("CO_OWNER".equals(role)?0xFFFF7A82:("OFFICER".equals(role)?0xFFFFA65A:CrowStyle.TEXT));} private GuiIcon roleIcon(String role){return "OWNER".equals(role)?GuiIcon.OWNER:("CO_OWNER".equals(role)?GuiIcon.MEMBERS:("OFFICER".equals(role)?GuiIcon.HOME:GuiIcon.PLAYER));}
    private String tabLabel(Tab value){ return value==Tab.HOME?"INICIO":value==Tab.CREATE?"CRIAR":value==Tab.INVITES?"CONVITES":value==Tab.MEMBERS?"MEMBROS":value==Tab.APPLICATIONS?"PEDIDOS":value==Tab.BROWSE?"GUILDAS":value==Tab.TOP?"RANKING":(value==Tab.CHAT?"CHAT":(value==Tab.TREASURY?"COFRE":(value==Tab.WARS?"GUERRA":(value==Tab.SHOP?"LOJA":(value==Tab.MISSIONS?"MISSOES":(value==Tab.PERKS?"MELHORIAS":(value==Tab.ACHIEVEMENTS?"CONQUISTAS":(value==Tab.STATS?"ESTATISTICAS":(value==Tab.EVENTS?"EVENTOS":"ADMIN"))))))))); }
    /**
     * Content starts at 38, plus 14 for each extra tab row, plus 16 when a sub-tab row is shown.
     */
    private int panelLeft(){return 8;} private int panelRight(){return vw-8;} private int contentTop(){FactionService.FactionView own=ClientFactionCache.own();return 38+(tabRows-1)*14+(own!=null&&groupOf(tab)!=null?16:0);}
    // Tab groups shown behind one top-level button: GUILDA, MEMBROS, PROGRESSO.
    private static final Tab[] GROUP_GUILD=new Tab[]{Tab.TREASURY,Tab.PERKS,Tab.STATS};
    private static final Tab[] GROUP_MEMBERS=new Tab[]{Tab.MEMBERS,Tab.APPLICATIONS};
    private static final Tab[] GROUP_PROGRESS=new Tab[]{Tab.MISSIONS,Tab.ACHIEVEMENTS,Tab.EVENTS};
    // The sub-tab last opened inside each group — that is where the group button lands.
    private final Map<Tab,Tab> lastSub=new HashMap<>();
    // Whether the help overlay replaces the tab body.
    private boolean helpOpen;
    /**
     * Returns the group containing the tab, or null for tabs outside all three groups.
     */
    private Tab[] groupOf(Tab value){ for(Tab[] group:new Tab[][]{GROUP_GUILD,GROUP_MEMBERS,GROUP_PROGRESS}) if(inGroup(group,value))return group; return null; }
    private static boolean inGroup(Tab[] group,Tab value){ for(Tab tab:group)if(tab==value)return true; return false; }
    /**
     * A group's first tab carries the group name, so the top-level button reads GUILDA, MEMBROS or
     * PROGRESSO.
     */
    private String groupLabel(Tab value){ return value==Tab.TREASURY?"GUILDA":(value==Tab.MEMBERS?"MEMBROS":(value==Tab.MISSIONS?"PROGRESSO":tabLabel(value))); }
    /**
     * centerLabel and emptyBox centre using the abbreviated width, then draw through fitted with
     * the full text.
     */
    private void title(String label,int x,int y){drawRect(x,y,panelRight(),y+14,CrowStyle.PANEL_ALT);drawRect(x,y,x+3,y+14,CrowStyle.HEADING);fitted(label,x+7,y+3,Math.max(0,panelRight()-x-12),CrowStyle.TEXT);} private void label(String text,int x,int y){field_146289_q.func_78276_b(text.replace('&','\u00A7'),x,y,CrowStyle.TEXT);} private void centerLabel(String text,int x,int width,int y){String clipped=CrowStyle.abbreviate(field_146289_q,text,width);fitted(text,x+(width-field_146289_q.func_78256_a(clipped))/2,y,width,CrowStyle.TEXT);} private void empty(int x,int y,String text){emptyBox(x,y+32,panelRight()-x,text);} private void emptyBox(int x,int y,int width,String text){drawRow(x,y,width,28);String clipped=CrowStyle.abbreviate(field_146289_q,text,width-12);fitted(text,x+(width-field_146289_q.func_78256_a(clipped))/2,y+10,width-12,CrowStyle.MUTED);}
    /**
     * A row is highlighted when the last stored mouse position is inside it, and gets a 1-pixel
     * bottom line.
     */
    private void drawRow(int x,int y,int width,int height){drawRect(x,y,x+width,y+height,frameMouseX>=x&&frameMouseX<x+width&&frameMouseY>=y&&frameMouseY<y+height?CrowStyle.SELECTED:CrowStyle.PANEL);drawRect(x,y+height-1,x+width,y+height,CrowStyle.BORDER);} private void drawBorder(int x,int y,int width,int height,int color){drawFrame(x,y,width,height,color);} private void drawFrame(int x,int y,int width,int height,int color){drawRect(x,y,x+width,y+1,color);drawRect(x,y+height-1,x+width,y+height,color);drawRect(x,y,x+1,y+height,color);drawRect(x+width-1,y,x+width,y+height,color);} @Override public boolean func_73868_f(){return false;}
    // Maps the translucent palette colours onto their opaque equivalents before drawing.
    public static void drawRect(int left,int top,int right,int bottom,int color){
        // Only these exact values are swapped. Any other colour passes through unchanged.
        if(color==0xB80B0906||color==0xB0000000)color=CrowStyle.BACKGROUND;
        else if(color==0xED0B0702||color==0xCC0E080A||color==0xFF090501||color==0xFF0A0809)color=CrowStyle.PANEL;
        else if(color==0xFF8A4300||color==0xFF2A1300)color=CrowStyle.BORDER;
        GuiCompat.rect(left,top,right,bottom,color);}
    /**
     * Ordinals form button ids 10+ and 2000+, and the handler decodes them with values(), so the
     * order must match in both. Adding values widens both ranges.
     */
    private enum Tab { HOME, CREATE, INVITES, MEMBERS, APPLICATIONS, BROWSE, TOP, CHAT, ADMIN, TREASURY, WARS, SHOP, MISSIONS, PERKS, ACHIEVEMENTS, STATS, EVENTS }
}
