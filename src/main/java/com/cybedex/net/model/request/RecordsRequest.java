/*
 * Records batch body: new records, text edits by id, ids to delete, and lastUpdateTime; the JSON
 * keys follow the field names.
 */
package com.cybedex.net.model.request;

import java.util.List;

public class RecordsRequest {
    public String lastUpdateTime;
    public List<CreateRecordRequest> create;
    public List<UpdateRecordRequest> update;
    public List<Long> delete;
}
