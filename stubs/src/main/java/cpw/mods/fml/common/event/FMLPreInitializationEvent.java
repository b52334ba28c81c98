// Stand-in for Forge Mod Loader's pre-initialization event (host code, not part of the mod).
package cpw.mods.fml.common.event;

import java.io.File;

public class FMLPreInitializationEvent {
    private final File configDirectory;

    public FMLPreInitializationEvent(File configDirectory) { this.configDirectory = configDirectory; }

    public File getModConfigurationDirectory() { return configDirectory; }
}
