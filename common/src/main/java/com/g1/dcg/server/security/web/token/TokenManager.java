package com.g1.dcg.server.security.web.token;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the main interface to manage tokens.
 *
 */
public interface TokenManager {

    /**
     * Get the passed in token so that it can be included in the response
     * 
     * @return the token passed to us including the bearer
     */
    public String getTokenHandlingClient();

    /**
     * Return metadata about existing tokens.
     * 
     * @return list of metadata about existing tokens.
     */
    public Collection<TokenMetadata> listTokens();
    
    /**
     * Return metadata about existing tokens for a specific user.
     * 
     * @param user - the username.
     * 
     * @return list of metadata about existing tokens for that user.
     */
    public List<TokenMetadata> listTokens(String user);

    /**
     * Return an system token.
     * 
     * @return system token.
     */
    public String getSystemToken();

    
    /**
     * The anonymous token is not documented here. refreshTokenSecret is documented to expire all
     * existing tokens, so a token returned by this method or by getSystemToken should be fetched
     * again after a refresh rather than kept. invalidateToken and invalidateUserTokens only drop
     * tokens from the list. revokeToken and revokeTokensForUser also remove them from dataflows.
     * createToken takes a lifetime, so 3600000 gives one hour from now.
     * createTokenExpirationInMillis takes an absolute time in milliseconds since the Epoch.
     */
    public String getAnonymousToken();
    /**
     * Refresh the token encryption key, this has the effect to expiring all existing token.
     */
    public void refreshTokenSecret();
    
    /**
     * Go from text token to attributes interpreted according to the authentication mode.
     * 
     * @param httpServletRequest the request carrying the token to be interpreted.
     * @param mandatoryExpiration indicate that the token has to have expiration date.
     * @param manangesTokenSession indicate if there a token session to protect against token replay.
     * 
     * @return the attributes.
     */
    public Map<String, Object> getAttributes(HttpServletRequest httpServletRequest, boolean mandatoryExpiration, boolean manangesTokenSession);
    
    /**
     * Create the token an identical identifier to be used for control.
     * 
     * @param attributeMap
     * @param identifier
     * @param lifetimeInMillis lifetime of the token in milli-seconds. 
     * 
     * @return the token.
     */
    public String createToken(Map<String, Object> attributeMap, String identifier, long lifetimeInMillis);
    
    /**
     * Create the token an identical identifier to be used for control.
     * The expiration time comes from hte parameter rather than computing from lifetime.
     * 
     * @param attributeMap
     * @param identifier
     * @param expirationTimeInMillis in milli-second since Epoch. 
     * 
     * @return the token.
     */
    public String createTokenExpirationInMillis(Map<String, Object> attributeMap, String identifier, long expirationTimeInMillis);


    /**
     * Invalidate a token so that it does not show up in list.
     * 
     * @param token to be invalidated.
     */
    public void invalidateToken(String token);
    
    /**
     * Invalidate all token of a user so that it does not show up in list.
     * This doesn't remove the token in any existing dataflows.
     * 
     * @param user name.
     */
    public void invalidateUserTokens(String user);
    
    /**
     * Invalidate a token and revoke it associate with it from any dataflows.
     * 
     * @param token to be invalidated.
     */
    public void revokeToken(String token);
    
    /**
     * Revoke all token from any and all dataflows for a given user and remove them from token list.
     * 
     * @param user name.
     */
    public void revokeTokensForUser(String user);

    /**
     * Validate a token an return its identify as a Token Profile.
     * 
     * @param token text in Bearer format.
     * @param attributeMap expected values for some attributes.
     * 
     * @return the Profile of user of service.
     */
    TokenProfile validateTokenAndCreateProfile(String token, Map<String, Object> attributeMap);
    
    /**
     * Validate a token passing it as a text and using A map of attribute.
     * If there is a problem applying the rules it would throw exceptions.
     * 
     * @param token text in Bearer format.
     * @param attributeMap expected values for some attributes.
     */
    void validateToken(String token, Map<String, Object> attributeMap);
}
