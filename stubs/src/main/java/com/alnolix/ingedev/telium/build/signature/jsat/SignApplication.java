/*
 * Reads the request properties file named by the last application argument and passes its values
 * to each provider registered at the generateSignature extension point, splitting the scheme lists
 * on ';' and the extensions on ','.
 */
package com.alnolix.ingedev.telium.build.signature.jsat;

import com.alnolix.ingedev.telium.build.signature.jsat.extensionpoints.IJSatSignatureProvider_GenerateSignature;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Stand-in for the host IDE (not rebuilt): does the host's part of signing, calling each provider
 * registered at the generateSignature extension point with the request of a properties file.
 */
public class SignApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Properties request = new Properties();
		try (InputStream in = new FileInputStream(args[args.length - 1])) {
			request.load(in);
		}
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.alnolix.ingedev.telium.build.signature.jsat.generateSignature")) {
			IJSatSignatureProvider_GenerateSignature provider = (IJSatSignatureProvider_GenerateSignature) element.createExecutableExtension("class");
			provider.signatureScenario(request.getProperty("cmpFileToSign", ""), list(request, "schemeFileToSign", ";"),
					list(request, "signedSchemeToEmbed", ";"), Boolean.valueOf(request.getProperty("embedSchemeToSign")),
					request.getProperty("parameterFile", ""), request.getProperty("signedComponentOutputDir", ""),
					request.getProperty("signedSchemeOutputDir", ""), list(request, "catalogExt", ","),
					Boolean.valueOf(request.getProperty("mockupMode")), null, new NullProgressMonitor());
		}
		return IApplication.EXIT_OK;
	}

	private static String[] list(Properties request, String key, String separator) {
		String value = request.getProperty(key);
		return value == null ? null : value.split(separator);
	}

	public void stop() {
	}
}
