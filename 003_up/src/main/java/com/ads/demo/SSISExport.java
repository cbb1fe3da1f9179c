package com.ads.demo;

import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingUtil;
import com.ads.mm.etl.xml.mapping.util.up.SSISUtil;
import com.icc.util.ApplicationUtil;

// The host's part of the SSIS export: prints the package of one mapping.
// Arguments: the app path (the mapping specifications and the .properties files), the mapping id.
public class SSISExport {

    public static void main(String[] args) throws Exception {
        String appPath = args[0];
        // APP_PATH is set before MMMappingUtil is built, in the same order as SSISUtilTest.export.
        ApplicationUtil.APP_PATH = appPath;
        MMMappingUtil mmmUtil = new MMMappingUtil(appPath);
        mmmUtil.fillMappings(args[1]);
        MMMapping mapping = mmmUtil.getMapping(args[1]);
        // toXML gets the app path with a trailing slash, as the test passes "data/". print adds no
        // newline.
        System.out.print(new SSISUtil().toXML(mapping, appPath + "/"));
    }
}
