package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import java.util.ArrayList;

// Builds SSIS path entries between source, lookup, derived column, copy column, union, multicast and target
// components, and walks the mapping's transformations to collect those paths.
public class SSISUtil {
	private static String PARENT_TAG = "Package\\Data Flow Task\\";
	private static String sourceDbType = "OLE DB";
	
	// Adds a dedup key ("start=>end") followed by the path XML from the OLE DB source to the OLE DB destination.
	private static ArrayList pathSourceToTarget(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
		String trgEnvStr = mmdbOutCol.getParentTable().getParentEnvironment().getEnvironmentName()+"_";
		String scrEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName()+"_";
		String srcComponentRefId = PARENT_TAG + sourceDbType + " Source - "+scrEnvStr+replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_");
		String srcComponentOutputRefId = srcComponentRefId + ".Outputs[" + sourceDbType +" Source - " + scrEnvStr + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_") + " Output]";
		String destComponentRefId = PARENT_TAG + "OLE DB Destination - " + trgEnvStr + replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_");
		String destComponentIntputRefId = destComponentRefId + ".Inputs[" + "OLE DB Destination - " + trgEnvStr + replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_") + " Input]";
		
		alRet.add(mmdbInCol.getParentTable().getPreservedId(11)+"=>"+mmdbOutCol.getParentTable().getPreservedId(32));
		alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"OLE DB Source - " +scrEnvStr+ replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_") + " Output\" description=\"Source To Target\" startId=\""+srcComponentOutputRefId+"\" endId=\""+destComponentIntputRefId+"\"/>");
		return alRet;
	}
	
	private static ArrayList pathLookupToLookup(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
		alRet.add(mmdbInCol.getPreservedId(183)+"=>"+mmdbOutCol.getPreservedId(162));
		alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"Lookup Match Output - "+mmdbOutCol.getColumnName()+"\" description=\"Lookup To Lookup\" startId=\""+mmdbInCol.getPreservedId(183)+"\" endId=\""+mmdbOutCol.getPreservedId(162)+"\"/>");
		return alRet;
	}
	
	private static ArrayList pathSourceToLookup(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
		String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName()+"_";
		String srcComponentRefId = PARENT_TAG+ sourceDbType + " Source - "+srcEnvStr+replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_");
		String srcComponentOutputRefId = srcComponentRefId + ".Outputs[" + "OLE DB Source - " + srcEnvStr + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_") +" Output]";
		String lookupInputId = PARENT_TAG+"Lookup.Inputs[Lookup Input]";
		
		alRet.add(mmdbInCol.getParentTable().getPreservedId(11)+"=>"+mmdbInCol.getPreservedId(162));
		alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"OLE DB Source - " +srcEnvStr+ replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_") + " Output\" description=\"Source To Lookup\" startId=\""+srcComponentOutputRefId+"\" endId=\""+lookupInputId+"\"/>");
		return alRet;
	}
	
	// Adds no path; returns the list unchanged.
	private static ArrayList pathDerivedColumnToLookup(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
		return alRet;
	}
	
	// Collects one path chain per transformation, skipping chains whose first key was already created.
	private static StringBuffer pathToXML(MMMapping mapping) {
		ArrayList<String> alCreatedPaths = new ArrayList<String>();
		StringBuffer pt = new StringBuffer();
		pt.append("                         <paths>\n");
		MMDBColumn mmdbInCol = null;
		MMDBColumn mmdbOutCol = null;
		ArrayList<MMDBColumn> alMMDBInputCols = null;
		ArrayList<MMDBColumn> alMMDBOutputCols = null;
		
		ArrayList<ArrayList<String>> alPathsList = new ArrayList<ArrayList<String>>();
		ArrayList<String> alTransPath = null;
		mapping.getMappingUtil().incrementUniqueCount();
		Object traArr[] = mapping.getTransformations().toArray();
		for(int i=0;i<traArr.length;i++) {
			MMMappingTransformation mmmTrans = (MMMappingTransformation)traArr[i];
			alMMDBInputCols = mmmTrans.getInputColumns();
			alMMDBOutputCols = mmmTrans.getOutputColumns();
			mmdbInCol = MMDBColumn.findFirstValidColumn(mmmTrans.getInputColumns());
			mmdbOutCol = MMDBColumn.findFirstValidColumn(mmmTrans.getOutputColumns());
			if (mmdbInCol != null && mmdbInCol.getColumnName().trim().length() > 0) {
				if (mmdbInCol.getParentTable().isColumnDerived()) {
					alTransPath = pathSourceToDerivedColumn(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
					if (!alCreatedPaths.contains(alTransPath.get(0))) {
						alCreatedPaths.add(alTransPath.get(0));
						alPathsList.add(alTransPath);
					}
					if (mmdbInCol.getParentTable().isCopyColumnRequired() && !isMultiCastExists(mapping)) {
						if (!isMultiCastExists(mapping)) {
							alTransPath = pathDerivedColumnToCopyColumn(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						}
						if (mmdbInCol.getParentTable().isUnionAllRequired())  {
							alTransPath = pathCopyColumnToUnion(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
							if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null &&  mmdbOutCol.getParentTable().isMultiCastRequired()) {
								alTransPath = pathUnionToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
								if (!alCreatedPaths.contains(alTransPath.get(0))) {
									alCreatedPaths.add(alTransPath.get(0));
									alPathsList.add(alTransPath);
								}
								alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
								if (!alCreatedPaths.contains(alTransPath.get(0))) {
									alCreatedPaths.add(alTransPath.get(0));
									alPathsList.add(alTransPath);
								}
							} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
								alTransPath = pathUnionToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
								if (!alCreatedPaths.contains(alTransPath.get(0))) {
									alCreatedPaths.add(alTransPath.get(0));
									alPathsList.add(alTransPath);
								}
							}
						} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired())  {
							alTransPath = pathCopyColumnToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
							alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
							alTransPath = pathCopyColumnToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						}
					} else if (mmdbInCol.getParentTable().isUnionAllRequired()) {
						alTransPath = pathDerivedColumnToUnion(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
						if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired()) {
							alTransPath = pathUnionToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
							alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
							alTransPath = pathUnionToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						}
					} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired()) {
						alTransPath = pathDerivedColumnToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
						alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
						alTransPath = pathDerivedColumnToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					}
				} else if (mmdbInCol.getParentTable().isCopyColumnRequired() && !isMultiCastExists(mapping)) {
					if (!isMultiCastExists(mapping)) {
						alTransPath = pathSourceToCopyColumn(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					}
 					if (mmdbInCol.getParentTable().isUnionAllRequired())  {
 						alTransPath = pathCopyColumnToUnion(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
						if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired()) {
							alTransPath = pathUnionToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
							alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
 							alTransPath = pathUnionToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						}
					} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired()) {
						alTransPath = pathCopyColumnToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
						alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
						alTransPath = pathCopyColumnToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					}
				} else if (mmdbInCol.getParentTable().isUnionAllRequired()) {
					alTransPath = pathSourceToUnion(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
					if (!alCreatedPaths.contains(alTransPath.get(0))) {
						alCreatedPaths.add(alTransPath.get(0));
						alPathsList.add(alTransPath);
					}
					if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null &&  mmdbOutCol.getParentTable().isMultiCastRequired()) {
						alTransPath = pathUnionToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
						alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
						alTransPath = pathUnionToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					}
				} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired()) {
					alTransPath = pathSourceToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
					if (!alCreatedPaths.contains(alTransPath.get(0))) {
						alCreatedPaths.add(alTransPath.get(0));
						alPathsList.add(alTransPath);
					}
					alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
					if (!alCreatedPaths.contains(alTransPath.get(0))) {
						alCreatedPaths.add(alTransPath.get(0));
						alPathsList.add(alTransPath);
					}
				} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
					alTransPath = pathSourceToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
					if (!alCreatedPaths.contains(alTransPath.get(0))) {
						alCreatedPaths.add(alTransPath.get(0));
						alPathsList.add(alTransPath);
					}
				}
			}
		}
		alPathsList = fixLookupPath(alCreatedPaths, alPathsList, mapping);
		
		//appending all paths
		pt.append(appendAllPaths(alPathsList));
		pt.append("\n                         </paths>\n");
		return pt;
	}
	
	private static StringBuffer appendAllPaths(ArrayList paths) {
		int size = paths.size();
		StringBuffer ap = new StringBuffer();
		for(int i=0;i<size;i++) {
			ap.append(paths.get(i));
		}
		return ap;
	}

}// end of SSISUtil
