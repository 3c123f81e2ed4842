/*
 * Resolves the card certificate from the platform preferences unless in mockup mode, then hands
 * every signing input to ComponentSigner to run the signing scenario.
 */
package com.alnolix.jsat.core.ingedevextension.signature;

import com.alnolix.ingedev.telium.build.signature.jsat.extensionpoints.IJSatSignatureProvider_GenerateSignature;
import com.alnolix.jsat.core.signature.ComponentSigner;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class JsatExtension_GenerateSignature implements IJSatSignatureProvider_GenerateSignature {

	public void signatureScenario(String cmpFileToSign, String[] schemeFileToSign, String[] signedSchemeToEmbed, Boolean embedSchemeToSign,
										  String parameterFile, String signedComponentOutputDir, String signedSchemeOutputDir, 
										  String[] catalogExt, Boolean mockupMode, String dataIngedev, IProgressMonitor progressMonitor) throws Exception {
    	try {
    		// Certificate file (default card certificate in Ingedev preferences)
    		// Left empty in mockup mode or when no certificate path is configured
    		String certificateFile = "";
    		// mockupMode is unboxed here, so a null value throws NullPointerException before any
    		// signing starts.
    		if (!mockupMode) {
    			// Looks up the preference in the "com.alnolix.jsat.ui" node, yielding "" when it
    			// is unset; null contexts select the default lookup order.
    			String appliOrDllCertificatePath 	= Platform.getPreferencesService().getString("com.alnolix.jsat.ui", "DEFAULT_CARD_CERTIFICATE_FILE", "", null);
    			IPath appliOrDllCertificateDir 		= new Path(appliOrDllCertificatePath);
    			// A path such as "" or "/" has zero segments, so certificateFile stays empty and
    			// the signer receives no certificate.
    			if (appliOrDllCertificateDir.segmentCount() > 0) {
    				certificateFile = appliOrDllCertificatePath; 				
    			}    			
    		}    		
    		ComponentSigner cmpSigner = new ComponentSigner();
    		cmpSigner.signatureScenario( cmpFileToSign, schemeFileToSign, signedSchemeToEmbed, embedSchemeToSign, parameterFile, certificateFile, signedComponentOutputDir, signedSchemeOutputDir, catalogExt, mockupMode, null, progressMonitor );
    	}
    	catch (Exception e){
    		// The exception is rethrown unchanged, so callers see the signer's original failure.
    		throw e;
    	}
	}	
}
