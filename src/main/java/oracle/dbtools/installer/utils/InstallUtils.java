/*
 * Static helpers for an installer: reading mode flags from a string parameter map, checking
 * whether ORACLE_HOME should be used, building product and quoted strings, checking or creating a
 * folder, spotting a slash-prefixed drive letter, and dumping a map to the log. The methods share
 * no state; each reads only its arguments, the environment, system properties or the Version
 * singleton.
 */
package oracle.dbtools.installer.utils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.logging.Log;

public class InstallUtils {

  /**
   * Returns true only when ORACLE_HOME is non-empty, db.release.year is 19 or lower (absent counts
   * as 0), and the useOracleHome system property is "true"; a non-numeric year throws
   * NumberFormatException.
   */
  public static boolean checkUseOracleHomePropertyErr(Map<String, String> params) {
    String oracleHome = System.getenv("ORACLE_HOME");
    if (oracleHome != null && oracleHome.length() > 0) {
      int dbVer = params.get("db.release.year") != null
          ? Integer.parseInt(params.get("db.release.year"))
          : 0;
      if (dbVer <= 19
          && Boolean.getBoolean("useOracleHome")) {
        return true;
      }
    }
    return false;
  }

  public static boolean isSilentMode(Map<String, String> params) {
    // a missing install.type or 'install.simple' counts as silent
    String installType = params.get("install.type");
    if (NullOrEmpty.nullOrEmpty(installType)) {
      return true;
    } else if (!"install.simple".equals(installType)) {
      return false;
    } else {
      return true;
    }
  }

  public static boolean isInteractiveMode(Map<String, String> params) {
    String mode = params.get("install.mode");
    if ("install.interactive".equals(mode)) {
      return true;
    }
    return false;
  }

  public static String getProductNameVersion() {
    Version version = Version.INSTANCE;
    return (version.getProductName()) + " " + version.getVersion();
  }

  public static String enquote(String textToQuote) {
    return "\"" + textToQuote + "\"";
  }

  public static boolean validateCreateFolder(CommandConsole console, Log log, String fldr)
      throws IOException {

    // bail if not set
    if (NullOrEmpty.nullOrEmpty(fldr)) {
      return false;
    }
    Path folder = Paths.get(fldr);
    // Both checks run before the existence test, so for a missing folder they are false and
    // unused; after mkdirs the method returns true without checking writability.
    boolean isDirectory = Files.isDirectory(folder);
    boolean canWrite = java.nio.file.Files.isWritable(folder);
    if (!Files.exists(folder)) {
      Files.mkdirs(folder);
      // With a null console every message goes to the log, which must then be non-null.
      if (console != null) {
        console.println(InstallCommandLineMessages.from("INFO_FOLDER_CREATED", folder.toAbsolutePath()));
      } else {
        log.info(InstallCommandLineMessages.format("FOLDER_CREATED", folder.toAbsolutePath()));
      }
      return true;
    } else {
      // Directory-ness is tested first, so an existing plain file reports ERR_FOLDER_INVALID even
      // when it is also unwritable.
      if (isDirectory && canWrite) {
        return true;
      } else if (!isDirectory) {
        if (console != null) {
          console.println(InstallCommandLineMessages.from("ERR_FOLDER_INVALID", folder.toAbsolutePath()));
        } else {
          log.warning(InstallCommandLineMessages.format("ERR_FOLDER_INVALID", folder.toAbsolutePath()));
        }
      } else if (!canWrite) {
        if (console != null) {
          console.println(InstallCommandLineMessages.from("ERR_FOLDER_NOT_WRITABLE"
                  , folder.toAbsolutePath()));
        } else {
          log.warning(InstallCommandLineMessages.format("ERR_FOLDER_NOT_WRITABLE"
                  , folder.toAbsolutePath()));
        }
      }

    }
    return false;
  }

  public static boolean hasSlashDriveLetter(String path) {
    // Matches paths such as "/C:/data": slash, letter, colon, slash; the length check keeps the
    // charAt calls in range, and a null path throws.
    if (path.length() >= 4 && path.charAt(0) == '/' && path.charAt(2) == ':' && path.charAt(3) == '/' && Character.isLetter(path.charAt(1))) {
        return true;
    } else {
        return false;
    }
  }

 /**
   * To log the Map data at FINE level
   * @param log
   * @param paramsMap
   * @param header 
   */
  public static void lookValues(final Log log, final Map<String, String> paramsMap, String header) {     
    // Everything is skipped unless FINE is enabled, so even a null map is reported only at that
    // level.
    if (log.isLoggable(Level.FINE)) {
      log.fine("\n------- Displaying results for " + header);
      if (paramsMap == null) {
        log.fine("Map is null");
        return;
      }
      log.fine("Total Map size: " + paramsMap.size());

      if (!paramsMap.isEmpty()) {
        // display sorted based on key
        Map<String, String> settingMap = new TreeMap<String, String>();
        // Copying into a TreeMap sorts the keys, so for keys "b" and "a.password" the output is
        // "a.password = *****" then "b = ...".
        for (String name : paramsMap.keySet()) {
          settingMap.put(name, paramsMap.get(name));
        }
        for (String key : settingMap.keySet()) {
          // mask passwords
          if (key.endsWith(".password")) {
            log.fine(key+ " = *****");
          } else {
            log.fine(key+ " = "+settingMap.get(key));
          }
        }
      }
    }
  }
}
