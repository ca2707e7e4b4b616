/*
 * Checks how MetadataException chooses its error code and texts, and that ProductJobExecutor's
 * deleteExecutionState throws by default.
 */
package com.pb.spectrum.api.metadata;

import static org.junit.Assert.assertEquals;

import com.pb.spectrum.api.product.job.ProductJobExecutionStatus;
import com.pb.spectrum.api.product.job.ProductJobExecutor;

import java.util.Map;

import org.junit.Test;

public class MetadataExceptionTest {

    @Test
    public void theInnermostCodeTravelsUp() {
        // The chain runs outer MD-3 → middle MD-2 → inner MD-1. The asserts show that getErrorCode
        // reports the innermost code, MD-1, and that the code string pairs it with the outer
        // message.
        MetadataException inner = new MetadataException("MD-1", "table missing");
        MetadataException middle = new MetadataException("MD-2", inner);
        MetadataException outer = new MetadataException("MD-3", "query failed", middle);
        assertEquals("MD-1", outer.getErrorCode());
        assertEquals("MD-1: query failed", outer.getExceptionStringWithErrorCode());
        // getDetailedCause equals the direct cause's toString, not the innermost one.
        assertEquals(middle.toString(), outer.getDetailedCause());
        // A cause whose code is null leaves the outer code MD-4 in place, and a cause that is not
        // a MetadataException leaves MD-5 in place.
        assertEquals("MD-4", new MetadataException("MD-4", new MetadataException(null, "no code")).getErrorCode());
        assertEquals("MD-5", new MetadataException("MD-5", new IllegalStateException("io")).getErrorCode());
        // A null code is printed as the text "null" before the message.
        assertEquals("null: plain", new MetadataException(null, "plain").getExceptionStringWithErrorCode());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void executorsKeepNoExecutionStateByDefault() throws Exception {
        // The anonymous executor overrides four methods but not deleteExecutionState, so the
        // inherited behaviour runs and must throw UnsupportedOperationException.
        new ProductJobExecutor() {
            @Override
            public String startJob(String serviceName, Map<String, String> properties, Map<String, String> status, Map<String, String> context) {
                return null;
            }

            @Override
            public ProductJobExecutionStatus getExecutionState(String jobId) {
                return null;
            }

            @Override
            public void cancelJob(String jobId, String message) {
            }

            @Override
            public boolean isComplete(String jobId) {
                return false;
            }
        }.deleteExecutionState("job-1");
    }
}
