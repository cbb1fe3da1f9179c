/*
 * Classifies raw literal text as an integer, double, boolean or double-quoted string, where each
 * numeric and boolean check first tries the bare text and, on failure, strips one pair of
 * enclosing quotes with getContent and retries, so "\"1\"" counts as an integer.
 */
package com.ads.mm.etl.vb;

public class VBUtil {
    /**
     * Strips the first and last character only when the value both starts and ends with a double
     * quote; a lone quote character makes substring throw, so it is returned unchanged.
     */
    public static String getContent(String value){
        try {
            if(!isString(value)){
                return value;
            }
            return value.substring(1, value.length()-1);
        } catch (Exception e) {
            return value;
        }
    }

    public static boolean isInteger(String strNum) {
        try {
          Integer.parseInt(strNum);
        } catch (Exception exp) {
          String unquoted = getContent(strNum);
          if(!unquoted.equals(strNum)){
            // Recursion ends because each retry removes two characters, and it stops as soon as
            // nothing more can be stripped.
            return isInteger(unquoted);
          }
          return false;
        }
        return true;
      }

    public static boolean isDouble(String strNum) {
        try {
          Double.parseDouble(strNum);
        } catch (Exception exp) {
          String unquoted = getContent(strNum);
          if(!unquoted.equals(strNum)){
            return isDouble(unquoted);
          }
          return false;
        }
        return true;
      }

    public static boolean isBoolean(String value) {
        try {
          if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) throw new IllegalArgumentException(value);
        } catch (Exception exp) {
            String unquoted = getContent(value);
            if(!unquoted.equals(value)){
            return isBoolean(unquoted);
          }
          return false;
        }
        return true;
      }
      public static boolean isString(String value) {
        try {
            // A null value throws here and is reported as not a string.
            return value.startsWith("\"") && value.endsWith("\"");
        } catch (Exception exp) {
            return false;
        }
      }
      public static void main(String[] args) {
        String val = "\"1\"";
        isInteger(val);
    }
}
