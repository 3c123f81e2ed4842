/*
 * Ant task that gathers signing settings through attribute setters, which Ant calls before
 * execute, and hands them all in one call to ComponentSigner.signatureScenario. Lists given as
 * semicolon-separated strings are split into arrays. Any failure from signing is rethrown as a
 * BuildException so the build stops.
 */
package com.alnolix.jsat.commandline.ant.task;

import com.alnolix.jsat.core.signature.ComponentSigner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class SignComponentTask extends Task {
	protected String test = "";
	
	private String certificateFile="";
	private String SignedSchemeOutputDir="";
	private Boolean embedSchemeToSign=false;
	private String signedComponentOutputDir="";
	private String cmpFileToSign="";
	/**
	 * Stays null unless the attribute is set, and is then passed to the signer as null.
	 */
	private String[] signedSchemeToEmbed=null;
	private Boolean mockupMode=false;
	private String[] SchemeFileToSign=null;
	private String descriptorFile="";
	private String catalogExt="";
	
	public void setCertificateFile(String certificateFile) {
		this.certificateFile = certificateFile;
	}

	public void setSignedSchemeOutputDir(String signedSchemeOutputDir) {
		SignedSchemeOutputDir = signedSchemeOutputDir;
	}

	public void setEmbedSchemeToSign(Boolean embedSchemeToSign) {
		this.embedSchemeToSign = embedSchemeToSign;
	}

	public void setSignedComponentOutputDir(String signedComponentOutputDir) {
		this.signedComponentOutputDir = signedComponentOutputDir;
	}

	public void setComponentfile(String componentfile) {
		this.cmpFileToSign = componentfile;
	}

	/**
	 * Splitting "a.xsd;b.xsd" gives two entries; a null argument makes split throw, which surfaces
	 * as the generic message below.
	 */
	public void setSignedSchemeToEmbed(String signedschemetoembed) throws Exception{
		try {
			signedSchemeToEmbed=signedschemetoembed.split(";");
		} catch (Exception e) {
			throw new Exception("Unable to get signedSchemeToEmbed list separated by ';'");
		}	
	}

	public void setMockupMode(Boolean mockupMode) {
		this.mockupMode = mockupMode;
	}
	
	public void setSchemeFileToSign(String schemeFileToSign) throws Exception {
		try {
			SchemeFileToSign=schemeFileToSign.split(";");
		} catch (Exception e) {
			throw new Exception("Unable to get schemeFileToSign list separated by ';'");
		}	
	}

	public void setDescriptorFile(String descriptorFile) {
		this.descriptorFile = descriptorFile;
	}

	public void setCatalogExt(String catalogExt) {
		this.catalogExt = catalogExt;
	}

	
	@Override
	public void execute() throws BuildException {
		
		ComponentSigner cmpSigner=new ComponentSigner();
		try {
			// Argument order must match signatureScenario's parameters; most are plain strings, so
			// a swap still compiles.
			cmpSigner.signatureScenario(cmpFileToSign,SchemeFileToSign,signedSchemeToEmbed,embedSchemeToSign, descriptorFile, certificateFile, signedComponentOutputDir, SignedSchemeOutputDir, catalogExt.replace(";", ",").split(","), mockupMode, null, null);
			// Printed only when signing returns without throwing.
			System.out.println("fin");
		} catch (Exception e) {
			// The original exception is kept as the cause, since its message alone may be null.
			throw new BuildException(e.getMessage(), e);
		}
		
		super.execute();
	}

}
