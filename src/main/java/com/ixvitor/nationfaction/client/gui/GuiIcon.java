/*
 * Names the icons used by the guild screens and draws any of them as a textured square. Each
 * constant records a column, a row and a texture flag. draw binds the extra texture and takes the
 * cell from atlasIndex, a 4x4 grid in which several icons share one cell. forButton maps a button
 * id, and for one id also the caption, to an icon or to null.
 */
package com.ixvitor.nationfaction.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/** Icones das telas e mapeamento dos ids de botoes para icones. */
public enum GuiIcon {
    HOME(0, 0), MEMBERS(1, 0), INVITE(2, 0), APPLICATIONS(3, 0),
    EXPLORE(4, 0), RANKING(5, 0), CHAT(6, 0), CREATE(7, 0),
    SEND_INVITE(0, 1), IMAGE(1, 1), DESCRIPTION(2, 1), OPEN_LOCK(3, 1),
    UPGRADE(4, 1), EXIT(5, 1), DISSOLVE(6, 1), ACCEPT(7, 1),
    DECLINE(0, 2), PROMOTE(1, 2), DEMOTE(2, 2), KICK(3, 2),
    SEARCH(4, 2), FILTER(5, 2), WEALTH(6, 2), MEMBER_RANK(7, 2),
    TP(0, 3), SAVE(1, 3), RELOAD(2, 3), PREVIOUS(3, 3),
    NEXT(4, 3), PLAYER(5, 3), OWNER(6, 3), ADMIN(7, 3),
    // Icones marcados como da textura extra.
    PALETTE(0, 0, true), CLOSED_LOCK(1, 0, true), INVITE_PLAYER(2, 0, true), MONEY(3, 0, true),
    EDIT(4, 0, true), WARNING(5, 0, true), CALENDAR(6, 0, true), ONLINE(7, 0, true);

    private static final ResourceLocation MAIN = new ResourceLocation("nationfaction", "textures/gui/guild_icons.png");
    private static final ResourceLocation EXTRA = new ResourceLocation("nationfaction", "textures/gui/simple_ui_icons.png");
    private final int column;
    private final int row;
    private final boolean extra;

    GuiIcon(int column, int row) { this(column, row, false); }

    GuiIcon(int column, int row, boolean extra) {
        this.column = column;
        this.row = row;
        this.extra = extra;
    }

    public void draw(Minecraft minecraft, int x, int y, int size) {
        int atlasIndex = atlasIndex();
        // The low two bits of the index give the column and the rest give the row. Index 13 is
        // column 1, row 3, so u runs from 0.25 to 0.5 and v from 0.75 to 1.0.
        int column = atlasIndex & 3;
        int row = atlasIndex >> 2;
        double left = column * 0.25D;
        double top = row * 0.25D;
        double right = left + 0.25D;
        double bottom = top + 0.25D;
        /* Recorta uma celula da grade 4x4 da textura. */
        minecraft.func_110434_K().func_110577_a(EXTRA);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        // Alpha blending lets transparent pixels of the cell show what is behind them.
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Nearest filtering keeps pixel edges sharp when the cell is scaled to the requested size.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        // A white, opaque color draws the texture without tinting.
        GL11.glColor4f(1F, 1F, 1F, 1F);
        Tessellator tessellator = Tessellator.field_78398_a;
        // The quad's corners go bottom-left, bottom-right, top-right, top-left, each paired with
        // the matching corner of the cell.
        tessellator.func_78382_b();
        tessellator.func_78374_a(x, y + size, 0.0D, left, bottom);
        tessellator.func_78374_a(x + size, y + size, 0.0D, right, bottom);
        tessellator.func_78374_a(x + size, y, 0.0D, right, top);
        tessellator.func_78374_a(x, y, 0.0D, left, top);
        tessellator.func_78381_a();
    }

