/*
 * Plain data holder for a saved count: amounts, a sum, a currency and two flags.
 */
package com.mineren.muenzzaehler.main.save.dto;

import com.mineren.muenzzaehler.main.Currency2;

public class CountSaveFileData extends SaveFileData {
    public int[] amounts;
    public double sum;
    public Currency2 currency;
    public boolean coins;
    public boolean banknotes;
}
