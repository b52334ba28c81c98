/*
 * Runs the client screen for guild wars. It has four views: a searchable list of guilds to
 * challenge, a confrontation view against one opponent, the own team's preparation slots, and a
 * matchmaking queue with recent war history. All data is read from ClientFactionCache. rebuild()
 * recreates the buttons and text fields for the current view from that snapshot. drawVirtual()
 * calls it again whenever the cache revision differs from the one recorded at the last build. A
 * click either changes local state (view, team size, currency, format, page, target) and rebuilds,
 * or sends a named action with two string arguments through sendAction; selectedWar() picks the
 * war to show from targetId alone.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.client.ClientFactionCache;
import com.ixvitor.nationfaction.client.RemoteImageCache;
import com.ixvitor.nationfaction.service.FactionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * State that must survive a rebuild lives in plain fields. Buttons, the two text fields and
 * guildRows are thrown away and recreated on every rebuild, so nothing may keep a reference to
 * them across one.
 */
public final class GuiGuildWar extends ScaledGui {
    private static final ResourceLocation BACKGROUND =
            new ResourceLocation("nationfaction", "textures/gui/guild_war_arena.png");
    /**
     * ARGB colours used by this screen; drawRect below also maps some fixed colours onto DARK and
     * BORDER.
     */
    private static final int RED = 0xFFFF8833, DARK = 0xFF0A0600, BORDER = 0xFFCC5500, TEXT = 0xFFEADDC5;
    private static final int MUTED = 0xFFBAA58B, GREEN = 0xFF83D79A;
    /**
     * Each view is reached through one tab: CONFRONTATION through ARENA (1000), PREPARATION
     * through EQUIPE (1001), GUILDS through GUILDAS (1002) and QUEUE through FILA (1003).
     */
    private enum View { CONFRONTATION, PREPARATION, GUILDS, QUEUE }
    private final String requestedTarget;
    /**
     * Guild ids on the current browser page, in display order; the select button with id 1100 + i
     * picks guildRows.get(i).
     */
    private final List<String> guildRows = new ArrayList<String>();
    private View view;
    private GuiTextField amount;
    private GuiTextField search;
    /**
     * An empty targetId means no opponent is chosen yet. searchValue keeps the search text while
     * the search field itself is recreated.
     */
    private String targetId, searchValue = "";
    /**
     * teamSize cycles through 1 to 4 and bestOf toggles between 1 and 3; both go into challenge
     * and queue requests.
     */
    private int teamSize = 1, bestOf = 1;
    private boolean helpOpen;
    /**
     * guildPage is clamped to the last existing page in rebuildGuildBrowser, so incrementing it
     * freely is harmless.
     */
    private int guildPage, guildsPerPage = 5;
    /**
     * Lets the first rebuild switch to CONFRONTATION when a war already exists, without overriding
     * later tab choices.
     */
    private boolean firstBuild = true;
    /**
     * Either "MONEY" or "TP", toggled by button 1011 and sent as a raw string.
     */
    private String currency = "MONEY";
    /**
     * Cache revision seen at the last rebuild; a mismatch in drawVirtual triggers a new rebuild.
     */
    private long revision;

    public GuiGuildWar(String targetId) {
        super(760, 440);
        // A null target becomes "", so every later targetId.isEmpty() or equals() call has a
        // non-null string. Without a target the screen opens on the guild list.
        this.targetId = requestedTarget = targetId == null ? "" : targetId;
        view = this.targetId.isEmpty() ? View.GUILDS : View.CONFRONTATION;
    }

    @Override public boolean func_73868_f() { return false; }
    @Override protected Object viewportKey() { return view; }
    @Override protected int canvasWidth(int screenWidth) { return Math.max(240, screenWidth - 8); }
    /**
     * Grows the canvas only on the preparation view, so every team slot row fits. Example: a
     * 500-wide screen gives a canvas of 492, so (492 - 16) / 120 = 3 columns; a team of 4 needs 2
     * rows, and the minimum becomes max(280, 65 + 2 * 140 + 100) = 445.
     */
    @Override protected int canvasHeight(int screenHeight) {
        int minimum = 280;
        FactionService.WarView preparation = view == View.PREPARATION ? selectedWar() : null;
        if (preparation != null) {
            int playerWidth = 120;
            int columns = Math.max(1, (canvasWidth(field_146294_l) - 16) / playerWidth);
            int rows = (preparation.teamSize + columns - 1) / columns;
            minimum = Math.max(minimum, 65 + rows * 140 + 100);
        }
        return Math.max(screenHeight - 8, minimum);
    }
    @Override protected String screenTitle() { return "GUERRA DE GUILDAS"; }
    @Override protected String headerHint() { return "Duvida? Clique em ? AJUDA (canto de cima)"; }

    /**
     * Key repeat is turned on while the screen is open so held keys keep typing into the text
     * fields, and the widgets are built for the first time.
     */
    @Override public void func_73866_w_() {
        Keyboard.enableRepeatEvents(true);
        rebuild();
    }

    /**
     * Turns key repeat back off when the screen is left.
     */
    @Override public void func_146281_b() { Keyboard.enableRepeatEvents(false); }

