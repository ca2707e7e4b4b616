/*
 * Names one service history summary by service, account, processor and request date, and is the
 * argument type of ServiceLoggingTransactionProvider.clear. It has getters only, so the four
 * fields are set by the full constructor, and the no-argument constructor leaves them all null.
 */
package com.pb.spectrum.platform.server.transaction.api.service;

import java.io.Serializable;
import java.util.Date;

public class ServiceHistorySummaryKey implements Serializable {

    private String service;
    private String accountId;
    private String processedBy;
    private Date requestDate;

    public ServiceHistorySummaryKey() {}

    public ServiceHistorySummaryKey(String service, String accountId, String processedBy, Date requestDate) {
        this.service = service;
        this.accountId = accountId;
        this.processedBy = processedBy;
        this.requestDate = requestDate;
    }

    public String getService() {
        return service;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getProcessedBy() {
        return processedBy;
    }

    public Date getRequestDate() {
        return requestDate;
    }
}
