package com.garbetra.lib.api.client.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;

/**
 * A row of the notifications table that Database creates; nothing reads or writes it yet.
 */
@Data
@DatabaseTable(tableName = "notifications")
public class Notification {

    /**
     * Primary key of the notifications table and its only column.
     */
    @DatabaseField(id = true)
    private long id;

}