    /**
     * Recreates every widget for the current view and state, in this order: header tabs and top
     * buttons, then tab highlight and badges, then the view-specific controls, then the
     * bottom-strip regrid.
     */
    private void rebuild() {
        updateLayoutMetrics();
        // The typed stake and search text are read before the fields are dropped, so a rebuild
        // does not erase what the player typed.
        String previous = amount == null ? "" : amount.func_146179_b();
        if (search != null) searchValue = search.func_146179_b();
        field_146292_n.clear();
        amount = null;
        search = null;
        guildRows.clear();
        int margin = 8;
        FactionService.FactionView own = ClientFactionCache.own();
        FactionService.WarView selected = selectedWar();
        // With no chosen target, selectedWar() returns the first war in the snapshot. The opponent
        // in that war becomes the target, so later lookups match that war.
        if (selected != null && targetId.isEmpty()) targetId = otherGuildId(selected, own == null ? "" : own.id);
        // Only the first build may jump to the arena view; firstBuild is cleared right after,
        // whatever the outcome.
        if (firstBuild && selected != null) view = View.CONFRONTATION;
        firstBuild = false;
        // A aba Equipe so existe depois que o desafio foi aceito.
        boolean hasArena = selected != null && !"PENDING".equals(selected.status);
        // Three tabs without an accepted war and four with one. FILA always takes the last slot.
        int visibleTabs = 2 + (hasArena ? 1 : 0) + 1;
        int gap = 3;
        // Example with vw of 760 and four tabs: (760 - 16 - 9) / 4 = 183 wide, step 186, so FILA
        // starts at 8 + 186 * 3 = 566. Without the EQUIPE tab the width is (760 - 16 - 6) / 3 =
        // 246.
        int tabWidth = (vw - margin * 2 - gap * (visibleTabs - 1)) / visibleTabs;
        int tabRight = vw - margin;
        int tabStep = tabWidth + gap;
        field_146292_n.add(new FactionButton(1000, margin, 20, tabWidth, 12, "ARENA"));
        field_146292_n.add(new FactionButton(1002, margin + tabStep, 20, tabWidth, 12, "GUILDAS"));
        if (hasArena) {
            field_146292_n.add(new FactionButton(1001, margin + tabStep * 2, 20, tabWidth, 12, "EQUIPE"));
        } else if (view == View.PREPARATION) {
            view = View.CONFRONTATION;
        }
        // FILA stretches to the right margin, which absorbs any pixels lost to the integer
        // division of tabWidth.
        int queueLeft = margin + tabStep * (visibleTabs - 1);
        field_146292_n.add(new FactionButton(1003, queueLeft, 20, tabRight - queueLeft, 12, "FILA"));
        // The back and close buttons and the help toggle use the screen width field_146294_l
        // rather than vw.
        field_146292_n.add(new FactionButton(1031, 3, 1, 14, 11, "<"));
        field_146292_n.add(new FactionButton(1030, field_146294_l - 14, 1, 11, 11, "FECHAR"));
        field_146292_n.add(new FactionButton(1050, field_146294_l - 82, 1, 64, 11,
                helpOpen ? "FECHAR AJUDA" : "? AJUDA",
                null, true));
        // While help is open only the header and tabs exist. No tab highlight, badges or view
        // controls are added, and the revision is still recorded so drawVirtual does not rebuild
        // every frame.
        if (helpOpen) {
            revision = ClientFactionCache.revision;
            return;
        }
        for (Object object : field_146292_n) {
            if (object instanceof FactionButton) {
                FactionButton tab = (FactionButton) object;
                // Exactly one tab is marked selected, matching the current view.
                tab.selected = tab.field_146127_k == 1002 && view == View.GUILDS
                        || tab.field_146127_k == 1001 && view == View.PREPARATION
                        || tab.field_146127_k == 1000 && view == View.CONFRONTATION
                        || tab.field_146127_k == 1003 && view == View.QUEUE;
            }
        }
        // Contador nas abas que pedem decisao: desafio pendente contra a guilda
        // e pedidos de vaga ainda nao aprovados da propria guilda.
        if (selected != null) {
            for (Object object : field_146292_n) {
                if (!(object instanceof FactionButton)) continue;
                FactionButton tab = (FactionButton) object;
                // The arena tab shows one pending decision when the war is still PENDING and the
                // viewer's guild is the challenged one.
                if (tab.field_146127_k == 1000 && "PENDING".equals(selected.status)
                        && own != null && own.id.equals(selected.targetGuildId)) {
                    tab.badgeCount = 1;
                }
                // The team tab counts every unapproved participant from the viewer's guild. If the
                // EQUIPE tab was not added, no button has id 1001 and the count is simply not
                // shown.
                if (tab.field_146127_k == 1001 && own != null) {
                    for (FactionService.WarParticipantView requester : selected.participants) {
                        if (own.id.equals(requester.guildId)
                                && !requester.approved) tab.badgeCount++;
                    }
                }
            }
        }
        if (view == View.GUILDS) {
            rebuildGuildBrowser(own);
        } else if (view == View.QUEUE) {
            rebuildQueue(own, previous);
        } else if (selected == null && own != null && target() != null) {
            int half = vw / 3;
            amount = new FactionTextField(field_146289_q, half + 4, vh - 100, half - 8, 20);
            amount.func_146203_f(18);
            amount.func_146193_g(TEXT);
            amount.func_146185_a(false);
            amount.func_146180_a(previous);
            field_146292_n.add(new FactionButton(1010, 4, vh - 100, half - 8, 20,
                    teamSize + "v" + teamSize));
            field_146292_n.add(new FactionButton(1011, vw * 2 / 3 + 4, vh - 100, half - 8, 20,
                    "MONEY".equals(currency) ? "DINHEIRO" : "TP"));
            // Only the guild OWNER can send a challenge, and only to a guild that accepts
            // challenges.
            if (isOwner(own) && target().acceptWarChallenges) {
                field_146292_n.add(new FactionButton(1012, vw - 190, vh - 38, 162, 24, "ENVIAR DESAFIO"));
            }
            // The block toggle reflects whether targetId is in the viewer guild's blocked list.
            boolean blocked = own.blockedWarGuilds.contains(targetId);
            field_146292_n.add(new FactionButton(1019, 28, vh - 38, 175, 22,
                    blocked ? "DESBLOQUEAR GUILDA" : "BLOQUEAR GUILDA"));
            // This starts at the same spot as the block toggle; the bottom-strip pass below moves
            // both into separate grid cells.
            field_146292_n.add(new FactionButton(1042, 28, vh - 38, 175, 22,
                    bestOf == 3 ? "MELHOR DE 3" : "LUTA UNICA"));
        } else if (selected != null) {
            // challenger and targetOwner say which side of the war the viewer's guild is on, and
            // both are false without a guild.
            boolean challenger = own != null && own.id.equals(selected.challengerGuildId);
            boolean targetOwner = own != null && own.id.equals(selected.targetGuildId);
            // A pending challenge can be answered only by the OWNER of the challenged guild, who
            // gets accept, decline, and decline-and-block.
            if ("PENDING".equals(selected.status) && targetOwner && isOwner(own)) {
                field_146292_n.add(new FactionButton(1013, vw - 358, vh - 40, 105, 24, "ACEITAR"));
                field_146292_n.add(new FactionButton(1014, vw - 245, vh - 40, 105, 24, "RECUSAR"));
                field_146292_n.add(new FactionButton(1015, vw - 132, vh - 40, 104, 24,
                        "RECUSAR E BLOQUEAR"));
            }
            // The challenging guild's OWNER can withdraw a challenge while it is still pending.
            if ("PENDING".equals(selected.status) && challenger && isOwner(own)) {
                field_146292_n.add(new FactionButton(1016, vw - 180, vh - 40, 152, 24, "CANCELAR DESAFIO"));
            }
            if (!"PENDING".equals(selected.status)) {
                FactionService.WarParticipantView join = pendingRequest(selected, own);
                // An OWNER with a pending join request sees accept/reject for the first such
                // request instead of their own join buttons. Requests are handled one at a time in
                // participant order.
                if (isOwner(own) && join != null) {
                    field_146292_n.add(new FactionButton(1023, 28, vh - 40, 150, 24,
                            "ACEITAR: " + shortName(join.name)));
                    field_146292_n.add(new FactionButton(1024, 186, vh - 40, 145, 24, "RECUSAR"));
                } else {
                    // The viewer's own slot decides the label. Not listed means request a place;
                    // approved means leave the team; listed but unapproved means cancel the
                    // request.
                    FactionService.WarParticipantView player = participant(selected,
                            ClientFactionCache.snapshot.viewerUuid);
                    field_146292_n.add(new FactionButton(1017, 28, vh - 40, 150, 24,
                        player == null ? "SOLICITAR VAGA" : player.approved
                                ? "SAIR DA EQUIPE" : "CANCELAR SOLICITACAO"));
                    // The ready toggle exists only for approved participants.
                    if (player != null && player.approved) {
                        field_146292_n.add(new FactionButton(1018, 186, vh - 40, 145, 24,
                                player.ready ? "RETIRAR PRONTO" : "ESTOU PRONTO"));
                    }
                }
            }
        }
        // Botoes da faixa inferior sao reorganizados em uma grade de duas colunas
        // para nada se sobrepor.
        List<GuiButton> bottom = new ArrayList<GuiButton>();
        // Every button whose top is at or below vh - 72 counts as bottom strip, wherever it was
        // created. This can include guild page buttons and select rows near the bottom.
        for (GuiButton candidate : (List<GuiButton>) field_146292_n) {
            if (candidate.field_146129_i >= vh - 72) bottom.add(candidate);
        }
        // Example with vw of 760: cells are (760 - 12) / 2 = 374 wide. The first button goes to
        // (4, vh - 56), the second to (382, vh - 56), and the third to (4, vh - 32).
        int gridWidth = (vw - 12) / 2;
        for (int k = 0; k < bottom.size(); k++) {
            GuiButton original = bottom.get(k);
            field_146292_n.remove(original);
            FactionButton button = new FactionButton(original.field_146127_k, 4 + (k % 2) * (gridWidth + 4),
                    vh - 56 + (k / 2) * 24, gridWidth, 20, original.field_146126_j);
            // The replacement copies the id, the label and this enabled flag; nothing else carries
            // over from the original button.
            button.field_146124_l = original.field_146124_l;
            field_146292_n.add(button);
        }
        // Recorded last, so drawVirtual sees this build as current for the snapshot it read.
        revision = ClientFactionCache.revision;
    }

