/*
 * Declares the service logging operations: taking in events, listing history records and summaries
 * within an optional date range, and clearing records either by date or by summary key.
 */
package com.pb.spectrum.platform.server.transaction.api.service;

import java.util.Date;
import java.util.List;

import org.springframework.integration.annotation.Header;

public interface ServiceLoggingTransactionProvider {

    public void handleEvent (Object event);

    /**
     * The Spring Integration Header annotations read both dates from optional message headers, so
     * either date is null when its header is absent.
     */
    public List<ServiceHistory> listServiceHistory(@Header(value = "startDate", required = false) Date startDate,
                                                   @Header(value = "endDate", required = false) Date endDate) throws ServiceTransactionException;

    public List<ServiceHistorySummary> listServiceHistorySummary(@Header(value = "startDate", required = false) Date startDate,
                                                                @Header(value = "endDate", required = false) Date endDate) throws ServiceTransactionException;

    public void clear(Date date);

    public void clear (ServiceHistorySummaryKey key);
}
