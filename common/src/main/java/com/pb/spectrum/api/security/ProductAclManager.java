/*
 * Declares the platform's access-control-list contract under a fixed bean name. It reads and sets
 * permissions as int masks for a target and type, per sid or per Securable, and reads per-entity
 * overrides as collections of Ace entries.
 */
package com.pb.spectrum.api.security;

import java.util.Collection;

public interface ProductAclManager {

	String BEAN_NAME = "Platform.ProductAclManager";

	/**
	 * The target name and the target type name together identify the entity whose permission mask
	 * is returned.
	 */
	public int getPermissions(String target, String targetTypeName) throws ProductSecurityException;

	public void setPermissions(Securable securable) throws ProductSecurityException;
	
	public int getPermissions(String sid, boolean applyToSubClasses, String target, String targetTypeName) throws ProductSecurityException;

	public void setPermissions(String entityId, boolean includeParentType, String sid, String typeName, int mask) throws ProductSecurityException;

	public void setPermissions(String entityId, boolean includeParentType, Collection<Ace> aces) throws ProductSecurityException;
	
	public Collection<Ace> getPermissionOverrides(String targetName, boolean includeChildType) throws ProductSecurityException;
	
	public Collection<Ace> getPermissionOverrides(String targetName, boolean includeChildType, String sid) throws ProductSecurityException;
	
}
