/*
 * Names the JSON keys read for the emergency screen: its header, title, description, button text
 * and a URL.
 */
package com.velvevel.videostatusmaker.Utils;

/**
 * Keys of the start answer's emergency screen (success 103).
 */
public class ResponseKeys {
    public static final String HEADER = "header";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String BUTTON = "button";
    public static final String URL = "url";
}
