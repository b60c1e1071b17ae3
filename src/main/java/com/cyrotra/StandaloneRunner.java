/*
 * Runs Main.openDotMatrixVoucher directly with two empty strings and a fixed label.
 */
package com.cyrotra;

public class StandaloneRunner {

    public static void main(String args[]) {
        Main main = new Main();
        main.openDotMatrixVoucher("", "", "Cyrotra Design UI");
    }
}
