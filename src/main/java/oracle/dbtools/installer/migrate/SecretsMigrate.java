/*
 * Moves password-like properties out of a pool's pool.xml (under databases/<dbPool> in the
 * configuration directory) into a wallet kept in that same folder, then rewrites pool.xml without
 * them. migrateSecrets scans every property and reads the existing wallet at most once. A secret
 * already held in the wallet is left as is; any other secret is added to one builder, which starts
 * empty or from the existing wallet. The wallet is written only when something was added, and the
 * XML is rewritten after that. getInstance returns one shared instance, created lazily.
 */
package oracle.dbtools.installer.migrate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationBase;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;

public class SecretsMigrate {

	private static SecretsMigrate instance;

	/**
	 * Returns without touching anything when either argument is null or empty, or when the
	 * pool.xml file does not exist.
	 */
	public void migrateSecrets(oracle.dbtools.plugin.api.logging.Log log, String configLoc, String dbPool)
			throws IOException {
		if (NullOrEmpty.nullOrEmpty(configLoc) || NullOrEmpty.nullOrEmpty(dbPool)) {
			return;
		}
		
		final Path configPath = Paths.get(configLoc);
		final Path poolPath = configPath.resolve("databases").resolve(dbPool).resolve("pool.xml");
		if (!Files.exists(poolPath)) {
			return;
		}

		final List<String> removePropList=new ArrayList<>();
		final Wallets wallets = createWallets(configPath);
		final ConfigurationMap conf = ConfigurationMap.read(poolPath);
		boolean updateWallet = false;
		boolean readWallet = false;
		Wallet.Builder newWallet = null;
		Wallet existingWallet = null;
		String user = null;
		DatabaseSpecifier specifier = null;
		for (String property : conf.propertyNames()) {
			// Only the password check uses the lowercased name; the original name is used for
			// removal and as the wallet key. Every matching property is queued for removal,
			// whether or not the wallet changes.
			if (ConfigurationBase.isPassword(property.toLowerCase())) {
				removePropList.add(property);
				log.fine("find a secret property : " + property + " in " + poolPath);
				boolean isdbPassword = "db.password".equalsIgnoreCase(property);
				// read the existing wallet once
				if (existingWallet == null && !readWallet) {
					existingWallet = wallets.read(poolPath.getParent());
					readWallet = true;
				}

				// When db.username is absent, the db.password entry is keyed to the user
				// ORDS_PUBLIC_USER.
				if (isdbPassword && user == null) {
					user = conf.get("db.username","ORDS_PUBLIC_USER");
				}

				if (isdbPassword && specifier == null) {
					specifier = DatabaseSpecifier.from(conf);
					// there is no db.name set to pool.xml, try to get target db name if just has one
					if (specifier == null && existingWallet != null && (existingWallet.serviceAliases().size() == 1)) {
						specifier = DatabaseSpecifier.from(Iterables.first(existingWallet.serviceAliases()));
					}
				}
				
				char[] value = null;
				// newWallet is created at most once, so every missing secret accumulates into the
				// same builder. It is an empty builder when there is no wallet, or modify() of the
				// existing wallet.
				if (existingWallet == null && newWallet == null) {
					// create a new wallet for the first secret property
					newWallet = Wallet.builder();
					log.info(InstallCommandLineMessages.get("CREATING_NEW_WALLET"));
				} else if (existingWallet != null) {
					if(isdbPassword && specifier != null) {
						value = existingWallet.getPassword(specifier.specifier(),user);
					}else {
						value = existingWallet.getSecret(property);
					}
					// the secret property is not in the wallet yet, modify the existing wallet
					if (value == null && newWallet == null) {						
						newWallet = existingWallet.modify();
					}
				} 
				
				// the secret property has existed in wallet, no need to update wallet
				if (existingWallet != null && value != null) {
					log.info(InstallCommandLineMessages.format("REMOVE_PROPERTY_IN_XML_WITHOUT_WALLET_UPDATE",property,poolPath));
					continue;
				}
				
				updateWallet = true;
				log.info(InstallCommandLineMessages.format("REMOVE_PROPERTY_IN_XML_WITH_WALLET_UPDATED",property,poolPath));
				
				// Uses the same key choice as the lookup above, so a later run finds this entry
				// and skips the wallet update.
				if (isdbPassword && specifier != null) {
					newWallet.set(specifier,user, conf.getPassword(property).toCharArray());
				} else {
					newWallet.set(property, conf.getPassword(property).toCharArray());
				}
			}
		}
		
		if (updateWallet) {
			updateWallet(log, poolPath, wallets, newWallet.build());
		}
		
		// Runs even without a wallet write, because secrets already present in the wallet must
		// still leave the XML.
		removeSecretProperties(log, poolPath, conf, removePropList);
	}

	protected Wallets createWallets(final Path configPath) {
		return new Wallets(configPath, null);
	}

	protected void updateWallet(oracle.dbtools.plugin.api.logging.Log log, final Path poolPath, final Wallets wallets,
			final Wallet newWallet) throws IOException {
		wallets.write(poolPath.getParent(), newWallet);
		log.info(InstallCommandLineMessages.get("WALLET_CREATED_UPDATED"));
	}

	protected void removeSecretProperties(oracle.dbtools.plugin.api.logging.Log log, final Path ucpConfigurationFile,
			ConfigurationMap conf, final List<String> propertyList) throws IOException {
		if (propertyList == null || propertyList.isEmpty()) {
			return;
		}
		
		// Builds a copy without the listed properties and streams its serialized form over the
		// original pool.xml.
		ConfigurationMap confsetting = conf.modify().remove(propertyList).build();
		try (OutputStream out = Files.outputStream(ucpConfigurationFile);
				InputStream in = confsetting.asInputStream();) {
			IOStreamsProvider.getInstance().copy(in, out);
		}
		log.info(InstallCommandLineMessages.format("XML_UPDATED", ucpConfigurationFile));
	}

	/**
	 * synchronized keeps concurrent first calls from creating two instances.
	 */
	public static synchronized SecretsMigrate getInstance() {
		if (instance == null) {
			instance = new SecretsMigrate();
		}
		return instance;
	}
}
