/*
 * Drives the console steps that pick a TNS connection during an install and turn it into a map of
 * connection settings. A tnsnames.ora file is located or prompted for, read, and filtered down to
 * aliases whose descriptor yields a service name or SID. Those aliases are shown as a numbered
 * prompt, with optional letter choices for typing an alias or for leaving the list. The chosen
 * alias's descriptor is split into tns.host, tns.port and tns.servicename or tns.sid, next to
 * db.connectionType, db.tnsAliasName and db.tnsDirectory. Instances come from the nested Builder,
 * which requires a console, and the install type only changes the order in which aliases are
 * listed.
 */
package oracle.dbtools.installer.cli.install;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.core.jdbc.tns.TNSEntry;
import oracle.dbtools.core.jdbc.tns.TNSNames;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;

public class InteractiveTnsConn extends BaseInteractive {
   	   	
    /**
     * Command-line option values read for defaults through getConnectionDefaultValue; the Builder
     * puts an empty map here when none was given.
     */
    private final Map<String, String> cmdOptions;
	private final Configuration conf;
    private final CommandConsole console;
    /**
     * Read only by sortTnsEntries; INSTALL_ADB switches to the low/medium/high ordering, and any
     * other value, including an unset null, keeps the file's own order.
     */
    private final InstallType installType;
    private final Log     log;
    
	public static final String TNSNAMES_ORA = "tnsnames.ora";
		
	private static final String TNS_ALIAS = "tns.alias";
    /**
     * Caps the listed aliases when showAllEntries is false, and also picks which heading message
     * is shown.
     */
    private static final int MAX_ALIAS_DISPLAY = 9;
    /**
     * Retry limit for prompts; specifyTnsAlias allows 11 attempts because of its <= and ++ checks,
     * while promptTnsDirectory allows 10.
     */
    private static final int MAX_TRIES = 10;
    
    public InteractiveTnsConn (CommandConsole console, Log log, Map<String, String> cmdOptions,
                               Configuration conf, InstallType installType) {
        this.console = console;
        this.log = log;
        this.cmdOptions = cmdOptions;
        this.conf = conf;
        this.installType = installType;
    }
    
    /**
     * Asks TNSHelper to find a tnsnames.ora with that package's logger switched off so the search
     * prints nothing, swallows any exception, and returns null when no file was found. The logger
     * is set back to INFO in finally, whatever level it had before.
     */
    public Path autoLocateTnsOraFile() {
    	String tnsFile = null;
    	try {
    		Logger.getLogger("oracle.dbtools.raptor.utils").setLevel(Level.OFF);
    		tnsFile = TNSHelper.getTnsnamesFile();
    	} catch (Exception ex) {
    	} finally {
    		Logger.getLogger("oracle.dbtools.raptor.utils").setLevel(Level.INFO);
    	}
    	
    	return tnsFile != null ? Paths.get(tnsFile) : null;
    }
    
    /**
     * Returns null when the path is null, does not exist, is a directory, or reads as empty or
     * unparsable; otherwise hands the parsed names to the overload below.
     */
    public Map<String, String> tnsEntriesPromptValue(Path tnsPath, boolean showAllEntries, boolean showSpecifyDbConn) throws Exception {
    	TNSNames tnsNames = null;

    	if ( tnsPath != null && Files.exists( tnsPath )) {
    		if ( !Files.isDirectory( tnsPath )) {
    		    tnsNames = readTnsNames( tnsPath );
    			if ( tnsNames != null) {
    			    return tnsEntriesPromptValue( tnsNames, tnsPath, showAllEntries, showSpecifyDbConn);
    			}
    		}
    	}
    	return null;
    }

