package io.cynoto.persistence.model;

/**
 * Base of the stored models: the row id (null until saved) and the creation time text.
 */
public class BaseModel {

    private Integer id;

    private String createTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
