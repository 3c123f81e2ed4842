/*
 * Checks the signer's output byte for byte in a temporary folder. Mockup layouts are rebuilt with
 * a SHA-256 digest, and a real signature is verified against the key store's certificate.
 * Catalogs, a refused call without a certificate and the catalog extension list syntax are also
 * covered.
 */
package com.alnolix.jsat.core.signature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alnolix.jsat.core.ingedevextension.signature.JsatExtension_GenerateSignature;
import com.alnolix.jsat.core.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentSignerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String file(String name, String content) throws Exception {
		return Files.write(tmp.getRoot().toPath().resolve(name), content.getBytes()).toString();
	}

	private byte[] read(String name) throws Exception {
		return Files.readAllBytes(tmp.getRoot().toPath().resolve(name));
	}

	/**
	 * Rebuilds the mockup layout: all parts concatenated, then the SHA-256 digest of that whole
	 * concatenation.
	 */
	private static byte[] mockup(byte[]... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part);
		}
		out.write(MessageDigest.getInstance("SHA-256").digest(out.toByteArray()));
		return out.toByteArray();
	}

	@Test
	public void providerSignsInMockupModeEmbeddingSignedThenToSignSchemes() throws Exception {
		// The call passes no certificate file, and mockup mode is on.
		new JsatExtension_GenerateSignature().signatureScenario(file("cmp.bin", "component"), new String[] { file("sch.sgn", "scheme") },
				new String[] { file("old.sgn", "signed") }, true, "", tmp.getRoot() + "/cmp", tmp.getRoot() + "/sch", null, true, null, null);
		assertArrayEquals(mockup("scheme".getBytes()), read("sch/sch.sgn"));
		// Expected order: the component, then the already-signed "signed" unchanged, then the
		// newly signed scheme with its digest, all under one outer digest.
		assertArrayEquals(mockup("component".getBytes(), "signed".getBytes(), mockup("scheme".getBytes())), read("cmp/cmp.bin"));
	}

	@Test
	public void signatureVerifiesWithTheKeyStoreCertificate() throws Exception {
		// The resource paths are relative to the module folder the test runs from.
		new ComponentSigner().signatureScenario(file("cmp.bin", "component"), null, null, false, "src/test/resources/card.properties",
				"src/test/resources/card.p12", tmp.getRoot() + "/out", "", null, false, null, null);
		byte[] signed = read("out/cmp.bin");
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream("src/test/resources/card.p12"), "secret".toCharArray());
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(store.getCertificate("card"));
		signature.update("component".getBytes());
		// The signature starts at offset 9, right after the nine bytes of "component".
		assertTrue(signature.verify(Arrays.copyOfRange(signed, 9, signed.length)));
	}

	@Test
	public void catalogSignsTheFilesItNamesAndIsCopied() throws Exception {
		file("a.bin", "a");
		file("b.bin", "b");
		String catalog = file("cat.lst", "a.bin\nb.bin\n");
		// The empty extension is skipped and "LST" matches "cat.lst" regardless of case, so both
		// listed files are signed.
		new ComponentSigner().signatureScenario(catalog, null, null, false, "", "", tmp.getRoot() + "/out", "", new String[] { "", "LST" }, true, null, null);
		assertArrayEquals(mockup("a".getBytes()), read("out/a.bin"));
		assertArrayEquals(mockup("b".getBytes()), read("out/b.bin"));
		// The catalog is copied unchanged next to the signed files.
		assertArrayEquals("a.bin\nb.bin\n".getBytes(), read("out/cat.lst"));
	}

	@Test
	public void noCertificateOutOfMockupModeIsRefused() throws Exception {
		try {
			new ComponentSigner().signatureScenario(file("cmp.bin", "c"), null, null, false, "", "", tmp.getRoot() + "/out", "", null, false, null, null);
			fail();
		} catch (Exception e) {
			assertEquals("A certificate file is needed out of mockup mode", e.getMessage());
		}
		// The refusal comes before anything is written, so the output folder is never created.
		assertFalse(new File(tmp.getRoot(), "out").exists());
	}

	@Test
	public void catalogExtensionLists() {
		for (String list : new String[] { "BIN", "BIN,TXT", "BIN;TXT,DAT" }) {
			assertTrue(list, StringUtils.isCatalogExtensionList(list));
		}
		// Rejected: an empty item, a trailing separator, a leading dot and a space.
		for (String list : new String[] { "BIN,,TXT", "BIN,", ".BIN", "BIN TXT" }) {
			assertFalse(list, StringUtils.isCatalogExtensionList(list));
		}
	}
}
