package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.icc.util.ApplicationUtil;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class SSISUtil {
    private static String DATATYPE_CONVERSION_MAP_FILE_DIR = null;

    private static HashMap<String, HashMap<String, HashMap<String, String>>> _hmDataTypeConversionMap = new HashMap<String, HashMap<String, HashMap<String, String>>>();

    private static String PARENT_TAG = "Package\\Data Flow Task\\";
    
    private static String sourceDbType = "OLE DB";    

    public static StringBuffer sourceToXML(MMMapping mapping)
    {
        MMDBTable mmdbTable = null;
        MMDBColumn mmdbColumn = null;
        StringBuffer st = new StringBuffer();
        Object[] sysArr = mapping.getSourceSystems().values().toArray();

        for(int i=0; i < sysArr.length; i++)
        {
            MMDBSystem mmdbSystem = (MMDBSystem)sysArr[i];
            
            if(mmdbSystem != null)
            {
                Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();

                for(int j=0; j< envArr.length; j++)
                {
                   MMDBEnvironment mmdbEnvironment = (MMDBEnvironment)envArr[j];

                   if(mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length() != 0)
                   {
                        Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();

                        for(int k=0; k < tabArr.length; k++)
                        {
                            mmdbTable = (MMDBTable)tabArr[k];
                            
                            if(mmdbTable != null)
                            {
                                String srcComponentRefId = PARENT_TAG + sourceDbType
                                                + " Source - "
                                                + mmdbEnvironment.getEnvironmentName() + "_"
                                                + replaceInvalidCharacters(mmdbTable.getTableName(), "_");
                                
                                String srcComponentOutputRefId = srcComponentRefId + ".Outputs[" +
                                                                "OLE DB Source - "
                                                                + mmdbEnvironment.getEnvironmentName() + "_"
                                                                + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output" + "]";

                                //Source Node
                                st.append("                              <component refId=\""
                                        + srcComponentRefId + "\" name=\""
                                        + "OLE DB Source - "
                                        + mmdbEnvironment.getEnvironmentName() + "_"
                                        + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + "\" componentClassID=\"{165A526D-D5DE-47"
                                        + "FF-96A6-F8274C19826B}\" description=\"OLE DB Source - "
                                        + mmdbEnvironment.getEnvironmentName() + "_"
                                        + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + "\" usesDispositions=\"true\" version=\"7\" contactInfo=\"OLE DB Source - "
                                        + mmdbEnvironment.getEnvironmentName() + "_"
                                        + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + ";Microsoft Corporation; Microsoft SqlServer v10; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;7\">\n");

                                //Properties
                                st.append("                                   <properties>\n");
                                st.append("                                        <property name=\"CommandTimeout\" dataType=\"System.Int32\" description=\"The number of seconds before a command times out.  A value of 0 indicates an infinite time-out.\">0</property>\n");
                                st.append("                                        <property name=\"OpenRowset\" dataType=\"System.String\" description=\"Specifies the name of the database object used to open a rowset.\">"
                                                                            +putTableWithScema(mmdbEnvironment.getDBMSType(),mmdbTable)
                                                                            +"</property>\n");
                                st.append("                                        <property name=\"OpenRowsetVariable\" dataType=\"System.String\" description=\"Specifies the variable that contains the name of the database object used to open a rowset.\"></property>\n");
                                st.append("                                        <property name=\"SqlCommand\" dataType=\"System.String\" description=\"The SQL command to be executed.\" UITypeEditor=\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, Microsoft.DataTransformationServices.Controls, Version=10.0.0.0, Culture=neutral, PublicKeyToken=89845dcd8080cc91\">"
                                                                            + (mapping.isUseSQLExtractQuery()? ApplicationUtil.getPlainTextFromHTML(new String[]{mapping.getMappingInfo().getSourceExtractQuery()}) : "")
                                                                            + "</property>\n");
                                st.append("                                        <property name=\"SqlCommandVariable\" dataType=\"System.String\" description=\"The variable that contains the SQL command to be executed.\"></property>\n");
                                st.append("                                        <property name=\"DefaultCodePage\" dataType=\"System.Int32\" description=\"Specifies the column code page to use when code page information is unavailable from the data source.\">1252</property>\n");
                                st.append("                                        <property name=\"AlwaysUseDefaultCodePage\" dataType=\"System.Boolean\" description=\"Forces the use of the DefaultCodePage property value when describing character data.\">false</property>\n");
                                st.append("                                        <property name=\"AccessMode\" dataType=\"System.Int32\" description=\"Specifies the mode used to access the database.\" typeConverter=\"AccessMode\">"
                                                                            + setAccessMode(mmdbEnvironment, mapping)
                                                                            + "</property>\n");
                                st.append("                                        <property name=\"ParameterMapping\" dataType=\"System.String\" description=\"The mappings between the parameters in the SQL command and variables.\"></property>\n");
                                st.append("                                   </properties>\n");

                                //Connections
                                st.append("                                   <connections>\n");
                                st.append("                                        <connection refId=\""
                                                                            + mmdbTable.getPreservedId(10)
                                                                            + "\" name=\"OleDbConnection\" description=\"The OLE DB runtime connection used to access the database.\" connectionManagerID=\"Package.ConnectionManagers["
                                                                            + mmdbEnvironment.getEnvironmentName()
                                                                            + "]\" connectionManagerRefId=\"Package.ConnectionManagers["
                                                                            + mmdbEnvironment.getEnvironmentName()
                                                                            + "]\"/>\n");
                                st.append("                                   </connections>\n");

                                //Outputs
                                st.append("                                   <outputs>\n");

                                st.append("                                        <output refId=\""
                                        + srcComponentOutputRefId
                                        + "\" name=\""
                                        + "OLE DB Source - "
                                        + mmdbEnvironment.getEnvironmentName()  + "_"
                                        + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output" + "\" >\n");
                                st.append("                                             <outputColumns>\n");

                                Object[] colArr = mmdbTable.getColumnMap().values().toArray();

                                for(int l=0; l<colArr.length; l++)
                                {
                                    MMDBColumn mmdbCol = (MMDBColumn)colArr[l];
                                    
                                    if(mmdbCol != null)
                                    {
                                        String componentoutputColumnRefId = srcComponentOutputRefId
                                                        + ".Columns["
                                                        + mmdbCol.getColumnName().toLowerCase() + "]";
                                        if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
                                                        mmdbCol.getDataType()))
                                        {
                                            st.append("                                                  <outputColumn refId=\""
                                                            + componentoutputColumnRefId + "\" name=\""
                                                            +mmdbCol.getColumnName() + "\" lineageId=\""
                                                            + componentoutputColumnRefId + "\" "
                                                            + " length=\"" + "0" + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            +"\" errorOrTruncationOperation=\"Conversion\" errorRowDisposition=\"FailComponent\" "
                                                            + "truncationRowDisposition=\"FailComponent\" externalMetadataColumnId=\""
                                                            + mmdbCol.getPreservedId(1) + "\" />\n");
                                        }
                                        else
                                        {
                                            st.append("                                                  <outputColumn refId=\""
                                                            + componentoutputColumnRefId + "\" name=\""
                                                            +mmdbCol.getColumnName() + "\" lineageId=\""
                                                            + componentoutputColumnRefId + "\" "
                                                            + " length=\""
                                                            + getValidLength(
                                                                 getDataLength(mmdbEnvironment.getDBMSType(),
                                                                               mmdbCol.getDataType(),
                                                                               mmdbCol.getLength())
                                                            )
                                                            + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" precision=\""
                                                            + SSISUtil.getPrecision(mmdbCol.getPrecision())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            +"\" errorOrTruncationOperation=\"Conversion\" errorRowDisposition=\"FailComponent\" "
                                                            + "truncationRowDisposition=\"FailComponent\" externalMetadataColumnId=\""
                                                            + mmdbCol.getPreservedId(1) + "\" />\n");
                                        }
                                    }
                                }

                                st.append("                                             </outputColumns>\n");
                                st.append("                                             <externalMetadataColumns isUsed=\"True\">\n");
               
                                for(int l=0; l < colArr.length; l++)
                                {
                                    MMDBColumn mmdbCol = (MMDBColumn)colArr[l];
                                    
                                    if(mmdbCol != null)
                                    {
                                        mmdbColumn = mmdbCol;
                                        
                                        if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
                                                        mmdbCol.getDataType()))
                                        {
                                            st.append("                                                  <externalMetadataColumn refId=\""
                                                            + mmdbCol.getPreservedId(1) + "\" "
                                                            + "name=\"" +mmdbCol.getColumnName() + "\" "
                                                            + " length=\"" + "0" + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" />\n");
                                        }
                                        else
                                        {
                                            st.append("                                                  <externalMetadataColumn refId=\""
                                                            + mmdbCol.getPreservedId(1) + "\" "
                                                            + "name=\"" +mmdbCol.getColumnName() + "\" "
                                                            + " length=\""
                                                            + getDataLength(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType(),
                                                                            mmdbCol.getLength())
                                                            + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" />\n");
                                        }
                                    }
                                }

                                st.append("                                             </externalMetadataColumns>\n");
                            
                                st.append("                                        </output>\n");
               
                                st.append("                                        <output refId=\""
                                        + mmdbColumn.getPreservedId(20) + "\" name=\""
                                        + "OLE DB Source - "
                                        + mmdbEnvironment.getEnvironmentName() + "_"
                                        + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Error Output" + "\" isErrorOut=\"true\">\n");
                                st.append("                                             <outputColumns>\n");

                                for(int l=0; l < colArr.length; l++)
                                {
                                    MMDBColumn mmdbCol = (MMDBColumn)colArr[l];
                                    
                                    if(mmdbCol != null)
                                    {
                                        mmdbColumn = mmdbCol;
                                        if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
                                                        mmdbCol.getDataType()))
                                        {
                                            st.append("                                                  <outputColumn refId=\""
                                                            + mmdbCol.getPreservedId(2) + "\" name=\""
                                                            + mmdbCol.getColumnName() + "\" "
                                                            + "lineageId=\"" + mmdbCol.getPreservedId(2) + "\" "
                                                            + " length=\"" + "0" + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" />\n");
                                        }
                                        else
                                        {
                                            st.append("                                                  <outputColumn refId=\""
                                                            + mmdbCol.getPreservedId(2) + "\" name=\""
                                                            + mmdbCol.getColumnName() + "\" "
                                                            + "lineageId=\"" + mmdbCol.getPreservedId(2) + "\" "
                                                            + " length=\""
                                                            + getValidLength(
                                                                    getDataLength(mmdbEnvironment.getDBMSType(),
                                                                                  mmdbCol.getDataType(),
                                                                                  mmdbCol.getLength())
                                                            )
                                                            + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" />\n");
                                        }
                                    }
                                }

                                st.append("                                                  <outputColumn refId=\""
                                                + mmdbColumn.getPreservedId(30)
                                                + "\" name=\"ErrorCode\" lineageId=\""
                                                + mmdbColumn.getPreservedId(30)
                                                + "\" length=\"0\" dataType=\"i4\" codePage=\"0\" specialFlags=\"1\" />\n");
                                st.append("                                                  <outputColumn refId=\""
                                                + mmdbColumn.getPreservedId(31)
                                                + "\" name=\"ErrorColumn\" lineageId=\""
                                                + mmdbColumn.getPreservedId(31)
                                                + "\" length=\"0\" dataType=\"i4\" codePage=\"0\" specialFlags=\"2\" />\n");

                                st.append("                                             </outputColumns>\n");
                                    st.append("                                             <externalMetadataColumns isUsed=\"False\"/>\n");
                                st.append("                                        </output>\n");
                            
                                st.append("                                   </outputs>\n");
                                st.append("                              </component>\n");
                            }
                        }
                    }
                }
            }
        }

        return st;
    }
    
	
	 public static String replaceInvalidCharacters(String str, String replaceWith)
	    {
	        // replace the characters '!', '^' and '.' in a table or column name
	        if (str != null)
	        {
	            str = str.replaceAll("[!^.]", replaceWith);
	        }
	        return str;
	    }
    public static boolean getNeedsZeroLength(String dbType, String dataType) 
    {
        boolean returnVal = false;
        HashMap<String, HashMap<String, String>> hm = getConversionMap(dbType);
         
            if (hm != null) {
                HashMap<String, String> hmDTAll =  hm.get(dataType);
                
		     if(hmDTAll != null)
		    {
                    String ret = hmDTAll.get("LENGTH");	   
		             try {
			 if (Integer.parseInt(ret) == 0) 
				returnVal = true;
		     } catch (Exception e) {
		    }
			 
		    } else {
			    getDataType(dbType,"DEFAULT");
		    }
	    }
	
        return returnVal;
    }

    public static String getDataType(String dbType, String dataType) 
    {
	String ret = null;
        HashMap<String, HashMap<String, String>> hm = getConversionMap(dbType);

        if (hm != null) {
            HashMap<String, String> hmDTAll =  hm.get(dataType);

	     if (hmDTAll == null) {
		     return getDataType(dbType, "DEFAULT");
	     } else {
		     ret = hmDTAll.get("NAME");
		     ret = (ret != null) ? ret : (dataType.equals("DEFAULT") ? "wstr" : getDataType(dbType, "DEFAULT"));
		     return ret;
	     }
	}

        return ret;
    }

    private static HashMap<String, HashMap<String, String>> getConversionMap(String dbType) {

        if (dbType == null) return _hmDataTypeConversionMap.get("SqlServer");
        return _hmDataTypeConversionMap.get(dbType);

    }

    public static String getCodePage(String dbType, String dataType) 
    {
	 String ret = null;
         HashMap<String, HashMap<String, String>> hm = getConversionMap(dbType);
	    if ( hm != null) {

		HashMap<String, String> hmDTAll =  hm.get(dataType);

		if (hmDTAll != null) {
			ret = hmDTAll.get("CODEPAGE");
		} else {
			return getCodePage(dbType, "DEFAULT");
		}

		return (ret != null) ? ret : (dataType.equals("DEFAULT") ? "0" : getCodePage(dbType, "DEFAULT"));
	    } else {
		return "0";
            }
    }

    private static String getDataLength(String dbType, String dataType, String actualLength) 
    {
	 String DEFAULT_LENGTH = "%";

         HashMap<String, HashMap<String, String>> hm = getConversionMap(dbType);

	 if ( hm != null) {
		HashMap<String, String> hmDTAll = hm.get(dataType);
		if (hmDTAll != null) {
			String ret = hmDTAll.get("LENGTH");
			if (ret != null) {
				return (ret.equals(DEFAULT_LENGTH)) ?  ApplicationUtil.parseInt(actualLength) + "" : ret;
			} else {
				return (dataType.equals("DEFAULT")) ? ((DEFAULT_LENGTH.equals("%")) ? ApplicationUtil.parseInt(actualLength) + "" : DEFAULT_LENGTH) : getDataLength(dbType, "DEFAULT", actualLength);
			}
		}
	 }

       return (DEFAULT_LENGTH.equals("%")) ? ApplicationUtil.parseInt(actualLength) + "" : DEFAULT_LENGTH;
    }
    
    private static String getValidLength(String dataLength)
    {
        try
        {
            int length = Integer.parseInt(dataLength);
        
            if(length < 0)
                return "0";
            else if(length > 4000)
                return "4000";
            else return length + "";
        }
        catch(Exception ex)
        {
            return "0";
        }
    }
    
    private static void loadDataTypeConversionMap(String dbType, String etlType) 
    {
	try {
            HashMap<String, HashMap<String, String>> hmDataTypeMap = null;
            Properties prop = new Properties();
            prop.load(new FileInputStream(DATATYPE_CONVERSION_MAP_FILE_DIR + "DBTYPE2ETL.properties".replaceAll("DBTYPE",dbType).replaceAll("ETL", etlType)));

            hmDataTypeMap = new HashMap<String, HashMap<String, String>>();
            String key = null;
            Object obj = null;
			HashMap<String, String> hmProp = null;
			HashMap<String, String> hmPropRev = null;
			StringTokenizer stk = null;
			String str = null;

    		for(Iterator itr=prop.keySet().iterator();itr.hasNext();)
		    {
				key = ((obj = itr.next()) != null ? obj.toString() : "");
    			str = ((obj = prop.getProperty(key)) != null ? obj.toString() : ",");
	    		hmProp = new HashMap<String, String>();
		    	stk = new StringTokenizer(str, ",");
			    if(stk.hasMoreTokens())
				{
					hmProp.put("NAME", stk.nextToken().replaceAll("_", " "));
				}
			    if(stk.hasMoreTokens())
    			{
    				hmProp.put("LENGTH", stk.nextToken());
    			}
			    if(stk.hasMoreTokens())
			    {
					hmProp.put("CODEPAGE", stk.nextToken());
    			}
    			if(stk.hasMoreTokens())
    		    {
    				hmProp.put("EXPRESSION_DATATYPE", stk.nextToken());
    			}
    			if(stk.hasMoreTokens())
    		    {
    				hmProp.put("CAST_DATATYPE", stk.nextToken());
    			}
                hmDataTypeMap.put(key,hmProp);
		    }
			_hmDataTypeConversionMap.put(dbType, hmDataTypeMap);

		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    private static String putTableWithScema(String dbType, MMDBTable mMDBTable){
    	String resultVal=mMDBTable.getTableName(); 
    	
    	
    	if("Oracle".equalsIgnoreCase(dbType)){
    		resultVal="\""+mMDBTable.getSchemaName()+"\""+"."+"\""+mMDBTable.getTableName()+"\"";
    	}
    	return resultVal;
    	
    }  
}