    /**
     * Both OWNER and CO_OWNER may use the queue. A viewer not found in the member list, or no
     * guild at all, gets false.
     */
    private boolean canQueue(FactionService.FactionView own) {
        if (own == null) {
            return false;
        }
        for (FactionService.MemberView member : own.members) {
            if (member.uuid.equals(ClientFactionCache.snapshot.viewerUuid)) {
                return "OWNER".equals(member.role) || "CO_OWNER".equals(member.role);
            }
        }
        return false;
    }

    /**
     * Adds queue controls only for guild leaders. Outside the queue they get size, currency,
     * format and stake in five equal cells ending with the join button. Inside the queue only the
     * leave button remains, in the same last cell.
     */
    private void rebuildQueue(FactionService.FactionView own, String previous) {
        FactionService.Snapshot snapshot = ClientFactionCache.snapshot;
        if (!canQueue(own)) {
            return;
        }
        int margin = 8;
        int right = vw - margin;
        int y = 58;
        // Example with vw of 760: (752 - 8 - 16) / 5 = 145 per cell with 4 pixel gaps. The last
        // button starts at 8 + 149 * 4 = 604 and spans 752 - 8 - 596 = 148.
        int width = (right - margin - 16) / 5;
        if (!snapshot.inQueue) {
            // Built only when not queued, so amount stays null while in the queue; the 1040
            // handler then never reads a missing field.
            field_146292_n.add(new FactionButton(1010, margin, y, width, 20, teamSize + "v" + teamSize));
            field_146292_n.add(new FactionButton(1011, margin + width + 4, y, width, 20,
                    "MONEY".equals(currency) ? "DINHEIRO" : "TP"));
            field_146292_n.add(new FactionButton(1042, margin + (width + 4) * 2, y, width, 20,
                    bestOf == 3 ? "MELHOR DE 3" : "LUTA UNICA"));
            amount = new FactionTextField(field_146289_q, margin + (width + 4) * 3, y, width, 20);
            amount.func_146203_f(18);
            amount.func_146193_g(TEXT);
            amount.func_146185_a(false);
            // Restores the stake typed before the rebuild.
            amount.func_146180_a(previous);
        }
        field_146292_n.add(new FactionButton(1040, margin + (width + 4) * 4, y,
                right - margin - (width + 4) * 4, 20,
                snapshot.inQueue ? "SAIR DA FILA" : "ENTRAR NA FILA"));
    }

