/*
 * Builds and runs a tabbed admin screen for guilds, covering settings, the guild list, image
 * moderation, chat moderation, audit logs, backups, the shop, missions and weekly prizes. Each tab
 * has a build method and a draw method. The build method creates the buttons and text fields from
 * ClientFactionCache.snapshot and records the ids shown on the current page in rowIds. The draw
 * method reads those same ids back, so a build must run before its tab is drawn. Clicks are routed
 * by numeric button id ranges in func_146284_a, which send server actions through sendAction or
 * MsgFactionAction. When ClientFactionCache.revision changes, drawVirtual rebuilds the tab and
 * keeps the text already typed.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.client.ClientFactionCache;
import com.ixvitor.nationfaction.client.RemoteImageCache;
import com.ixvitor.nationfaction.network.MsgFactionAction;
import com.ixvitor.nationfaction.network.NetworkHandler;
import com.ixvitor.nationfaction.service.FactionService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Laid out on a fixed 760 by 440 virtual canvas handed to ScaledGui. All coordinates below are
 * measured in that space through vw, vh, left(), right() and top().
 */
public final class GuiGuildAdmin extends ScaledGui {
    /**
     * Palette shared by every draw method. drawRect at the end of the class also maps several
     * other colors onto RED_DARK, ROW and PANEL.
     */
    private static final int RED = 0xFFFF8833;
    private static final int RED_DARK = 0xFFCC5500;
    private static final int PANEL = 0xFF0A0600;
    private static final int ROW = 0xFF140800;
    private static final int TEXT = 0xFFEADDC5;
    private static final int MUTED = 0xFFBAA58B;

    private static final int W = 760;
    private static final int H = 440;

    /**
     * Chooses which build and draw pair runs. viewportKey also returns it, so that key changes
     * whenever the tab changes.
     */
    private Tab tab = Tab.SETTINGS;
    /**
     * Every text field made through field() for the current tab, in creation order. It is cleared
     * on each rebuild, and rebuildPreservingInputs matches old and new values by this order.
     */
    private final List<GuiTextField> fields = new ArrayList<GuiTextField>();
    /**
     * Ids of the rows on the current page, in display order. A row button's id minus its range
     * base indexes this list, so button 922 refers to rowIds.get(2).
     */
    private final List<String> rowIds = new ArrayList<String>();
    /**
     * messageIds and messageSenders are parallel lists filled by buildChats. The APAGAR and MUTE
     * buttons index them by id minus 1300 and id minus 1400.
     */
    private final List<String> messageIds = new ArrayList<String>();
    private final List<String> messageSenders = new ArrayList<String>();

    /**
     * Set by buildSettings and buildChats. Each keeps whatever it was last given until its tab is
     * built again, and stays null before that.
     */
    private GuiTextField creationMoney, creationTp, chatMax, chatRetained, chatCooldown, imageWidth, imageHeight, imageCooldown, nameplateDistance;
    private GuiTextField upgradeCapacity, upgradeMoney, upgradeTp, chatSearch;
    /**
     * page is shared by all paged tabs, reset to 0 on tab switches and clamped by each build.
     * chatScroll counts wrapped lines scrolled up from the newest line.
     */
    private int page, chatScroll, pageLabelY;
    /**
     * Value of ClientFactionCache.revision at the last rebuild. drawVirtual compares it to decide
     * whether to rebuild.
     */
    private long seenRevision;
    /**
     * confirmDeleteId holds the guild armed by a first EXCLUIR click. chatQuery keeps the search
     * text across rebuilds, because buildChats recreates the search field from it.
     */
    private String selectedGuildId = "", confirmDeleteId = "", chatQuery = "", pageLabel = "";
    private GuiTextField shopId;
    private GuiTextField shopName;
    private GuiTextField shopIcon;
    private GuiTextField shopPrice;
    private GuiTextField shopLimit;
    private GuiTextField shopLore;
    private GuiTextField shopCommands;
    private GuiTextField shopMessage;

    public GuiGuildAdmin() {
        super(W, H);
    }

    @Override
    protected Object viewportKey() {
        return tab;
    }

    @Override
    protected boolean handlesInnerWheel() {
        // On the chat tab, wheel events inside the message area (top()+80 up to vh-26) are
        // claimed. These are the same bounds handleChatScroll checks.
        return tab == Tab.CHATS && eventVirtualY() >= top() + 80 && eventVirtualY() < vh - 26;
    }

    @Override
    protected int canvasWidth(int viewportWidth) {
        // Keeps the canvas at least 240 wide. A 600-wide viewport gives 592.
        return Math.max(240, viewportWidth - 8);
    }

    @Override
    protected int canvasHeight(int viewportHeight) {
        // Settings height is a 38 px header, plus ceil(9 / columns) rows of 38 px, plus 140 for
        // the upgrade section. With 2 columns that is 38 + 5*38 + 140 = 368.
        if (tab == Tab.SETTINGS) return Math.max(viewportHeight - 8, 38 + ((9 + settingsColumns() - 1) / settingsColumns()) * 38 + 140);
        // The wide shop layout puts the form and list side by side in 280. The narrow one stacks
        // them and needs 440.
        if (tab == Tab.SHOP) return Math.max(viewportHeight - 8, shopWide() ? 280 : 440);
        // A narrow week tab stacks the progress list under the prize form: one 22px row per entry.
        if (tab == Tab.WEEK && right() - left() < 540) return Math.max(viewportHeight - 8, mwListTop() + 22 + 22 * ClientFactionCache.snapshot.adminProgress.size());
        // Every other tab, and the wide week layout, asks for at least 280.
        return Math.max(viewportHeight - 8, 280);
    }

    @Override
    protected String screenTitle() {
        return "GUILDA ADMIN";
    }

    private int settingsColumns() {
        // One to three settings columns, picked from field_146294_l: 600 or more gives 3, 400 to
        // 599 gives 2, less gives 1.
        return field_146294_l >= 600 ? 3 : field_146294_l >= 400 ? 2 : 1;
    }

    private boolean stackedChat() {
        // Below 600 virtual width, chat buttons drop onto their own line and less width is
        // reserved for them.
        return vw < 600;
    }

    /**
     * Wraps messages to the width left after reserving room for the row buttons (48 stacked, 205
     * side by side). buildChats, drawChats and handleChatScroll all call this, so they agree on
     * the line count.
     */
    private List<ChatLayout.Line> chatLines(List<FactionService.ChatView> messages) {
        int w = right() - left();
        int reserved = stackedChat() ? 48 : 205;
        return ChatLayout.lines(field_146289_q, messages, w - reserved, stackedChat());
    }

    /**
     * Turns on key repeat and builds the current tab while keeping any typed values.
     */
    public void func_73866_w_() {
        Keyboard.enableRepeatEvents(true);
        rebuildPreservingInputs();
    }

