/*
 * Holds one PAN string that Gson maps from the JSON key "pan".
 */
package com.jalnolin;

import com.google.gson.annotations.SerializedName;

public class PanHolder {

    @SerializedName("pan")
    public String pan;

    public String getPan() {
        return pan;
    }

}
