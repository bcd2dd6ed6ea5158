/*
 * Serializable pairing of a content string with a list of CheckWordContentResult entries. The
 * accessors store and return the same list reference, and toString prints both by way of each
 * element's own toString.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckWordContent implements Serializable {
    private static final long serialVersionUID = 693111319668988707L;
    private String content;
    private ArrayList<CheckWordContentResult> results;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<CheckWordContentResult> getResults() {
        return results;
    }

    public void setResults(ArrayList<CheckWordContentResult> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "CheckWordContent{" +
                "content='" + content + '\'' +
                ", results=" + results +
                '}';
    }
}
