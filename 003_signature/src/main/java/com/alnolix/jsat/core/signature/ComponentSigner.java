/*
 * Loads the key from a PKCS12 store unless in mockup mode, and resolves the component, or the
 * files a catalog names. It signs the schemes first, then appends the already-signed schemes, and
 * optionally the newly signed ones, to each component before signing it. signatureScenario sets
 * the key and monitor fields that write reads. The terminal proxy is told that signing started on
 * entry and that it ended in the finally block, even on failure.
 */
package com.alnolix.jsat.core.signature;

import com.alnolix.jsat.core.common.DebugConsole;
import com.alnolix.jsat.core.sttComm.TerminalProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Signs components and schemes: a signed file is its content followed by its signature.
 */
public class ComponentSigner {

	/** The card's key, null in mockup mode where the signature is the content's SHA-256 digest. */
	private PrivateKey key;

	/**
	 * Null when no progress is wanted; each call to write reports one unit.
	 */
	private IProgressMonitor monitor;

	public void signatureScenario(String cmpFileToSign, String[] schemeFileToSign, String[] signedSchemeToEmbed, Boolean embedSchemeToSign,
			String parameterFile, String certificateFile, String signedComponentOutputDir, String signedSchemeOutputDir,
			String[] catalogExt, Boolean mockupMode, String dataIngedev, IProgressMonitor progressMonitor) throws Exception {
		TerminalProxy.getInstance(true).fireSigningChange(true);
		monitor = progressMonitor;
		try {
			// Cleared on each call so that a key from an earlier call is not reused in mockup
			// mode.
			key = null;
			if (!mockupMode) {
				// Checked before any output is written, so a refusal leaves the output folders
				// untouched.
				if (certificateFile.isEmpty()) {
					throw new Exception("A certificate file is needed out of mockup mode");
				}
				Properties parameters = new Properties();
				try (InputStream in = new FileInputStream(parameterFile)) {
					parameters.load(in);
				}
				char[] password = parameters.getProperty("password", "").toCharArray();
				KeyStore store = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(certificateFile)) {
					store.load(in, password);
				}
				// Takes the key under the store's first alias, with the password from the
				// "password" property, which is empty if absent.
				key = (PrivateKey) store.getKey(store.aliases().nextElement(), password);
			}

			List<File> components = files(new String[] { cmpFileToSign });
			File catalog = null;
			for (String ext : catalogExt == null ? new String[0] : catalogExt) {
				// The match ignores case and skips empty extensions: with {"", "LST"}, "cat.lst"
				// ends with ".LST" and is treated as a catalog.
				if (!ext.isEmpty() && cmpFileToSign.toUpperCase().endsWith("." + ext.toUpperCase())) {
					catalog = new File(cmpFileToSign);
				}
			}
			if (catalog != null) {
				components.clear();
				for (String line : Files.readAllLines(catalog.toPath())) {
					if (!line.isBlank()) {
						// Each non-blank catalog line, trimmed, names a file relative to the
						// catalog's folder.
						components.add(new File(catalog.getAbsoluteFile().getParentFile(), line.trim()));
					}
				}
			}
			List<File> schemes = files(schemeFileToSign);
			if (monitor != null) {
				// One unit per scheme and component, matching the worked call in write.
				monitor.beginTask("Signature", schemes.size() + components.size());
			}

			ByteArrayOutputStream embedded = new ByteArrayOutputStream();
			// Already-signed schemes are embedded as they are, without a new signature.
			for (File scheme : files(signedSchemeToEmbed)) {
				embedded.write(Files.readAllBytes(scheme.toPath()));
			}
			for (File scheme : schemes) {
				byte[] signed = write(scheme, Files.readAllBytes(scheme.toPath()), signedSchemeOutputDir);
				if (embedSchemeToSign) {
					embedded.write(signed);
				}
			}
			for (File cmp : components) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				content.write(Files.readAllBytes(cmp.toPath()));
				// The signature covers the component followed by all embedded bytes; for example,
				// "c" plus "e" gives "ce", then its signature.
				embedded.writeTo(content);
				write(cmp, content.toByteArray(), signedComponentOutputDir);
			}
			if (catalog != null) {
				// The catalog itself is copied unsigned and replaces any earlier copy.
				Files.copy(catalog.toPath(), Files.createDirectories(Paths.get(signedComponentOutputDir)).resolve(catalog.getName()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}
			TerminalProxy.getInstance(true).fireSigningChange(false);
		}
	}

	/**
	 * A null array gives an empty list, and empty names are skipped.
	 */
	private static List<File> files(String[] names) {
		List<File> files = new ArrayList<File>();
		for (String name : names == null ? new String[0] : names) {
			if (!name.isEmpty()) {
				files.add(new File(name));
			}
		}
		return files;
	}

	/**
	 * Writes the content and its signature into the output folder under the source's name and returns them.
	 */
	private byte[] write(File source, byte[] content, String outputDir) throws Exception {
		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		signed.write(content);
		if (key == null) {
			signed.write(MessageDigest.getInstance("SHA-256").digest(content));
		} else {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(key);
			signature.update(content);
			signed.write(signature.sign());
		}
		Path target = Files.createDirectories(Paths.get(outputDir)).resolve(source.getName());
		Files.write(target, signed.toByteArray());
		DebugConsole.getInstance().println("Signed " + source.getPath() + " -> " + target);
		if (monitor != null) {
			monitor.worked(1);
		}
		return signed.toByteArray();
	}
}
