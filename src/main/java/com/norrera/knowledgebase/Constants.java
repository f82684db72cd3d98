package com.norrera.knowledgebase;

/**
 * Constant holder; fields here are implicitly public static final.
 */
public interface Constants {
    /**
     * This is Google Project Number
     */
    String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_NUMBER"; // replace with project number of your id
    String MSG_KEY = "m";
}
