/*
 * Models one VB class body. The constructor keeps the lines from a Function or Sub start through
 * its End as enclosure text, and turns 'As ' declarations outside them into class variables. The
 * static keyword tests and name extractors work on single lines and are reused by the parser and
 * by enclosures, so their rules decide what every later pass recognises. Each enclosure gets this
 * class as parent, which lets it reach the owning project.
 */
package com.ads.mm.etl.vb;

import java.util.HashMap;

public class VBClass
{

 private String className;

 private HashMap<String, VBVariable> _variables = new HashMap<String, VBVariable>();
 private HashMap<String, VBEnclosure> _enclosures = new HashMap<String, VBEnclosure>();

 private VBProject _parentProject;

 /**
  * Creates a class entry from the content passing through the class declaration
  * to the Class end declaration
  */
 public VBClass(VBProject vbProject, String className, String content)
 {
  _parentProject = vbProject;

  setClassName(className);

  String[] strArr = content.split("\n");

  // variable sections
  boolean functionStartFound = false;
  boolean functionEndFound = false;

  boolean subStartFound = false;
  boolean subEndFound = false;

  String enclosureName = null;
  StringBuilder sbuContent = null;

  // The start line and its End line both land in the enclosure text, because the start flag is
  // still set when they are appended.
  for(String str:strArr) {

   if(isFunctionStartDeclaration(str)) {
    functionStartFound = true;
    sbuContent = new StringBuilder();
    enclosureName = extractFunctionName(str);
   }
   else if(isSubStartDeclaration(str)) {
    subStartFound = true;
    sbuContent = new StringBuilder();

    enclosureName = extractSubName(str);
   }
   else
   if(isFunctionEndDeclaration(str)) {
    functionEndFound = true;
   }
   else
   if(isSubEndDeclaration(str)) {
    subEndFound = true;
   }

   if(functionStartFound || subStartFound) {
    sbuContent.append("\n").append(str);
   }
   else {
    // Only lines outside any Function or Sub reach this test, so these are class-level
    // declarations; a repeated name replaces the earlier variable.
    if(isVariableDeclaration(str)) {
     VBVariable vbVariable = new VBVariable(this, str);
     if(vbVariable != null) {
      _variables.put(vbVariable.getName(), vbVariable);
     }
    }
   }

   // On End Function or End Sub, the buffered text becomes a VBFunction or VBSub keyed by its
   // name, so a same-named enclosure replaces the earlier one. All four flags then reset, so the
   // next start line opens a fresh buffer.
   if(functionEndFound || subEndFound) {
    VBEnclosure enclosure = functionEndFound ?
     new VBFunction(this, enclosureName, sbuContent.toString())
     : subEndFound ?
       new VBSub(this, enclosureName, sbuContent.toString()) : null;

    if(enclosure != null) {
     addEnclosure(enclosureName, enclosure);
    }

    functionStartFound = false;
    functionEndFound = false;

    subStartFound = false;
    subEndFound = false;
   }
  }
 }

 private void addEnclosure(String enclosureName, VBEnclosure enclosure) {
  _enclosures.put(enclosureName, enclosure);
  enclosure.setParentClass(this);
 }

 public HashMap<String, VBVariable> getVariables() {
  return _variables;
 }

 public void setVariables(HashMap<String, VBVariable> _variables) {
  this._variables = _variables;
 }

 public HashMap<String, VBEnclosure> getEnclosures() {
  return _enclosures;
 }

 public String getClassName() {
  return className;
 }

 public void setClassName(String className) {
  this.className = className;
 }

 @Override
 public String toString()
 {
  StringBuilder sbu = new StringBuilder();
  sbu.append("Class: ").append(className);

  for(VBVariable variable:_variables.values()) {
   sbu.append("\n\t").append(variable);
  }

  for(VBEnclosure enclosure:_enclosures.values()) {
   sbu.append("\n\t").append(enclosure);
  }

  return sbu.toString();
 }


 /**
  * This method checks the string declaration
  * before the keyword is found for the tag
  */
 private static boolean isDeclaration(String tag, String content) {
  // A tag at index 0 always counts. Elsewhere only its first occurrence is checked, and it must
  // follow a space, so a tab before it does not count. The first double quote, if any, must come
  // after the tag: in Log("x As y") the tag sits at 7 after the quote at 4, so the line is not a
  // declaration.
  int tagIndex = content.indexOf(tag);

  if(tagIndex == 0) {
   return true;
  }
  else
  if(tagIndex != -1){
      int quoteIndex = content.indexOf("\"");

      if(content.charAt(tagIndex-1) != ' ') {
          return false;
      }
      else {
          if(quoteIndex == -1) return true;
          else
          if(quoteIndex > tagIndex) {
              return true;
          }
      }
  }

  return false;
 }

 public static boolean isClassStartDeclaration(String str){
  return isDeclaration("Class ", str);
 }

 public static boolean isVariableDeclaration(String str) {
     return isDeclaration("As ", str);
    }

 public static boolean isVariableAllocation(String str) {
     boolean dimFound = isDeclaration("Dim ", str);
         boolean forEachFound = isDeclaration("For Each", str);
         return dimFound || forEachFound;
    }

 public static boolean isFunctionStartDeclaration(String str) {
  return isDeclaration("Function ", str);
 }

 public static boolean isSubStartDeclaration(String str) {
  return isDeclaration("Sub ", str);
 }

 public static boolean isClassEndDeclaration(String str)
 {
     return isDeclaration("End Class", str);
 }

 public static boolean isFunctionEndDeclaration(String str) {
  return isDeclaration("End Function", str);
 }

 public static boolean isSubEndDeclaration(String str){
  return isDeclaration("End Sub", str);
 }

 public static boolean isAssignment(String str) {
  // Trimming first lets indented For and If lines be excluded, since their '=' is a loop start or
  // a comparison, not an assignment.
  str = str.trim();
  return
   (str.indexOf("=") != -1) &&
   !str.startsWith("For") &&
   !str.startsWith("If");
 }

 /**
  * Extracts the name of the function/enclosure
  */
 public static String extractName(String type, String content)
 {
  // The name ends at the earlier of the first space or '(' after the keyword; if only one exists
  // it is used, and if neither exists the line end is used. "Public Function GetTag(ByVal id As
  // Integer)" gives "GetTag", and "Class Tag" gives "Tag". Callers pass lines already matched by
  // the matching declaration test.
  int length = type.length();

  int startIndex = content.indexOf(type);
  int endIndex = -1;

  int spaceIndex = content.indexOf(" ", startIndex+length);
  int braceIndex = content.indexOf("(", startIndex+length);

  braceIndex = braceIndex == -1 ? spaceIndex : braceIndex;
  spaceIndex = spaceIndex == -1 ? braceIndex : spaceIndex;
  endIndex = spaceIndex > braceIndex ? braceIndex : spaceIndex;

  endIndex = endIndex == -1 ? content.length() : endIndex;

  return content.substring(startIndex+length, endIndex);
 }

 public static String extractClassName(String content) {
  return extractName("Class ", content);
 }

 public static String extractFunctionName(String content) {
  return extractName("Function ", content);
 }

 public static String extractSubName(String content) {
  return extractName("Sub ", content);
 }

    /**
     * @return the _parentProject
     */
    public VBProject getParentProject() {
        return _parentProject;
    }

    /**
     * @param _parentProject the _parentProject to set
     */
    public void setParentProject(VBProject _parentProject) {
        this._parentProject = _parentProject;
    }
}
