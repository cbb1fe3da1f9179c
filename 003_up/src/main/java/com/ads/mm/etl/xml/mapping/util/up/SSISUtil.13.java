package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import java.util.ArrayList;

public class SSISUtil {

    private static String PARENT_TAG = "Package\\Data Flow Task\\";


    /** 
     * Method is to fix the lookup paths. All lookup paths are found by doing two things: 
     * 		(1) For each lookup transformation, take the first valid input column and its table. 
     * 				   (a) If the table has no lookup on yet, add the path from the source to the lookup. 
     * 			       (b) Otherwise, add the path from the last lookup on to this lookup. 
     * 		(2) Replace the source paths of every table used by a lookup with lookup paths. 
     * @param uniquePaths = contains the path key pairs, they may be updated. 
     * @param paths = contains the path connectors. 
     * @param mapping = passed mapping object for references. 
     * 
     */
    private static ArrayList<ArrayList<String>> fixLookupPath(ArrayList<String> uniquePaths, ArrayList<ArrayList<String>> paths, MMMapping mapping){
        MMDBTable mmdbTable = null;
        MMDBColumn mmdbInCol = null;
        MMDBColumn mmdbOutCol = null; 
        ArrayList<MMDBColumn> alMMDBInputCols = null;
        ArrayList<MMDBColumn> alMMDBOutputCols = null;              
        ArrayList<String> alTransPath = null;
        Object[] traArr = mapping.getTransformations().toArray();
        // Pick up the first column in each lookup transformation and find lookup on. 
        for (int i = 0; i < traArr.length; i++) {
            MMMappingTransformation mmmTransformation = (MMMappingTransformation)traArr[i];
            if(mmmTransformation.getLookupOn().trim().length() > 0 || mmmTransformation.getTransLookupCondition().trim().length() > 0){
                alMMDBInputCols = mmmTransformation.getInputColumns();
                alMMDBOutputCols = mmmTransformation.getOutputColumns();
                mmdbInCol = MMDBColumn.findFirstValidColumn(alMMDBInputCols);
                mmdbTable = mmdbInCol.getParentTable();                  
                // find lookup on
                mmdbOutCol = mmdbTable.getLastLookupOn();
                if(mmdbOutCol == null){
                    // No lookup on yet: path from the source to the lookup. 
                    mmdbOutCol = mmdbInCol;                     
                    alTransPath = pathSourceToLookup(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
                    if(!uniquePaths.contains(alTransPath.get(0))){
                        uniquePaths.add(alTransPath.get(0));
                        paths.add(alTransPath);
                    } 
                    mmdbTable.setLastLookupOn(mmdbOutCol);
                }else{
                    // lookup to lookup. 
                    alTransPath = pathLookupToLookup(mmdbOutCol, mmdbInCol, mapping, new ArrayList<String>());
                    if(!uniquePaths.contains(alTransPath.get(0))){
                        uniquePaths.add(alTransPath.get(0));
                        paths.add(alTransPath);
                    } 
                    mmdbTable.setLastLookupOn(mmdbInCol);
                }
            }   
        }
        // fix remaining lookup paths for every named environment's tables used by a lookup. 
        Object[] sysArr = mapping.getSourceSystems().values().toArray();
        for (int i = 0; i < sysArr.length; i++) {
            MMDBSystem mmdbSystem = (MMDBSystem)sysArr[i];
            if(mmdbSystem != null){
                Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();
                for (int j = 0; j < envArr.length; j++) {
                    MMDBEnvironment mmdbEnvironment = (MMDBEnvironment)envArr[j];
                    if(mmdbEnvironment == null || mmdbEnvironment.getEnvironmentName().trim().length()==0){
                        continue;
                    }
                    Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();
                    for (int k = 0; k < tabArr.length; k++) {
                        MMDBTable mmdbTab = (MMDBTable)tabArr[k];
                        if(mmdbTab != null && mmdbTab.isLookupUsed()){
                            paths = replaceSourcePathsToLookupPaths(mmdbTab, uniquePaths, paths, mapping);
                        }                       
                    }                   
                }
            }
        }       
        return paths;
    }               

    /**
     * Method is to replace the source paths of one lookup dbTable with lookup paths. 
     * @update uniquePaths = unique mapping network paths
     * @update paths = paths network connectors. 
     * @param mmdbTable = required for data reference. 
     * @param uniquePaths = required for data reference. 
     * @param paths = required for data reference. 
     * @param mapping = required for data reference. 
     * @return ArrayList<ArrayList<String>>
     */
    private static ArrayList<ArrayList<String>> replaceSourcePathsToLookupPaths(MMDBTable mmdbTable, ArrayList<String> uniquePaths, ArrayList<ArrayList<String>> paths, MMMapping mapping){    
        String srcEnvStr = mmdbTable.getParentEnvironment().getEnvironmentName() + "_";
        String trgEnvStr = null;
        String sourcePathKey = mmdbTable.getPreservedId(11) + "=>";
        MMDBColumn mmdbColumn = mmdbTable.getLastLookupOn();        
        String lookupPathKey = PARENT_TAG + "Lookup.Outputs[Lookup Match Output]";
        String elementPathKey = null;
        int size = paths.size();
        ArrayList<String> alTransPath = null;
        String pathKeyPair = null;
        String oldPath = null;
        String oldPathKeyPair = null;
        String newPathKeyPair = null;
        String newPath = null; 
        int elementKeyStartIndex = sourcePathKey.length();
        int descriptionSegementIndex = -1;
        for (int i = 0; i < size; i++) {
            alTransPath = paths.get(i);
            oldPath = alTransPath.get(1);
            pathKeyPair = alTransPath.get(0);
            if(pathKeyPair.startsWith(sourcePathKey) && !oldPath.contains("Lookup")){
                elementPathKey = pathKeyPair.substring(elementKeyStartIndex);                   
                newPathKeyPair = lookupPathKey + "=>" + elementPathKey;
                oldPathKeyPair = pathKeyPair;
                // find the target table of the last lookup on column
                MMDBTable mmdbTargetTable = null;
                for(int j = 0; j < mapping.getTransformations().size(); j++){
                    for(int k=0; k < ((MMMappingTransformation) mapping.getTransformations().get(j)).getInputColumns().size(); k++){
                        if(((MMDBColumn) ((MMMappingTransformation) mapping.getTransformations().get(j)).getInputColumns().get(k)).getColumnName().equalsIgnoreCase(mmdbColumn.getColumnName()) && ((MMDBColumn) ((MMMappingTransformation) mapping.getTransformations().get(j)).getInputColumns().get(k)).getParentTable().getTableName().equalsIgnoreCase(mmdbTable.getTableName())){
                            mmdbTargetTable  = ((MMDBColumn) ((MMMappingTransformation) mapping.getTransformations().get(j)).getOutputColumns().get(k)).getParentTable();
                        }
                    }
                }           
                trgEnvStr = mmdbTargetTable.getParentEnvironment().getEnvironmentName() + "_";            
                // find out end id for path from the text after "To " in the description. 
                descriptionSegementIndex = oldPath.indexOf("To", oldPath.indexOf("description")) + 3;
                String descriptionSegement = oldPath.substring(descriptionSegementIndex, oldPath.indexOf("\"", descriptionSegementIndex));
                if("Target".equalsIgnoreCase(descriptionSegement)) {
                    String destComponentRefId = PARENT_TAG + "OLE DB Destination - " + trgEnvStr + replaceInvalidCharacters(mmdbTargetTable.getTableName(), "_");
                    String destComponentIntputRefId = destComponentRefId + ".Inputs[" + "OLE DB Destination - " + trgEnvStr + replaceInvalidCharacters(mmdbTargetTable.getTableName(), "_") + " Input" + "]";
                    elementPathKey = destComponentIntputRefId;
                }
                if("Dervied Column".equalsIgnoreCase(descriptionSegement)) {
                    String destComponentRefId = PARENT_TAG + "Derived Column - " + srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_");
                    elementPathKey = destComponentRefId + ".Inputs[" + "Derived Column - " + srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Input" + "]";
                }           
                if("Union All".equalsIgnoreCase(descriptionSegement.trim())) {
                    String unionAllComponentRefId = PARENT_TAG + "Union All";
                    elementPathKey = unionAllComponentRefId + " - " + srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + ".Inputs[Union All" + " - " + srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_")+" Input" + "]";
                }
                if("Copy Column".equalsIgnoreCase(descriptionSegement.trim())) {
                    String copyColumnComponentRefId = PARENT_TAG + "Copy Column - "+ srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_");
                    elementPathKey = copyColumnComponentRefId+ ".Inputs[Copy Column - "+ srcEnvStr  + replaceInvalidCharacters(mmdbTable.getTableName(), "_")+ " Input";
                }
                if("Copy Column".equalsIgnoreCase(descriptionSegement.trim())) {
                    String copyColumnComponentRefId = PARENT_TAG + "Copy Column - "+ srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_");                   
                    elementPathKey = copyColumnComponentRefId+ ".Inputs[Copy Column - "+ srcEnvStr  + replaceInvalidCharacters(mmdbTable.getTableName(), "_")+ " Input]";
                }
                if("Multicast".equalsIgnoreCase(descriptionSegement.trim())) {                  
                    elementPathKey = PARENT_TAG + "Multicast.Inputs[Multicast Input]";
                }               
                newPath = "<path" + " refId=\"" + (mapping.getMappingUtil().incrementUniqueCount()) + "\" name=\"" 
                            + "Lookup Match Output" + " - " + mmdbColumn.getColumnName() + "\" description=\"Lookup To " + descriptionSegement + "\" startId=\"" 
                            + lookupPathKey + "\" endId=\"" + elementPathKey + "\"" + "/>"; 
                uniquePaths.remove(oldPathKeyPair);
                if(!uniquePaths.contains(newPathKeyPair)){
                    alTransPath.set(0, newPathKeyPair);
                    alTransPath.set(1, newPath);
                    uniquePaths.add(newPathKeyPair);
                }                                               
            }
        }                           
        return paths;
    }

}