    /**
     * Returns null when no alias has a service name or SID, or when the user picks S while
     * showSpecifyDbConn is set, which tells the caller to gather the connection some other way.
     * Otherwise the map holds the type, alias and the file's parent directory first, then the
     * host, port and service or SID fields parsed from the descriptor.
     */
    public Map<String, String> tnsEntriesPromptValue(TNSNames tnsNames, Path tnsPath, boolean showAllEntries, boolean showSpecifyDbConn) throws Exception {
        ImmutableMap.Builder<String, String> connInfoMap = Immutables.maps().builder();
        if ( tnsNames != null) {
            Prompt.Builder promptBldr = null;
            // remove entries that are error
    	    Map<String, String> tnsEntriesMap = validTnsEntries( tnsNames );
            if ( tnsEntriesMap == null || tnsEntriesMap.isEmpty() ) {
                return null;
            }
        	// build the list of options for the good entries
    	    promptBldr = buildTnsEntriesOptions( tnsEntriesMap, "db.tnsAliasName", showAllEntries);
    	    // found some good tnsnames.ora entries to display
            if (promptBldr != null) {
        	    	int totalEntries = tnsEntriesMap.size();
                    String msgId = null;
        	    	TranslatableMessage hdrMsg = null;
        	    	// Heading choice example: 14 usable aliases exceed the cap of 9, so the
        	    	// MULTIPLE variant is formatted with "14", "9" and the absolute file path; 5
        	    	// aliases would use the short variant with only the path.
        	    	if ( totalEntries <= MAX_ALIAS_DISPLAY ) {
                        msgId = showSpecifyDbConn ?  "HDR_PROMPT_TNS_NAMES_OR_SPECIFY" : "HDR_PROMPT_TNS_NAMES";
        	    		hdrMsg = InstallCommandLineMessages.from( msgId, tnsPath.normalize().toAbsolutePath() );
        	    	} else {
                        msgId = showSpecifyDbConn ?  "HDR_PROMPT_MULTIPLE_TNS_NAMES_OR_SPECIFY" : "HDR_PROMPT_MULTIPLE_TNS_NAMES";
        	    		hdrMsg = InstallCommandLineMessages.from( msgId, String.valueOf(totalEntries), String.valueOf(MAX_ALIAS_DISPLAY), tnsPath.normalize().toAbsolutePath() );
        	    	}
            		promptBldr = promptBldr.headingInstruction( hdrMsg );
            		if ( showSpecifyDbConn ) {
                		// set the option to enter tns alias when not in the list of valid tns aliases
            		    promptBldr = promptBldr.addAlphaOption("S", InstallCommandLineMessages.from( "PROMPT_CONN_SPECIFY" ), false, 
                                                               "db.tnsAliasName", "specify.connection");
            		}
            		// With showSpecifyDbConn, S already means "specify connection", so typing an
            		// alias moves to T; without it, S is free and is used for typing an alias. The
            		// option only appears when the list was cut short.
            		if ( !showAllEntries && totalEntries > MAX_ALIAS_DISPLAY ) {
                		// display SPECIFY ALIAS option 
            		    String alphaOptionValue = showSpecifyDbConn ? "T" : "S";
                        promptBldr = promptBldr.addAlphaOption(alphaOptionValue, InstallCommandLineMessages.from( "OPT_SPECIFY_TNS_NET_SRVC_NAME" ), false, 
                        		TNS_ALIAS, "specify.alias");
            		}
                    Prompt tnsAliasListPrompt = promptBldr.build();
                    // Default "1" selects the first listed alias when the user just presses enter.
                    String choice = tnsAliasListPrompt.prompt( console, "1");
                    // S leaves the list only when showSpecifyDbConn is set; otherwise S means
                    // typing an alias and is handled below.
                    if ( showSpecifyDbConn && "S".equalsIgnoreCase( choice )) {
                        return null;
                    }
                    // get the default option submissions 
                    String tnsAlias = null;
                    String tnsDir = null;
                    // Both letters reach here only as the type-an-alias option, since S with
                    // showSpecifyDbConn has already returned.
                    if ( "T".equalsIgnoreCase( choice ) || "S".equalsIgnoreCase( choice )) {
                    	tnsAlias = specifyTnsAlias( tnsEntriesMap );
                    	tnsDir = tnsPath.getParent().toString();
                    } else {
                        Map<String, String> choiceMap = tnsAliasListPrompt.getOptionSettings( choice );
                    	tnsAlias = choiceMap.get( "db.tnsAliasName" );
                    	tnsDir = tnsPath.getParent().toString();
                    }
                	// The alias is a key of the filtered map, either picked from the list or
                	// matched by specifyTnsAlias, so the descriptor lookup finds the same entry
                	// that was validated.
                	String descriptor = tnsEntriesMap.get( tnsAlias );
                	TCPTNSEntry tnsEntry = new TCPTNSEntry( tnsAlias, descriptor );
                    Map<String, String> basicInfoMap = parseTnsDescriptor( tnsEntry );
                    connInfoMap.add("db.connectionType", "tns");
                    connInfoMap.add( "db.tnsAliasName", tnsAlias ).add("db.tnsDirectory", tnsDir);
                    connInfoMap.add(basicInfoMap);
                    return connInfoMap.build();
            }
        }
        return null;
    }
    
