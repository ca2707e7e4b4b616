/*
 * Declares the platform security contract, registered under a fixed bean name. It covers login and
 * current-user lookup, user, role and password management, and registering controlled entity types
 * with their permissions. It also covers creating, re-parenting, renaming, copying and deleting
 * controlled entities by type name and entity id, and checking permissions on them.
 */
package com.pb.spectrum.api.security;

import java.util.Collection;
import java.util.Set;

public interface ProductSecurityManager {

	String BEAN_NAME = "Platform.ProductSecurityManager";

	void login(String name, String password) throws ProductAuthenticationException;

	String getCurrentLoggedInUsername();

	String getSystemToken();

	Collection<AccountInfo> listUsers();
	
	Set<String> listUserRoles(String user) throws ProductSecurityException;

	void setUserRoles(String user, Set<String> updated) throws ProductSecurityException;
	
	void changePassword(String user, String password) throws ProductSecurityException;
	
	/**
	 * Permissions are passed as varargs, so a type can be registered with any number of
	 * permissions, including none.
	 */
	void registerControlledEntityType(String entityTypeName, ProductSecurityPermission ... permissions);
	
	void unregisterControlledEntityType(String entityTypeName)throws ProductSecurityException;

	/**
	 * The four overloads differ only in whether a parent id and an inherit flag are supplied.
	 */
	void createControlledEntity(String entityTypeName, String entityId);
	
	void createControlledEntity(String entityTypeName, String entityId, String parentId);
	
	void createControlledEntity(String entityTypeName, String entityId, boolean inherit);
	
	void createControlledEntity(String entityTypeName, String entityId, String parentId, boolean inherit);
	
	void deleteControlledEntity(String entityTypeName, String entityId);

	void updateParent(String entityTypeName, String entityName, String parentName);
	
	void renameControlledEntity(String entityTypeName, String oldName, String newName);
	
	void copyControlledEntity(String entityTypeName, String sourceId, String targetId, String parent);
	
	Collection<String> listRoles();

	void addRole(ProductSecurityRole hydraSecurityRole);

	boolean hasAnyRole(String ... roleNames);

	/**
	 * Reports denial by throwing ProductSecurityAccessDeniedException, while hasPermission below
	 * answers the same kind of query with a boolean.
	 */
	void checkPermission(String entityTypeName, String entityId, ProductSecurityPermission permission)
			throws ProductSecurityAccessDeniedException;

	boolean hasPermission(String entityTypeName, String entityId, ProductSecurityPermission permission);

	/**
	 * Takes an IdRetrievalStrategy, so elements of any type can be checked by the id that callback
	 * supplies.
	 */
	void filterCollection(Collection<?> elements, String entityTypeName, ProductSecurityPermission permission, IdRetrievalStrategy idCallback);

	
}
