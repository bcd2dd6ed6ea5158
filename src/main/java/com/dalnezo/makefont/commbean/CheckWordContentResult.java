/*
 * Holds a label and a suggestion; both are public fields, so the getters and setters are only one
 * way to reach them.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class CheckWordContentResult implements Serializable {
    public String label;
    public String suggestion;

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getSuggestion() { return suggestion; }

    public void setSuggestion(String suggestion) { this.suggestion = suggestion; }
}
