package oracle.dbtools.installer.api;

/**
 * The kind of install.
 */
public enum InstallType {
    /**
     * An install into an Autonomous Database.
     */
    INSTALL_ADB
}
