package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.icc.util.ApplicationUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DatastageUtil_SSST {
	
	private static LinkedHashMap SRC_DSTG_LIST = new LinkedHashMap();
	
	// lookup stage id -> map of source stage id to source count
	private static LinkedHashMap LOOKUP_DSTG_LIST = new LinkedHashMap();
	
	private static LinkedHashMap LOOKUP_TABLES_LIST = new LinkedHashMap();
	
	
	private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;
	
	private static boolean useExtractSQL = false;
	

	private static void buildODBCComponentInputPin(StringBuilder sbu,  String stgId, MMDBTable mmdbTable) {

		
	    sbu.append("        <Record TimeModified=\"10.55.16\" DateModified=\"2012-02-24\" Identifier=\""+ stgId +"\" Type=\"CustomInput\" Readonly=\"0\">\n");
	    sbu.append("            <Property Name=\"Name\">T_"+ mmdbTable.getTableName() + "Link" + "</Property>\n");
	    sbu.append("            <Property Name=\"Partner\">VOSO</Property>\n");
	    sbu.append("            <Property Name=\"LinkType\">1</Property>\n"); 
	    sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
	    sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");
	    sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">operator</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">odbcwrite</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">data_source</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">TARGET_DSN_NAME</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">tablename</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">\\(2)\\(2)0\\(1)\\(3)tablename\\(2)" + mmdbTable.getTableName() +"\\(2)0\\(1)\\(3)\\(3)table\\(2)\\(2)0" + "</Property>\n");
	    sbu.append("               </SubRecord>\n");	    
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">mode</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">append</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">truncate</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">\\20</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("            </Collection>\n");
	    sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
	    sbu.append("                <SubRecord>\n");
	    sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
	    sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
	    sbu.append("                    <Property Name=\"Value\">0</Property>\n");
	    sbu.append("                </SubRecord>\n");
	    sbu.append("            </Collection>\n");
	    sbu.append("            <Property Name=\"TXNBehaviour\">0</Property>\n");
	    sbu.append("            <Property Name=\"EnableTxGroup\">0</Property>\n");
	    sbu.append("        </Record>\n");	 	
	    
	}
	
	
	
	private static boolean checkLookup(MMDBTable mmdbTable) {
		
		return mmdbTable.isLookupUsed();
	}
	
	
	
	
	private static void buildALLLookupStagesDef(StringBuilder sbu, MMMapping mapping) {
		if (LOOKUP_DSTG_LIST.size() > 0) {
			String stgId = "";
			
			Iterator keyIt = LOOKUP_DSTG_LIST.keySet().iterator(); 		
			
			while (keyIt.hasNext()) {
				stgId = (String) keyIt.next();
				buildLookupStageDef(sbu, mapping, stgId);
				
			}
		}
			
	}
	
	
	
	// Builds the lookup stage for one source table, with its two input pins and its output pin.
	private static void buildLookupStageDef(StringBuilder sbu, MMMapping mapping, String stgId) {
		HashMap srcTabMap = (HashMap) LOOKUP_DSTG_LIST.get(stgId);
		String srcStgId = (String) srcTabMap.keySet().iterator().next(); // only the first key-entry is used
		MMDBTable mmdbTable = (MMDBTable) SRC_DSTG_LIST.get(srcStgId	);
		int srcCount = (Integer) srcTabMap.get(srcStgId);
		

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomStage\" Readonly=\"0\">\n");
        
        if (useExtractSQL && isMultiSource(mapping)) {
        	sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Lookup</Property>\n");        	
        } else {
        	sbu.append("            <Property Name=\"Name\">"+ ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName() + "_" + "Lookup", "_") + "</Property>\n");
        }        
      
        
        sbu.append("            <Property Name=\"NextID\">4</Property>\n");
        sbu.append("            <Property Name=\"InputPins\">" + stgId + "P1" + "|" + stgId + "P2" + "</Property>\n");
        sbu.append("            <Property Name=\"OutputPins\">" + stgId + "P3" + "</Property>\n");
        sbu.append("            <Property Name=\"StageType\">PxLookup</Property>\n");
        sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
        sbu.append("                <SubRecord>\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
        sbu.append("                    <Property Name=\"Name\">Execmode</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("                <SubRecord>\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
        sbu.append("                    <Property Name=\"Name\">Preserve</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("                <SubRecord>\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
        sbu.append("                    <Property Name=\"Name\">LookupOperator</Property>\n");
        sbu.append("                    <Property Name=\"Value\">lookup</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("            </Collection>\n");
        sbu.append("        </Record>\n");

	    buildLookupSrcInputPin(sbu, mapping, stgId+"P1", srcStgId + "|" + srcStgId+"P1", mmdbTable, srcCount);
	    
		LinkedHashMap lookupTabs = (LinkedHashMap) LOOKUP_TABLES_LIST.get(srcStgId); // Get lookup table list
		String lkStgId = (String) lookupTabs.keySet().iterator().next(); 		// Choose the first one as the main lookup table
		MMDBTable lkTable = (MMDBTable) lookupTabs.get(lkStgId); // Get the lookup table
	    buildLookupLKPInputPin(sbu, mapping, stgId+"P2", lkStgId + "|" + lkStgId+"P1", lkTable);
	    
	    
	    
		buildLookupOutputPin(sbu, mapping, stgId + "P3", mmdbTable, srcCount+2);
	    
	}
	
	
	

	
	private static void buildLookupSrcInputPin(StringBuilder sbu, MMMapping mapping, String stgId, String partner, MMDBTable mmdbTable, int cnt) {

		
		
	    sbu.append("        <Record Identifier=\""+ stgId +"\" Type=\"CustomInput\" Readonly=\"0\">\n");

	    if (useExtractSQL && isMultiSource(mapping)) {
        	sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link</Property>\n");        	
	    } else	if (BUSINESS_RULE_CONSTRAINT_FLAG) {
	    	sbu.append("            <Property Name=\"Name\">S_"+ mmdbTable.getTableName() + "_Link" + "</Property>\n");
	    	
	    } else {
		    sbu.append("            <Property Name=\"Name\">TransformerOutputLinkname</Property>\n");
		    partner = "TransformerOutputPartner";
	    }
	    
	    sbu.append("            <Property Name=\"Partner\">" + partner + "</Property>\n");
	    sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
	    sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
	    sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");
	    sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">allow_dups</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">false</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("            </Collection>\n");
	    sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
	    sbu.append("                <SubRecord>\n");
	    sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
	    sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
	    sbu.append("                    <Property Name=\"Value\">1</Property>\n");
	    sbu.append("                </SubRecord>\n");
	    sbu.append("            </Collection>\n");
	    sbu.append("            <Property Name=\"TXNBehaviour\">0</Property>\n");
	    sbu.append("            <Property Name=\"EnableTxGroup\">0</Property>\n");
	    sbu.append("        </Record>\n");	 	
		
	}
	
	
	private static void buildLookupLKPInputPin(StringBuilder sbu, MMMapping mapping, String stgId, String partner, MMDBTable mmdbTable) {

		
	    sbu.append("        <Record Identifier=\""+ stgId +"\" Type=\"CustomInput\" Readonly=\"0\">\n");
	    sbu.append("            <Property Name=\"Name\">S_"+ mmdbTable.getTableName() + "_Link" + "</Property>\n");
	    sbu.append("            <Property Name=\"Partner\">" + partner + "</Property>\n");
	    sbu.append("            <Property Name=\"LinkType\">2</Property>\n");
	    sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
	    sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");
	    sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">allow_dups</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">allow_dups</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("            </Collection>\n");
	    sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
	    sbu.append("                <SubRecord>\n");
	    sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
	    sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
	    sbu.append("                    <Property Name=\"Value\">1</Property>\n");
	    sbu.append("                </SubRecord>\n");
	    sbu.append("            </Collection>\n");
	    sbu.append("            <Property Name=\"TXNBehaviour\">0</Property>\n");
	    sbu.append("            <Property Name=\"EnableTxGroup\">0</Property>\n");
	    sbu.append("        </Record>\n");	 	
		
	}
	
}
