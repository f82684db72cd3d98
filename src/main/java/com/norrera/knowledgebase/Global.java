/*
 * Holds the web service base address, the service URL built from it once at class load, and a
 * flag.
 */
package com.norrera.knowledgebase;

public class Global {

    public static String domain = "http://knowledge.example/";

    public static String webserviceurl = domain + "kbservice/webservice.php";

    public static Boolean mainFragmenthasStarted = true;

}
