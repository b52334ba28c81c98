// Stand-in for Forge Mod Loader's ByteBufUtils (host code, not part of the mod): a string is its
// UTF-8 byte length followed by the bytes.
package cpw.mods.fml.common.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class ByteBufUtils {
    public static void writeUTF8String(ByteBuf to, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // FML writes a capped VarInt length.
        to.writeInt(bytes.length);
        to.writeBytes(bytes);
    }

    public static String readUTF8String(ByteBuf from) {
        byte[] bytes = new byte[from.readInt()];
        from.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
