package com.torbedor.app.vod.scene.data.model;

/** Whether the user keeps the play in the collection. */
public class Collect {
    private Boolean status;

    public Boolean getStatus() { return status; }

    public void setStatus(Boolean status) { this.status = status; }
}
