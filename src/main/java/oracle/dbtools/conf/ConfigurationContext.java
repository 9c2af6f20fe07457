package oracle.dbtools.conf;

import java.io.IOException;
import java.nio.file.Path;

import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Where the configuration comes from: its state, its folder and its global settings.
 */
public class ConfigurationContext {

    /**
     * Where the configuration is held.
     */
    public enum ConfigurationState {
        /** In a configuration folder. */
        LOCAL,
        /** In a remote configuration service. */
        REMOTE
    }

    private final Log                log;
    private final ConfigurationState state;
    private final Path               configFolder;
    private final Configuration      globalSettings;

    /**
     * @param configFolder the configuration folder, or null when there is none
     * @param globalSettings the settings every pool starts from
     */
    public ConfigurationContext(Log log, ConfigurationState state, Path configFolder, Configuration globalSettings) {
        this.log = log;
        this.state = state;
        this.configFolder = configFolder;
        this.globalSettings = globalSettings;
    }

    public Log log() {
        return log;
    }

    public ConfigurationState state() {
        return state;
    }

    public Path configFolder() {
        return configFolder;
    }

    public Configuration globalSettings() throws IOException {
        return globalSettings;
    }
}
