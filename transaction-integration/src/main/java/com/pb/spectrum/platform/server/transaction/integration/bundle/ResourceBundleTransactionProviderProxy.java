/*
 * Implements the resource bundle provider by handing each listing call to a delegate that a setter
 * supplies. Results and ResourceBundleTransactionException come back from the delegate unchanged.
 */
package com.pb.spectrum.platform.server.transaction.integration.bundle;

import com.pb.spectrum.platform.server.transaction.api.bundle.ResourceBundle;
import com.pb.spectrum.platform.server.transaction.api.bundle.ResourceBundleTransactionException;
import com.pb.spectrum.platform.server.transaction.api.bundle.ResourceBundleTransactionProvider;

import java.util.Collection;

public class ResourceBundleTransactionProviderProxy implements ResourceBundleTransactionProvider {
	
	/**
	 * Delegate that receives every call. It is null until the setter runs, so calling
	 * listResourceBundles first fails with NullPointerException.
	 */
	private ResourceBundleTransactionProvider resourceBundleTransactionProvider;
	
	
	public void setResourceBundleTransactionProvider(ResourceBundleTransactionProvider resourceBundleTransactionProvider) {
		this.resourceBundleTransactionProvider = resourceBundleTransactionProvider;
	}
	
	
	@Override
	public Collection<ResourceBundle> listResourceBundles(String type) throws ResourceBundleTransactionException {
		return resourceBundleTransactionProvider.listResourceBundles(type);
	}
}