    /**
     * Repeats the net service name prompt until the upper-cased input is a key of the map,
     * printing a not-found message after each miss. It returns the upper-cased alias and throws
     * IOException after the eleventh miss.
     */
    private String specifyTnsAlias( Map<String, String> tnsEntriesMap ) throws Exception {
    	// allow specification of a TNS alias that exists in the tnsnames.ora file
    	if ( tnsEntriesMap == null ) {
    		throw new InstallerException("Error the TNS Net Service names list is null.");
    	}
    	
    	String alias = "";
    	boolean valid = false;
    	int tries = 0;
        while (!valid && tries <= MAX_TRIES) {
        	alias = TNS_NET_SRVC_NAME_PROMPT.prompt(console);
        	if ( tnsEntriesMap.containsKey( alias.toUpperCase() )) {
        		alias = alias.toUpperCase();
        		valid = true;
        	} else {
        		console.println( InstallCommandLineMessages.from("ERR_TNS_ALIAS_NOT_FOUND", alias));
        	}
            // Trace: tries goes 1 to 10 on the first ten misses without throwing, and becomes 11
            // on the eleventh miss, which is greater than MAX_TRIES.
            if ( !valid && ++tries > MAX_TRIES ) {
                throw new IOException( InstallCommandLineMessages.getString( "ERR_MAX_TRIES_TNS_ALIAS" ) );
            }
        }
        return alias;
    }

    /**
     * Builds one numbered option per alias whose descriptor gives a service name or SID, and each
     * option stores settingName=alias. It stops after MAX_ALIAS_DISPLAY usable rows unless
     * showAllEntries is set, and returns null when no row qualifies.
     */
    public Prompt.Builder buildTnsEntriesOptions( Map<String, String> tnsEntriesMap, String settingName, boolean showAllEntries ) {
    	if ( tnsEntriesMap == null ) { 
    		return null; 
    	}
    	
    	Prompt.Builder promptBldr = Prompt.builder();
    	int countGoodEntries = 0;
    	for ( String tnsAlias : tnsEntriesMap.keySet()) {
    		String descriptor = tnsEntriesMap.get( tnsAlias );
    		if ( descriptor == null ) { continue; }
    		TCPTNSEntry tcpTnsEntry = new TCPTNSEntry( tnsAlias, descriptor );
    		if ( tcpTnsEntry == null ) { continue; }

    		log.fine( "buildTnsEntriesOptions, tnsAlias=" + tnsAlias + " tcpTnsEntry host=" + tcpTnsEntry.getHostname() + "  port=" + tcpTnsEntry.getPortno() + "  servicename=" + tcpTnsEntry.getServicename() + " sid=" + tcpTnsEntry.getSid() );
    		
        	String servicename = tcpTnsEntry.getServicename();
        	String sid = tcpTnsEntry.getSid();
        	// A service name wins over a SID, and the text "null" in any case counts as missing,
        	// so such entries are skipped like real nulls.
        	String value = servicename != null ? servicename : (sid != null ? sid : null);
        	if ( value == null || "null".equals(value.toLowerCase()) ) { continue; }

    		// The counter is bumped before the break, so a cut-off list still leaves it above zero
    		// and the builder is returned.
    		if ( ++countGoodEntries > MAX_ALIAS_DISPLAY && !showAllEntries ) {
    			break;
    		}

    	    // Long descriptors are cut to 60 characters: a 75-character "SERVICE_NAME=..." becomes
    	    // its first 57 characters plus "...".
    	    String displayConn = servicename != null ? "SERVICE_NAME=" + value : ( sid != null ?  "SID=" + value : "");
    	    String connDescriptor = null;
    	    if (!NullOrEmpty.nullOrEmpty(displayConn) && displayConn.length() > 60) {
    	    	connDescriptor = displayConn.substring( 0, 57 ) + "...";
    	    } else {
    	    	connDescriptor = displayConn;
    	    }
    	    // Pads the alias to 12 columns and the descriptor to 60 so rows line up; a longer
    	    // alias is not cut and pushes its row to the right.
    	    String formattedLine = String.format("%-12s %-60s", tnsAlias, connDescriptor);
    		Translatable line = Translatables.notTranslatable( formattedLine );
    		promptBldr = promptBldr.addOption(line, settingName, tnsAlias );
    	}
    	// if we found valid entries to display return the prompt builder else return null
    	if ( countGoodEntries > 0 ) {
    	    return promptBldr;
    	} else {
    		return null;
    	}
    }
    
