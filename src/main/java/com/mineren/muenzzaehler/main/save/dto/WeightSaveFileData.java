/*
 * Plain data holder for a saved weighing: coin weights, a sum and a currency.
 */
package com.mineren.muenzzaehler.main.save.dto;

import com.mineren.muenzzaehler.main.Currency2;

public class WeightSaveFileData extends SaveFileData {
    public double[] coinWeights;
    public double sum;
    public Currency2 currency;
}
