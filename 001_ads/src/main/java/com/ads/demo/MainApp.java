/*
 * Runs the VB parsing pipeline on a fixed set of source files. It parses them into one project,
 * derives table and column metadata, derives the mapping, and then prints the result.
 */
package com.ads.demo;

import com.ads.mm.etl.vb.VBParser;
import com.ads.mm.etl.vb.VBProject;

import java.io.File;

public class MainApp {

    public static void main(String[] args) {
        MainApp mainApp = new MainApp();

        mainApp.parseDataFiles();
    }

    private void testExtractColumnName()
    {
        String[] strs = {
            "record.ClientTagType.Trim()",
            "record.ClientTagType =",
            "record.ClientTagType",
            "record.toString()"
        };

        for(String str:strs) {

            String columnName = null;

         // The column name runs from after the first dot to the next dot, else the next space,
         // else the line end. A '(' before that end marks a method call and gives null:
         // "record.ClientTagType.Trim()" gives 'ClientTagType', while "record.toString()" gives
         // null.
         int startIndex = str.indexOf(".");

         int endIndex = str.indexOf(".", startIndex+1);
         endIndex = endIndex == -1 ? str.indexOf(" ", startIndex+1) : endIndex;
         endIndex = endIndex == -1 ? str.length() : endIndex;

         int braceIndex = str.indexOf("(", startIndex+1);

         endIndex = (braceIndex != -1) && (braceIndex < endIndex) ? -1 : endIndex;

         if(endIndex != -1) {
          columnName = str.substring(startIndex+1, endIndex).trim();
         }

         System.out.println("'"+columnName+"'");
        }
    }

    private void parseDataFiles()
    {
     try {
         File[] files = {
             new File("data/Main.vb"),
             new File("data/Processor.vb"),
             new File("data/SignKey.vb"),
             new File("data/SignLogic.vb"),
             new File("data/Tables.vb"),
             new File("data/Tag.vb")
         };

         VBProject vbProject = VBParser.parseFilesForProject(files);

         // Metadata is built first, because createMapping prunes columns of the tables that
         // createMetadata registers.
         VBProject.createMetadata(vbProject);
         VBProject.createMapping(vbProject);

         System.out.println(vbProject);
     }
     catch(Exception ex) {
         ex.printStackTrace();
     }
    }
}