    /**
     * The status line depends on the viewer's guild membership, leader role and queue state. Below
     * it comes a history list that fills the remaining height.
     */
    private void drawQueue(FactionService.FactionView own) {
        FactionService.Snapshot snapshot = ClientFactionCache.snapshot;
        int margin = 8;
        int right = vw - margin;
        int y = 40;
        fitted("FILA DE GUERRA  -  " + snapshot.queueCount + " guilda(s) procurando adversario",
                margin, y, right - margin, CrowStyle.HEADING);
        if (own == null) {
            field_146289_q.func_78276_b("Entre em uma guilda para usar a fila.", margin, y + 22, MUTED);
        } else if (!canQueue(own)) {
            field_146289_q.func_78276_b("So lider e co-lider colocam a guilda na fila.",
                    margin, y + 22, MUTED);
        } else if (snapshot.inQueue) {
            // Time in the queue, rounded down to whole minutes but shown as at least 1.
            long minutes = Math.max(1L, (System.currentTimeMillis() - snapshot.queueSince) / 60000L);
            // Money stakes get a dollar sign and grouped digits; TP stakes are cut to a whole
            // number.
            String stake = "MONEY".equals(snapshot.queueCurrency)
                    ? "$" + money(snapshot.queueStake)
                    : (long) snapshot.queueStake + " TP";
            fitted("Procurando: " + snapshot.queueSize + "v" + snapshot.queueSize
                    + (snapshot.queueBestOf == 3 ? " (melhor de 3)" : "") + "  aposta " + stake
                    + "  ha " + minutes + " min (sai sozinho em 30 min)",
                    margin, y + 23, right - margin - 150, GREEN);
        } else {
            field_146289_q.func_78276_b("Tamanho, moeda, formato e aposta (sai do cofre e fica em custodia):",
                    margin, y + 7, MUTED);
        }
        // Historico das ultimas guerras: guildas, formato, aposta, resultado e quando.
        int history = 86;
        drawRect(margin, history, right, history + 14, CrowStyle.PANEL_ALT);
        drawRect(margin, history, margin + 3, history + 14, CrowStyle.HEADING);
        field_146289_q.func_78276_b("ULTIMAS GUERRAS", margin + 7, history + 3, TEXT);
        history += 18;
        if (snapshot.warHistory.isEmpty()) {
            field_146289_q.func_78276_b("Nenhuma guerra registrada ainda.", margin + 4, history + 4, MUTED);
            return;
        }
        int rowHeight = 22;
        // Rows are 22 tall and the list starts at y = 104 after its header. With vh of 440, (440 -
        // 12 - 104) / 22 = 14 rows are shown, and always at least one.
        int shown = Math.max(1, (vh - 12 - history) / rowHeight);
        for (int i = 0; i < Math.min(shown, snapshot.warHistory.size()); i++) {
            FactionService.HistoryView service = snapshot.warHistory.get(i);
            drawRect(margin, history, right, history + rowHeight - 2, CrowStyle.PANEL);
            String teams = service.challenger + "  x  " + service.target + "   "
                    + service.teamSize + "v" + service.teamSize + "   " + service.stake
                    + (service.queue ? "   [FILA]" : "");
            // A null or empty winner is shown as a draw, with a muted colour instead of green.
            String result = service.winner == null || service.winner.isEmpty()
                    ? "EMPATE" : "VENCEU: " + service.winner;
            int resultWidth = field_146289_q.func_78256_a(result);
            // The team text is squeezed to leave room for the result and the age label drawn from
            // the right edge.
            fitted(teams, margin + 5, history + 6, right - margin - resultWidth - 70, TEXT);
            field_146289_q.func_78276_b(result, right - 5 - resultWidth, history + 6,
                    service.winner == null || service.winner.isEmpty() ? MUTED : GREEN);
            String when = ago(service.at);
            // The age label sits left of the result text.
            field_146289_q.func_78276_b(when,
                    right - 12 - resultWidth - field_146289_q.func_78256_a(when) - 6,
                    history + 6, MUTED);
            history += rowHeight;
        }
    }

    /**
     * Relative age in the largest whole unit. Example: 0 minutes shows "1min", 90 minutes "1h",
     * and 3000 minutes "2d". Future timestamps clamp to 0, so they also show "1min".
     */
    private String ago(long when) {
        long minutes = Math.max(0L, (System.currentTimeMillis() - when) / 60000L);
        if (minutes < 60L) return Math.max(1L, minutes) + "min";
        if (minutes < 24L * 60L) return (minutes / 60L) + "h";
        return (minutes / (24L * 60L)) + "d";
    }

    /**
     * Builds the search field and one select button per guild on the current page, plus paging
     * buttons and the OWNER's toggle for receiving challenges. guildRows is filled in the same
     * order the rows are drawn.
     */
    private void rebuildGuildBrowser(FactionService.FactionView own) {
        int margin = 8;
        int right = vw - margin;
        int y = 45;
        search = new FactionTextField(field_146289_q, margin + 46, y,
                Math.max(50, (right - margin) / 2 - 48), 20);
        search.func_146203_f(32);
        search.func_146193_g(TEXT);
        search.func_146185_a(false);
        search.func_146180_a(searchValue);
        // Matching is a case-insensitive substring test on "name tag"; an empty query keeps every
        // guild.
        String query = searchValue.trim().toLowerCase(Locale.ROOT);
        final List<FactionService.FactionView> visible = new ArrayList<FactionService.FactionView>();
        for (FactionService.FactionView candidate : ClientFactionCache.snapshot.factions) {
            // The viewer's own guild is never offered as a target.
            if (own != null && candidate.id.equals(own.id)) continue;
            String searchable = (candidate.name + " " + candidate.tag).toLowerCase(Locale.ROOT);
            if (query.isEmpty() || searchable.contains(query)) visible.add(candidate);
        }
        // Sorting by name ignoring case keeps page contents stable between rebuilds.
        Collections.sort(visible, new Comparator<FactionService.FactionView>() {
            @Override public int compare(FactionService.FactionView left,
                    FactionService.FactionView right) {
                return left.name.compareToIgnoreCase(right.name);
            }
        });
        // Rows are 52 tall and the count is kept between 3 and 7. With vh of 440, (440 - 45 - 78)
        // / 52 = 6 per page.
        guildsPerPage = Math.max(3, Math.min(7, (vh - y - 78) / 52));
        // Last page index, with ceiling division. Example: 13 guilds at 6 per page gives (13 + 5)
        // / 6 - 1 = 2. An empty list gives -1, which is raised to 0.
        int maxPage = Math.max(0, (visible.size() + guildsPerPage - 1) / guildsPerPage - 1);
        if (guildPage > maxPage) guildPage = maxPage;
        int first = guildPage * guildsPerPage;
        int last = Math.min(visible.size(), first + guildsPerPage);
        for (int i = first; i < last; i++) {
            FactionService.FactionView target = visible.get(i);
            guildRows.add(target.id);
            // The id offset is the row's index in guildRows, matching the 1100 to 1199 range
            // decoded in the action handler.
            FactionButton select = new FactionButton(1100 + guildRows.size() - 1,
                    right - 95, y + 60 + (i - first) * 52, 90, 18, "SELECIONAR");
            boolean blocked = own != null && own.blockedWarGuilds.contains(target.id);
            select.field_146126_j = blocked ? "GERENCIAR" : "SELECIONAR";
            // A guild that refuses challenges can still be selected when the viewer's guild has it
            // blocked, so the block can be managed (label GERENCIAR).
            select.field_146124_l = target.acceptWarChallenges || blocked;
            field_146292_n.add(select);
        }
        // Paging buttons are capped at vh - 40; that puts them in the bottom strip, where the
        // regrid moves them.
        if (guildPage > 0) field_146292_n.add(new FactionButton(1021, margin,
                Math.min(vh - 40, y + 54 + guildsPerPage * 52), 96, 22, "< ANTERIOR"));
        if (guildPage < maxPage) field_146292_n.add(new FactionButton(1022, right - 96,
                Math.min(vh - 40, y + 54 + guildsPerPage * 52), 96, 22, "PROXIMA >"));
        // Only the OWNER gets the button that toggles whether the own guild receives challenges.
        if (own != null && isOwner(own)) {
            field_146292_n.add(new FactionButton(1020, margin + (right - margin) / 2 + 3, y,
                    (right - margin) / 2 - 3, 20,
                    own.acceptWarChallenges ? "PROPOSTAS: ATIVADAS" : "PROPOSTAS: DESATIVADAS"));
        }
    }

