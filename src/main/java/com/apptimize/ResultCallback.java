/*
 * Callback interface with one method that receives an ImageResult.
 */
package com.apptimize;

public interface ResultCallback {
    public void onResult(ImageResult result);
}
