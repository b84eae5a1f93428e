/*
 * Both lower- and upper-case spellings are listed because the match is case-sensitive; mixed case
 * such as ".Jpg" is still not matched.
 */
package com.velvevel.videostatusmaker.gallery;

import java.util.Arrays;
import java.util.List;

/**
 * File name endings of the images the photo picker lists (matched with endsWith, case-sensitive).
 */
public class ImageExtensions {
    public static final List<String> extensions = Arrays.asList(".jpg", ".jpeg", ".png", ".JPG", ".JPEG", ".PNG");
}
