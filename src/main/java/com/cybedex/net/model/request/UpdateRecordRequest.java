/*
 * Names one record by its long id, together with the new text to send for that record.
 */
package com.cybedex.net.model.request;

public class UpdateRecordRequest {

    public long id;

    public String text;
}
