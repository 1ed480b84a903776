package com.mineren.muenzzaehler.main.save.dto;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The screen data of a save file; the JSON names the concrete class so that reading gives it back.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public abstract class SaveFileData {
}