    /**
     * Keeps the alias-to-descriptor pairs that pass the same service-name-or-SID test as
     * buildTnsEntriesOptions, walking aliases in sortTnsEntries order. Aliases whose entry or
     * descriptor is null are dropped, and the result can be an empty map.
     */
    private Map<String, String> validTnsEntries( TNSNames tnsNames ) {
    	if ( tnsNames == null ) { 
    		return null; 
    	}
    	ImmutableMap.Builder<String, String> aliasMap = Immutables.maps().builder();
    	List<String> sortNames = this.sortTnsEntries( tnsNames );
    	for ( String tnsAlias : sortNames ) {
    		TNSEntry entry = tnsNames.getTNSEntry( tnsAlias );
    		if ( entry == null ) { 
    			log.fine( "buildTnsEntriesOptions, TNS alias=" + tnsAlias + " contains a bad entry. entry=null" );
    			continue; 
    		}
    		String descriptor = entry.getConnectionDescriptor();
    		log.fine("validTnsEntries, tnsAlias ="+ tnsAlias + " tnsDescriptor=" + descriptor);
    		
    		if ( descriptor == null ) { continue; }
    		TCPTNSEntry tcpTnsEntry = new TCPTNSEntry( tnsAlias, descriptor );
    		if ( tcpTnsEntry == null ) { continue; }

    		log.fine( "validTnsEntries, tnsAlias=" + tnsAlias + " tcpTnsEntry host=" + tcpTnsEntry.getHostname() + "  port=" + tcpTnsEntry.getPortno() + "  servicename=" + tcpTnsEntry.getServicename() + "  sid=" + tcpTnsEntry.getSid());
    		
        	String servicename = tcpTnsEntry.getServicename();
        	String sid = tcpTnsEntry.getSid();
        	String value = servicename != null ? servicename : (sid != null ? sid : null);
        	if ( value == null || "null".equals(value.toLowerCase()) ) { continue; }
        	// add to map of good entries
        	aliasMap.add( tnsAlias, descriptor );
    	}
    	return aliasMap.build();
    }

    
    /**
     * Returns a built but not yet shown prompt listing every usable alias with no letter options,
     * storing the pick under settingName; null when no alias is usable.
     */
    public Prompt promptTnsAliasList(TNSNames tnsNames, String settingName) {
    	if ( tnsNames != null ) {
    		Map<String, String> tnsEntriesMap = validTnsEntries( tnsNames );
    		if ( tnsEntriesMap != null && !tnsEntriesMap.isEmpty()) {
    			Prompt.Builder promptBldr = buildTnsEntriesOptions( tnsEntriesMap, settingName, true );
    			if (promptBldr != null) {
            		promptBldr = promptBldr.headingInstruction( InstallCommandLineMessages.from("PROMPT_TNS_ALIAS_SELECT") );
    				return promptBldr.build();
    			}
    		}
    	}
    	return null;
    }

    /**
     * Prompts for the tnsnames.ora directory, then shows its aliases without the specify option.
     * Only when no usable alias can be listed does it ask for an alias as text, defaulting from
     * db-tns-alias or db.tnsAliasName, and resolve it through tnsDetails, which throws IOException
     * when the alias is not in the file.
     */
    public Map<String, String> promptTnsConn() throws Exception {

        ImmutableMap.Builder<String, String> connInfoMap = Immutables.maps().builder();
        Path tnsDir = promptTnsDirectory();
        // promptTnsDirectory has already checked that tnsnames.ora exists in this directory, so
        // this resolves to that file.
        Path tnsPath = tnsNamesOraPath( tnsDir.toString() );
        
        Map<String, String> tnsInfoMap = tnsEntriesPromptValue( tnsPath, false, false );
        if ( tnsInfoMap != null && !tnsInfoMap.isEmpty()) {
        	connInfoMap.add( tnsInfoMap );
        } else {
            // accept tns alias.
            String defaultTnsAlias = getConnectionDefaultValue( cmdOptions, conf, "db-tns-alias", "db.tnsAliasName" );
            String tnsAlias = DB_TNS_ALIAS_PROMPT.prompt( console, defaultTnsAlias );
            String tnsLoc = tnsDir.toString();
            Map<String, String> tnsMap = InteractiveTnsConn.tnsDetails( tnsAlias, tnsLoc, true );
            if ( tnsMap != null && !tnsMap.isEmpty()) {
                connInfoMap.add( tnsMap );
            }
        }
        return connInfoMap.build();
    }
    
