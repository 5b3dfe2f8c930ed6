/*
 * Carries a single display-type string as a model extending BaseModel.
 */
package io.cynoto.persistence.model;

public class MessageDisplayType extends BaseModel {

    private String displayType;

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

}
