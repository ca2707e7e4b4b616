package com.pb.spectrum.platform.server.runtime.api.stage;

import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.common.validation.ValidationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageMetadata;
import com.pb.spectrum.platform.server.config.api.stage.StageNameProvider;

import java.util.Collection;
import java.util.Set;

/**
 * Provides metadata about stages that are currently available on servers in the platform.  
 */
public interface StageRuntimeProvider extends StageNameProvider {
    
    /**
     * Get metadata for all stages currently available on servers in the platform.
     * @return Collection of stage metadata.
     */
    public Collection<StageMetadata> getStages();
    
    /**
     * Gets the metadata for the given stage name.
     * 
     * @param stageName
     *            name of the stage
     * @return stage metadata
     */
    public StageMetadata getStage(String stageName);
    
    
    /**
     * Gets the servers that have the given stage available.
     * 
     * @param stageName
     *            name of the stage
     * @return server definitions
     */
    public Set<ServerDefinition> getServersForStage(String stageName);


	/**
	 * Checks a stage as it appears in a dataflow, not by name; a ValidationException can be
	 * thrown, so callers must handle that failure as well as a false result.
	 */
	boolean isOverwritableStage(DataflowStageDefinition dataflowStage) throws ValidationException;

	/**
	 * Takes a stage type, not the stage name used by getStage and getServersForStage.
	 */
	boolean isSubflowStage(String stageType);
}
