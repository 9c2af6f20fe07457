package oracle.dbtools.installer.cli.install;

import java.io.IOException;
import java.util.Map;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.Prompt.Type;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.conn.UserConnect;
import oracle.dbtools.installer.conn.VerifyConnection;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Console prompts that collect admin, database user, PL/SQL gateway and runtime user credentials
 * for the installer. Create it through builder(), which rejects a null console.
 */
@SuppressWarnings("preview")
public class InteractiveUserDetails extends BaseInteractive {
	
	private final Map<String, String> cmdOptions;
	private final Configuration conf;
	private final CommandConsole console;
	private final oracle.dbtools.plugin.api.logging.Log log;
    private final InstallType installType;
    
    // default admin user for ADB is always ADMIN
    private static final String ADMIN = "ADMIN";

	public InteractiveUserDetails(final CommandConsole console, final oracle.dbtools.plugin.api.logging.Log log,
			final Map<String, String> cmdOptions, final Configuration conf, final InstallType installType) {
		this.console = console;
		this.log = log;
		this.cmdOptions = cmdOptions;
		this.conf = conf;
        this.installType = installType;
    }

	/**
	 * Prompt for ADMIN USER details.
	 * 
	 * @param connInfo
	 * @param includeRelease
	 * @returns Map containing admin details
	 * @throws Exception if error occurs
	 */
    public Map<String, String> promptAdminUser(final Map<String, String> connInfo, final boolean includeRelease) throws Exception {		
		// The admin-user command option is offered as the default. Only for an ADB install, and
		// only when that option is missing or empty, does the default fall back to ADMIN.
		String defaultAdmin = this.cmdOptions.get("admin-user");
		// default admin user for ADB/ADW is always ADMIN
        if(NullOrEmpty.nullOrEmpty(defaultAdmin) && this.installType == InstallType.INSTALL_ADB)
            defaultAdmin = ADMIN;

		String adminUser = ADMIN_USER_PROMPT.prompt(console, defaultAdmin);
		// in case user has only spaces
		adminUser = UserConnect.checkUsername(adminUser);
		// get admin password
		Prompt adminPasswordPrompt = Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_DB_PASSWORD", adminUser), Type.TRANSIENT_PASSWORD).build();
		String adminPwd = adminPasswordPrompt.prompt(console);

		Map<String, String> adminMap = null;
		// verify admin user and password before including it in my data
        if (includeRelease) {
            boolean isAdb = this.installType == InstallType.INSTALL_ADB;
            // The ADB connection path is used only for INSTALL_ADB. A null installType counts as
            // non-ADB.
            adminMap = VerifyConnection.builder(console, log).connectionParameters(connInfo).username(adminUser)
                    .encryptedPassword(adminPwd).interactive(true).userType("sys.user")
                    .passwordKey("sys.password").passwordType(Type.TRANSIENT_PASSWORD)
                    .includeDbRelease(includeRelease).useAdbConnection(isAdb).build().verifyUser();
        } else {
			adminMap = Immutables.maps().builder()
			.add("sys.user", adminUser)
			.add("sys.password", adminPwd).build();
		}
		return adminMap;
	}

	/**
	 * Prompt for DATABASE USER details.
	 * 
	 * @param connInfo
	 * @returns Map containing db user details
	 * @throws Exception if error occurs
	 */
	public Map<String, String> promptDatabaseUser(final Map<String, String> connInfo) throws Exception {
		return databaseUser(console, this.log, connInfo, this.conf, this.cmdOptions, true);
	}
	