    /**
     * Dispatches on button id. Tab, toggle and paging ids change local state and rebuild. War
     * action ids need a selected war and send a request. The cache refresh that follows a request
     * triggers the rebuild through the revision check.
     */
    @Override protected void func_146284_a(GuiButton button) {
        FactionService.WarView war = selectedWar();
        if (button.field_146127_k == 1000) {
            view = View.CONFRONTATION;
            rebuild();
        } else if (button.field_146127_k == 1001) {
            view = View.PREPARATION;
            rebuild();
        } else if (button.field_146127_k == 1050) {
            helpOpen = !helpOpen;
            rebuild();
        } else if (button.field_146127_k == 1003) {
            view = View.QUEUE;
            rebuild();
        } else if (button.field_146127_k == 1040) {
            // A second click while queued leaves the queue. Joining needs the stake field, which
            // exists only in the not-queued layout.
            if (ClientFactionCache.snapshot.inQueue) {
                send("queue_leave", "", "");
            } else if (amount != null) {
                send("queue_join", String.valueOf(teamSize),
                        currency + '\u001F' + amount.func_146179_b().trim().replace(",", ".")
                        + '\u001F' + bestOf);
            }
        } else if (button.field_146127_k == 1002) {
            view = View.GUILDS;
            guildPage = 0;
            rebuild();
        } else if (button.field_146127_k == 1010) {
            // Cycles 1 to 2, 3, 4 and back to 1.
            teamSize = teamSize % 4 + 1;
            rebuild();
        } else if (button.field_146127_k == 1011) {
            currency = "MONEY".equals(currency) ? "TP" : "MONEY";
            rebuild();
        } else if (button.field_146127_k == 1012 && amount != null) {
            // Same encoding as the queue join, but team size leads the joined string and the
            // target guild id is sent separately.
            send("war_create", targetId, teamSize + "\u001F" + currency + "\u001F"
                    + amount.func_146179_b().trim().replace(",", ".") + "\u001F" + bestOf);
        } else if (button.field_146127_k == 1042) {
            bestOf = bestOf == 3 ? 1 : 3;
            rebuild();
        } else if (war != null && button.field_146127_k == 1013) {
            send("war_accept", war.id, "");
        } else if (war != null && button.field_146127_k == 1014) {
            send("war_decline", war.id, "");
        } else if (war != null && button.field_146127_k == 1015) {
            send("war_block", war.id, "");
        } else if (war != null && button.field_146127_k == 1016) {
            send("war_cancel", war.id, "");
        } else if (war != null && button.field_146127_k == 1017) {
            send("war_join", war.id, "");
        } else if (war != null && button.field_146127_k == 1018) {
            send("war_ready", war.id, "");
        } else if (war != null && button.field_146127_k == 1023) {
            // The pending request is looked up again at click time, so the accept/reject applies
            // to whichever request is first in the current snapshot.
            FactionService.WarParticipantView join = pendingRequest(war, ClientFactionCache.own());
            if (join != null) send("war_join_accept", war.id, join.uuid);
        } else if (war != null && button.field_146127_k == 1024) {
            FactionService.WarParticipantView join = pendingRequest(war, ClientFactionCache.own());
            if (join != null) send("war_join_reject", war.id, join.uuid);
        } else if (button.field_146127_k == 1019) {
            // Uses targetId, so it acts on the guild shown in the confrontation view.
            send("war_toggle_block", targetId, "");
        } else if (button.field_146127_k == 1020) {
            FactionService.FactionView own = ClientFactionCache.own();
            // Sends the negated current flag as "true" or "false".
            if (own != null) send("war_challenges", String.valueOf(!own.acceptWarChallenges), "");
        } else if (button.field_146127_k == 1021) {
            guildPage = Math.max(0, guildPage - 1);
            rebuild();
        } else if (button.field_146127_k == 1022) {
            // No upper bound here; rebuildGuildBrowser clamps guildPage to the last page.
            guildPage++;
            rebuild();
        } else if (button.field_146127_k == 1030) {
            // Closes the screen, as Escape does in the key handler.
            field_146297_k.func_147108_a(null);
        } else if (button.field_146127_k == 1031) {
            field_146297_k.func_147108_a(new GuiFaction(false));
        } else if (button.field_146127_k >= 1100 && button.field_146127_k < 1200) {
            int index = button.field_146127_k - 1100;
            if (index >= 0 && index < guildRows.size()) {
                targetId = guildRows.get(index);
                view = View.CONFRONTATION;
                rebuild();
            }
        }
    }

    @Override protected void drawBackdrop() { drawRect(0, 0, field_146294_l, field_146295_m, DARK); }

    /**
     * Rebuilds first when the cache changed, so drawing and buttons reflect the same snapshot.
     * Then it draws the frame and delegates to the view's draw method.
     */
    @Override protected void drawVirtual(int mouseXVirtual, int mouseYVirtual, float partialTicks) {
        if (revision != ClientFactionCache.revision) rebuild();
        // Janela sem textura: fundo escuro com borda.
        drawRect(4, 4, vw - 4, vh - 4, DARK);
        drawBorder(4, 4, vw - 8, vh - 8, BORDER);
        field_146289_q.func_78276_b("GUERRA", 8, 15, MUTED);
        String titleText = "GUERRA DE GUILDAS";
        field_146289_q.func_78276_b(titleText,
                (vw - field_146289_q.func_78256_a(titleText)) / 2, 15, TEXT);
        drawRect(8, 31, vw - 8, 32, BORDER);
        // A ajuda ocupa a janela toda.
        if (helpOpen) {
            GuildHelp.draw(this, field_146289_q, "WAR", 8, 36, vw - 8, vh - 6);
            return;
        }
        FactionService.WarView war = selectedWar();
        FactionService.FactionView own = ClientFactionCache.own();
        if (view == View.GUILDS) {
            drawGuildBrowser(own);
        } else if (view == View.QUEUE) {
            drawQueue(own);
        } else if (view == View.PREPARATION && war != null) {
            drawPreparation(war, own);
        } else {
            // Without a war the left portrait is the viewer's guild and the right one is the
            // chosen target. With a war, challenger and target are looked up by the war's guild
            // ids.
            drawConfrontation(war, war == null ? own : find(war.challengerGuildId),
                    war == null ? target() : find(war.targetGuildId));
        }
    }

    /**
     * Text fields are drawn here, after the view content, so their themed boxes are not covered.
     */
    @Override protected void drawForeground(int mouseXVirtual, int mouseYVirtual) {
        themedField(amount);
        themedField(search);
        // Placeholder text while the search box is empty. It switches to a not-found message when
        // the current page has no rows.
        if (search != null && search.func_146179_b().trim().isEmpty()) {
            field_146289_q.func_78276_b(guildRows.isEmpty() ? "NENHUMA GUILDA ENCONTRADA" : "BUSCAR GUILDA...",
                    search.field_146209_f + 5, search.field_146210_g + 6, MUTED);
        }
    }