    /**
     * Default comes from the db-tns-dir option or db.tnsDirectory setting. Each answer must exist,
     * be a directory and contain tnsnames.ora; otherwise the problem is logged at info and the
     * prompt repeats. After 10 failed answers it throws InstallerException naming the last
     * location typed.
     */
    private Path promptTnsDirectory() throws IOException {
        // read existing value from command line or configuration file.
        String defaultTnsLoc = getConnectionDefaultValue( cmdOptions, conf, "db-tns-dir", "db.tnsDirectory" );
        boolean valid = false;
        int tries = 0;
        String tnsLoc = null;
        Path tnsPath = null;
        while ( !valid && tries < MAX_TRIES ) {
            tnsLoc = DB_TNS_DIR_PROMPT.prompt( console, defaultTnsLoc );
            tnsPath = Paths.get( tnsLoc );
            if ( !Files.exists( tnsPath ) ) {
                log.info( InstallCommandLineMessages.format( "ERR_TNS_LOCATION_INVALID", tnsLoc ) );
            } else if ( !Files.isDirectory( tnsPath ) ) {
                log.info( InstallCommandLineMessages.format( "ERR_TNS_FOLDER_INVALID", tnsLoc ) );
            } else {
                Path tnsFile =  tnsPath.resolve( TNSNAMES_ORA );
                if ( !Files.exists( tnsFile )) {
                    log.info( InstallCommandLineMessages.format( "ERR_TNS_LOCATION_MISSING_FILE", tnsLoc, TNSNAMES_ORA));
                } else {
                    // looks good.
                    valid = true;
                }
            }
            // Counted on every pass, including the successful one, which then ends the loop
            // through valid.
            tries++;
        }
        if ( valid ) {
            return tnsPath;
        } else {
            throw new InstallerException( InstallCommandLineMessages.format( "ERR_TNS_LOCATION_INVALID", tnsLoc ) );
        }
    }
    
    /**
     * Parse failures and empty results are logged as severe and give null, while an IOException
     * from opening the file propagates. The stream is closed by the outer try-with-resources on
     * every path.
     */
    private TNSNames readTnsNames( Path tnsPath ) throws IOException {
        log.fine("readTnsNames, tnsPath ="+ tnsPath );
        TNSNames tnsNames = null;
        try ( InputStream tnsInputStream = Files.inputStream(tnsPath)) {
            try {
                tnsNames = TNSNames.read(tnsInputStream);
                if ( tnsNames == null || tnsNames.isEmpty() ) {
                    log.severe( InstallCommandLineMessages.format( "ERR_TNA_READ_ERROR", TNSNAMES_ORA, tnsPath, "" ));
                } else {
                    return tnsNames; 
                }
            } catch ( Exception e ) {
                log.severe( InstallCommandLineMessages.format( "ERR_TNA_READ_ERROR", TNSNAMES_ORA, tnsPath, e.getLocalizedMessage() ) );
                return null;
            }
        }
        return null;
    }
    
