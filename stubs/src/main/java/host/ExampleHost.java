// The example start: plays the host's part for the mod (a Forge 1.7.10 server, or a client in the
// same process) and no more. Tests start the mod through the same steps.
package host;

import JinRyuu.JRMCore.JRMCoreH;
import com.ixvitor.nationfaction.NationFaction;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartedEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.relauncher.Side;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.milkbowl.vault.economy.Economy;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumChatFormatting;
import net.minecraftforge.common.MinecraftForge;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class ExampleHost {
    /** The overworld, the nether, the end and one mod dimension a client does not know at first. */
    public static final int[] DIMENSIONS = {0, -1, 1, 7};
    public static MinecraftServer server;
    /** Vault and LuckPerms stay loaded for the whole process, as the mod's bridges keep them. */
    public static final VaultEconomy economy = new VaultEconomy();
    public static final LuckPermsPlugin luckPerms = new LuckPermsPlugin();
    public static Object mod;

    private ExampleHost() {}

    /** Builds the mod as FML does on that side and runs preInit, serverStarting and serverStarted. */
    public static void start(File gameDir, Side side) throws Exception {
        FMLCommonHandler.instance().setSide(side);
        FMLCommonHandler.instance().bus().clear();
        MinecraftForge.EVENT_BUS.clear();
        server = new MinecraftServer(false, DIMENSIONS);
        ServerCommandManager commands = (ServerCommandManager) server.func_71187_D();
        commands.func_71560_a(new JRMCoreH.CommandTp());
        commands.func_71560_a(new JRMCoreH.CommandBonus());
        Server bukkit = new Server();
        bukkit.getPluginManager().addPlugin(economy);
        bukkit.getPluginManager().addPlugin(luckPerms);
        bukkit.getServicesManager().register(Economy.class, economy);
        Bukkit.setServer(bukkit);
        mod = Loader.construct(NationFaction.class);
        Loader.fire(mod, new FMLPreInitializationEvent(new File(gameDir, "config")));
        Loader.fire(mod, new FMLServerStartingEvent(server));
        Loader.fire(mod, new FMLServerStartedEvent());
    }

    public static EntityPlayerMP logIn(String name) {
        EntityPlayerMP player = new EntityPlayerMP(name);
        server.func_71203_ab().logIn(player);
        return player;
    }

    public static void run(EntityPlayerMP player, String command) { server.func_71187_D().func_71556_a(player, command); }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    public static void stop() throws Exception {
        Loader.fire(mod, new FMLServerStoppingEvent());
        server.stop();
    }

    /** The client of this process joins as the server's player of that name (the server check is behind it). */
    public static void connectClient(String name) {
        Minecraft mc = Minecraft.func_71410_x();
        mc.field_71441_e = new WorldClient();
        mc.field_71439_g = new EntityClientPlayerMP(name);
        mc.field_71441_e.field_73010_i.add(mc.field_71439_g);
    }

    /** A left click at screen coordinates, pressed and released. */
    public static void click(GuiScreen screen, int x, int y) {
        Minecraft mc = Minecraft.func_71410_x();
        int pixelX = x * mc.field_71443_c / screen.field_146294_l;
        int pixelY = (screen.field_146295_m - y - 1) * mc.field_71440_d / screen.field_146295_m;
        Mouse.setEvent(pixelX, pixelY, 0, true, 0);
        screen.func_146274_d();
        Mouse.setEvent(pixelX, pixelY, 0, false, 0);
        screen.func_146274_d();
    }

    /** Types the text into the screen, one key at a time. */
    public static void type(GuiScreen screen, String text) {
        for (char character : text.toCharArray()) {
            Keyboard.setEvent(character, 0);
            screen.func_146282_l();
        }
    }

    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("nationfaction-example").toFile();
        start(dir, Side.SERVER);
        EntityPlayerMP player = logIn("Steve");
        run(player, "/guild");
        run(player, "/guild xyz");
        tick(40);
        stop();
        System.out.println("Sent to " + player.func_70005_c_() + ":");
        for (String line : player.chat) System.out.println("  chat: " + EnumChatFormatting.func_110646_a(line));
        for (Object packet : player.packets) System.out.println("  packet: " + packet.getClass().getSimpleName());
        System.out.println("Files written under " + dir + ":");
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            files.filter(Files::isRegularFile).forEach(file -> System.out.println("  " + dir.toPath().relativize(file)));
        }
    }
}
