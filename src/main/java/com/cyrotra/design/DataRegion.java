/*
 * Requires implementers to give the name of the dataset they use.
 */
package com.cyrotra.design;

public interface DataRegion {

    public String getDataset();

}
