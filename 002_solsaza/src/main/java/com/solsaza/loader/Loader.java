/*
 * Starts the application by running Deployer.init before the Spring context is built from
 * SpringConfig. It keeps that context in a static field so that stop can close it, and it then
 * logs a framed banner containing the package's implementation version.
 */
package com.solsaza.loader;

import com.solsaza.ecr2eftweb.deployer.Deployer;
import com.solsaza.springcfg.SpringConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

public class Loader{
    private static Logger log = LoggerFactory.getLogger(Loader.class);
    private static ConfigurableApplicationContext context;

    public static void main(String[] args) throws Exception {
        Deployer.init();
        context=SpringApplication.run(SpringConfig.class, args);
        showVersion();
    }

    public static void stop(String[] args) throws InterruptedException {
        // stop is only usable after main has assigned the context. Before that the field is null.
        context.close();
    }
    
    private static void showVersion() {
        String v = printVersion("ECR To EFT WEB Server " + Loader.class.getPackage().getImplementationVersion());
        if (v.length() > 0) {
            log.info(v);
        }
    }

    private static String printVersion(String title) {
        if(title == null) title = new String("");

        final String eoln = "\n\r";
        final String TOP ="*********************************************************";
        final String off ="                                                         ";

        // len is half the gap between the star line and the title. A title 20 characters shorter
        // than the line gets 10 leading spaces. A title as long as the line or longer gets no
        // filler, so substring is skipped.
        int len = (TOP.length() - title.length())/2;
        String filler ="";
        if( len > 0 ) filler = off.substring(0, len);
        return eoln + TOP + eoln + filler + title + eoln + TOP + eoln;
    }
}
