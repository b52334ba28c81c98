// Stand-in for Forge Mod Loader's SimpleNetworkWrapper (host code, not part of the mod). Client and
// server share one process: a message is encoded with toBytes, decoded into a fresh message with
// fromBytes and handed to the handler registered for the receiving side.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class SimpleNetworkWrapper {
    private final String name;
    private final Map<Class<?>, Integer> discriminators = new HashMap<Class<?>, Integer>();
    private final Map<Integer, Class<? extends IMessage>> messages = new HashMap<Integer, Class<? extends IMessage>>();
    private final Map<Integer, IMessageHandler<IMessage, IMessage>> handlers = new HashMap<Integer, IMessageHandler<IMessage, IMessage>>();
    private final Map<Integer, Side> sides = new HashMap<Integer, Side>();

    public SimpleNetworkWrapper(String name) { this.name = name; }

    public String getName() { return name; }

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> message, int discriminator, Side side) {
        try {
            discriminators.put(message, discriminator);
            messages.put(discriminator, message);
            handlers.put(discriminator, (IMessageHandler<IMessage, IMessage>) handler.getConstructor().newInstance());
            // A second side for the same discriminator replaces the first; FML keeps both.
            sides.put(discriminator, side);
        } catch (ReflectiveOperationException error) {
            throw new IllegalArgumentException(error);
        }
    }

    /** Server to client. The player keeps the decoded message; the client of this process handles it. */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        int id = discriminator(message, Side.CLIENT);
        IMessage received = transmit(message, id);
        player.packets.add(received);
        if (FMLCommonHandler.instance().getSide().isClient()) {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71439_g == null || !mc.field_71439_g.func_70005_c_().equals(player.func_70005_c_())) return;
        }
        // Handled at once on this thread, reply dropped; FML uses the network thread and sends
        // replies back.
        handlers.get(id).onMessage(received, new MessageContext(Side.CLIENT, null));
    }

    /** Client to server, sent as the server's player with the client player's name. */
    public void sendToServer(IMessage message) {
        int id = discriminator(message, Side.SERVER);
        Minecraft mc = Minecraft.func_71410_x();
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (mc.field_71439_g == null || server == null) return;
        EntityPlayerMP player = server.func_71203_ab().func_152612_a(mc.field_71439_g.func_70005_c_());
        if (player == null) return;
        handlers.get(id).onMessage(transmit(message, id), new MessageContext(Side.SERVER, player.field_71135_a));
    }

    private int discriminator(IMessage message, Side side) {
        Integer id = discriminators.get(message.getClass());
        if (id == null || sides.get(id) != side) throw new IllegalArgumentException("Unregistered message " + message.getClass());
        return id;
    }

    private IMessage transmit(IMessage message, int id) {
        ByteBuf buf = Unpooled.buffer();
        message.toBytes(buf);
        try {
            IMessage received = messages.get(id).getConstructor().newInstance();
            received.fromBytes(buf);
            return received;
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
    }
}