    /**
     * Draws a one-pixel outline, GREEN when func_146206_l() is true and RED otherwise, then a
     * panel fill, then the field itself. A null field is skipped, since each field exists only in
     * some views.
     */
    private void themedField(GuiTextField field) {
        if (field == null) return;
        int color = field.func_146206_l() ? GREEN : RED;
        drawRect(field.field_146209_f - 1, field.field_146210_g - 1,
                field.field_146209_f + field.field_146218_h + 1,
                field.field_146210_g + field.field_146219_i + 1, color);
        drawRect(field.field_146209_f, field.field_146210_g,
                field.field_146209_f + field.field_146218_h,
                field.field_146210_g + field.field_146219_i, CrowStyle.PANEL);
        field.func_146194_f();
    }

    /**
     * Rows start at y + 38 = 83 and step by 52, the same step as the select buttons (from y + 60 =
     * 105). Each button lands inside its 46-tall row.
     */
    private void drawGuildBrowser(FactionService.FactionView own) {
        int margin = 8;
        int right = vw - margin;
        int y = 45;
        field_146289_q.func_78261_a("BUSCAR", margin, y + 6, CrowStyle.HEADING);
        if (own != null && !isOwner(own)) {
            field_146289_q.func_78261_a(own.acceptWarChallenges
                            ? "SUA GUILDA RECEBE PROPOSTAS"
                            : "SUA GUILDA NAO RECEBE PROPOSTAS",
                    right - 260, y + 6, own.acceptWarChallenges ? GREEN : CrowStyle.DANGER);
        }
        int rowY = y + 38;
        for (String id : guildRows) {
            FactionService.FactionView target = find(id);
            // A row whose guild vanished from the snapshot is skipped but still leaves its select
            // button in place.
            if (target == null) continue;
            drawRect(margin, rowY, right, rowY + 46, CrowStyle.PANEL);
            drawBorder(margin, rowY, right - margin, 46,
                    target.acceptWarChallenges ? RED : 0xFF70464A);
            drawGuildIcon(target, margin + 6, rowY + 5, 36);
            fitted(target.name + " [" + target.tag + "]", margin + 52, rowY + 7,
                    right - margin - 60, TEXT);
            field_146289_q.func_78276_b(target.members.size() + "/" + target.capacity + " MEMBROS",
                    margin + 52, rowY + 23, MUTED);
            boolean blocked = own != null && own.blockedWarGuilds.contains(target.id);
            // Blocked takes priority over the acceptance flag, and both non-available states use
            // the danger colour.
            String state = blocked ? "BLOQUEADA" : (target.acceptWarChallenges
                    ? "DISPONIVEL" : "PROPOSTAS DESATIVADAS");
            int stateColor = blocked || !target.acceptWarChallenges ? CrowStyle.DANGER : GREEN;
            fitted(state, margin + 52, rowY + 34, Math.max(12, right - margin - 160), stateColor);
            rowY += 52;
        }
    }

    /**
     * Two guild portraits at one quarter and three quarters of the width, then either the
     * challenge prompt or the war's stake, status, series text and countdown.
     */
    private void drawConfrontation(FactionService.WarView war, FactionService.FactionView challenger,
            FactionService.FactionView target) {
        int headerY = 40;
        int lateral = 16;
        int footerReserve = 82;
        int playerAreaTop = headerY + 24;
        int maximumWidth = vw / 3 - lateral;
        int availableHeight = vh - playerAreaTop - 56 - footerReserve;
        // The portrait side is capped by 140, a third of the width less 16, and the free height,
        // and never falls below 32. Example with 760 by 440: min(140, 237, 238) = 140, so the
        // portraits start at x = 120 and x = 500.
        int area = Math.max(32, Math.min(Math.min(140, maximumWidth), availableHeight));
        int y = playerAreaTop;
        int left = vw / 4 - area / 2;
        int right = vw * 3 / 4 - area / 2;
        drawGuildPortrait(challenger, left, y, area);
        drawGuildPortrait(target, right, y, area);
        center("VS", vw / 2, y + area / 2 - 4, CrowStyle.DANGER);
        if (challenger != null) {
            center(field_146289_q.func_78269_a(challenger.name, area + 12),
                    left + area / 2, y + area + 9, TEXT);
        }
        if (target != null) {
            center(field_146289_q.func_78269_a(target.name, area + 12),
                    right + area / 2, y + area + 9, TEXT);
        }
        // Without a war only a hint is drawn here; the form controls themselves are built in
        // rebuild.
        if (war == null) {
            ClientFactionCache.own();
            FactionService.FactionView selected = target();
            if (selected == null) {
                center("ESCOLHA UMA GUILDA", vw / 2, vh / 2, MUTED);
            } else if (!selected.acceptWarChallenges) {
                center("DESAFIOS DESATIVADOS", vw / 2, vh - 86, CrowStyle.DANGER);
            } else {
                int challengeY = footerReserve + 34;
                center("TAMANHO   APOSTA   MOEDA", vw / 2, vh - challengeY, TEXT);
            }
        } else {
            String stake = "MONEY".equals(war.currency)
                    ? "$" + money(war.stake) : (long) war.stake + " TP";
            center(war.teamSize + "v" + war.teamSize + "  |  APOSTA: " + stake,
                    vw / 2, y + area + 34, CrowStyle.HEADING);
            center(status(war), vw / 2, y + area + 49, statusColor(war));
            // Round info per war id comes from the snapshot map when present; a null map is
            // treated as no entry.
            String series = ClientFactionCache.snapshot.warRounds == null ? null
                    : ClientFactionCache.snapshot.warRounds.get(war.id);
            if (series != null) {
                center(series, vw / 2, y + area + 22, RED);
            }
            // The countdown line appears only in COUNTDOWN and shows whole seconds rounded up.
            if ("COUNTDOWN".equals(war.status)) {
                center("INICIANDO EM " + seconds(war.countdownEnd),
                        vw / 2, y + area + 64, CrowStyle.DANGER);
            }
        }
    }