    private int atlasIndex() {
        // Icons not listed here, such as EXPLORE, IMAGE, SEARCH or CALENDAR, fall back to cell 0.
        switch (this) {
            case HOME: case CREATE: return 8;
            case MEMBERS: case INVITE: case SEND_INVITE: case INVITE_PLAYER: case PLAYER: case OWNER: return 9;
            case CHAT: case APPLICATIONS: case DESCRIPTION: return 10;
            case RANKING: case MEMBER_RANK: case ACCEPT: case ONLINE: return 11;
            case ADMIN: case PALETTE: case EDIT: case RELOAD: case SAVE: return 12;
            case MONEY: case WEALTH: return 13;
            case TP: case UPGRADE: case PROMOTE: case DEMOTE: return 14;
            case EXIT: case DISSOLVE: case DECLINE: case KICK: case WARNING: return 15;
            case CLOSED_LOCK: case OPEN_LOCK: return 3;
            default: return 0;
        }
    }

    public static GuiIcon forButton(int id, String label) {
        // Ids 10 to 20 are handled first; id 20 has no entry and gets WARNING.
        if (id >= 10 && id <= 20) {
            switch (id) {
                case 10: return HOME;
                case 11: return CREATE;
                case 12: return INVITE;
                case 13: return MEMBERS;
                case 14: return APPLICATIONS;
                case 15: return EXPLORE;
                case 16: return RANKING;
                case 17: return CHAT;
                case 18: return ADMIN;
                case 19: return MONEY;
                default: return WARNING;
            }
        }
        // The range checks run before the exact-id switch, so an id inside a range never reaches
        // it. Every range is half-open; for example, ACCEPT covers 200 to 249.
        if ((id >= 200 && id < 250) || (id >= 550 && id < 600)) return ACCEPT;
        if ((id >= 250 && id < 300) || (id >= 600 && id < 650)) return DECLINE;
        if (id >= 300 && id < 400) return SEND_INVITE;
        if (id >= 400 && id < 450) return PROMOTE;
        if (id >= 450 && id < 500) return DEMOTE;
        if (id >= 500 && id < 550) return KICK;
        if (id >= 920 && id < 940) return CHAT;
        if (id >= 940 && id < 960) return DISSOLVE;
        if (id >= 1200 && id < 1220) return RELOAD;
        if (id >= 1300 && id < 1350) return DECLINE;
        if (id >= 1400 && id < 1450) return CLOSED_LOCK;
        switch (id) {
            case 100: case 112: return CREATE;
            case 101: return IMAGE;
            case 102: return UPGRADE;
            case 103: return EXIT;
            case 104: return DISSOLVE;
            case 105: return INVITE_PLAYER;
            case 106: return PALETTE;
            case 107: return DESCRIPTION;
            // Id 108 is the only case that reads the label. A caption starting with "FECHAR"
            // (case-sensitive) gets the closed lock; anything else, including null, gets the open
            // lock.
            case 108: return label != null && label.startsWith("FECHAR") ? CLOSED_LOCK : OPEN_LOCK;
            case 109: return ACCEPT;
            case 110: return DECLINE;
            case 111: return FILTER;
            case 113: return WEALTH;
            case 114: return MEMBER_RANK;
            case 115: return TP;
            case 116: return CHAT;
            case 117: return DECLINE;
            case 118: return MONEY;
            case 119: return WEALTH;
            case 120: return TP;
            case 121: case 122: case 123: case 124: case 125: case 126: case 127: case 128: case 129: case 130: return ACCEPT;
            case 141: case 142: case 143: case 144: case 145: case 146: case 147: case 148: case 149: case 150: return DECLINE;
            // The low ids 1, 2 and 3 share their icons with 700, 701 and 800.
            case 700: case 1: return SAVE;
            case 701: case 2: return RELOAD;
            case 800: case 3: return PREVIOUS;
            case 801: return NEXT;
            case 900: return ADMIN;
            case 901: return HOME;
            case 902: return CHAT;
            case 903: return DESCRIPTION;
            case 904: return RELOAD;
            case 910: return SAVE;
            case 911: return UPGRADE;
            case 912: return RELOAD;
            case 960: case 971: return PREVIOUS;
            case 961: case 972: return NEXT;
            case 970: return DECLINE;
            case 980: return PREVIOUS;
            case 981: return NEXT;
            // These are the same ids that FactionButton always labels "X".
            case 998: case 999: case 1030: return EXIT;
            case 1031: return PREVIOUS;
            case 1160: return RANKING;
            // Any id not matched above returns null, so callers must handle a missing icon.
            default: return null;
        }
    }
}
