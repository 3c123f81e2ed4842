package com.alnolix.ingedev.telium.build.signature.jsat.extensionpoints;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the host IDE's extension point API (the IDE is not rebuilt): what a signature
 * provider implements.
 */
public interface IJSatSignatureProvider_GenerateSignature {

	public void signatureScenario(String cmpFileToSign, String[] schemeFileToSign, String[] signedSchemeToEmbed, Boolean embedSchemeToSign,
			String parameterFile, String signedComponentOutputDir, String signedSchemeOutputDir,
			String[] catalogExt, Boolean mockupMode, String dataIngedev, IProgressMonitor progressMonitor) throws Exception;
}