    /**
     * Shows the viewer's side as a ready-count bar and a grid of teamSize slots filled in
     * participant order. Empty slots show a free place.
     */
    private void drawPreparation(FactionService.WarView war, FactionService.FactionView own) {
        center("SUA EQUIPE", vw / 2, 40, CrowStyle.HEADING);
        // Team 1 is the challenger's side; any other viewer, including one with no guild, is shown
        // team 2.
        int team = own != null && own.id.equals(war.challengerGuildId) ? 1 : 2;
        int ready = 0;
        for (FactionService.WarParticipantView player : war.participants) {
            if (player.team == team && player.approved && player.ready) ready++;
        }
        // The bar total is at least 1, so a team size of 0 does not give a zero total.
        CrowStyle.progress(12, 54, vw - 24, ready, Math.max(1, war.teamSize));
        int playerWidth = 120;
        int playerHeight = 130;
        int rowHeight = 140;
        // Columns never exceed the team size, so small teams get wider slots. Example: vw of 760
        // and size 2 gives 2 columns of (760 - 16) / 2 = 372.
        int columns = Math.max(1, Math.min(war.teamSize, (vw - 16) / playerWidth));
        int slotWidth = (vw - 16) / columns;
        int left = 8;
        int bottom = 65;
        for (int slot = 0; slot < war.teamSize; slot++) {
            FactionService.WarParticipantView player = teamParticipant(war, team, slot);
            int row = slot / columns;
            int column = slot % columns;
            int y = 65 + row * rowHeight;
            // bottom ends as the top of the last slot's row, and the notes below are placed under
            // it.
            bottom = y;
            int x = left + column * slotWidth;
            drawRect(x + 4, y, x + slotWidth - 4, y + playerHeight, CrowStyle.PANEL);
            // Border colour: grey for an empty slot, RED for unapproved, GREEN for ready, and the
            // danger colour for approved but not ready.
            drawBorder(x + 4, y, slotWidth - 8, playerHeight,
                    player == null ? 0xFF6B5558
                    : !player.approved ? RED : player.ready ? GREEN : CrowStyle.DANGER);
            if (player == null) {
                center("+", x + slotWidth / 2, y + 40, MUTED);
                center("VAGA LIVRE", x + slotWidth / 2, y + 82, MUTED);
            } else {
                drawPlayerHead(player.name, x + slotWidth / 2 - 28, y + 18, 56);
                center(field_146289_q.func_78269_a(player.name, slotWidth - 12),
                        x + slotWidth / 2, y + 82, TEXT);
                String state = !player.approved ? "PENDENTE"
                        : player.ready ? "PRONTO" : "AGUARDANDO";
                center(state, x + slotWidth / 2, y + 99,
                        !player.approved ? RED : player.ready ? GREEN : CrowStyle.DANGER);
            }
        }
        center("TODOS PRECISAM ESTAR PRONTOS", vw / 2, bottom + playerHeight + 23, MUTED);
        if ("COUNTDOWN".equals(war.status)) {
            center("CONTAGEM: " + seconds(war.countdownEnd) + " - RETIRAR O PRONTO CANCELA",
                    vw / 2, bottom + playerHeight + 41, CrowStyle.DANGER);
        }
    }

    /**
     * Frames a square portrait 5 pixels larger on each side. A null faction shows "?". A loaded
     * remote image fills the square; otherwise the first letter of the tag is shown, or "?" if the
     * tag is empty.
     */
    private void drawGuildPortrait(FactionService.FactionView faction, int x, int y, int size) {
        drawRect(x - 5, y - 5, x + size + 5, y + size + 5, CrowStyle.PANEL);
        drawBorder(x - 5, y - 5, size + 10, size + 10, BORDER);
        if (faction == null) {
            center("?", x + size / 2, y + size / 2, MUTED);
            return;
        }
        ResourceLocation image = RemoteImageCache.texture(faction.imageUrl);
        if (image != null) {
            GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            RemoteImageCache.draw(image, x, y, size, size);
        } else {
            center(faction.tag == null || faction.tag.isEmpty()
                            ? "?" : faction.tag.substring(0, 1),
                    x + size / 2, y + size / 2 - 4, CrowStyle.DANGER);
        }
    }

    /**
     * Smaller variant used in browser rows, with the image inset by 2 pixels. Unlike the portrait
     * it expects a non-null faction, which drawGuildBrowser ensures.
     */
    private void drawGuildIcon(FactionService.FactionView faction, int x, int y, int size) {
        drawRect(x, y, x + size, y + size, CrowStyle.PANEL);
        drawBorder(x, y, size, size, BORDER);
        ResourceLocation image = RemoteImageCache.texture(faction.imageUrl);
        if (image != null) {
            GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            RemoteImageCache.draw(image, x + 2, y + 2, size - 4, size - 4);
        } else {
            center(faction.tag == null || faction.tag.isEmpty() ? "?" : faction.tag.substring(0, 1),
                    x + size / 2, y + size / 2 - 4, CrowStyle.DANGER);
        }
    }

    /**
     * Resolves and binds a texture for the player name, then draws one size-by-size quad from a
     * fixed region of it, with colour reset to white so the skin is not tinted.
     */
    private void drawPlayerHead(String name, int x, int y, int size) {
        ResourceLocation texture = AbstractClientPlayer.func_110311_f(name);
        AbstractClientPlayer.func_110304_a(texture, name);
        field_146297_k.func_110434_K().func_110577_a(texture);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        Tessellator tessellator = Tessellator.field_78398_a;
        tessellator.func_78382_b();
        tessellator.func_78374_a(x, y + size, 0.0D, 8 / 64.0D, 32 / 64.0D);
        tessellator.func_78374_a(x + size, y + size, 0.0D, 16 / 64.0D, 32 / 64.0D);
        tessellator.func_78374_a(x + size, y, 0.0D, 16 / 64.0D, 16 / 64.0D);
        tessellator.func_78374_a(x, y, 0.0D, 8 / 64.0D, 16 / 64.0D);
        tessellator.func_78381_a();
    }

