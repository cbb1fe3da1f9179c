/*
 * Reads VB source files into a VBProject. Each file is read line by line and split into class
 * bodies running from a Class line to End Class, and each body is handed to VBClass. Classes from
 * all files merge into one project keyed by name. Variables are linked to tables only after every
 * file is parsed, so the links can see classes from any file.
 */
package com.ads.mm.etl.vb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class VBParser
{
 public static VBProject parseFileByName(String filename)
 {
  if(filename == null)
   return null;

  // zip archives are only walked through; their entries are not parsed
  if(filename.endsWith(".zip")) {
   try(ZipInputStream zis = new ZipInputStream(
     new FileInputStream(
      new File(filename)
     )
    )) {

    ZipEntry ze = null;

    while((ze = zis.getNextEntry()) != null)
    {

    }
   }
   catch(Exception ex) {
    ex.printStackTrace();
   }

   return null;
  }

  return VBParser.parseFileForProject(new File(filename));
 }

 public static VBProject parseFiles(VBProject vbProject, File[] files)
 {
  // A null project starts a fresh one; the public wrappers pass null to build from scratch.
  if(vbProject == null)
   vbProject = new VBProject();

  if(files != null) {
   for(File file:files) {
    parseFile(vbProject, file);
   }
  }

  linkTablesToVariables(vbProject);

  return vbProject;
 }

 /**
  * This parses a single file and does not link tables to variables; only parseFiles does that.
  */
 public static VBProject parseFile(VBProject vbProject, File file) {
  if(vbProject == null)
   vbProject = new VBProject();

  HashMap<String, VBClass> classes = parseFileForClasses(vbProject, file);
  if(classes != null) {
   vbProject.addClasses(classes);
  }

  return vbProject;
 }

 public static VBProject parseFilesByNameForProject(String[] filenames) {
  File[] files = new File[filenames.length];
  for(int i=0; i<filenames.length; i++) {
   files[i] = new File(filenames[i]);
  }

  return parseFiles(null, files);
 }

 public static VBProject parseFilesForProject(File[] files) {
  return parseFiles(null, files);
 }

 public static VBProject parseFileForProject(File file) {
  return parseFiles(null, new File[] {file});
 }

 private static HashMap<String, VBClass> parseFileForClasses(VBProject vbProject, File file)
 {
  if(file == null)
   return null;

  LineNumberReader lnr = null;
  HashMap<String, VBClass> classes = new HashMap<String, VBClass>();

  StringBuilder classContent = null;

  boolean classStartFound = false;
  boolean classEndFound = false;

  String className = null;

  try {
   lnr = new LineNumberReader(new FileReader(file));

   String str = null;
   while((str = lnr.readLine()) != null) {

    // find the classname between class and end class
    if(!classStartFound && VBClass.isClassStartDeclaration(str)) {
     className = VBClass.extractClassName(str);
     classStartFound = true;
     classContent = new StringBuilder();
    }

    // The End Class line is appended here, and the next check skips it, so it appears once; the
    // Class line itself was added by that next check.
    if(classStartFound && VBClass.isClassEndDeclaration(str)) {
     classContent.append("\n").append(str);
     classEndFound = true;
    }

    if(classStartFound && !classEndFound) {
     classContent.append("\n").append(str);
    }

    if(classEndFound) {
     // A second class with the same name replaces the first, and addClasses merges across files
     // the same way.
     VBClass vbClass = new VBClass(vbProject, className, classContent.toString());
     if(vbClass != null) {
      classes.put(className, vbClass);
     }

     classStartFound = false;
     classEndFound = false;
     className = null;
    }
   }
  }
  catch(FileNotFoundException ex) {
   // Read failures are rethrown unchecked, ending the whole parseFiles call, while finally still
   // closes the reader.
   throw new UncheckedIOException(ex);
  }
  catch(IOException ex) {
   throw new UncheckedIOException(ex);
  }
  finally {
   try {
    if(lnr != null) {
     lnr.close();
    }
   }
   catch(IOException ex) {
    ex.printStackTrace();
   }
  }

  return classes;
 }

 /**
  * Fills the linked table info of every class and enclosure variable
  */
 private static void linkTablesToVariables(VBProject vbProject)
 {
  for(VBClass vbClass:vbProject.getClasses().values()) {
   for(VBVariable variable:vbClass.getVariables().values()) {
    variable.fillLinkTableInfo();
   }

   for(VBEnclosure enclosure:vbClass.getEnclosures().values()) {
    for(VBVariable variable:enclosure.getVariables().values()) {
     variable.fillLinkTableInfo();
    }
   }
  }
 }
}
