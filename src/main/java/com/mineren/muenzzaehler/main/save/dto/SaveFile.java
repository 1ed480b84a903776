/*
 * Wraps one save payload together with an integer version.
 */
package com.mineren.muenzzaehler.main.save.dto;

public class SaveFile {
    public int version;
    public SaveFileData data;
}