    /**
     * Looks up the TNS alias and returns the connection settings for it.
     * 
     * When loadTns is true the tnsnames.ora file at tnsLoc is parsed and searched for the alias,
     * otherwise the alias is resolved through TNSHelper.
     *
     * @throws IOException if the alias can not be found
     */
    public static Map<String, String> tnsDetails( String tnsAlias, String tnsLoc, boolean loadTns ) throws IOException {
        ImmutableMap.Builder<String, String> tnsInfoMap = Immutables.maps().builder();
        
        TCPTNSEntry tnsEntry = null;
        if ( loadTns ) {
            Path tnsPath = tnsNamesOraPath( tnsLoc );
            List<TCPTNSEntry> entryList = null;
            // tnsNamesOraPath gives null when the location does not exist, which becomes an
            // invalid-location error here.
            if ( tnsPath == null ) { throw new IOException( InstallCommandLineMessages.format("ERR_TNS_LOCATION_INVALID", tnsLoc )); }
            try ( Reader rdr = Files.reader(tnsPath)) {
                entryList = TNSHelper.parseTnsFile(rdr);
            }
            
            if ( entryList != null ) {
                for( TCPTNSEntry entry : entryList ) {
                     // Alias names are compared without regard to case, and the first matching
                     // entry in the file wins.
                     if ( entry.getName().equalsIgnoreCase( tnsAlias )) { 
                         tnsEntry = entry; 
                         break; 
                     }
                }
            }
            
        } else {
            // use connection alias from tnsnames.ora
            tnsEntry = TNSHelper.getEntry(tnsAlias);
        }
        
        // tns alias not found
        if ( tnsEntry == null ) {
            // Formatted with the location rather than the alias.
            throw new IOException( InstallCommandLineMessages.format("ERR_TNS_ALIAS_MISSING", tnsLoc ));
        }
        
        tnsInfoMap.add( "db.connectionType", "tns");
        // The alias is stored as the caller spelled it, not as the matched entry spells it.
        tnsInfoMap.add( "db.tnsAliasName", tnsAlias ).add("db.tnsDirectory", tnsLoc);
        
        tnsInfoMap.add(parseTnsDescriptor( tnsEntry ));
        return tnsInfoMap.build();
    }
    
    /**
     * Adds only the fields that are non-null. A service name takes priority, so at most one of
     * tns.servicename and tns.sid is present; a null entry throws IOException.
     */
    private static Map<String, String> parseTnsDescriptor( TCPTNSEntry tnsEntry ) throws IOException {
        // pick up HOST/PORT/SERVICE_NAME or SID from the tns entry.
        if( tnsEntry == null ) {
            throw new IOException( InstallCommandLineMessages.get("ERR_TNS_PARSING_DESCRIPTOR") );
        }
        
        ImmutableMap.Builder<String, String> connInfoMap = Immutables.maps().builder();
        String host = tnsEntry.getHostname();
        String port = tnsEntry.getPortno();
        String servicename = tnsEntry.getServicename();
        String sid = tnsEntry.getSid();

        if (host != null) { 
            connInfoMap.add("tns.host", host);
        }
        if (port != null) { 
            connInfoMap.add("tns.port", port);
        }
        
        if (servicename != null) {
            connInfoMap.add( "tns.servicename", servicename);
        } else if (sid != null) {
            connInfoMap.add("tns.sid", sid);
        }
        return connInfoMap.build();
    }
    
    /**
     * Returns the full tnsnames.ora path where tnsLoc != null and validate exists, or null.  
     * <blockquote>If tnsLoc is a directory then return the tnsnames.ora full path.</blockquote>
     * <blockquote>If tnsLoc is a file then return the tnsLoc.</blockquote>
     * 
     * The same tnsnames.ora path will be used to load tns settings.
     */
    private static Path tnsNamesOraPath( String tnsLoc ) throws IOException {
        Path tnsNamesOra = null;
        Path tnsPath = Paths.get( tnsLoc );
        // A location that does not exist returns null rather than throwing; only a directory
        // lacking tnsnames.ora throws.
        if ( Files.exists( tnsPath )) {
            if ( Files.isDirectory( tnsPath ) ) {
                tnsNamesOra = Paths.get( tnsLoc ).resolve( TNSNAMES_ORA );
                if ( !Files.exists( tnsNamesOra )) {
                    throw new IOException( InstallCommandLineMessages.format("ERR_TNS_LOCATION_MISSING_FILE", tnsLoc, TNSNAMES_ORA ));
                }
            } else {
                // assume call has passed in full path to this tnsnames.ora file
                tnsNamesOra = tnsPath;
            }
        }
        return tnsNamesOra;
    }