    /**
     * Prompt for gateway password details.
     * 
     * @param installParams
     * @returns Map containing user passwords details
     * @throws Exception if error occurs
     */
    public Map<String, String> promptGatewayPassword(final Map<String, String> installParams) throws Exception {
        // Map to store result
        ImmutableMap.Builder<String, String> userMap = Immutables.maps().builder();
        
        // The default choice is S. Input is uppercased, so "s" matches too. Any choice other than
        // S, including C, returns an empty map.
        String choice = GATEWAY_PWD_OPTIONS_PROMPT.prompt(console, "S");
        choice = choice.toUpperCase();
        switch (choice) {
        case "S":
            ImmutableMap.Builder<String, String> gatewayInfoMap = Immutables.maps().builder();
            // The flag is added to a copy handed to the gateway prompt. installParams itself is
            // left unchanged.
            gatewayInfoMap.add(installParams);
            // add specify.gateway.password just in case it is not already existing 
            gatewayInfoMap.add("specify.gateway.password", "true");
            // The config location and pool name for the gateway prompt come from the config and
            // db-pool entries of installParams.
            Map<String, String> passwdMap = promptPlSqlGateway(gatewayInfoMap.build(), installParams.get("config"), installParams.get("db-pool"));
            userMap.add(passwdMap);
            //include flag specify.gateway.password, which can be used later to check if password is provided by user or not.
            userMap.add("specify.gateway.password", "true");
            break;
        case "C":
        default:
            // cancel option - do nothing
            break;
        }
        return userMap.build();
    }
    
	/**
	 * Prompt for runtime password details.
	 * 
	 * @param installParams
	 * @returns Map containing user passwords details
	 * @throws Exception if error occurs
	 */
	public Map<String, String> promptRuntimePassword(final Map<String, String> installParams) throws Exception {
        // Map to store result
        ImmutableMap.Builder<String, String> userMap = Immutables.maps().builder();
        
        // The default choice is G. G returns an encrypted generated password plus
        // generate.password. S returns the prompted values plus specify.password. C or anything
        // else returns an empty map.
        String choice = RUNTIME_PWD_OPTIONS_PROMPT.prompt(console, "G");
        choice = choice.toUpperCase();
        switch (choice) {
        case "G":
            // Generate a password for the runtime user
            String encrypt = generateEncryptPassword("ORDS_PUBLIC_USER");
            userMap.add("user.public.password", encrypt);
            //include flag generate.password
            userMap.add("generate.password", "true");
            break;
        case "S":
            // The allowed password length depends on db.release.year from installParams.
            int maxPasswordLen = getMaxPasswordLength(installParams.get("db.release.year"));
            Map<String, String> passwdMap = promptProxyUser(console, maxPasswordLen);
            userMap.add(passwdMap);
            //include flag specify.password
            userMap.add("specify.password", "true");
            break;
        case "C":
        default:
            // cancel option - do nothing
            break;
        }
        return userMap.build();
	}

	/**
	 * Prompt for PL/SQL gateway details.
	 * 
	 * @param connInfo
	 * @param configLoc
	 * @param dbPool
	 * @returns Map containing user and password details
	 * @throws Exception if error occurs
	 */
	public Map<String, String> promptPlSqlGateway(final Map<String, String> connInfo, String configLoc, String dbPool) throws Exception	{
        return plSqlGateway(console, log, connInfo, conf, configLoc, dbPool, cmdOptions, true);
	}

	/**
	 * Using below flags to generate secrets if not using existing config
	 * 1. installer - installation process type: install, none, upgrade 
	 * 2. prompt-password - just a simple cmd flag to prompt user
	 * 
	 * Public user, ORDS_PUBLIC_USER secret may not be saved to config, 
	 * therefore secret for ORDS_PUBLIC_USER will be prompted for during install
	 * 
	 * @param schemaParams
	 * 
	 * @returns Map containing user details
	 * @throws IOException if error occurs
	 */
	public Map<String, String> publicUserSecretNotUsingConfig(Map<String, String> schemaParams) throws IOException {
        	// Decision order: the prompt-password option always prompts. Next, install and
        	// cdb.install always prompt. cdb.upgrade prompts only when containers.info mentions
        	// install. Every other installer value, including null, gets only the username
        	// entries.
        	int maxPasswordLen = getMaxPasswordLength(schemaParams.get("db.release.year"));
		// always prompt for password if requested
		if(cmdOptions.containsKey("prompt-password")){
			return promptProxyUser(console, maxPasswordLen);
		}
		
		String processType = schemaParams.get("installer");
        log.fine("publicUserSecretNotUsingConfig(), Process Type: " + processType);

        // Used only by the non-prompting path. It holds no password key, only db.username and
        // user.name.public, both ORDS_PUBLIC_USER.
        ImmutableMap.Builder<String, String> pubUserMap = Immutables.maps().builder();
        // if install process type - will always need a user (install type)
        if ("install".equals(processType) || "cdb.install".equals(processType)) {
            return promptProxyUser(console, maxPasswordLen);  
        } else if ("cdb.upgrade".equals(processType)) {
        	// if upgrading - ORDS_PUBLIC_USER will only have to be reinstalled if pluggable db is new (e.g. installing db)
            String containerInfo = schemaParams.get("containers.info");
            // If upgrading existing installation and creating new db - install / override ords public user - prompt for password
            if (containerInfo != null){
                // This is a plain substring test, so any containers.info text containing "install"
                // triggers the prompt.
                boolean installNeeded = containerInfo.contains("install");
                if(installNeeded){
                	return promptProxyUser(console, maxPasswordLen);  
                }
            }
        } else if ("upgrade".equals(processType)){
            // do nothing - single run
        } else if ("none".equals(processType)){
            // do nothing - no install requested
        } 
        
        // default user name only - secrets will not be used
        pubUserMap.add("db.username", "ORDS_PUBLIC_USER")
                // use the user name for ORDS_PUBLIC_USER
                .add("user.name.public", "ORDS_PUBLIC_USER");
            return pubUserMap.build();
	}
	
