package com.g1.dcg.server.security.web.token;

import java.util.Date;
import java.util.Map;

/**
 * TokenFactory.
 * 
 * This interface is the building block for creating and verifying token.
 * 
 */
public interface TokenFactory {
    
    /**
     * Keys for the attribute maps given to createToken and validateToken. validateToken expects
     * the map to hold the roles key, the user name, or both.
     */
    public final static String ROLES_ATTRIBUTE_NAME = "roles";
    public final static String REMOTE_HOST_ATTRIBUTE_NAME = "remoteHost";
    /**
     * The constant name and its value differ: the claim is stored and looked up under "nonce", so
     * literal lookups must use that string.
     */
    public static final String SESSION_ATTRIBUTE_NAME = "nonce";
        
    /**
     * Refresh the generation token.
     */
    void refreshTokenSecret();
    
    /**
     * This indicates if the JWT are encrypted 
     * 
     * @param token the token to check.
     * @return true if JWT are encrypted.
     */
    public boolean isValidEncryption(String token);
    
    
    /**
     * Create a token.
     * 
     * @param attributeMap The attributes/claims to add to the token.
     * @param id The id of the token. Most often the user name
     * @param startTime When the token starts to become valid
     * @param expirationTime When the token stops being valid
     * 
     * @return The generated token
     */
    String createToken(Map<String, Object> attributeMap,String id, Date startTime,Date expirationTime);
    
    /**
     * Validate a token, throws exception if not valid.
     * 
     *  This assumes that attributeMap contains either the ROLES_ATTRIBUTE_NAME, the name of the user, or both
     * @param token The token to be validated.
     * @param attributeMap names and expected values for the attributes/claims.
     */
    void validateToken(String token, Map<String, Object> attributeMap);
    
    /**
     * Validate a token, throws exception if not valid.
     * The identity represented by the token is stored in the TokenProfile
     * 
     * @param token The token to be validated.
     * @param attributeMap names and expected values for the attributes/claims
     */
    TokenProfile validateTokenAndCreateProfile(String token, Map<String, Object> attributeMap);
    
}
