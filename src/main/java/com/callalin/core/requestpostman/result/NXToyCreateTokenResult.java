/*
 * Token request result; the response JSON's result.npToken holds the new token.
 */
package com.callalin.core.requestpostman.result;

public class NXToyCreateTokenResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String npToken;
    }
}
