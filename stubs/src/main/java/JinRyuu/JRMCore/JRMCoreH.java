// Stand-in for the JRMCore mod (host mod, not part of this mod): each player's "pres" compound
// (jrmcTpint is the player's TP), six attributes (10 each until a test sets them), attribute
// bonuses, and the console commands jrmctp and jrmcabonus. The client keeps no synced DBC data.
package JinRyuu.JRMCore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;

public class JRMCoreH {
    private static final Map<String, NBTTagCompound> PRES = new HashMap<String, NBTTagCompound>();
    private static final Map<String, int[]> ATTRIBUTES = new HashMap<String, int[]>();
    private static final Map<String, Map<String, Integer>> BONUSES = new HashMap<String, Map<String, Integer>>();
    public static String[] plyrs, data1, data2, dat10;

    public static synchronized NBTTagCompound nbt(EntityPlayer player, String key) { return compound(player.func_70005_c_()); }

    private static NBTTagCompound compound(String name) {
        NBTTagCompound pres = PRES.get(name);
        if (pres == null) {
            pres = new NBTTagCompound();
            PRES.put(name, pres);
        }
        return pres;
    }

    /** Strength, dexterity, constitution, willpower, mind, spirit. */
    public static synchronized int[] PlyrAttrbts(EntityPlayer player) {
        int[] values = ATTRIBUTES.get(player.func_70005_c_());
        return values == null ? new int[]{10, 10, 10, 10, 10, 10} : values.clone();
    }

    /** Host side: sets a player's six attributes, in PlyrAttrbts' order. */
    public static synchronized void setAttributes(String name, int... values) { ATTRIBUTES.put(name, values.clone()); }

    /** Host side: the bonuses a player holds, as "attribute id" to amount. */
    public static synchronized Map<String, Integer> bonuses(String name) {
        Map<String, Integer> held = BONUSES.get(name);
        return held == null ? new TreeMap<String, Integer>() : new TreeMap<String, Integer>(held);
    }

    public static boolean DBC() { return true; }

    public static boolean rSai(int race) { return false; }

    public static int dnsGender(String value) { return 0; }

    public static boolean StusEfctsClient(int effect, EntityPlayer player) { return false; }

    /** jrmctp <amount> <player>: adds TP to the player, who must be online. */
    public static final class CommandTp extends CommandBase {
        @Override public String func_71517_b() { return "jrmctp"; }

        @Override public String func_71518_a(ICommandSender sender) { return "/jrmctp <amount> <player>"; }

        @Override public void func_71515_b(ICommandSender sender, String[] args) {
            if (MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(args[1]) == null) {
                sender.func_145747_a(new ChatComponentText("\u00a7cThat player cannot be found"));
                return;
            }
            synchronized (JRMCoreH.class) {
                NBTTagCompound pres = compound(args[1]);
                pres.func_74768_a("jrmcTpint", pres.func_74762_e("jrmcTpint") + Integer.parseInt(args[0]));
            }
        }
    }

    /** jrmcabonus add <attribute> <id> +<n> <flag> <player> | remove <attribute> <id> <player>. */
    public static final class CommandBonus extends CommandBase {
        @Override public String func_71517_b() { return "jrmcabonus"; }

        @Override public String func_71518_a(ICommandSender sender) { return "/jrmcabonus add|remove <attribute> <id> ..."; }

        @Override public void func_71515_b(ICommandSender sender, String[] args) {
            synchronized (JRMCoreH.class) {
                String player = args[args.length - 1];
                Map<String, Integer> held = BONUSES.get(player);
                if (held == null) {
                    held = new HashMap<String, Integer>();
                    BONUSES.put(player, held);
                }
                if ("add".equals(args[0])) held.put(args[1] + " " + args[2], Integer.parseInt(args[3].replace("+", "")));
                else held.remove(args[1] + " " + args[2]);
            }
        }
    }
}