    /**
     * Turns key repeat back off when this screen is left.
     */
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
    }

    /**
     * Throws away every button, field and row list, then recreates the nine tab buttons (ids 900
     * to 908), the close button (999) and the active tab's controls. Any state that must survive a
     * rebuild has to live in fields outside these lists.
     */
    private void rebuild() {
        updateLayoutMetrics();
        field_146292_n.clear();
        fields.clear();
        rowIds.clear();
        messageIds.clear();
        messageSenders.clear();
        pageLabel = "";
        int s = left();
        int e = right();
        int y = top();
        int gap = 3;
        int tabX = s;
        // Splits the width minus eight 3 px gaps across nine tabs. With vw 760: s=8, e=752,
        // available = 744 - 24 = 720, so tabW = 80.
        int available = e - s - gap * 8;
        int tabW = available / 9;
        String[] tabs = {"CONFIGURACOES", "GUILDAS", "IMAGENS", "CHATS", "REGISTROS", "BACKUPS", "LOJA", "MISSOES", "SEMANA"};
        for (int i = 0; i < tabs.length; i++) {
            // The last tab runs to e, taking up whatever the integer division left over.
            int width = i == tabs.length - 1 ? e - tabX : tabW;
            field_146292_n.add(new FactionButton(900 + i, tabX, 20, width, 12, tabs[i]));
            tabX += tabW + gap;
        }
        ((FactionButton) field_146292_n.get(tab.ordinal())).selected = true;
        field_146292_n.add(new FactionButton(999, field_146294_l - 14, 1, 11, 11, "X"));
        // BACKUPS is the only tab that reaches the final else.
        if (tab == Tab.SETTINGS) buildSettings(s, y, e);
        else if (tab == Tab.GUILDS) buildGuilds(s, y, e);
        else if (tab == Tab.IMAGES) buildImages(s, y, e);
        else if (tab == Tab.CHATS) buildChats(s, y, e);
        else if (tab == Tab.LOGS) buildLogs(s, y, e);
        else if (tab == Tab.SHOP) buildShop(s, y, e);
        else if (tab == Tab.MISSIONS) buildMissionsAdmin(s, y, e);
        else if (tab == Tab.WEEK) buildWeekAdmin(s, y, e);
        else buildBackups(s, y, e);
        // Recording the revision here stops drawVirtual from rebuilding again until the cache
        // changes.
        seenRevision = ClientFactionCache.revision;
    }

    /**
     * Captures each field's text and focus by index before rebuild discards the fields.
     */
    private void rebuildPreservingInputs() {
        List<String> values = new ArrayList<String>();
        List<Boolean> focused = new ArrayList<Boolean>();
        for (GuiTextField field : fields) {
            values.add(field.func_146179_b());
            focused.add(field.func_146206_l());
        }
        rebuild();
        // Typed text and focus are restored only on form tabs and the chat search, and only when
        // the rebuilt field count equals the old one. Values are matched by index, so they stay
        // aligned only if the build method creates its fields in the same order every time.
        if ((tab == Tab.SETTINGS || tab == Tab.SHOP || tab == Tab.MISSIONS || tab == Tab.WEEK || tab == Tab.CHATS) && fields.size() == values.size()) {
            for (int i = 0; i < fields.size(); i++) {
                fields.get(i).func_146180_a(values.get(i));
                fields.get(i).func_146195_b(focused.get(i));
            }
        }
    }

    /**
     * Lays out nine settings fields in a grid, prefilled from the snapshot, then the save button
     * and the upgrade row below it.
     */
    private void buildSettings(int s, int y, int e) {
        FactionService.Snapshot snapshot = ClientFactionCache.snapshot;
        int columns = settingsColumns();
        int gap = 8;
        int innerWidth = e - s;
        // Cell width is the inner width minus the gaps, split across the columns. A width of 744
        // in 3 columns gives (744 - 16) / 3 = 242.
        int cell = (innerWidth - gap * (columns - 1)) / columns;
        // The order here must match the assignments below and the labels in drawSettings. Button
        // 910 sends the fields in a different order, so it reads each one by name.
        String[] values = {money(snapshot.creationMoney), String.valueOf(snapshot.creationTp),
                String.valueOf(snapshot.maxImageWidth), String.valueOf(snapshot.maxImageHeight),
                String.valueOf(snapshot.imageChangeCooldownHours), String.valueOf(snapshot.chatMaxMessages),
                String.valueOf(snapshot.chatRetainedMessages), String.valueOf(snapshot.chatBurstCooldownSeconds),
                String.valueOf(snapshot.nameplateDistance)};
        GuiTextField[] generated = new GuiTextField[9];
        for (int i = 0; i < generated.length; i++) {
            // Field i goes to column i % columns and row i / columns. With 3 columns, i = 4 lands
            // in column 1, row 1, at y + 66. Each field takes at most 18 characters.
            generated[i] = field(s + i % columns * (cell + gap), y + 28 + i / columns * 38, cell, 18, 18, values[i]);
        }
        creationMoney = generated[0];
        creationTp = generated[1];
        imageWidth = generated[2];
        imageHeight = generated[3];
        imageCooldown = generated[4];
        chatMax = generated[5];
        chatRetained = generated[6];
        chatCooldown = generated[7];
        nameplateDistance = generated[8];
        // Ceiling of 9 / columns. 3 columns give 3 rows, so bottomY = y + 24 + 114.
        int settingsRows = (9 + columns - 1) / columns;
        int bottomY = y + 24 + settingsRows * 38;
        field_146292_n.add(new FactionButton(910, s, bottomY, e - s, 20, "Salvar configuracoes"));
        // The upgrade form starts at capacity 6, with its money and TP fields prefilled from the
        // snapshot's level-6 costs.
        upgradeCapacity = field(s, bottomY + 50, (e - s - 8) / 3, 20, 2, "6");
        upgradeMoney = field(s + (e - s - 8) / 3 + 4, bottomY + 50, (e - s - 8) / 3, 20, 16, upgradeValueMoney(snapshot, 6));
        upgradeTp = field(s + 2 * ((e - s - 8) / 3 + 4), bottomY + 50, (e - s - 8) / 3, 20, 12, upgradeValueTp(snapshot, 6));
        field_146292_n.add(new FactionButton(911, s, bottomY + 78, (e - s - 4) / 2, 20, "Salvar upgrade"));
        field_146292_n.add(new FactionButton(912, s + (e - s - 4) / 2 + 4, bottomY + 78, (e - s - 4) / 2, 20, "Recarregar"));
    }

    /**
     * Shows one page of guilds. Each row gets a VER CHAT button at 920+index and a delete button
     * at 940+index, where index is the row's position on the page, not in the full list.
     */
    private void buildGuilds(int s, int y, int e) {
        List<FactionService.FactionView> factions = ClientFactionCache.snapshot.factions;
        int rows = guildsPerPage();
        int pages = Math.max(1, (factions.size() + rows - 1) / rows);
        // Pulls page back into range when the list has shrunk, for example after a deletion.
        page = Math.max(0, Math.min(page, pages - 1));
        int first = page * rows;
        int last = Math.min(factions.size(), first + rows);
        int entryY = y + 30;
        int chatButtonX = e - 154;
        int deleteButtonX = e - 78;
        for (int i = first; i < last; i++) {
            FactionService.FactionView guild = factions.get(i);
            int index = rowIds.size();
            rowIds.add(guild.id);
            field_146292_n.add(new FactionButton(920 + index, chatButtonX, entryY + 24, 72, 18, "VER CHAT"));
            // The armed guild's button reads CONFIRMAR, and a second click on it sends the
            // deletion.
            field_146292_n.add(new FactionButton(940 + index, deleteButtonX, entryY + 24, 74, 18, confirmDeleteId.equals(guild.id) ? "CONFIRMAR" : "EXCLUIR"));
            entryY += 46;
        }
        // Navigation sits under the last possible row, but never lower than vh - 35.
        int navigationY = Math.min(vh - 35, y + 42 + rows * 46);
        pageIndicator(pages, navigationY);
        if (page > 0) field_146292_n.add(new FactionButton(960, s, navigationY, 42, 20, "<"));
        if (page + 1 < pages) field_146292_n.add(new FactionButton(961, e - 42, navigationY, 42, 20, ">"));
    }

    /**
     * Image moderation entries, newest first. Rows are 48 px high and each page holds 3 to 7. With
     * vh 440 and y 38: (440 - 38 - 72) / 48 = 6.
     */
    private void buildImages(int s, int y, int e) {
        List<FactionService.ImageModerationView> entries = ClientFactionCache.snapshot.imageModeration;
        int perPage = Math.max(3, Math.min(7, (vh - y - 72) / 48));
        int pages = Math.max(1, (entries.size() + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, pages - 1));
        int first = page * perPage;
        int last = Math.min(entries.size(), first + perPage);
        int entryY = y + 30;
        for (int i = first; i < last; i++) {
            // Counting back from the end of the list puts the latest entries on page 0.
            FactionService.ImageModerationView entry = entries.get(entries.size() - 1 - i);
            int index = rowIds.size();
            rowIds.add(entry.id);
            // ACTIVE entries get REMOVER (1500+index) and BLOQUEAR (1550+index). BLOCKED entries
            // get only DESBLOQUEAR at 1550+index. Any other status gets no buttons. The click
            // handler chooses block or unblock from the entry's status at click time.
            if ("ACTIVE".equals(entry.status)) {
                field_146292_n.add(new FactionButton(1500 + index, e - 190, entryY + 5, 86, 20, "REMOVER"));
                field_146292_n.add(new FactionButton(1550 + index, e - 98, entryY + 5, 90, 20, "BLOQUEAR"));
            } else if ("BLOCKED".equals(entry.status)) {
                field_146292_n.add(new FactionButton(1550 + index, e - 112, entryY + 5, 104, 20, "DESBLOQUEAR"));
            }
            entryY += 48;
        }
        int navigationY = Math.min(vh - 35, y + 38 + perPage * 48);
        pageIndicator(pages, navigationY);
        if (page > 0) field_146292_n.add(new FactionButton(1600, s, navigationY, 42, 20, "<"));
        if (page + 1 < pages) field_146292_n.add(new FactionButton(1601, e - 42, navigationY, 42, 20, ">"));
    }

    /**
     * With no guilds, the selection is cleared and the tab gets no buttons or search field.
     */
    private void buildChats(int s, int y, int e) {
        List<FactionService.FactionView> factions = ClientFactionCache.snapshot.factions;
        if (factions.isEmpty()) {
            selectedGuildId = "";
            return;
        }
        // An unknown or empty selection falls back to the first guild. Unlike the tab button, this
        // does not send admin_select_chat.
        int selected = guildIndex();
        if (selected < 0) {
            selected = 0;
            selectedGuildId = factions.get(0).id;
        }
        field_146292_n.add(new FactionButton(971, s, y + 22, 42, 20, "<"));
        field_146292_n.add(new FactionButton(972, s + 50, y + 22, 42, 20, ">"));
        field_146292_n.add(new FactionButton(970, e - 135, y + 22, 135, 20, "LIMPAR CHAT"));
        // The search field takes up to 40 characters and is refilled from chatQuery. Typing
        // rebuilds this tab, so the query carries over.
        chatSearch = field(s, y + 50, Math.min(250, e - s), 20, 40, chatQuery);
        List<FactionService.ChatView> history = filteredChat(factions.get(selected));
        int chatTop = y + 80;
        List<ChatLayout.Line> lines = chatLines(history);
        // Visible lines at 11 px each. With vh 440, chatTop is 118, so (440 - 26 - 118) / 11 = 26.
        int perPage = Math.max(1, (vh - 26 - chatTop) / 11);
        int maxScroll = ChatLayout.maxScroll(lines.size(), perPage);
        chatScroll = Math.max(0, Math.min(chatScroll, maxScroll));
        int end = Math.max(0, lines.size() - chatScroll);
        int first = Math.max(0, end - perPage);
        int lineY = chatTop;
        for (int i = first; i < end; i++) {
            ChatLayout.Line line = lines.get(i);
            // Only heading lines with at least two more visible lines below them get buttons.
            // Every skipped line still advances lineY by 11, so button positions match the lines
            // drawChats draws.
            if (!line.heading || i + 2 >= end) {
                lineY += 11;
                continue;
            }
            FactionService.ChatView message = line.message;
            int index = messageIds.size();
            messageIds.add(message.id);
            messageSenders.add(message.senderUuid);
            // In the stacked layout the buttons sit one line lower than the heading.
            int offset = stackedChat() ? 11 : 0;
            // The ids 1300+index and 1400+index point into messageIds and messageSenders, which
            // are appended in step just above.
            field_146292_n.add(new FactionButton(1300 + index, e - 150, lineY + offset, 70, 20, "APAGAR"));
            field_146292_n.add(new FactionButton(1400 + index, e - 74, lineY + offset, 70, 20, "MUTE"));
            lineY += 11;
        }
    }

    /**
     * Logs have no row buttons. Only the ids of the page's entries are recorded, newest first,
     * with 4 to 10 rows of 30 px per page.
     */
    private void buildLogs(int s, int y, int e) {
        int perPage = Math.max(4, Math.min(10, (vh - y - 70) / 30));
        int size = ClientFactionCache.snapshot.audit.size();
        int pages = Math.max(1, (size + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, pages - 1));
        int first = page * perPage;
        int last = Math.min(size, first + perPage);
        for (int i = first; i < last; i++) rowIds.add(ClientFactionCache.snapshot.audit.get(size - 1 - i).id);
        int navigationY = Math.min(vh - 35, y + 35 + perPage * 30);
        pageIndicator(pages, navigationY);
        // Ids 980 and 981 are shared with the backups tab. The handler only moves page and
        // rebuilds, so both tabs work with them.
        if (page > 0) field_146292_n.add(new FactionButton(980, s, navigationY, 42, 20, "<"));
        if (page + 1 < pages) field_146292_n.add(new FactionButton(981, e - 42, navigationY, 42, 20, ">"));
    }

    /**
     * Backups, newest first. Each row gets a RESTAURAR button at 1200+index.
     */
    private void buildBackups(int s, int y, int e) {
        int perPage = Math.max(3, Math.min(8, (vh - y - 60) / 38));
        int size = ClientFactionCache.snapshot.backups.size();
        int pages = Math.max(1, (size + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, pages - 1));
        int first = page * perPage;
        int last = Math.min(size, first + perPage);
        int entryY = y + 30;
        for (int i = first; i < last; i++) {
            FactionService.BackupView backup = ClientFactionCache.snapshot.backups.get(size - 1 - i);
            int index = rowIds.size();
            rowIds.add(backup.id);
            field_146292_n.add(new FactionButton(1200 + index, e - 120, entryY + 3, 112, 20, "RESTAURAR"));
            entryY += 38;
        }
        int navigationY = Math.min(vh - 35, y + 35 + perPage * 38);
        pageIndicator(pages, navigationY);
        if (page > 0) field_146292_n.add(new FactionButton(980, s, navigationY, 42, 20, "<"));
        if (page + 1 < pages) field_146292_n.add(new FactionButton(981, e - 42, navigationY, 42, 20, ">"));
    }

    private boolean shopWide() {
        // At 540 or more inner width, the form and the list sit side by side.
        return right() - left() >= 540;
    }

    private int shopFormTop() {
        return top() + 40;
    }

    private int shopFormW() {
        // In the wide layout the form takes 55% of the width after a 10 px gutter. 744 gives 734 *
        // 55 / 100 = 403.
        return shopWide() ? (right() - left() - 10) * 55 / 100 : right() - left();
    }

    private int shopListX() {
        return shopWide() ? left() + shopFormW() + 10 : left();
    }

    private int shopListTop() {
        // When stacked, the list starts 180 px below the form top, under the save button.
        return shopWide() ? top() + 40 : shopFormTop() + 180;
    }

    private int shopRowsPerPage() {
        // Rows are 42 px, after an 18 px list header and 26 px at the bottom. With the wide layout
        // and vh 440: (440 - 78 - 44) / 42 = 7.
        return Math.max(1, (vh - shopListTop() - 18 - 26) / 42);
    }

    /**
     * Toggle (1691), new (1692) and reload (1696) buttons, then the item form, then a paged item
     * list. Form fields are created empty, so typed values survive only through
     * rebuildPreservingInputs.
     */
    private void buildShop(int s, int y, int e) {
        FactionService.Snapshot snapshot = ClientFactionCache.snapshot;
        int thirdW = (e - s - 8) / 3;
        field_146292_n.add(new FactionButton(1691, s, y + 18, thirdW, 18, snapshot.shopEnabled ? "FECHAR LOJA" : "ABRIR LOJA"));
        field_146292_n.add(new FactionButton(1692, s + thirdW + 4, y + 18, thirdW, 18, "NOVO ITEM"));
        field_146292_n.add(new FactionButton(1696, s + 2 * (thirdW + 4), y + 18, e - s - 2 * (thirdW + 4), 18, "RECARREGAR ARQUIVO"));

        int formW = shopFormW();
        int fy = shopFormTop() + 11;
        int idW = formW * 40 / 100;
        shopId = field(s, fy, idW, 18, 32, "");
        shopName = field(s + idW + 6, fy, formW - idW - 6, 18, 80, "");
        fy += 30;
        // The icon field leaves 66 px for the 58 px DA MAO button. Price and limit split the right
        // half, and limit takes the remainder.
        int iconW = formW / 2 - 66;
        int priceW = (formW - formW / 2 - 12) / 2;
        shopIcon = field(s, fy, iconW, 18, 80, "");
        field_146292_n.add(new FactionButton(1693, s + iconW + 4, fy, 58, 18, "DA MAO"));
        shopPrice = field(s + formW / 2 + 6, fy, priceW, 18, 12, "");
        shopLimit = field(s + formW / 2 + 12 + priceW, fy, formW - (formW / 2 + 12 + priceW), 18, 6, "0");
        fy += 30;
        // Lore, commands and message take up to 300, 700 and 150 characters.
        shopLore = field(s, fy, formW, 18, 300, "");
        fy += 30;
        shopCommands = field(s, fy, formW, 18, 700, "");
        fy += 30;
        shopMessage = field(s, fy, formW, 18, 150, "");
        fy += 24;
        field_146292_n.add(new FactionButton(1690, s, fy, formW, 20, "Salvar item"));

        int listX = shopListX();
        int perPage = shopRowsPerPage();
        int pages = Math.max(1, (snapshot.shopItems.size() + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, pages - 1));
        int first = page * perPage;
        int last = Math.min(snapshot.shopItems.size(), first + perPage);
        int ry = shopListTop() + 18;
        for (int i = first; i < last; i++) {
            FactionService.ShopItemView item = snapshot.shopItems.get(i);
            int index = rowIds.size();
            rowIds.add(item.id);
            // Rows get EDITAR at 1700+index and REMOVER at 1750+index. The armed row shows
            // CONFIRMAR.
            field_146292_n.add(new FactionButton(1700 + index, e - 134, ry + 19, 62, 16, "EDITAR"));
            field_146292_n.add(new FactionButton(1750 + index, e - 68, ry + 19, 64, 16, confirmRemoveId.equals(item.id) ? "CONFIRMAR" : "REMOVER"));
            ry += 42;
        }
        // Navigation stays at least 24 px above the bottom.
        int navigationY = Math.min(vh - 24, shopListTop() + 18 + perPage * 42);
        pageIndicator(pages, navigationY);
        if (page > 0) field_146292_n.add(new FactionButton(1694, listX, navigationY, 42, 18, "<"));
        if (page + 1 < pages) field_146292_n.add(new FactionButton(1695, e - 42, navigationY, 42, 18, ">"));
    }

    /**
     * Parallel arrays: codes are sent to the server and names are shown on screen, both indexed by
     * mType.
     */
    private static final String[] MISSION_TYPES = {"WAR_WIN", "WAR_PLAY", "DEPOSIT_MONEY", "DEPOSIT_TP", "CHAT", "SHOP_BUY", "MEMBERS", "ONLINE", "LEVEL", "RECRUIT"};
    private static final String[] MISSION_TYPE_NAMES = {"Vencer guerras", "Disputar guerras", "Depositar $", "Contribuir TP", "Mensagens no chat", "Compras na loja", "Ter N membros", "N online juntos", "Chegar ao nivel", "Recrutar membros"};
    private GuiTextField mId;
    private GuiTextField mName;
    private GuiTextField mGoal;
    private GuiTextField mXp;
    private GuiTextField mCoins;
    /**
     * mType, mWeekly and the armed-for-removal mission live outside the field list, so they
     * survive rebuilds and show up in button labels.
     */
    private int mType;
    private boolean mWeekly;
    private String confirmMission = "";

    private int mwFormW() {
        // Uses the same 540 px split and 55% form width as the shop layout.
        return right() - left() >= 540 ? (right() - left() - 10) * 55 / 100 : right() - left();
    }

    private int mwListX() {
        return right() - left() >= 540 ? left() + mwFormW() + 10 : left();
    }

    private int mwListTop() {
        // A narrow window stacks the list under the form; the week's prize form ends 211 below top().
        return right() - left() >= 540 ? top() + 18 : top() + (tab == Tab.WEEK ? 220 : 150);
    }

    /**
     * Mission form (type cycle 1800, daily or weekly 1801, save 1802, clear 1803) and a paged list
     * with EDITAR at 1810+index and REMOVER at 1850+index.
     */
    private void buildMissionsAdmin(int s, int y, int e) {
        int formW = mwFormW();
        int fy = y + 29;
        int idW = formW * 40 / 100;
        mId = field(s, fy, idW, 18, 32, "");
        mName = field(s + idW + 6, fy, formW - idW - 6, 18, 60, "");
        fy += 30;
        int halfW = (formW - 6) / 2;
        field_146292_n.add(new FactionButton(1800, s, fy, halfW, 18, "TIPO: " + MISSION_TYPE_NAMES[mType]));
        field_146292_n.add(new FactionButton(1801, s + halfW + 6, fy, formW - halfW - 6, 18, mWeekly ? "SEMANAL" : "DIARIA"));
        fy += 30;
        int thirdW = (formW - 12) / 3;
        mGoal = field(s, fy, thirdW, 18, 12, "");
        mXp = field(s + thirdW + 6, fy, thirdW, 18, 6, "");
        mCoins = field(s + 2 * (thirdW + 6), fy, formW - 2 * (thirdW + 6), 18, 6, "0");
        fy += 24;
        field_146292_n.add(new FactionButton(1802, s, fy, formW - 70, 20, "Salvar missao"));
        field_146292_n.add(new FactionButton(1803, s + formW - 66, fy, 66, 20, "NOVA"));

        List<FactionService.AdminMissionView> missions = ClientFactionCache.snapshot.adminMissions;
        int lx = mwListX();
        int ly = mwListTop() + 18;
        // List rows are 30 px, and at least one row fits per page.
        int perPage = Math.max(1, (vh - ly - 26) / 30);
        int pages = Math.max(1, (missions.size() + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, pages - 1));
        for (int i = page * perPage; i < Math.min(missions.size(), page * perPage + perPage); i++) {
            FactionService.AdminMissionView mission = missions.get(i);
            int index = rowIds.size();
            rowIds.add(mission.id);
            field_146292_n.add(new FactionButton(1810 + index, e - 120, ly + 6, 56, 16, "EDITAR"));
            field_146292_n.add(new FactionButton(1850 + index, e - 62, ly + 6, 60, 16, confirmMission.equals(mission.id) ? "CONFIRMAR" : "REMOVER"));
            ly += 30;
        }
        int navY = Math.min(vh - 24, mwListTop() + 18 + perPage * 30);
        pageIndicator(pages, navY);
        if (page > 0) field_146292_n.add(new FactionButton(1890, lx, navY, 42, 18, "<"));
        if (page + 1 < pages) field_146292_n.add(new FactionButton(1891, e - 42, navY, 42, 18, ">"));
    }

    /**
     * Linear search by id. It returns null when the mission is no longer in the snapshot.
     */
    private FactionService.AdminMissionView adminMission(String id) {
        for (FactionService.AdminMissionView m : ClientFactionCache.snapshot.adminMissions) if (m.id.equals(id)) return m;
        return null;
    }

    /**
     * Unknown type codes are shown as they are.
     */
    private String typeName(String type) {
        for (int i = 0; i < MISSION_TYPES.length; i++) if (MISSION_TYPES[i].equals(type)) return MISSION_TYPE_NAMES[i];
        return type;
    }

    /**
     * wRanking indexes PRIZE_RANKINGS and wPos is 1 to 3. wLoaded says whether the form was filled
     * for the current pair. wConfirmClose arms the two-click season close.
     */
    private static final String[] PRIZE_RANKINGS = {"SEMANAL", "PATRIMONIO", "VITORIAS", "TP", "MEMBROS"};
    private GuiTextField wSuffix;
    private GuiTextField wCoins;
    private GuiTextField wMoney;
    private GuiTextField wTp;
    private GuiTextField wDesc;
    private GuiTextField wCmds;
    private int wPos = 1;
    private int wRanking;
    private boolean wLoaded;
    private boolean wConfirmClose;

    /**
     * Ranking cycle button (1907), three position buttons (1901 to 1903, with the current one
     * selected), the prize form, save (1905) and close week (1906).
     */
    private void buildWeekAdmin(int s, int y, int e) {
        int formW = mwFormW();
        int fy = top() + 18;
        int rankingW = formW * 36 / 100;
        // Three equal position buttons share what the ranking button and the gaps leave.
        int posW = (formW - rankingW - 12) / 3;
        field_146292_n.add(new FactionButton(1907, s, fy, rankingW, 18, "RANKING: " + PRIZE_RANKINGS[wRanking]));
        for (int position = 1; position <= 3; position++) {
            FactionButton button = new FactionButton(1900 + position, s + rankingW + 4 + (position - 1) * (posW + 4), fy, posW, 18, position + "o LUGAR");
            button.selected = position == wPos;
            field_146292_n.add(button);
        }
        fy += 33;
        wSuffix = field(s, fy, formW, 18, 80, "");
        fy += 30;
        int thirdW = (formW - 12) / 3;
        wCoins = field(s, fy, thirdW, 18, 8, "");
        wMoney = field(s + thirdW + 6, fy, thirdW, 18, 16, "");
        wTp = field(s + 2 * (thirdW + 6), fy, formW - 2 * (thirdW + 6), 18, 10, "");
        fy += 30;
        wDesc = field(s, fy, formW, 18, 60, "");
        fy += 30;
        wCmds = field(s, fy, formW, 18, 300, "");
        fy += 24;
        field_146292_n.add(new FactionButton(1905, s, fy, formW, 20, "Salvar premio do " + wPos + "o lugar - " + PRIZE_RANKINGS[wRanking]));
        fy += 26;
        field_146292_n.add(new FactionButton(1906, s, fy, formW, 20, wConfirmClose ? "CONFIRMAR: FECHAR E PAGAR AGORA" : "FECHAR A SEMANA AGORA"));
        // Fills the fields only when wLoaded is false. Callers that reset wLoaded use rebuild
        // rather than rebuildPreservingInputs, so the loaded values are not replaced by the old
        // ones.
        if (!wLoaded) loadPrize();
    }

    /**
     * Copies the stored prize for the current ranking and position into the form. If several
     * match, the last wins. If none match, the fields stay empty. wLoaded is set either way.
     */
    private void loadPrize() {
        for (FactionService.AdminPrizeView prize : ClientFactionCache.snapshot.adminPrizes)
            if (prize.position == wPos && PRIZE_RANKINGS[wRanking].equals(prize.ranking)) {
                wSuffix.func_146180_a(prize.suffix);
                wCoins.func_146180_a(String.valueOf(prize.coins));
                // Formats money as a whole number, so 1500.0 shows as "1500".
                wMoney.func_146180_a(new DecimalFormat("0").format(prize.money));
                wTp.func_146180_a(String.valueOf(prize.tp));
                wDesc.func_146180_a(prize.description);
                wCmds.func_146180_a(prize.commands);
            }
        wLoaded = true;
    }

    private void adminMwAction(int id) {
        if (id == 1800) {
            // Wraps around, so after the tenth type the first comes back.
            mType = (mType + 1) % MISSION_TYPES.length;
            rebuildPreservingInputs();
        } else if (id == 1801) {
            mWeekly = !mWeekly;
            rebuildPreservingInputs();
        } else if (id == 1802) {
            // Sends the id, type code, name, goal, XP, coins and weekly flag, joined by char 31.
            send("admin_mission_save", join(text(mId), MISSION_TYPES[mType], text(mName), text(mGoal), text(mXp), text(mCoins), String.valueOf(mWeekly)));
        } else if (id == 1803) {
            // Clears the form for a new mission and focuses the id field, with no rebuild.
            for (GuiTextField f : new GuiTextField[]{mId, mName, mGoal, mXp}) f.func_146180_a("");
            mCoins.func_146180_a("0");
            mId.func_146195_b(true);
        } else if (id >= 1810 && id < 1850) {
            // Fills the form from the chosen mission. A type code missing from MISSION_TYPES
            // leaves mType as it was. The preserving rebuild keeps these just-set values and
            // relabels the type and weekly buttons.
            FactionService.AdminMissionView mission = adminMission(rowId(id - 1810));
            if (mission != null) {
                mId.func_146180_a(mission.id);
                mName.func_146180_a(mission.name);
                mGoal.func_146180_a(String.valueOf(mission.goal));
                mXp.func_146180_a(String.valueOf(mission.xp));
                mCoins.func_146180_a(String.valueOf(mission.coins));
                mWeekly = mission.weekly;
                for (int i = 0; i < MISSION_TYPES.length; i++) if (MISSION_TYPES[i].equals(mission.type)) mType = i;
                rebuildPreservingInputs();
            }
        } else if (id >= 1850 && id < 1890) {
            String mid = rowId(id - 1850);
            // The first click arms the mission and the second sends the removal. Either way the
            // rebuild relabels the button.
            if (confirmMission.equals(mid)) {
                send("admin_mission_remove", mid);
                confirmMission = "";
            } else confirmMission = mid;
            rebuildPreservingInputs();
        } else if (id == 1890) {
            page--;
            rebuildPreservingInputs();
        } else if (id == 1891) {
            page++;
            rebuildPreservingInputs();
        } else if (id >= 1901 && id <= 1903) {
            // Switching position disarms the close and reloads that position's prize with a plain
            // rebuild.
            wPos = id - 1900;
            wLoaded = false;
            wConfirmClose = false;
            rebuild();
        } else if (id == 1905) {
            // The prize key is ranking and position, for example "VITORIAS:2". The suffix is read
            // without trimming, so its spaces are sent.
            sendAction("admin_prize_save", PRIZE_RANKINGS[wRanking] + ":" + wPos, join(wSuffix.func_146179_b(), text(wCoins), text(wMoney), text(wTp), text(wDesc), text(wCmds)));
        } else if (id == 1907) {
            wRanking = (wRanking + 1) % PRIZE_RANKINGS.length;
            wLoaded = false;
            wConfirmClose = false;
            rebuild();
        } else if (id == 1906) {
            // The first click only arms. The second sends admin_season_close and disarms.
            if (wConfirmClose) {
                send("admin_season_close", "");
                wConfirmClose = false;
            } else wConfirmClose = true;
            rebuildPreservingInputs();
        }
    }

    /**
     * Shop item armed by a first REMOVER click. Paging and opening the shop tab disarm it.
     */
    private String confirmRemoveId = "";

    private void shopAction(int id) {
        if (id == 1690) {
            // Id, name, icon, price and limit, joined by char 31.
            String body = join(text(shopId), text(shopName), text(shopIcon), text(shopPrice), text(shopLimit));
            // Within lore and commands, '|' becomes char 30 so each list travels as one value. The
            // three sections are joined by char 31.
            String rest = text(shopLore).replace('|', (char) 30) + (char) 31 + text(shopCommands).replace('|', (char) 30) + (char) 31 + text(shopMessage);
            // The extra part is cut to 1024 characters, so an overlong entry loses its tail, the
            // message first.
            if (rest.length() > 1024) rest = rest.substring(0, 1024);
            sendAction("admin_shop_save", body, rest);
        } else if (id == 1691) {
            // Sends the opposite of the current open state.
            sendAction("admin_shop_toggle", String.valueOf(!ClientFactionCache.snapshot.shopEnabled), "");
        } else if (id == 1692) {
            for (GuiTextField f : new GuiTextField[]{shopId, shopName, shopIcon, shopPrice, shopLore, shopCommands, shopMessage}) f.func_146180_a("");
            shopLimit.func_146180_a("0");
            shopId.func_146195_b(true);
        } else if (id == 1693) {
            // Nothing happens when field_146297_k.field_71439_g is null or func_70694_bm returns
            // null.
            ItemStack stack = field_146297_k.field_71439_g == null ? null : field_146297_k.field_71439_g.func_70694_bm();
            if (stack != null) {
                String spec = ShopIcons.specOf(stack);
                shopIcon.func_146180_a(spec);
                // A default command is built only when commands is empty. For a spec with three or
                // more colon parts, the last part is treated as meta: "mod:item:3" gives "give
                // %player% mod:item <n> 3", where n is stack.field_77994_a. A two-part spec gets
                // no meta.
                if (text(shopCommands).isEmpty()) {
                    String[] parts = spec.split(":");
                    String meta = parts.length >= 3 ? " " + parts[parts.length - 1] : "";
                    String id2 = parts.length >= 3 ? spec.substring(0, spec.lastIndexOf(':')) : spec;
                    shopCommands.func_146180_a("give %player% " + id2 + " " + stack.field_77994_a + (meta.isEmpty() ? "" : meta));
                }
                // The name is filled from the stack only when empty, so text already typed is
                // kept.
                if (text(shopName).isEmpty()) shopName.func_146180_a(stack.func_82833_r());
            }
        } else if (id == 1694) {
            page--;
            confirmRemoveId = "";
            rebuildPreservingInputs();
        } else if (id == 1695) {
            page++;
            confirmRemoveId = "";
            rebuildPreservingInputs();
        } else if (id == 1696) {
            // Issues the command string "/moedasguerra recarregar" through func_71165_d.
            field_146297_k.field_71439_g.func_71165_d("/moedasguerra recarregar");
        } else if (id >= 1700 && id < 1750) {
            // Loads the item into the form. Lore and commands are joined with '|', the same
            // separator the save step turns into char 30. A null message becomes an empty field.
            String itemId = rowId(id - 1700);
            for (FactionService.ShopItemView item : ClientFactionCache.snapshot.shopItems) {
                if (!item.id.equals(itemId)) continue;
                shopId.func_146180_a(item.id);
                shopName.func_146180_a(item.name);
                shopIcon.func_146180_a(item.icon);
                shopPrice.func_146180_a(String.valueOf(item.price));
                shopLimit.func_146180_a(String.valueOf(item.limit));
                shopLore.func_146180_a(String.join("|", item.lore));
                shopCommands.func_146180_a(String.join("|", item.commands));
                shopMessage.func_146180_a(item.message == null ? "" : item.message);
            }
        } else if (id >= 1750 && id < 1800) {
            String itemId = rowId(id - 1750);
            // Same two-click rule as guild deletion. The preserving rebuild relabels the row.
            if (confirmRemoveId.equals(itemId)) {
                send("admin_shop_remove", itemId);
                confirmRemoveId = "";
            } else {
                confirmRemoveId = itemId;
            }
            rebuildPreservingInputs();
        }
    }

    /**
     * One page or fewer shows no label, because rebuild has already cleared pageLabel.
     */
    private void pageIndicator(int pages, int y) {
        if (pages <= 1) return;
        pageLabel = "PAGINA " + (page + 1) + " / " + pages;
        pageLabelY = y + 6;
    }

    /**
     * Routes clicks by id. Order matters: 1800 to 1909 is tested before 1690 to 1799, so
     * shopAction only ever gets 1690 to 1799, and 1550 to 1599 is reached only after both.
     */
    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == 900) {
            tab = Tab.SETTINGS;
            chatScroll = 0;
            page = 0;
            rebuild();
        } else if (button.field_146127_k == 901) {
            tab = Tab.GUILDS;
            chatScroll = 0;
            page = 0;
            confirmDeleteId = "";
            rebuild();
        } else if (button.field_146127_k == 902) {
            tab = Tab.IMAGES;
            page = 0;
            rebuild();
        } else if (button.field_146127_k == 903) {
            // Opening chats picks the first guild if none is selected and tells the server which
            // guild's chat to watch.
            tab = Tab.CHATS;
            chatScroll = 0;
            if (selectedGuildId.isEmpty() && !ClientFactionCache.snapshot.factions.isEmpty())
                selectedGuildId = ClientFactionCache.snapshot.factions.get(0).id;
            if (!selectedGuildId.isEmpty())
                send("admin_select_chat", selectedGuildId);
            rebuild();
        } else if (button.field_146127_k == 904) {
            tab = Tab.LOGS;
            page = 0;
            rebuild();
        } else if (button.field_146127_k == 905) {
            tab = Tab.BACKUPS;
            page = 0;
            rebuild();
        } else if (button.field_146127_k == 906) {
            tab = Tab.SHOP;
            page = 0;
            confirmRemoveId = "";
            rebuild();
        } else if (button.field_146127_k == 907 || button.field_146127_k == 908) {
            // Missions and week share one reset, including forcing the prize form to reload.
            tab = button.field_146127_k == 907 ? Tab.MISSIONS : Tab.WEEK;
            page = 0;
            confirmMission = "";
            wLoaded = false;
            wConfirmClose = false;
            rebuild();
        } else if (button.field_146127_k == 999) {
            // Both this button and Escape call func_147108_a(null).
            field_146297_k.func_147108_a(null);
        } else if (button.field_146127_k == 910) {
            // Field order sent: creation money, creation TP, chat max, chat retained, chat
            // cooldown, image width, image height, nameplate distance, image cooldown.
            send("admin_settings", join(text(creationMoney), text(creationTp), text(chatMax), text(chatRetained), text(chatCooldown), text(imageWidth), text(imageHeight), text(nameplateDistance), text(imageCooldown)));
        } else if (button.field_146127_k == 911) {
            sendUpgrade();
        } else if (button.field_146127_k == 912) {
            field_146297_k.field_71439_g.func_71165_d("/guildamin reload");
        } else if (button.field_146127_k >= 920 && button.field_146127_k < 940) {
            // VER CHAT selects that row's guild, switches to the chat tab and notifies the server.
            selectedGuildId = rowId(button.field_146127_k - 920);
            tab = Tab.CHATS;
            chatScroll = 0;
            send("admin_select_chat", selectedGuildId);
            rebuild();
        } else if (button.field_146127_k >= 940 && button.field_146127_k < 960) {
            String guildId = rowId(button.field_146127_k - 940);
            // The first click arms the guild and rebuilds to show CONFIRMAR. The second sends the
            // deletion without a rebuild here, so the row changes on the next rebuild.
            if (confirmDeleteId.equals(guildId)) {
                send("admin_delete_guild", guildId);
                confirmDeleteId = "";
            } else {
                confirmDeleteId = guildId;
                rebuild();
            }
        } else if (button.field_146127_k == 960) {
            page--;
            confirmDeleteId = "";
            rebuild();
        } else if (button.field_146127_k == 961) {
            page++;
            confirmDeleteId = "";
            rebuild();
        } else if (button.field_146127_k == 970 && !selectedGuildId.isEmpty()) {
            send("admin_clear_chat", selectedGuildId);
            chatScroll = 0;
        } else if (button.field_146127_k == 971) {
            selectGuild(-1);
        } else if (button.field_146127_k == 972) {
            selectGuild(1);
        } else if (button.field_146127_k == 980) {
            page--;
            rebuild();
        } else if (button.field_146127_k == 981) {
            page++;
            rebuild();
        } else if (button.field_146127_k >= 1200 && button.field_146127_k < 1220) {
            send("admin_restore_backup", rowId(button.field_146127_k - 1200));
        } else if (button.field_146127_k >= 1300 && button.field_146127_k < 1350) {
            // The index is checked against messageIds, which buildChats filled in step with these
            // buttons.
            int index = button.field_146127_k - 1300;
            if (index < messageIds.size()) NetworkHandler.CHANNEL.sendToServer(new MsgFactionAction("admin_delete_message", selectedGuildId, messageIds.get(index)));
        } else if (button.field_146127_k >= 1400 && button.field_146127_k < 1450) {
            int index = button.field_146127_k - 1400;
            if (index < messageSenders.size()) NetworkHandler.CHANNEL.sendToServer(new MsgFactionAction("admin_toggle_mute", selectedGuildId, messageSenders.get(index)));
        } else if (button.field_146127_k >= 1500 && button.field_146127_k < 1550) {
            send("admin_image_remove", rowId(button.field_146127_k - 1500));
        } else if (button.field_146127_k >= 1800 && button.field_146127_k < 1910) {
            adminMwAction(button.field_146127_k);
        } else if (button.field_146127_k >= 1690 && button.field_146127_k < 1800) {
            shopAction(button.field_146127_k);
        } else if (button.field_146127_k >= 1550 && button.field_146127_k < 1600) {
            FactionService.ImageModerationView entry = imageEntry(rowId(button.field_146127_k - 1550));
            if (entry != null) send("BLOCKED".equals(entry.status) ? "admin_image_unblock" : "admin_image_block", entry.id);
        } else if (button.field_146127_k == 1600) {
            page--;
            rebuild();
        } else if (button.field_146127_k == 1601) {
            page++;
            rebuild();
        }
    }

    /**
     * Capacity must parse as an integer. Otherwise the NumberFormatException skips the whole send.
     * Empty money or TP fields are first filled with the snapshot cost for that capacity, so
     * capacity 8 uses upgradeMoney[8], or "0" if out of bounds.
     */
    private void sendUpgrade() {
        try {
            int capacity = Integer.parseInt(text(upgradeCapacity));
            FactionService.Snapshot snapshot = ClientFactionCache.snapshot;
            if (text(upgradeMoney).isEmpty()) upgradeMoney.func_146180_a(upgradeValueMoney(snapshot, capacity));
            if (text(upgradeTp).isEmpty()) upgradeTp.func_146180_a(upgradeValueTp(snapshot, capacity));
            NetworkHandler.CHANNEL.sendToServer(new MsgFactionAction("admin_upgrade", String.valueOf(capacity), text(upgradeMoney) + "|" + text(upgradeTp)));
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Shorthand for actions with an empty second argument.
     */
    private void send(String action, String first) {
        sendAction(action, first, "");
    }

    protected void drawBackdrop() {
        drawRect(0, 0, field_146294_l, field_146295_m, PANEL);
    }

    protected void drawVirtual(int mouseX, int mouseY, float partialTicks) {
        // Rebuilding before drawing keeps rowIds and buttons matched to the latest snapshot.
        if (seenRevision != ClientFactionCache.revision) rebuildPreservingInputs();
        drawRect(4, 4, vw - 4, vh - 4, RED);
        drawRect(5, 5, vw - 5, vh - 5, PANEL);
        field_146289_q.func_78276_b("ADMIN", left(), 15, MUTED);
        String title = "GUILDA ADMIN";
        // The title is centered on the virtual width.
        field_146289_q.func_78276_b(title, (vw - field_146289_q.func_78256_a(title)) / 2, 15, TEXT);
        drawRect(left(), 31, right(), 32, RED_DARK);
        int s = left();
        int e = right();
        int y = top();
        if (tab == Tab.SETTINGS) drawSettings(s, y, e);
        else if (tab == Tab.GUILDS) drawGuilds(s, y, e);
        else if (tab == Tab.IMAGES) drawImages(s, y, e);
        else if (tab == Tab.CHATS) drawChats(s, y, e);
        else if (tab == Tab.LOGS) drawLogs(s, y, e);
        else if (tab == Tab.SHOP) drawShop(s, y, e);
        else if (tab == Tab.MISSIONS) drawMissionsAdmin(s, y, e);
        else if (tab == Tab.WEEK) drawWeekAdmin(s, y, e);
        else drawBackups(s, y, e);
        // The page label is centered between the margins, at the height pageIndicator recorded.
        if (!pageLabel.isEmpty())
            field_146289_q.func_78276_b(pageLabel,
                    (s + e) / 2 - field_146289_q.func_78256_a(pageLabel) / 2,
                    pageLabelY, MUTED);
    }

    /**
     * Draws a 1 px RED_DARK border and a ROW fill behind each field, then the field itself.
     */
    protected void drawForeground(int mouseX, int mouseY) {
        for (GuiTextField field : fields) {
            drawRect(field.field_146209_f - 1, field.field_146210_g - 1, field.field_146209_f + field.field_146218_h + 1, field.field_146210_g + field.field_146219_i + 1, RED_DARK);
            drawRect(field.field_146209_f, field.field_146210_g, field.field_146209_f + field.field_146218_h, field.field_146210_g + field.field_146219_i, ROW);
            field.func_146194_f();
        }
    }

    /**
     * Labels sit 10 px above their fields. The list reads rows from rowIds and looks each item up
     * in the snapshot.
     */
    private void drawShop(int s, int y, int e) {
        FactionService.Snapshot snapshot = ClientFactionCache.snapshot;
        title("LOJA DE GUERRA - " + (snapshot.shopEnabled ? "ABERTA" : "FECHADA") + " - " + snapshot.shopItems.size() + " ITEM(NS)", s, y, e);
        label("Id (sem espaco)", shopId.field_146209_f, shopId.field_146210_g - 10);
        label("Nome (aceita &)", shopName.field_146209_f, shopName.field_146210_g - 10);
        label("Icone", shopIcon.field_146209_f, shopIcon.field_146210_g - 10);
        label("Preco", shopPrice.field_146209_f, shopPrice.field_146210_g - 10);
        label("Limite", shopLimit.field_146209_f, shopLimit.field_146210_g - 10);
        label("Descricao  (linhas separadas por |)", shopLore.field_146209_f, shopLore.field_146210_g - 10);
        label("Comandos do console  (| separa, %player% = nick)", shopCommands.field_146209_f, shopCommands.field_146210_g - 10);
        label("Mensagem extra (opcional)", shopMessage.field_146209_f, shopMessage.field_146210_g - 10);

        int lx = shopListX();
        int ly = shopListTop();
        title("ITENS A VENDA", lx, ly, e);
        ly += 18;
        for (String id : rowIds) {
            FactionService.ShopItemView item = null;
            // If several match, the last wins. Items gone from the snapshot since the build are
            // skipped.
            for (FactionService.ShopItemView i : snapshot.shopItems) if (i.id.equals(id)) item = i;
            if (item == null) continue;
            drawRow(lx, ly, e - lx, 38);
            drawRect(lx + 3, ly + 3, lx + 35, ly + 35, PANEL);
            ShopIcons.draw(field_146297_k, field_146289_q, item.icon, lx + 3, ly + 3, 2.0F);
            // Replacing '&' with the section sign makes color codes in names render.
            fitted(item.name.replace('&', (char) 167) + " \u00a78(" + item.id + ")", lx + 40, ly + 4, e - lx - 44, TEXT);
            // A limit of 0 or less is shown as "sem limite".
            fitted(item.price + " moedas | " + (item.limit <= 0 ? "sem limite" : "limite " + item.limit), lx + 40, ly + 15, e - lx - 180, MUTED);
            // Hands the item's commands, one per line, to hoverDetail for the price line's area.
            hoverDetail(String.join("\n", item.commands), lx + 40, ly + 14, e - lx - 180, 12);
            ly += 42;
        }
        if (rowIds.isEmpty()) field_146289_q.func_78276_b("NENHUM ITEM NA LOJA", lx, ly + 6, MUTED);
    }

    private void drawMissionsAdmin(int s, int y, int e) {
        title("MISSOES - a lista de onde o servidor sorteia (vale no proximo sorteio)", s, y, e);
        label("Id (sem espaco)", mId.field_146209_f, mId.field_146210_g - 10);
        label("Nome mostrado", mName.field_146209_f, mName.field_146210_g - 10);
        label("Meta", mGoal.field_146209_f, mGoal.field_146210_g - 10);
        label("XP do passe", mXp.field_146209_f, mXp.field_146210_g - 10);
        label("Moedas", mCoins.field_146209_f, mCoins.field_146210_g - 10);

        int lx = mwListX();
        int ly = mwListTop();
        title("MISSOES CADASTRADAS (" + ClientFactionCache.snapshot.adminMissions.size() + ")", lx, ly, e);
        ly += 18;
        for (String id : rowIds) {
            FactionService.AdminMissionView mission = adminMission(id);
            if (mission == null) continue;
            drawRow(lx, ly, e - lx, 27);
            // Weekly missions get an "S" prefix and daily ones a "D", each in its own color.
            fitted((mission.weekly ? "\u00a7bS " : "\u00a7eD ") + "\u00a7f" + mission.name, lx + 4, ly + 3, e - lx - 130, TEXT);
            fitted(typeName(mission.type) + " " + mission.goal + " | " + mission.xp + " XP" + (mission.coins > 0 ? " | " + mission.coins + " moedas" : ""), lx + 4, ly + 14, e - lx - 130, MUTED);
            ly += 30;
        }
        if (rowIds.isEmpty()) field_146289_q.func_78276_b("NENHUMA MISSAO", lx, ly + 4, MUTED);
    }

    /**
     * Prize form labels, a live preview of the suffix right-aligned above its field, then the
     * weekly progress list.
     */
    private void drawWeekAdmin(int s, int y, int e) {
        title("PREMIOS DOS RANKINGS - pagos toda segunda (todos os membros recebem)", s, y, e);
        label("Sufixo (cores com &)", wSuffix.field_146209_f, wSuffix.field_146210_g - 10);
        label("Moedas", wCoins.field_146209_f, wCoins.field_146210_g - 10);
        label("Dinheiro", wMoney.field_146209_f, wMoney.field_146210_g - 10);
        label("TP", wTp.field_146209_f, wTp.field_146210_g - 10);
        label("Texto no ranking (ex.: cosmetico)", wDesc.field_146209_f, wDesc.field_146210_g - 10);
        label("Comandos (| separa, %player% = nick)", wCmds.field_146209_f, wCmds.field_146210_g - 10);
        // The preview applies the same '&' to section sign swap as shop names.
        String preview = wSuffix.func_146179_b().replace('&', (char) 167);
        field_146289_q.func_78276_b("Previa:" + preview, wSuffix.field_146209_f + wSuffix.field_146218_h - field_146289_q.func_78256_a("Previa:" + preview), wSuffix.field_146210_g - 10, TEXT);

        int lx = mwListX();
        int ly = mwListTop();
        title("MISSOES E PONTOS DA SEMANA", lx, ly, e);
        ly += 18;
        for (String row : ClientFactionCache.snapshot.adminProgress) {
            // Each progress row is split on char 31, keeping empty trailing parts (limit -1).
            // Parts 0, 1 and 2 are shown as name, missions and points.
            String[] parts = row.split("\u001f", -1);
            // Stops at the first row with fewer than three parts, or the first that would pass vh
            // - 4, so later rows are not drawn.
            if (parts.length < 3 || ly + 22 > vh - 4) break;
            drawRow(lx, ly, e - lx, 20);
            fitted(parts[0], lx + 4, ly + 6, e - lx - 120, TEXT);
            String right = "missoes " + parts[1] + "  |  " + parts[2] + " pts";
            field_146289_q.func_78276_b(right, e - 4 - field_146289_q.func_78256_a(right), ly + 6, RED);
            ly += 22;
        }
    }

    /**
     * The field and label arrays follow buildSettings' creation order. Labels sit 11 px above each
     * field.
     */
    private void drawSettings(int s, int y, int e) {
        title("Configuracoes gerais", s, y, e);
        GuiTextField[] generated = new GuiTextField[] {
                creationMoney, creationTp, imageWidth, imageHeight, imageCooldown,
                chatMax, chatRetained, chatCooldown, nameplateDistance
        };
        String[] labels = {"Custo de criacao ($)", "Custo de criacao (TP)", "Imagem: largura maxima", "Imagem: altura maxima", "Intervalo da imagem (horas)",
                "Chat: limite de mensagens", "Chat: mensagens retidas", "Chat: intervalo (segundos)", "Distancia da HUD"};
        for (int i = 0; i < generated.length; i++) label(labels[i], generated[i].field_146209_f, generated[i].field_146210_g - 11);
        label("Capacidade", upgradeCapacity.field_146209_f, upgradeCapacity.field_146210_g - 11);
        label("Dinheiro", upgradeMoney.field_146209_f, upgradeMoney.field_146210_g - 11);
        label("TP", upgradeTp.field_146209_f, upgradeTp.field_146210_g - 11);
    }

    /**
     * Each row shows the guild image or initial, the name, then members over capacity, rank and
     * balance.
     */
    private void drawGuilds(int s, int y, int e) {
        title("TODAS AS GUILDAS (" + ClientFactionCache.snapshot.factions.size() + ")", s, y, e);
        int rowY = y + 34;
        for (String id : rowIds) {
            FactionService.FactionView guild = find(id);
            drawRow(s, rowY - 5, e - s, 40);
            drawGuildImage(guild, s + 5, rowY, 30);
            fitted(guild.name, s + 44, rowY, Math.max(12, e - s - 56), TEXT);
            fitted(guild.members.size() + "/" + guild.capacity + " MEMBROS | #" + guild.rank + " | $" + money(guild.balance), s + 44, rowY + 13, e - s - 56, MUTED);
            rowY += 46;
        }
        if (rowIds.isEmpty()) field_146289_q.func_78276_b("NENHUMA GUILDA CADASTRADA", s, y + 52, MUTED);
    }

    private void drawImages(int s, int y, int e) {
        title("MODERACAO DE IMAGENS (" + ClientFactionCache.snapshot.imageModeration.size() + ")", s, y, e);
        int rowY = y + 34;
        for (String id : rowIds) {
            FactionService.ImageModerationView entry = imageEntry(id);
            if (entry == null) continue;
            drawRow(s, rowY - 5, e - s, 42);
            // BLOCKED is drawn in the danger color, ACTIVE in the success color, and everything
            // else muted.
            int statusColor = "BLOCKED".equals(entry.status) ? CrowStyle.DANGER : "ACTIVE".equals(entry.status) ? CrowStyle.SUCCESS : MUTED;
            field_146289_q.func_78276_b(entry.guildName + " | " + entry.submittedBy + " | " + imageStatus(entry.status), s + 8, rowY, statusColor);
            fitted(entry.url, s + 8, rowY + 14, e - s - 225, MUTED);
            rowY += 48;
        }
        if (rowIds.isEmpty()) field_146289_q.func_78276_b("NENHUMA URL REGISTRADA", s, y + 52, MUTED);
    }

    /**
     * Repeats buildChats' window calculation with the same inputs, so drawn lines line up with the
     * buttons placed there.
     */
    private void drawChats(int s, int y, int e) {
        FactionService.FactionView guild = find(selectedGuildId);
        if (guild == null) {
            title("CHATS DAS GUILDAS", s, y, e);
            field_146289_q.func_78276_b("NENHUMA GUILDA CADASTRADA", s, y + 52, MUTED);
            return;
        }
        title("CHAT: " + guild.name, s, y, e);
        if (e - s > 500)
            field_146289_q.func_78276_b(guild.chat.size() + " MENSAGENS", s + 102, y + 26, MUTED);
        List<FactionService.ChatView> history = filteredChat(guild);
        int chatTop = y + 80;
        int chatBottom = vh - 26;
        List<ChatLayout.Line> lines = chatLines(history);
        int lineHeight = 11;
        int perPage = Math.max(1, (chatBottom - chatTop) / lineHeight);
        int maxScroll = ChatLayout.maxScroll(lines.size(), perPage);
        chatScroll = Math.max(0, Math.min(chatScroll, maxScroll));
        int end = Math.max(0, lines.size() - chatScroll);
        int first = Math.max(0, end - perPage);
        int lineY = chatTop;
        for (int i = first; i < end; i++) {
            ChatLayout.Line line = lines.get(i);
            // Heads are drawn beside heading lines that have at least one more visible line.
            if (line.heading && i + 1 < end) drawHead(line.message.sender, s + 5, lineY, 20);
            // Heading lines use RED. Other lines use TEXT.
            fitted(line.text, s + 34, lineY, e - s - (stackedChat() ? 48 : 205), line.heading ? RED : TEXT);
            lineY += lineHeight;
        }
        if (history.isEmpty()) field_146289_q.func_78276_b("CHAT VAZIO", s, chatTop + 18, MUTED);
        // No scrollbar when every line fits.
        if (maxScroll <= 0) return;
        int barHeight = chatBottom - chatTop;
        drawRect(e - 3, chatTop, e - 1, chatBottom, CrowStyle.DISABLED);
        // The handle height is proportional to the visible share and at least 14. A 296 px bar
        // with 26 of 100 lines gives 76. At chatScroll 0 the handle sits at the bottom of the bar,
        // and at maxScroll at the top.
        int handleHeight = Math.max(14, barHeight * perPage / Math.max(1, lines.size()));
        int handleY = chatTop + (barHeight - handleHeight) * (maxScroll - chatScroll) / maxScroll;
        drawRect(e - 4, handleY, e, handleY + handleHeight, RED);
    }

    private void drawLogs(int s, int y, int e) {
        title("REGISTROS ADMINISTRATIVOS", s, y, e);
        int rowY = y + 34;
        for (String id : rowIds) {
            FactionService.AuditView entry = audit(id);
            drawRow(s, rowY - 4, e - s, 25);
            field_146289_q.func_78276_b(entry.action + " | " + entry.actor, s + 8, rowY, TEXT);
            // Details start 210 px in, after the action and actor.
            fitted(entry.details, s + 210, rowY, e - s - 280, MUTED);
            rowY += 30;
        }
        if (rowIds.isEmpty()) field_146289_q.func_78276_b("NENHUM REGISTRO", s, y + 52, MUTED);
    }

    private void drawBackups(int s, int y, int e) {
        title("BACKUPS DE GUILDAS EXCLUIDAS", s, y, e);
        int rowY = y + 34;
        for (String id : rowIds) {
            FactionService.BackupView backup = backup(id);
            drawRow(s, rowY - 4, e - s, 31);
            field_146289_q.func_78276_b(backup.guildName, s + 8, rowY, TEXT);
            field_146289_q.func_78276_b("EXCLUIDA POR " + backup.deletedBy, s + 8, rowY + 13, MUTED);
            rowY += 38;
        }
        if (rowIds.isEmpty()) field_146289_q.func_78276_b("NENHUM BACKUP DISPONIVEL", s, y + 52, MUTED);
    }

    /**
     * Passes the event to ScaledGui first, then applies chat scrolling on the chat tab.
     */
    @Override
    public void func_146274_d() {
        super.func_146274_d();
        if (tab == Tab.CHATS) handleChatScroll();
    }

    /**
     * Scrolls chat by wheel input inside the message area and rebuilds so the buttons follow the
     * lines.
     */
    private void handleChatScroll() {
        int wheel = Mouse.getEventDWheel();
        if (wheel == 0) return;
        FactionService.FactionView guild = find(selectedGuildId);
        if (guild == null) return;
        int top = top() + 80;
        int bottom = vh - 26;
        if (eventVirtualY() < top || eventVirtualY() >= bottom) return;
        int perPage = Math.max(1, (bottom - top) / 11);
        int maxScroll = ChatLayout.maxScroll(chatLines(filteredChat(guild)).size(), perPage);
        // Three lines per 120 wheel units, and at least 3. A delta of 240 moves 6 lines. Positive
        // deltas raise chatScroll toward older lines, clamped to 0 to maxScroll.
        int steps = Math.max(1, Math.abs(wheel) / 120) * 3;
        chatScroll = Math.max(0, Math.min(maxScroll, chatScroll + (wheel > 0 ? steps : -steps)));
        rebuild();
    }

    /**
     * Escape closes the screen. Every other key goes to all fields.
     */
    protected void func_73869_a(char character, int key) {
        if (key == Keyboard.KEY_ESCAPE) {
            field_146297_k.func_147108_a(null);
            return;
        }
        for (GuiTextField field : fields) field.func_146201_a(character, key);
        // On the chat tab each key refilters and resets the scroll. rebuild makes a new, unfocused
        // search field, so focus is put back on it afterwards.
        if (tab == Tab.CHATS && chatSearch != null) {
            chatQuery = chatSearch.func_146179_b();
            chatScroll = 0;
            rebuild();
            chatSearch.func_146195_b(true);
        }
    }

    /**
     * Clicks are passed to every field, in virtual coordinates.
     */
    protected void virtualClick(int x, int y, int button) {
        for (GuiTextField field : fields) field.func_146192_a(x, y, button);
    }

    /**
     * A 1 px RED_DARK border with a ROW fill inside.
     */
    private void drawRow(int x, int y, int width, int height) {
        drawRect(x, y, x + width, y + height, RED_DARK);
        drawRect(x + 1, y + 1, x + width - 1, y + height - 1, ROW);
    }

    /**
     * Binds a skin texture for the name and draws two quads from it, the second over the first,
     * both the same size.
     */
    private void drawHead(String name, int x, int y, int size) {
        ResourceLocation texture = AbstractClientPlayer.func_110311_f(name);
        // A loaded player's own skin is preferred over the name-based one.
        if (field_146297_k.field_71441_e != null && field_146297_k.field_71441_e.func_72924_a(name) instanceof AbstractClientPlayer)
            texture = ((AbstractClientPlayer) field_146297_k.field_71441_e.func_72924_a(name)).func_110306_p();
        else AbstractClientPlayer.func_110304_a(texture, name);
        field_146297_k.func_110434_K().func_110577_a(texture);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        quad(x, y, size, 0.125, 0.25, 0.25, 0.5);
        quad(x, y, size, 0.625, 0.25, 0.75, 0.5);
    }

    /**
     * Draws one textured square, corners in bottom-left, bottom-right, top-right, top-left order,
     * mapping u0..u1 and v0..v1 onto it.
     */
    private void quad(int x, int y, int size, double u0, double v0, double u1, double v1) {
        Tessellator tessellator = Tessellator.field_78398_a;
        tessellator.func_78382_b();
        tessellator.func_78374_a(x, y + size, 0.0, u0, v1);
        tessellator.func_78374_a(x + size, y + size, 0.0, u1, v1);
        tessellator.func_78374_a(x + size, y, 0.0, u1, v0);
        tessellator.func_78374_a(x, y, 0.0, u0, v0);
        tessellator.func_78381_a();
    }

    private void drawGuildImage(FactionService.FactionView guild, int x, int y, int size) {
        // With no texture from RemoteImageCache, the guild's first letter is drawn instead, or "?"
        // for an empty name.
        ResourceLocation image = RemoteImageCache.texture(guild.imageUrl);
        drawRect(x, y, x + size, y + size, RED_DARK);
        if (image == null) {
            field_146289_q.func_78276_b(guild.name.isEmpty() ? "?" : guild.name.substring(0, 1), x + size / 2 - 3, y + size / 2 - 4, TEXT);
        } else {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            RemoteImageCache.draw(image, x + 2, y + 2, size - 4, size - 4);
        }
    }

    /**
     * Moves the selection with wrap-around. With 5 guilds at index 0, direction -1 gives (0 - 1 +
     * 5) % 5 = 4. An unknown selection counts as index 0.
     */
    private void selectGuild(int direction) {
        List<FactionService.FactionView> factions = ClientFactionCache.snapshot.factions;
        if (factions.isEmpty()) return;
        int selected = guildIndex();
        if (selected < 0) selected = 0;
        selectedGuildId = factions.get((selected + direction + factions.size()) % factions.size()).id;
        chatScroll = 0;
        send("admin_select_chat", selectedGuildId);
        rebuild();
    }

    /**
     * Returns -1 when the selected id is not among the current guilds.
     */
    private int guildIndex() {
        List<FactionService.FactionView> factions = ClientFactionCache.snapshot.factions;
        for (int i = 0; i < factions.size(); i++) if (factions.get(i).id.equals(selectedGuildId)) return i;
        return -1;
    }

    private int guildsPerPage() {
        // Between 3 and 7 rows of 46 px, fitted to the height below the header.
        return Math.max(3, Math.min(7, (vh - top() - 78) / 46));
    }

    private String rowId(int index) {
        // An out-of-range index gives "" rather than throwing.
        return index >= 0 && index < rowIds.size() ? rowIds.get(index) : "";
    }

    /**
     * Returns null for a null id or a guild not in the snapshot.
     */
    private FactionService.FactionView find(String id) {
        if (id == null) return null;
        for (FactionService.FactionView guild : ClientFactionCache.snapshot.factions) if (id.equals(guild.id)) return guild;
        return null;
    }

    private FactionService.AuditView audit(String id) {
        for (FactionService.AuditView entry : ClientFactionCache.snapshot.audit) if (entry.id.equals(id)) return entry;
        // Returns a new AuditView rather than null when the id is missing. backup() does the same
        // with BackupView.
        return new FactionService.AuditView();
    }

    private FactionService.BackupView backup(String id) {
        for (FactionService.BackupView entry : ClientFactionCache.snapshot.backups) if (entry.id.equals(id)) return entry;
        return new FactionService.BackupView();
    }

    private FactionService.ImageModerationView imageEntry(String id) {
        for (FactionService.ImageModerationView entry : ClientFactionCache.snapshot.imageModeration) if (entry.id.equals(id)) return entry;
        return null;
    }

    /**
     * Maps status codes to display words. Unknown codes are shown as they are, and null as "".
     */
    private String imageStatus(String status) {
        if ("ACTIVE".equals(status)) return "ATIVA";
        if ("BLOCKED".equals(status)) return "BLOQUEADA";
        if ("REMOVED".equals(status)) return "REMOVIDA";
        if ("REPLACED".equals(status)) return "SUBSTITUIDA";
        if ("UNBLOCKED".equals(status)) return "DESBLOQUEADA";
        return status == null ? "" : status;
    }

    /**
     * Keeps messages whose sender or text contains the query, ignoring case under Locale.ROOT. An
     * empty query keeps all of them.
     */
    private List<FactionService.ChatView> filteredChat(FactionService.FactionView guild) {
        List<FactionService.ChatView> result = new ArrayList<FactionService.ChatView>();
        String query = chatQuery.toLowerCase(Locale.ROOT);
        for (FactionService.ChatView message : guild.chat)
            if (query.isEmpty() || message.sender.toLowerCase(Locale.ROOT).contains(query) || message.message.toLowerCase(Locale.ROOT).contains(query))
                result.add(message);
        return result;
    }

    /**
     * Width is raised to at least 45, so 30 becomes 45. Each field is appended to fields, so the
     * order of these calls sets the preserve index.
     */
    private GuiTextField field(int x, int y, int width, int height, int length, String value) {
        GuiTextField field = new FactionTextField(field_146289_q, x, y, Math.max(45, width), height);
        field.func_146203_f(length);
        field.func_146193_g(TEXT);
        field.func_146185_a(false);
        field.func_146180_a(value == null ? "" : value);
        fields.add(field);
        return field;
    }

    /**
     * A null field gives "". Otherwise the value is trimmed.
     */
    private String text(GuiTextField field) {
        return field == null ? "" : field.func_146179_b().trim();
    }

    /**
     * Joins with char 31 and no escaping. A separator is added only once the builder holds text,
     * so leading empty values add none: join("", "x") gives "x".
     */
    private String join(String... values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) builder.append((char) 31);
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * A level outside the snapshot's cost array gives "0". upgradeValueTp follows the same rule.
     */
    private String upgradeValueMoney(FactionService.Snapshot snapshot, int level) {
        return level >= 0 && level < snapshot.upgradeMoney.length ? money(snapshot.upgradeMoney[level]) : "0";
    }

    private String upgradeValueTp(FactionService.Snapshot snapshot, int level) {
        return level >= 0 && level < snapshot.upgradeTp.length ? String.valueOf(snapshot.upgradeTp[level]) : "0";
    }

    /**
     * Rounds to a whole number using Locale.US, so 1234.6 gives "1235".
     */
    private String money(double value) {
        return String.format(Locale.US, "%.0f", value);
    }

    private String trim(String value, int width) {
        return CrowStyle.abbreviate(field_146289_q, value, width);
    }

    private int left() {
        return 8;
    }

    private int right() {
        return vw - 8;
    }

    /**
     * Tab content starts at y 38, below the tab row at y 20 and the divider at y 31.
     */
    private int top() {
        return 38;
    }

    /**
     * Fits the text to the space before maxRight and draws a 1 px rule 13 px below it.
     */
    private void title(String value, int x, int y, int maxRight) {
        fitted(value, x, y, Math.max(0, maxRight - x), CrowStyle.HEADING);
        drawRect(x, y + 13, maxRight, y + 14, RED_DARK);
    }

    private void label(String value, int x, int y) {
        field_146289_q.func_78276_b(value, x, y, TEXT);
    }

    public boolean func_73868_f() {
        return false;
    }

    // Maps legacy palette colors onto the current theme before drawing.
    public static void drawRect(int x0, int y0, int x1, int y1, int color) {
        // Two fixed colors become PANEL. RED_DARK and two other fixed colors become RED_DARK. Two
        // more become ROW. Everything else passes unchanged to GuiCompat.rect. drawRow and all
        // drawRect calls in this class go through this mapping.
        if (color != 0xB80B0906 && color != 0xB0000000) {
            if (color != RED_DARK && color != 0xFF8A4300 && color != 0xFF2A1300) {
                if (color == 0xFF0A0602 || color == 0xED0B0702) {
                    color = ROW;
                }
            } else {
                color = RED_DARK;
            }
        } else {
            color = PANEL;
        }
        GuiCompat.rect(x0, y0, x1, y1, color);
    }

    /**
     * The order must match the tabs array in rebuild, since ordinal() selects the highlighted tab
     * button.
     */
    private enum Tab { SETTINGS, GUILDS, IMAGES, CHATS, LOGS, BACKUPS, SHOP, MISSIONS, WEEK }
}
