/*
 * Forwards every ServiceLoggingTransactionProvider call to a delegate that is set through the
 * setter: clearing history by cutoff date or by summary key, listing history or summaries for a
 * date range, and handling events. Each method reads the delegate field without a check, so the
 * setter has to run first.
 */
package com.pb.spectrum.platform.server.transaction.integration.service;

import com.pb.spectrum.platform.server.transaction.api.service.ServiceHistory;
import com.pb.spectrum.platform.server.transaction.api.service.ServiceHistorySummary;
import com.pb.spectrum.platform.server.transaction.api.service.ServiceHistorySummaryKey;
import com.pb.spectrum.platform.server.transaction.api.service.ServiceLoggingTransactionProvider;
import com.pb.spectrum.platform.server.transaction.api.service.ServiceTransactionException;

import java.util.Date;
import java.util.List;

import org.springframework.integration.annotation.Header;

public class ServiceLoggingTransactionProviderProxy implements
		ServiceLoggingTransactionProvider {
	//object used to call the service logging transaction provider
	private ServiceLoggingTransactionProvider serviceLoggingTransactionProvider;
	/**
     * @param serviceLoggingTransactionProvider the serviceLoggingTransactionProvider to set
     */
    public void setServiceLoggingTransactionProvider(
            ServiceLoggingTransactionProvider serviceLoggingTransactionProvider) {
        this.serviceLoggingTransactionProvider = serviceLoggingTransactionProvider;
    }
	
	/**
	 * Leaves the delegate null until setServiceLoggingTransactionProvider is called.
	 */
	public ServiceLoggingTransactionProviderProxy() {
		
	}
	
    @Override
    public void clear(Date endDate) {
        serviceLoggingTransactionProvider.clear(endDate);
        
    }

    @Override
    public void clear(ServiceHistorySummaryKey summaryKey) {
        serviceLoggingTransactionProvider.clear(summaryKey);
    }

    /**
     * The Spring Integration Header annotations bind the optional startDate and endDate message
     * headers, so either date may arrive as null and is handed to the delegate as is.
     */
    @Override
    public List<ServiceHistory> listServiceHistory(@Header(value = "startDate", required = false) Date startDate, @Header(value = "endDate", required = false) Date endDate) throws ServiceTransactionException {
		return serviceLoggingTransactionProvider.listServiceHistory(startDate, endDate);
	}

    @Override
    public List<ServiceHistorySummary> listServiceHistorySummary(@Header(value = "startDate", required = false) Date startDate, @Header(value = "endDate", required = false) Date endDate) throws ServiceTransactionException {
		// Uses the same optional startDate and endDate headers as listServiceHistory, so null
		// dates are passed on here too.
		return serviceLoggingTransactionProvider.listServiceHistorySummary(startDate, endDate);
	}

	
	@Override
	public void handleEvent(Object event) {
	    // The event object is passed on without inspection or filtering.
	    serviceLoggingTransactionProvider.handleEvent(event);
	}
}
