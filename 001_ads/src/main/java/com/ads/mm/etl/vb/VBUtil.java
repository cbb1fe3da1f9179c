package com.ads.mm.etl.vb;

public class VBUtil {
    public static String getContent(String val_){
        try {
            if(!isString(val_)){
                return val_;
            }
            return val_.substring(1, val_.length()-1);
        } catch (Exception e) {
            return val_;
        }
    }

    public static boolean isInteger(String strNum) {
        try {
          Integer.parseInt(strNum);
        } catch (Exception exp) {
          String tmpStrNum = getContent(strNum);
          if(!tmpStrNum.equals(strNum)){
            return isInteger(tmpStrNum);
          }
          return false;
        }
        return true;
      }

    public static boolean isDouble(String strNum) {
        try {
          Double.parseDouble(strNum);
        } catch (Exception exp) {
          String tmpStrNum = getContent(strNum);
          if(!tmpStrNum.equals(strNum)){
            return isDouble(tmpStrNum);
          }
          return false;
        }
        return true;
      }

    public static boolean isBoolean(String strNum) {
        try {
          if(!strNum.equalsIgnoreCase("true") && !strNum.equalsIgnoreCase("false")) throw new IllegalArgumentException(strNum);
        } catch (Exception exp) {
            String tmpStrNum = getContent(strNum);
            if(!tmpStrNum.equals(strNum)){
            return isBoolean(tmpStrNum);
          }
          return false;
        }
        return true;
      }
      public static boolean isString(String strNum) {
        try {
            return strNum.startsWith("\"") && strNum.endsWith("\"");
        } catch (Exception exp) {
            return false;
        }
      }
      public static void main(String[] args) {
        String val = "\"1\"";
        isInteger(val);
    }
}
