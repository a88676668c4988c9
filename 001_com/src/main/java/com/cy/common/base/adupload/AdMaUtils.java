/*
 * A null JSON object and one with no keys both count as empty.
 */
package com.cy.common.base.adupload;

import org.json.JSONObject;

public class AdMaUtils {
    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }
}
