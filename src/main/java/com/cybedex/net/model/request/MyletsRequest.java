/*
 * Gson body pairing lastUpdateTime with a delete list of strings; without annotations, the JSON
 * keys follow the field names.
 */
package com.cybedex.net.model.request;

import java.util.List;

public class MyletsRequest {

    public String lastUpdateTime;

    public List<String> delete;
}