	private static final Prompt ADMIN_USER_PROMPT = Prompt.builder().headingInstruction(InstallCommandLineMessages.from("INFO_ADMIN_LOGIN"))
			.instruction(InstallCommandLineMessages.from("PROMPT_ADMIN_USER")).build();

	/**
	 * Option letters must match the case labels in promptRuntimePassword. The switch uppercases
	 * input before comparing.
	 */
	private static final Prompt RUNTIME_PWD_OPTIONS_PROMPT = Prompt.builder()
			.headingInstruction(InstallCommandLineMessages.from("HDR_PROMPT_RUNTIME_PWD"))
			.addAlphaOption("S", InstallCommandLineMessages.from("OPT_SPECIFY_OWN_PWD"), false, new String[] { "specify.password", "true" })
			.addAlphaOption("G", InstallCommandLineMessages.from("OPT_GENERATE_PWD"), false, new String[] { "generate.password", "true" })
			.addAlphaOption("C", InstallCommandLineMessages.from("OPT_CANCEL_CHG_PWD"), false, new String[] { "C", "true" }).build();

    /**
     * This offers only S and C, so there is no generate choice for the gateway password. It reuses
     * the runtime password heading.
     */
    private static final Prompt GATEWAY_PWD_OPTIONS_PROMPT = Prompt.builder()
            .headingInstruction(InstallCommandLineMessages.from("HDR_PROMPT_RUNTIME_PWD"))
            .addAlphaOption("S", InstallCommandLineMessages.from("OPT_SPECIFY_OWN_PWD"), false, new String[] { "specify.password", "true" })
            .addAlphaOption("C", InstallCommandLineMessages.from("OPT_CANCEL_CHG_PWD"), false, new String[] { "C", "true" }).build();

	/**
	 * A missing console fails here with IOException rather than later at the first prompt.
	 */
	public static Builder builder(CommandConsole console, oracle.dbtools.plugin.api.logging.Log log) throws IOException {
        if (console == null)
            throw new IOException(InstallCommandLineMessages.get("ERR_CONSOLE_MISSING"));
		return new Builder(console, log);
	}

	public static class Builder {
		private Map<String, String> cmdOptions;
		private Configuration conf;
        private InstallType installType;
		private final CommandConsole console;
		private final oracle.dbtools.plugin.api.logging.Log log;

		Builder(CommandConsole console, oracle.dbtools.plugin.api.logging.Log log) {
			this.console = console;
			this.log = log;
		}

		/**
		 * cmdOptions defaults to an empty map so the get and containsKey calls never see null.
		 * conf and installType may stay null.
		 */
		public InteractiveUserDetails build() {
			if (cmdOptions == null)
				cmdOptions = Maps.empty();
            return new InteractiveUserDetails(console, log, this.cmdOptions, this.conf, this.installType);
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