    /**
     * Groups aliases by the suffixes _LOW, _MEDIUM and _HIGH, ignoring case, and puts the rest
     * after them in nsNames order. Grouped names are upper-cased, the rest keep their spelling:
     * demo_high, DEMOZ, demo_low gives DEMO_LOW, DEMO_HIGH, DEMOZ.
     */
    private List<String> sortAdbTnsEntries( TNSNames tnsNames ) {
    	/* required sort order for ADB
    	 * DEMO_LOW
    	 * DEMO_MEDIUM
    	 * DEMO_HIGH
    	 * DEMOZ
    	 * .
    	 * .
    	 */
    	List<String> sortNames = new ArrayList<String>( tnsNames.nsNames().size() );
    	// Working copy, so names can be removed from it while the loop iterates nsNames itself.
    	List<String> names = new ArrayList<String>( tnsNames.nsNames() );
    	List<String> lowNames = new ArrayList<String>();
    	List<String> medNames = new ArrayList<String>();
    	List<String> highNames = new ArrayList<String>();
    	for( String name : tnsNames.nsNames() ) {
    		String alias = name.toUpperCase();
    		if ( alias.endsWith("_LOW")) {
    			lowNames.add( alias );
    			names.remove( name );
    		} else if ( alias.endsWith("_MEDIUM")) {
    			medNames.add( alias);
    			names.remove( name );
    		} else if ( alias.endsWith("_HIGH")) {
    			highNames.add( alias );
    			names.remove( name );
    		}
    	}
    	sortNames.addAll( lowNames );
    	sortNames.addAll( medNames );
    	sortNames.addAll( highNames );
    	if ( names.size() > 0 ) {
    		sortNames.addAll( names );
    	}
    	return sortNames;
    }
    
    private List<String> sortTnsEntries( TNSNames tnsNames ) {
    	// Pre-sized list, replaced outright by the ADB ordering in that branch.
    	List<String> sortNames = new ArrayList<String>( tnsNames.nsNames().size() );
    	// special case for ADB: _LOW, _MEDIUM and _HIGH entries first, then the remaining names
    	if ( this.installType == InstallType.INSTALL_ADB ) {
    		sortNames = sortAdbTnsEntries( tnsNames );
    	} else {
    		sortNames.addAll( tnsNames.nsNames() );
    	}
    	return sortNames;
    }

    
    // Create a new builder; a console is required
    public static Builder builder(CommandConsole console, Log log) throws IOException {
    	// Fails fast with IOException when no console is given, before any Builder exists.
    	if ( console == null ) {
    		throw new IOException( InstallCommandLineMessages.get("ERR_CONSOLE_MISSING") );
    	}
        return new Builder(console, log);
    }

    /**
     * Shared prompts built once when the class loads and reused by every instance.
     */
    private static final Prompt DB_TNS_ALIAS_PROMPT = Prompt.builder()
            .instruction( InstallCommandLineMessages.from( "PROMPT_TNS_ALIAS" ))
            .build(); 

    private static final Prompt DB_TNS_DIR_PROMPT = Prompt.builder()
            .instruction( InstallCommandLineMessages.from( "PROMPT_TNS_DIR" ))
            .build(); 

    private static final Prompt TNS_NET_SRVC_NAME_PROMPT = Prompt.builder()
            .instruction( InstallCommandLineMessages.from( "PROMPT_TNS_NET_SRVC_NAME" ))
            .build();

    /**
     * Console and log are fixed when the Builder is created; the other settings are optional
     * setters that return the Builder for chaining.
     */
    public static class Builder {
		private final CommandConsole console;
		private final Log log;
	    private InstallType installType;
	    private Map<String, String> cmdOptions;
	    private Configuration conf;

	    Builder ( CommandConsole console, Log log ) {
            this.console = console;
			this.log = log;
		}

		/**
		 * A missing cmdOptions becomes an empty map so default lookups have a map to read, while
		 * conf and installType stay null when never set.
		 */
		public InteractiveTnsConn build() {
			if ( cmdOptions == null ) {
				cmdOptions = Maps.empty();
			}
			return new InteractiveTnsConn(console, log, cmdOptions, conf, installType );
		}

		public Builder cmdOptions(Map<String, String> cmdOptions) {
			this.cmdOptions = cmdOptions;
			return this;
		}

		public Builder configuration(Configuration conf) {
			this.conf = conf;
			return this;
		}

		public Builder installType(InstallType installType) {
			this.installType = installType;
			return this;
		}
    }
}
