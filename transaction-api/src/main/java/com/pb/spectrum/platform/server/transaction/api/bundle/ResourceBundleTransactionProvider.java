package com.pb.spectrum.platform.server.transaction.api.bundle;

import java.util.Collection;

/**
 * Looks up the resource bundles attached to one execution history item, given that item's string
 * id.
 */
public interface ResourceBundleTransactionProvider {

    /**
     * List ResourceBundle for a specific history item
     * @param historyItemId
     *              The history item id
     * @return a list of ResourceBundle
     */
    Collection<ResourceBundle> listResourceBundles(String historyItemId) throws ResourceBundleTransactionException;
}
