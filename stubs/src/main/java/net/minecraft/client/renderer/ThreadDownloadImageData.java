// Stand-in for Minecraft's ThreadDownloadImageData (host program, not part of the mod): a skin
// download; no skin server is reachable here, so it only stands registered in the texture manager.
package net.minecraft.client.renderer;

public class ThreadDownloadImageData {
}