    private void drawBackgroundImage() {
        field_146297_k.func_110434_K().func_110577_a(BACKGROUND);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        Tessellator tessellator = Tessellator.field_78398_a;
        tessellator.func_78382_b();
        tessellator.func_78374_a(0.0D, field_146295_m, 0.0D, 0.0D, 1.0D);
        tessellator.func_78374_a(field_146294_l, field_146295_m, 0.0D, 1.0D, 1.0D);
        tessellator.func_78374_a(field_146294_l, 0.0D, 0.0D, 1.0D, 0.0D);
        tessellator.func_78374_a(0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
        tessellator.func_78381_a();
    }

    /**
     * Escape closes the screen. Other keys go to both fields, and only a change in the search text
     * triggers a rebuild.
     */
    @Override protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            field_146297_k.func_147108_a(null);
            return;
        }
        if (amount != null) amount.func_146201_a(typedChar, keyCode);
        if (search != null) {
            String before = search.func_146179_b();
            search.func_146201_a(typedChar, keyCode);
            // Typing in the search box refilters from page 0. rebuild replaces the field with a
            // new object, so focus is set on the new one to keep typing.
            if (!before.equals(search.func_146179_b())) {
                searchValue = search.func_146179_b();
                guildPage = 0;
                rebuild();
                search.func_146195_b(true);
            }
        }
    }

    /**
     * Mouse presses in canvas coordinates are passed to whichever text fields exist.
     */
    @Override protected void virtualClick(int mouseXVirtual, int mouseYVirtual, int mouseButton) {
        if (amount != null) amount.func_146192_a(mouseXVirtual, mouseYVirtual, mouseButton);
        if (search != null) search.func_146192_a(mouseXVirtual, mouseYVirtual, mouseButton);
    }

    /**
     * Any colour equal to one of the listed constants is replaced by DARK, CrowStyle.PANEL or
     * BORDER before GuiCompat.rect draws it. Other colours pass through unchanged.
     */
    public static void drawRect(int left, int top, int right, int bottom, int color) {
        if (color == 0xB80B0906 || color == 0xB0000000) color = DARK;
        else if (color == 0xED0B0702 || color == 0xCC0E080A || color == 0xFF090501) color = CrowStyle.PANEL;
        else if (color == 0xFF8A4300 || color == 0xFF2A1300) color = BORDER;
        else if (color == RED) color = RED;
        GuiCompat.rect(left, top, right, bottom, color);
    }

    /**
     * Returns the first war in the snapshot that involves targetId, or simply the first war when
     * no target is set. Without a guild of its own the viewer never sees a war.
     */
    private FactionService.WarView selectedWar() {
        if (ClientFactionCache.own() == null) return null;
        for (FactionService.WarView war : ClientFactionCache.snapshot.wars) {
            if (targetId.isEmpty() || war.challengerGuildId.equals(targetId)
                    || war.targetGuildId.equals(targetId)) return war;
        }
        return null;
    }

    private FactionService.FactionView target() { return find(targetId); }

    /**
     * A linear scan over the snapshot's guilds. An unknown or null id yields null, since
     * String.equals(null) is false.
     */
    private FactionService.FactionView find(String id) {
        for (FactionService.FactionView faction : ClientFactionCache.snapshot.factions) {
            if (faction.id.equals(id)) return faction;
        }
        return null;
    }

    /**
     * Returns the side that is not the player's guild. When the player's guild is in neither side,
     * it returns the challenger.
     */
    private String otherGuildId(FactionService.WarView war, String playerGuild) {
        return war.challengerGuildId.equals(playerGuild)
                ? war.targetGuildId : war.challengerGuildId;
    }

    private FactionService.WarParticipantView participant(FactionService.WarView war, String uuid) {
        for (FactionService.WarParticipantView player : war.participants) {
            if (player.uuid.equals(uuid)) return player;
        }
        return null;
    }

    /**
     * The first participant from the viewer's guild still awaiting approval, or null. The caller's
     * OWNER check decides who may act on it.
     */
    private FactionService.WarParticipantView pendingRequest(FactionService.WarView war,
            FactionService.FactionView own) {
        if (war == null || own == null) return null;
        for (FactionService.WarParticipantView player : war.participants) {
            if (own.id.equals(player.guildId) && !player.approved) return player;
        }
        return null;
    }

    /**
     * Returns the slot-th participant of the given team, in list order. Example: with participants
     * ordered team 1, 2, 1, slot 1 of team 1 is the third entry.
     */
    private FactionService.WarParticipantView teamParticipant(
            FactionService.WarView war, int team, int slot) {
        int current = 0;
        for (FactionService.WarParticipantView player : war.participants) {
            if (player.team != team) continue;
            if (current++ == slot) return player;
        }
        return null;
    }

    /**
     * Stricter than canQueue: only the OWNER role passes, so co-owners cannot send or answer
     * challenges.
     */
    private boolean isOwner(FactionService.FactionView own) {
        if (own == null) return false;
        for (FactionService.MemberView member : own.members) {
            if (member.uuid.equals(ClientFactionCache.snapshot.viewerUuid)) {
                return "OWNER".equals(member.role);
            }
        }
        return false;
    }

    private void send(String mode, String targetId, String amount) {
        sendAction(mode, targetId, amount);
    }

    /**
     * The allowed width is twice the distance to the nearer canvas edge, less padding. The
     * abbreviated text's width centres the string, and fitted gets the full value with that width.
     * Example: centerX 380 on a 760 canvas allows 744.
     */
    private void center(String value, int centerX, int y, int color) {
        int safeWidth = Math.max(12, Math.min(centerX - 8, vw - centerX - 8) * 2);
        String shown = CrowStyle.abbreviate(field_146289_q, value, safeWidth);
        fitted(value, centerX - field_146289_q.func_78256_a(shown) / 2, y, safeWidth, color);
    }

    /**
     * Unknown statuses, ACTIVE included, fall through to the fight-in-progress label.
     */
    private String status(FactionService.WarView war) {
        if ("PENDING".equals(war.status)) return "AGUARDANDO RESPOSTA";
        if ("PREPARING".equals(war.status)) return "MONTANDO EQUIPES";
        if ("COUNTDOWN".equals(war.status)) return "TODOS PRONTOS";
        if ("ARENA_COUNTDOWN".equals(war.status)) return "NA ARENA";
        return "LUTA EM ANDAMENTO";
    }

    /**
     * ACTIVE is highlighted as danger and COUNTDOWN as heading; every other status is muted.
     */
    private int statusColor(FactionService.WarView war) {
        return "ACTIVE".equals(war.status) ? CrowStyle.DANGER
                : "COUNTDOWN".equals(war.status) ? CrowStyle.HEADING : MUTED;
    }

    /**
     * Seconds left, rounded up and never negative. Example: 1500 ms left gives (1500 + 999) / 1000
     * = 2.
     */
    private String seconds(long end) {
        return String.valueOf(Math.max(0L, (end - System.currentTimeMillis() + 999L) / 1000L));
    }

    /**
     * US grouping with no decimals, e.g. 1234567.6 gives "1,234,568".
     */
    private String money(double value) {
        return String.format(Locale.US, "%,.0f", value);
    }

    private String shortName(String value) {
        return value == null ? "?" : value;
    }

    /**
     * Draws four one-pixel edges inside the box (left, top, width, height), so the outline never
     * goes past the given size.
     */
    private void drawBorder(int left, int top, int width, int height, int color) {
        drawRect(left, top, left + width, top + 1, color);
        drawRect(left, top + height - 1, left + width, top + height, color);
        drawRect(left, top, left + 1, top + height, color);
        drawRect(left + width - 1, top, left + width, top + height, color);
    }
}
