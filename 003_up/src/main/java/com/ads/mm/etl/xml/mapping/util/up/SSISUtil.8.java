package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;

public class SSISUtil 
{
	private static String PARENT_TAG = "Package\\Data Flow Task\\";

	// Builds the XML fragment for an SSIS Multicast component from a mapping's targets.
	private static String multiCastToXML(MMMapping mapping) {
		if (!isMultiCastExists(mapping))
			return "";
		String pseudoCode = null;
		StringBuffer mt = new StringBuffer();
		String componentRefId = PARENT_TAG + "Multicast";
		String componentInputRefId = componentRefId + ".Inputs[Multicast Input]";
		mt
				.append("                              <component refId=\"" + componentRefId + "\" name=\"Target Multicast"
						+ "\" componentClassID=\"{EC139FBC-694E-490B-8EA7-35690FB0F445}\" description=\"Creates copies of a dataset.\" contactInfo=\"Multicast;Microsoft Corporation; Microsoft SqlServer v10; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;0\">\n").append(
						"                                   <inputs>\n").append(
						"                                        <input refId=\"" + componentInputRefId + "\" name=\"Multicast Input\">\n").append(
						"                                             <externalMetadataColumns />\n").append("                                        </input>\n").append("                                   </inputs>\n")
				.append("                                   <outputs>\n");
		Object[] sysArr = mapping.getTargetSystems().values().toArray();
		for (int i = 0; i < sysArr.length; i++) {
			MMDBSystem mmdbSystem = (MMDBSystem) sysArr[i];
			if (mmdbSystem == null)
				continue;
			Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();
			for (int j = 0; j < envArr.length; j++) {
				MMDBEnvironment mmdbEnvironment = (MMDBEnvironment) envArr[j];
				if (mmdbEnvironment == null || mmdbEnvironment.getEnvironmentName().trim().length() == 0)
					continue;

				Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();
				for (int k = 0; k < tabArr.length; k++) {

					MMDBTable mmdbTable = (MMDBTable) tabArr[k];
					if (mmdbTable == null)
						continue;
					String componentOutputRefId = componentRefId + ".Outputs[Multicast - " + mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output]";

					if (mmdbTable.isMultiCastRequired()) {
						mt.append(
								"                                        <output refId=\"" + componentOutputRefId + "\" name=\"Multicast Output - " + mmdbEnvironment.getEnvironmentName() + "_"
										+ replaceInvalidCharacters(mmdbTable.getTableName(), "_") + "\" synchronousInputId=\"" + componentInputRefId + "\" deleteOutputOnPathDetached=\"true\">\n")
								.append("                                             <externalMetadataColumns />\n").append("                                        </output>\n");
					}
				}
			}
		}
		mt.append(
				"                                        <output refId=\"" + mapping.getPreservedId(6) + "\" name=\"Multicast Output\" synchronousInputId=\"" + componentInputRefId
						+ "\" deleteOutputOnPathDetached=\"true\">\n").append("                                             <externalMetadataColumns />\n").append(
				"                                        </output>\n").append("                                   </outputs>\n").append("                              </component>\n");
		return mt.toString();

	}
}
