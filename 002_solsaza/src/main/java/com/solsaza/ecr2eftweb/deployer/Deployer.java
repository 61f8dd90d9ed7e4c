/*
 * Copies default log4j2.xml and application.properties from folders under the working directory
 * into an application folder below ProgramData. Each file is copied only when the target is
 * missing, so an existing copy is never overwritten. init catches every Throwable and logs it, so
 * a failed copy does not stop startup.
 */
package com.solsaza.ecr2eftweb.deployer;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Deployer {


    static Logger log = LoggerFactory.getLogger(Deployer.class);

    static String log4j2file = "log4j2.xml";

    static String appProperties = "application.properties";

    static String companyName = "ExampleVendor";

    static String appName = "Ecr2EftWEB";

    static String delimiter = File.separator;


    public static void init() throws IOException {
        try{
            copyResources();
        }
        catch (Throwable ex){
            log.error("",ex);
        }
    }


    private static void copyResources() throws IOException {
        // A system property is checked first, then the environment variable, and a fixed Windows
        // default is used when both are absent.
        String programData = System.getProperty("ProgramData", System.getenv("ProgramData"));
        if (programData == null)
            programData = "C:\\ProgramData";
        String workDir = programData+delimiter+companyName+delimiter+appName ;

            // The source paths are relative to the process working directory; FileUtils.copyFile
            // creates any missing parent folders of the target.
            if (!new File(workDir+delimiter+log4j2file).exists())
                FileUtils.copyFile(new File("log4j2config"+delimiter+log4j2file), new File(workDir+delimiter+log4j2file) );

            if (!new File(workDir+delimiter+appProperties).exists())
                FileUtils.copyFile(new File("properties"+delimiter+appProperties), new File(workDir+delimiter+appProperties));
    }

}
