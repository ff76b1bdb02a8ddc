package net.youmi.overseas.android.mvp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one page of task records.
 */
public class TaskRecordListEntity {

    @SerializedName("records")
    private List<TaskRecordEntity> taskEntityList;

    public List<TaskRecordEntity> getTaskEntityList() {
        return taskEntityList;
    }
}
