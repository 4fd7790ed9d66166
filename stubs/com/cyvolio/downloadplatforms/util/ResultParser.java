/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own parser of the licence server's answer, a JSON object with "available" and
 * "permissions".
 */
package com.cyvolio.downloadplatforms.util;

import com.cyvolio.downloadplatforms.entity.AuthResult;

import org.json.JSONObject;

public class ResultParser {

    /** @return the parsed answer, or null if it is no such JSON object */
    public static AuthResult parse(String resultStr) {
        try {
            JSONObject json = new JSONObject(resultStr);
            return new AuthResult(json.getBoolean("available"), json.optLong("permissions"));
        } catch (Exception e) {
            return null;
        }
    }
}
